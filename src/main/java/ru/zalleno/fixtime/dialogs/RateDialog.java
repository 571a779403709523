/*
 * Asks the user to rate the app with three buttons, each of which finishes the hosting activity.
 * "Rate" and "No thanks" also store show_rate_dialog as false, and "Rate" opens the store page
 * before finishing.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.ProUpgrader;

public class RateDialog extends BaseDialog {

    private MaterialDialog.ButtonCallback dialogCallback = new MaterialDialog.ButtonCallback() {

        // "Rate" button
        @Override
        public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            PreferencesUtils.putBoolean(getActivity(), "show_rate_dialog", false);
            ProUpgrader.openStorePage(getActivity());
            getActivity().finish();
        }

        // "No thanks" button
        @Override
        public void onNegative(MaterialDialog dialog) {
            super.onNegative(dialog);
            PreferencesUtils.putBoolean(getActivity(), "show_rate_dialog", false);
            getActivity().finish();
        }

        // "Later" button
        @Override
        public void onNeutral(MaterialDialog dialog) {
            super.onNeutral(dialog);
            // "Later" leaves show_rate_dialog untouched, so the flag still allows the dialog to be
            // offered again.
            getActivity().finish();
        }

    };

    public static RateDialog newInstance(){
        return new RateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes; onDestroyView checks this
        // through getRetainInstance.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.rate_on_GP))
                .content(getString(R.string.rate_on_GP_dialog_content))
                .positiveText(R.string.rate)
                .negativeText(R.string.no_thanks)
                .neutralText(R.string.later)
                .callback(dialogCallback);
        return builder.build();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed, and its
        // fragment removed, when the view is destroyed during a configuration change.
        if(getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
