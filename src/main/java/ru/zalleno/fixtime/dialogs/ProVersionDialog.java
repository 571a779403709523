/*
 * Offers the upgrade with a buy button and a no-thanks button. Choosing buy calls
 * ProUpgrader.buyProVersion with the current activity, and no-thanks just closes the dialog. The
 * instance is retained across configuration changes, and onDestroyView clears the dismiss message
 * for the retained dialog.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.ProUpgrader;

public class ProVersionDialog extends BaseDialog {
    private MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            // The base handler runs first, then the purchase flow starts with getActivity(), which
            // must still be attached at that point.
            super.onPositive(dialog);
            ProUpgrader.buyProVersion(getActivity());
        }
    };

    public static ProVersionDialog newInstance() {
        return new ProVersionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.pro_version_dialog_title))
                .content(getString(R.string.pro_version_dialog_content))
                .positiveText(R.string.buy_button)
                .negativeText(R.string.no_thanks)
                .callback(callback)
                .build();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
