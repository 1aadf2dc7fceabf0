/*
 * Gives process-wide access to two repositories built on one DatabaseFactory: the Quarantine table
 * of ThreatRecord rows and the Whitelist table of FileRecord rows. Both repositories report
 * changes to one internal listener. That listener fans each change out, under lock, to the
 * listeners registered through addListener. Every query takes the factory's lock and opens a
 * connection, so reads and the table wipe are serialized per factory. The DAOs delegate to the
 * static helpers getAllRecords and clearTable.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseConnection;
import database.DatabaseFactory;
import database.Entity;
import database.Repository;
import records.FileRecord;
import records.ThreatRecord;
import tr.com.pelvedor.mobilesecurity.BaseApplication;

public class DataManager {
    /**
     * Created lazily by getInstance with double-checked locking. The volatile field makes a fully
     * built instance visible to other threads.
     */
    public static volatile DataManager instance;

    /**
     * Guards listeners. addListener, removeListener and the fan-out all synchronize on it, so
     * another thread that changes the list during dispatch waits until the loop has finished.
     */
    public final Object lock = new Object();
    public final List<Repository.Listener> listeners;
    public QuarantineDao quarantine;
    public WhitelistDao whitelist;

    public DataManager() {
        DatabaseFactory factory = new DatabaseFactory(BaseApplication.getAppContext());

        this.listeners = new ArrayList<Repository.Listener>();

        // Shared by both DAOs. It forwards each change to every registered listener, in
        // registration order, while holding lock.
        Repository.Listener internalListener = new Repository.Listener() {
            @Override
            public <T extends Entity> void onChanged(Repository<T> source) {
                synchronized (lock) {
                    for (Repository.Listener listener : listeners) {
                        listener.onChanged(source);
                    }
                }
            }
        };

        this.quarantine = new QuarantineDao(factory, internalListener);
        this.whitelist = new WhitelistDao(factory, internalListener);
    }

    /**
     * The constructor reads BaseApplication.getAppContext, so the application context must already
     * exist when the first call is made.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * A listener that is already registered is ignored, so each listener is called at most once
     * per change.
     */
    public void addListener(Repository.Listener listener){
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public QuarantineDao getQuarantine() {
        return quarantine;
    }


    public WhitelistDao getWhitelist() {
        return whitelist;
    }

    public void removeListener(Repository.Listener listener){
        synchronized (lock){
            listeners.remove(listener);
        }
    }

    /**
     * Every row of the table, hidden ones too, sorted by name.
     */
    public static <T extends Entity> List<T> getAllRecords(Repository<T> table) {
        // Holds the factory lock for the whole query, the same lock every DAO method takes. The
        // sort ignores case, so "apple" comes before "Banana".
        synchronized (table.getFactory().getLock()) {
            return table.queryList(table.getFactory().openReadable(), null, null, "Name COLLATE NOCASE ASC");
        }
    }

    /**
     * Removes every row under the factory lock. SQLiteDatabase.delete with a null where clause
     * matches all rows, and the finally block closes the writable connection even if the delete
     * throws.
     */
    public static <T extends Entity> void clearTable(Repository<T> table) {
        synchronized (table.getFactory().getLock()) {
            DatabaseConnection connection = table.getFactory().openWritable();
            try {
                connection.getDatabase().delete(table.getTableName(), null, null);
            }
            finally {
                connection.close();
            }
        }
        // Listeners are notified only after the connection is closed and the lock is released.
        table.notifyChanged();
    }

    /**
     * A non-static inner class, so it is built through a DataManager instance, which happens in
     * the constructor.
     */
    public class QuarantineDao extends Repository<ThreatRecord> {
        public QuarantineDao(DatabaseFactory factory, Listener listener) {
            super(factory, ThreatRecord.class, listener);
        }

        @Override
        public String[] getColumns() {
            return ThreatRecord.COLUMNS;
        }

        @Override
        public String getTableName() {
            return "Quarantine";
        }

        /**
         * Returns the rows whose IsBlocked column equals 1, ordered by getSortOrder.
         */
        public List<ThreatRecord> getBlockedItems() {
            synchronized (getFactory().getLock()) {
                List<ThreatRecord> records = new ArrayList<>();
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    String selection = String.format("%s=1", "IsBlocked");
                    return queryList(connection, selection, null, getSortOrder());
                }
                finally {
                    connection.close();
                }
            }
        }

        /**
         * Returns null for a path that TextAndTimeUtils.isEmpty rejects, without opening the
         * database. Otherwise it looks the row up on the FilePath column.
         */
        public  ThreatRecord findByPath(String filePath) {
            if(TextAndTimeUtils.isEmpty(filePath)) {
                return null;
            }

            synchronized (getFactory().getLock()) {
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    return findBy(connection, "FilePath", filePath);
                }
                finally {
                    connection.close();
                }
            }
        }

        /**
         * Follows the same rule as findByPath, but matches on the Fingerprint column.
         */
        public  ThreatRecord findByFingerprint(String fingerprint) {
            if(TextAndTimeUtils.isEmpty(fingerprint)) {
                return null;
            }

            synchronized (getFactory().getLock()) {
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    return findBy(connection, "Fingerprint", fingerprint);
                }
                finally {
                    connection.close();
                }
            }
        }

        public String getSortOrder() {
            return String.format("%s COLLATE NOCASE ASC", "Name");
        }

        /**
         * Returns the rows whose IsHidden column equals 0, ordered by getSortOrder.
         */
        public List<ThreatRecord> getVisibleItems() {
            synchronized (getFactory().getLock()) {
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    String selection = String.format("%s=0", "IsHidden");
                    return queryList(connection, selection, null, getSortOrder());
                }
                finally {
                    connection.close();
                }
            }
        }

        /**
         * Passes the column name to exists unchanged, so the caller decides which column is
         * matched.
         */
        public boolean contains(String column, String value) {
            synchronized (getFactory().getLock()) {
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    return exists(connection, column, value);
                }
                finally {
                    connection.close();
                }
            }
        }

        /**
         * UpdateManager calls this on the whitelist when a status asks for the cache to be
         * cleared. It hands the column IsHidden and the value "1" to the inherited deleteByColumn.
         */
        public void hideAll() {
            this.deleteByColumn("IsHidden", "1");
        }

        public List<ThreatRecord> getRecords() {
            return getAllRecords(this);
        }

        public void clear() {
            clearTable(this);
        }

    }

    /**
     * Uses the Whitelist table with the same visible-items, contains, hideAll, getRecords and
     * clear operations as QuarantineDao. It has no blocked-item, path or fingerprint queries.
     */
    public class WhitelistDao extends Repository<FileRecord> {
        public WhitelistDao(DatabaseFactory factory, Listener listener) {
            super(factory, FileRecord.class, listener);
        }

        @Override
        public String[] getColumns() {
            return FileRecord.COLUMNS;
        }

        @Override
        public String getTableName() {
            return "Whitelist";
        }

        public String getSortOrder() {
            return String.format("%s COLLATE NOCASE ASC", "Name");
        }

        /**
         * Returns the rows whose IsHidden column equals 0, sorted case-insensitively by Name.
         */
        public List<FileRecord> getVisibleItems() {
            synchronized (getFactory().getLock()) {
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    String selection = String.format("%s=0", "IsHidden");
                    return queryList(connection, selection, null, getSortOrder());
                }
                finally {
                    connection.close();
                }
            }
        }

        public boolean contains(String column, String value) {
            synchronized (getFactory().getLock()) {
                DatabaseConnection connection = getFactory().openReadable();
                try {
                    return exists(connection, column, value);
                }
                finally {
                    connection.close();
                }
            }
        }

        public void hideAll() {
            this.deleteByColumn("IsHidden", "1");
        }

        public List<FileRecord> getRecords() {
            return getAllRecords(this);
        }

        public void clear() {
            clearTable(this);
        }
    }
}
