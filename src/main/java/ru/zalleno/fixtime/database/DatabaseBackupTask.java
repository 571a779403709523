/*
 * Copies the SQLite database file to or from external storage on a background thread. Callers
 * execute it with a BackupMode array. doInBackground hands the first mode to performOperation,
 * which runs backupDatabase or restoreDatabase. Each of these checks storage state and files, then
 * copies the file, recording the outcome in a BackupResult. onPostExecute passes that result to
 * deliverResult, which reports to the listener. Without a listener, errors appear as a toast and
 * successes are silent. The backup file is the database name with ".sqlite" added, placed in
 * backupPath or the external storage root.
 */
package ru.zalleno.fixtime.database;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.free.R;

public class DatabaseBackupTask extends AsyncTask {

    private final Context context;
    private BackupListener listener;
    /**
     * Null selects the external storage root as the backup directory.
     */
    private String backupPath;

    public static File defaultBackupFile() {
        return new File(Environment.getExternalStorageDirectory(), DatabaseHelper.DATABASE_NAME + ".sqlite");
    }

    /**
     * A null dir gives the same file as defaultBackupFile.
     */
    private File backupFileIn(String dir) {
        File backup;

        if (dir == null) {
            File path = Environment.getExternalStorageDirectory();
            backup = new File(path, DatabaseHelper.DATABASE_NAME + ".sqlite");
        }
        else {
            backup = new File(dir, DatabaseHelper.DATABASE_NAME + ".sqlite");
        }

        return backup;

    }

    /**
     * Copies the whole source through channels; FileOutputStream truncates dst first. The input
     * channel is closed even if opening the output fails.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            inChannel.close();
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Without a listener, the toast joins a fixed prefix, the resource text and errorMessage.
     * Every failure path sets messageId, so the getString call gets a resource id.
     */
    private void notifyError(Integer messageId, String errorMessage) {
        if (listener != null) {
            listener.onError(messageId, errorMessage);
        }
        else {
            Toast.makeText(context, "Auto Backup error: " + context.getString(messageId) + errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void notifySuccess(BackupResult.BackupMode mode, String message) {
        if (listener != null) {
            listener.onSuccess(mode, message);
        }
    }

    /**
     * createNewFile leaves an empty file when none existed and returns false if one did. Only an
     * IOException counts as not writable, so an existing file passes.
     */
    private boolean checkWritable(File path) {
        boolean result = true;

        try {
            path.createNewFile();
            AppLog.info("can write");
        } catch (IOException e) {
            AppLog.info("can NOT write");
            result = false;
        }

        return result;
    }

    /**
     * Checks run in order: storage mounted, target creatable, then database present. The
     * writability probe may therefore leave an empty backup file when the database is missing.
     */
    private BackupResult backupDatabase() throws IOException {
        final BackupResult result = new BackupResult();
        if (isExternalWritable() == false) {
            AppLog.error("CANT WRITE ON SD CARD");

            result.status = 0;
            result.messageId = R.string.cant_write_to_sd;
            return result;
        }

        File database = getDatabaseFile();
        File backupFile = backupFileIn(backupPath);

        if (!checkWritable(backupFile)) {
            AppLog.error("RESULT_CODE_CANT_WRITE");
            result.status = 0;
            result.messageId = R.string.cant_write_to_directory;

            return result;
        }
        if (!database.exists()) {
            AppLog.error("RESULT_CODE_DATABASE_NOT_EXIST");
            result.status = 0;
            result.messageId = R.string.database_file_not_exist;

            return result;
        }

        copyFile(database, backupFile);
        AppLog.info("Database export complete successfully");
        result.status = 1;
        // On success the message carries the backup's absolute path for the listener.
        result.message = backupFile.getAbsolutePath();

        return result;
    }

    /**
     * Restore copies the backup over the live database file, but only after the storage and read
     * checks pass.
     */
    private BackupResult restoreDatabase() throws IOException {
        BackupResult result = new BackupResult();
        if (isExternalReadable() == false) {
            AppLog.error("CANT READ FROM SD CARD");

            result.status = 0;
            result.messageId = R.string.cant_read_from_sd;
            return result;
        }

        File database = getDatabaseFile();
        File backupFile = backupFileIn(backupPath);

        if (!backupFile.canRead()) {
            AppLog.error("RESULT_CODE_CANT_READ");

            result.status = 0;
            result.messageId = R.string.cant_read_from_directory;

            return result;
        }

        if (!backupFile.exists()) {
            AppLog.error("RESULT_CODE_DATABASE_BACKUP_FILE_NOT_EXIST");

            result.status = 0;
            result.messageId = R.string.database_file_on_sd_not_exist;

            return result;
        }

        copyFile(backupFile, database);
        AppLog.info("Database import complete successfully");

        result.status = 1;
        result.message = backupFile.getAbsolutePath();

        return result;
    }

    private File getDatabaseFile() {
        File database = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);

        return new File(database.toString());
    }

    private boolean isExternalWritable() {
        boolean result = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        }

        return result;
    }

    /**
     * Readable when mounted read-write or read-only.
     */
    private boolean isExternalReadable() {
        boolean result = false;

        if (isExternalWritable() == true) {
            result = true;
        }
        else {
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Only params[0] is used, and any mode other than BACKUP means restore. Exceptions become
     * status 0 with unknown_error and the exception text.
     */
    protected BackupResult performOperation(BackupResult.BackupMode... params) {
        BackupResult result;
        final BackupResult.BackupMode mode = params[0];
        AppLog.error("Database PATH: " + context.getDatabasePath(DatabaseHelper.DATABASE_NAME).toString());

        try {
            if (mode == BackupResult.BackupMode.BACKUP) {
                result = backupDatabase();
            }
            else {
                result = restoreDatabase();
            }
        }
        catch (Exception ex) {
            AppLog.error("BACKUP BACKUP ERROR: " + ex.getMessage());
            result = new BackupResult();

            result.status = 0;
            result.messageId = R.string.unknown_error;
            result.message = ex.getMessage();
            // This early return leaves mode null on the exception path.
            return result;
        }

        result.mode = mode;

        return result;
    }

    public interface BackupListener {
        public void onStart();
        public void onError(final Integer messageId, final String errorMessage);
        public void onSuccess(BackupResult.BackupMode mode, final String message);
    }

    /**
     * Without a listener, as in DatabaseManager's automatic backup, errors surface only as toasts.
     */
    public DatabaseBackupTask(Context context) {
        this.context = context;
    }

    public DatabaseBackupTask(Context context, BackupListener listener, String backupFromPath) {
        this(context);
        setListener(listener);
        this.backupPath = backupFromPath;
    }

    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    /**
     * Status 1 is success; any other value, including the default 0, is reported as an error.
     */
    protected void deliverResult(BackupResult result) {
        if (result.status == 1) {
            notifySuccess(result.mode, result.message);
        }
        else {
            notifyError(result.messageId, result.message);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because every caller here executes with a BackupMode[] array.
        final BackupResult.BackupMode[] params = (BackupResult.BackupMode[]) objects;

        return performOperation(params);
    }

    @Override
    protected void onPostExecute(Object obj) {
        final BackupResult result = (BackupResult) obj;

        deliverResult(result);
    }

    /**
     * Runs on the main thread before doInBackground, so the listener can show progress.
     */
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }
}
