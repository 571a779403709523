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
        public void b(MaterialDialog dialog) {
            super.b(dialog);
            // Clearing this flag stops the prompt from being shown again; "Later" leaves it set so
            // the prompt can come back.
            PreferencesUtils.putBoolean2(getActivity(), "show_rate_dialog", false);
            ProUpgrader.openStorePage(getActivity());
            // Every button closes the host activity, so this dialog is expected to be the only
            // content of that activity.
            getActivity().finish();
        }

        // "No thanks" button
        @Override
        public void c(MaterialDialog dialog) {
            super.c(dialog);
            PreferencesUtils.putBoolean2(getActivity(), "show_rate_dialog", false);
            getActivity().finish();
        }

        // "Later" button
        @Override
        public void d(MaterialDialog dialog) {
            super.d(dialog);
            getActivity().finish();
        }

    };

    public static RateDialog newInstance(){
        return new RateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes so the dialog survives rotation without being
        // rebuilt from scratch.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .a(getString(R.string.rate_on_GP))
                .b(getString(R.string.rate_on_GP_dialog_content))
                .c(R.string.rate)
                .e(R.string.no_thanks)
                .d(R.string.later)
                .a(dialogCallback);
        return builder.b();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance the dialog's dismiss message would otherwise fire on rotation
        // and remove the dialog.
        if(getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
