/*
 * Browses directories starting from external storage and returns the chosen one to the target
 * fragment. currentDir and currentEntries are the shared state. The constructor fills them, and
 * onSelection moves into a child or up to the parent, then refreshes the dialog's title and items
 * in place. The positive button sends currentDir's absolute path under "path" with result code 0.
 * Only directories are listed, sorted by name, and a "..." row comes first while showParentEntry
 * is true.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.zalleno.fixtime.free.R;

public class FileChooserDialog extends BaseDialog implements MaterialDialog.ListCallback {
    private File currentDir;
    private File[] currentEntries;
    /**
     * True while currentDir has a parent. It decides whether row 0 is the "..." entry and whether
     * list positions are offset by one.
     */
    private boolean showParentEntry = true;
    private final MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("path", currentDir.getAbsolutePath());
            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
        }
    };

    public static FileChooserDialog newInstance() {
        return new FileChooserDialog();
    }

    /**
     * State is set up in the constructor, so getEntryNames already has data when onCreateDialog
     * builds the list.
     */
    public FileChooserDialog() {
        currentDir = Environment.getExternalStorageDirectory();
        currentEntries = listDirectories();
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {
        // When shown, the first entry leads to the parent directory
        if (showParentEntry && position == 0) {
            currentDir = currentDir.getParentFile();
            // Hides the "..." row once the new directory has no parent, for example after stepping
            // up to the root "/".
            showParentEntry = currentDir.getParent() != null;
        } else {
            // With "..." shown, row 1 is currentEntries[0], so tapping position 3 opens
            // currentEntries[2]. Any child directory has a parent, so showParentEntry becomes
            // true.
            currentDir = currentEntries[showParentEntry ? position - 1 : position];
            showParentEntry = true;
        }

        currentEntries = listDirectories();
        MaterialDialog dialog = (MaterialDialog) getDialog();
        dialog.setTitle(currentDir.getAbsolutePath());
        // The open dialog is updated in place rather than rebuilt, so currentDir and
        // currentEntries must change before these calls.
        dialog.setItems(getEntryNames());
    }

    String[] getEntryNames() {
        // The array has one extra slot when "..." is shown; for example, three subdirectories give
        // four names.
        String[] names = new String[(showParentEntry ? 1 : 0) + currentEntries.length];
        if (showParentEntry) {
            names[0] = "...";
        }
        for (int i = 0; i < currentEntries.length; i++) {
            names[showParentEntry ? i + 1 : i] = currentEntries[i].getName();
        }
        return names;
    }

    File[] listDirectories() {
        File[] contents = currentDir.listFiles();
        List<File> results = new ArrayList<File>();

        // listFiles returns null when the path cannot be listed as a directory, and that case is
        // shown as an empty list.
        if (contents == null) {
            return new File[0];
        } else {
            for (File f : contents) {
                if (f.isDirectory()) {
                    results.add(f);
                }
            }

            // Names are compared with String.compareTo, which is case-sensitive, so uppercase
            // names sort before lowercase ones.
            Collections.sort(results, new DirectoryComparator());
            return results.toArray(new File[results.size()]);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // autoDismiss(false) keeps the dialog open when a row is tapped so the user can keep
        // navigating. Only the positive callback dismisses it.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(currentDir.getAbsolutePath())
                .items(getEntryNames())
                .itemsCallback(this)
                .callback(callback)
                .autoDismiss(false)
                .positiveText(R.string.choose)
                .build();
        return dialog;
    }

    private static class DirectoryComparator implements Comparator<File> {

        public int compareByName(File f1, File f2) {
            return f1.getName().compareTo(f2.getName());
        }

        public int compare(File f1, File f2) {
            return compareByName(f1, f2);
        }
    }
}
