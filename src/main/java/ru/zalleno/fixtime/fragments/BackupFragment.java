/*
 * Backup and restore screen for the app database. Short taps back up, restore or share using a
 * null path. Long taps open a file chooser, and the picked path comes back through
 * onActivityResult. Each backup or restore runs in a DatabaseBackupTask in BACKUP or RESTORE mode
 * and reports to a BackupCallback. The callback shows a wait dialog and then a result dialog, and
 * a successful restore also broadcasts a reload and resets alarms. The fragment is retained, so a
 * task started before a rotation reports into the new activity.
 */
package ru.zalleno.fixtime.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.alarm.AlarmScheduler;
import ru.zalleno.fixtime.database.BackupResult;
import ru.zalleno.fixtime.database.DatabaseBackupTask;
import ru.zalleno.fixtime.dialogs.FileChooserDialog;
import ru.zalleno.fixtime.dialogs.MessageDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.DialogUtils;
import ru.zalleno.fixtime.helper.PermissionUtils;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.ResultCallback;

public class BackupFragment extends BaseFragment
{

    /**
     * Stores the switch state under "aut_backup" on each toggle. The listener is attached before
     * setChecked in onCreateView, so restoring the stored state can also fire it, which writes the
     * same value back.
     */
    private CompoundButton.OnCheckedChangeListener autoBackupListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId())
            {
                case R.id.makeBackupOnSDeveryTimeSwitch:

                    PreferencesUtils.putBoolean(getActivity(), "aut_backup", isChecked);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only a host activity that implements ResultCallback receives the title; any other host
     * silently drops it.
     */
    private void setTitle(String title)
    {
        if (getActivity() instanceof ResultCallback)
        {
            ((ResultCallback) getActivity()).onResult(title);
        }
    }

    /**
     * Starts an asynchronous backup. The short-tap buttons pass a null filePath, while the chooser
     * flow passes the path the user picked.
     */
    private void backup(DatabaseBackupTask.BackupListener listener, String filePath)
    {
        new DatabaseBackupTask(getApp(), listener, filePath).execute(new BackupResult.BackupMode[]{BackupResult.BackupMode.BACKUP});
    }

    /**
     * Same as backup but in RESTORE mode; the callback's onSuccess reloads screen data only for
     * this mode.
     */
    private void restore(DatabaseBackupTask.BackupListener listener, String filePath)
    {
        new DatabaseBackupTask(getApp(), listener, filePath).execute(new BackupResult.BackupMode[]{BackupResult.BackupMode.RESTORE});
    }


    /**
     * The chooser is shown by the long-click listener with this fragment as target, so its picked
     * path arrives here. Work starts only when resultCode is 0. The "path" extra is read and
     * logged before the request code is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        BackupCallback callback = new BackupCallback(getActivity());
        String path = data.getStringExtra("path");
        AppLog.error(path);

        // request code 0 starts a backup, 1 a restore
        switch (requestCode)
        {
            case 0:
                if (resultCode == 0)
                    backup(callback, path);
                break;
            case 1:
                if (resultCode == 0)
                    restore(callback, path);
                break;
        }
    }

    /**
     * Retaining the instance keeps running task callbacks attached to this object across rotation.
     * Storage permission is asked for up front with request code 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        PermissionUtils.requestStoragePermission(getActivity(), 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Free builds get no view at all, so none of the buttons or the switch are wired there.
        if (Utils.isFreeBuild())
        {
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        setTitle(getString(R.string.backup_and_restore_title));
        View root = inflater.inflate(R.layout.settings_backup_fragment, container, false);

        // All buttons share the same two listeners, which branch on the view id, so a new button
        // needs a case there as well as a listener here.
        root.findViewById(R.id.backupHelpButton).setOnClickListener(backupClickListener);
        root.findViewById(R.id.createBackupButton).setOnClickListener(backupClickListener);
        root.findViewById(R.id.createBackupButton).setOnLongClickListener(backupLongClickListener);
        root.findViewById(R.id.sendBackupButton).setOnClickListener(backupClickListener);
        root.findViewById(R.id.restoreFromSDButton).setOnClickListener(backupClickListener);
        root.findViewById(R.id.restoreFromSDButton).setOnLongClickListener(backupLongClickListener);
        SwitchCompat sw = (SwitchCompat) root.findViewById(R.id.makeBackupOnSDeveryTimeSwitch);
        sw.setOnCheckedChangeListener(autoBackupListener);
        sw.setChecked(PreferencesUtils.isAutoBackupEnabled(getActivity()));

        setHasOptionsMenu(true);

        return root;
    }

    /**
     * The home (up) arrow behaves like the back button; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                getActivity().onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Long taps let the user pick a file. Without storage permission, the tap only re-requests it
     * and is still reported as consumed.
     */
    private View.OnLongClickListener backupLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (!PermissionUtils.hasStoragePermission(getActivity()))
            {
                PermissionUtils.requestStoragePermission(getActivity(), 0);
                return true;
            }

            FileChooserDialog fileDialog = FileChooserDialog.newInstance();

            switch (v.getId())
            {
                case R.id.createBackupButton:
                    fileDialog.setTargetFragment(BackupFragment.this, 0);
                    fileDialog.show(getFragmentManager(), fileDialog.getTagName());
                    break;

                case R.id.restoreFromSDButton:
                    fileDialog.setTargetFragment(BackupFragment.this, 1);
                    fileDialog.show(getFragmentManager(), fileDialog.getTagName());
                    break;

                default:
                    break;

            }

            // Consumed, so the normal click does not also start a backup or restore to the default
            // location alongside the chooser.
            return true;
        }
    };

    /**
     * Without storage permission, every button, the help button included, only triggers the
     * permission request and does nothing else.
     */
    private View.OnClickListener backupClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!PermissionUtils.hasStoragePermission(getActivity()))
            {
                PermissionUtils.requestStoragePermission(getActivity(), 0);
                return;
            }

            BackupCallback callback = new BackupCallback(getActivity());

            switch (v.getId())
            {

                case R.id.backupHelpButton:
                    String title = getString(R.string.help);
                    DialogUtils.createDialogFromResource(getActivity(), title, R.layout.backup_help_dialog);
                    break;

                case R.id.createBackupButton:
                    backup(callback, null);
                    break;

                case R.id.sendBackupButton:
                    // Share uses its own callback, which on success opens a send chooser instead
                    // of the result dialog.
                    backup(new ShareBackupCallback(getActivity()), null);
                    break;

                case R.id.restoreFromSDButton:
                    restore(callback, null);
                    break;
            }
        }
    };

    /**
     * Shows a wait dialog while the task runs and a result dialog afterwards. It keeps the
     * Activity it was given until the result, then the fragment's current one, so it has to be
     * built while the fragment is attached.
     */
    private class BackupCallback implements DatabaseBackupTask.BackupListener
    {
        /**
         * Assigned in showWaitDialog, so it stays null until onStart runs.
         */
        private MessageDialog waitDialog;
        /**
         * Protected so ShareBackupCallback can read strings and start its chooser from the same
         * context.
         */
        protected Context context;

        public BackupCallback(Activity activity)
        {
            this.context = activity;
        }

        @Override
        public void onStart()
        {
            showWaitDialog();
        }

        @Override
        public void onError(Integer textResource, String path)
        {
            // hideWaitDialog runs first so that context is refreshed before the error dialog is
            // built.
            hideWaitDialog();

            String title = context.getString(R.string.error);
            // The message is the resource text, a space, then the path.
            String message = context.getString(textResource) + " " + path;
            DialogUtils.createDialog(context, title, message);
        }

        @Override
        public void onSuccess(BackupResult.BackupMode mode, String path)
        {
            hideWaitDialog();

            // The dialog text is the mode's label, a colon, a line break, then the path.
            int message = mode == BackupResult.BackupMode.BACKUP ?
                    R.string.database_saved_to : R.string.database_restored_from;

            String title = context.getString(R.string.done);
            String text = context.getString(message) + ": \n" + path;
            DialogUtils.createDialog(context, title, text);

            // update data on screen
            if (mode == BackupResult.BackupMode.RESTORE)
            {
                // After a restore, a "force_load" local broadcast with reset_current_project asks
                // receivers to reload. Alarms are then rebuilt through the database manager so
                // they follow the restored data.
                Intent intent = new Intent("force_load");
                intent.putExtra("reset_current_project", true);
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                AlarmScheduler.resetAlarms(context, getApp().getDatabaseManager());
            }
        }

        protected void showWaitDialog()
        {
            String title = context.getString(R.string.please_wait);
            waitDialog = MessageDialog.newInstance(title);
            // The cast holds because context is only ever set from an Activity, in the constructor
            // or from getActivity().
            waitDialog.show(((Activity) context).getFragmentManager(), MessageDialog.class.getSimpleName());
        }

        protected void hideWaitDialog()
        {
            // The fragment is retained, so after a rotation the results go to its new activity.
            if (getActivity() != null)
            {
                context = getActivity();
            }
            // Guards against an error or success arriving before onStart has shown the dialog.
            if (waitDialog != null)
            {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Keeps the wait-dialog and error handling of BackupCallback; only success differs.
     */
    private class ShareBackupCallback extends BackupCallback
    {
        public ShareBackupCallback(Activity activity)
        {
            super(activity);
        }

        /**
         * The reported path is not used. The attachment is always the default backup file,
         * matching the null-path backup that the share button starts.
         */
        @Override
        public void onSuccess(BackupResult.BackupMode mode, String path)
        {
            hideWaitDialog();

            // open email client with backup file as an attachment
            Intent emailIntent = new Intent();
            emailIntent.setType("application/octet-stream");
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "fixtime.db.sqlite");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "FixTime Notes Backup. Version " + Utils.getAppVersionName(context));

            // Debug builds prefill a recipient address.
            if (AppLog.DEBUG)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});

            Uri uri = Uri.fromFile(DatabaseBackupTask.defaultBackupFile());
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_)));
        }
    }
}
