/*
 * Asks whether to save or discard changes, and can remember the answer. The positive button,
 * labelled discard, returns RESULT_FIRST_USER. The negative button, labelled save, returns
 * RESULT_CANCELED. Each dismisses the dialog and then calls the target fragment's onActivityResult
 * with null data. When the checkbox is ticked, "saving_mode" is stored first: 2 for discard, 1 for
 * save.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;

public class SaveChangesDialog extends BaseDialog {
    /**
     * Set in onCreateDialog and read by both button handlers, so it is present whenever a button
     * can fire.
     */
    private CheckBox saveCheckBox;

    private MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            if (saveCheckBox.isChecked()) {
                // The remembered choice is written before the result is delivered, so the receiver
                // can already read the new mode.
                PreferencesUtils.putInt(getApp(), "saving_mode", 2);
            }
            dialog.dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, null);
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
            if (saveCheckBox.isChecked()) {
                PreferencesUtils.putInt(getApp(), "saving_mode", 1);
            }
            dialog.dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    };

    public static SaveChangesDialog newInstance() {
        return new SaveChangesDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.save_changes_question)
                .customView(R.layout.dialog_on_exit, true)
                .positiveText(R.string.discard)
                .negativeText(R.string.save)
                .callback(callback)
                .build();

        saveCheckBox = (CheckBox)dialog.getCustomView().findViewById(R.id.saveMyChoiceCheckBox);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
