/*
 * Opens the SecurityDatabase.db SQLite file through its own helper as soon as a session is made,
 * read-only or writable, and exposes that database until close. close shuts the database and then
 * the helper; release shuts only the helper. On first open, the helper creates the Quarantine,
 * Whitelist and ScanLog tables.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One open connection to the security database (the current form of database.DatabaseConnection).
 */
public class DatabaseSession {
    public final DatabaseOpener opener;
    public OpenHelper openHelper;
    public SQLiteDatabase database;

    public DatabaseSession(DatabaseOpener opener, boolean readOnly) {
        this.opener = opener;
        openHelper = new OpenHelper(opener.getContext());
        // Either call creates the file and runs onCreate if needed. getReadableDatabase normally
        // returns a writable database when it can open one.
        database = readOnly ? openHelper.getReadableDatabase() : openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public void close() {
        if (isOpen()) database.close();
        // The helper is closed and nulled after the database, so a second close or release does
        // nothing more.
        release();
    }

    public void release() {
        if (openHelper != null) openHelper.close();
        openHelper = null;
    }

    public static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context) {
            super(context, "SecurityDatabase.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets these statements run on a file that already holds the tables. Id
            // columns are TEXT primary keys.
            db.execSQL("CREATE TABLE IF NOT EXISTS Quarantine (Id TEXT PRIMARY KEY, Name TEXT, FilePath TEXT, "
                    + "ThreatName TEXT, PackageName TEXT, IsBlocked INTEGER, Date INTEGER, Fingerprint TEXT, IsHidden INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Whitelist (Id TEXT PRIMARY KEY, Name TEXT, FilePath TEXT, "
                    + "Date INTEGER, Fingerprint TEXT, IsHidden INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS ScanLog (Id TEXT PRIMARY KEY, ScanType INTEGER, CreationTime INTEGER, "
                    + "FilesCount INTEGER, FoundThreats INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
