/*
 * Holds the outcome of one backup or restore run: status flag, message resource id, detail text
 * and mode.
 */
package ru.zalleno.fixtime.database;

public class BackupResult {
    public static enum BackupMode { RESTORE, BACKUP };
    // 1 on success, 0 on error
    public int status;
    public int messageId;
    public String message = "";
    public BackupResult.BackupMode mode;
}
