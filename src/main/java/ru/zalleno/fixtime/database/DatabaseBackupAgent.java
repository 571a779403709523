/*
 * Android backup agent that backs up the default shared preferences and the SQLite database file.
 * getFilesDir is redirected to the database directory so the file helper finds the database by its
 * bare name. Backup and restore run while holding DatabaseManager.LOCK.
 */
package ru.zalleno.fixtime.database;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import ru.zalleno.fixtime.AppLog;

public class DatabaseBackupAgent extends BackupAgentHelper {
    @Override
    public File getFilesDir() {
         // FileBackupHelper resolves file names against getFilesDir, so this makes DATABASE_NAME
         // point at the real database file.
         return getDatabasePath(DatabaseHelper.DATABASE_NAME).getParentFile();
    };

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        synchronized (DatabaseManager.LOCK) {
            Log.e("FixTime", "BackupAgent onBackup CALLED!");
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate() {
        AppLog.error("onCreate BackupAgent");
        AppLog.error("Database dir: " + getFilesDir());
        // The default preferences file is named after the package with "_preferences". The helper
        // keys identify each data set inside stored backups, so renaming them stops older backups
        // from restoring.
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");
        FileBackupHelper file = new FileBackupHelper(this, DatabaseHelper.DATABASE_NAME);
        addHelper("prefs_backup", prefs);
        addHelper("database_backup", file);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        synchronized (DatabaseManager.LOCK) {
            Log.e("FixTime", "BackupAgent onRestore CALLED!");
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
