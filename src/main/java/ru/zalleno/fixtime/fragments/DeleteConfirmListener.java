/*
 * On the delete dialog's positive button, removes the checked rows and closes the selection mode.
 */
package ru.zalleno.fixtime.fragments;

import com.afollestad.materialdialogs.MaterialDialog;

class DeleteConfirmListener extends MaterialDialog.ButtonCallback {
    final MultiSelectCallback multiSelectCallback;

    DeleteConfirmListener(MultiSelectCallback multiSelectCallback) {
        this.multiSelectCallback = multiSelectCallback;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        dialog.dismiss();
        // Deletes before finishing the mode, while the list still holds the checked positions.
        multiSelectCallback.deleteChecked();
        multiSelectCallback.actionMode.finish();
    }
}
