/*
 * Shows a message with an indeterminate progress spinner that the user cannot close. Neither back
 * nor an outside tap cancels it, and it has no buttons, so the code that shows it has to dismiss
 * it. The text comes from the arguments under contentKey, and the instance is retained across
 * configuration changes.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDialog extends BaseDialog {
    public static String contentKey = "content";

    public static MessageDialog newInstance(String content) {
        MessageDialog instance = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(contentKey, content);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(getArguments().getString(contentKey))
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .build();
        // Blocks outside taps explicitly, in addition to cancelable(false) on the builder.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
