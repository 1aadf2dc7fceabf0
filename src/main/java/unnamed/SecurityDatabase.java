/*
 * Lazily created singleton holding three tables, Quarantine, Whitelist and ScanLog, all built on
 * one DatabaseOpener with the application context. Each table reports changes to one internal
 * listener, which passes them on under lock to the listeners registered through addListener. The
 * query and update methods of the quarantine and whitelist tables hold the scan log table's lock
 * and open their session from it, so those calls run one at a time, and each closes its session in
 * finally. A session that is null or not open yields the method's default result instead of an
 * error.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.BaseApplication;

public class SecurityDatabase {

    /**
     * Volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    public static volatile SecurityDatabase instance;

    public QuarantineTable quarantineTable;

    /**
     * Guards listeners during registration, removal and dispatch.
     */
    public final Object lock = new Object();
    public final List<EntityTable.ProcessMonitorListener> listeners;

    public ScanLogTable scanLogTable;
    public WhitelistTable whitelistTable;

    /**
     * The unsynchronized read skips locking once the instance exists. The second check inside the
     * class lock stops two threads from each building an instance.
     */
    public static SecurityDatabase getInstance() {
        if (instance == null) {
            synchronized (SecurityDatabase.class) {
                if (instance == null) {
                    instance = new SecurityDatabase();
                }
            }
        }

        return instance;
    }

    public SecurityDatabase() {
        DatabaseOpener db = new DatabaseOpener(BaseApplication.getAppContext());

        listeners = new ArrayList<>();

        // Forwards change notifications of every table to the registered listeners
        EntityTable.ProcessMonitorListener listener = new EntityTable.ProcessMonitorListener() {
            @Override
            public void onChanged(EntityTable table) {
                // Dispatch holds lock for the whole loop, so addListener and removeListener on
                // other threads wait until every listener has been called.
                synchronized (lock) {
                    for (EntityTable.ProcessMonitorListener listener : listeners) {
                        listener.onChanged(table);
                    }
                }
            }
        };

        // All three tables share the single opener and the forwarding listener.
        this.quarantineTable = new QuarantineTable(db, listener);
        this.whitelistTable = new WhitelistTable(db, listener);
        this.scanLogTable = new ScanLogTable(db, listener);
    }

    public void addListener(EntityTable.ProcessMonitorListener listener) {
        synchronized (lock) {
            // A listener already in the list (by equals) is not added again, so it is notified
            // once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public QuarantineTable getQuarantineTable() {
        return quarantineTable;
    }

    public ScanLogTable getScanLogTable() {
        return scanLogTable;
    }

    public WhitelistTable getWhitelistTable() {
        return whitelistTable;
    }

    public void removeListener(EntityTable.ProcessMonitorListener listener) {
        synchronized (lock) {
            // Removing a listener that was never registered changes nothing.
            listeners.remove(listener);
        }
    }

    /**
     * ProcessInfo rows ordered case-insensitively by Name.
     */
    public class QuarantineTable extends EntityTable<ProcessInfo> {

        public QuarantineTable(DatabaseOpener db, EntityTable.ProcessMonitorListener listener) {
            super(db, ProcessInfo.class, listener);
        }

        @Override
        public String getTableName() {
            return "Quarantine";
        }

        @Override
        public String[] getColumns() {
            return ProcessInfo.COLUMNS;
        }

        @Override
        public String getOrderBy() {
            // Produces "Name COLLATE NOCASE ASC".
            return String.format("%s COLLATE NOCASE ASC", "Name");
        }

        public ProcessInfo findByPath(String filePath) {
            // A null or empty path returns null without opening a session.
            if (TextUtils2.isEmpty(filePath)) return null;

            synchronized (getScanLogTable().getLock()) {
                ProcessInfo result = null;
                DatabaseSession db = getScanLogTable().openSession();
                try {
                    // A null or closed session leaves result null.
                    if (db != null && db.isOpen()) {
                        result = findFirst(db, "FilePath", filePath);
                    }
                } finally {
                    // The session is closed in finally, so it is released even if findFirst
                    // throws.
                    if (db != null) db.close();
                }

                return result;
            }
        }

        public ProcessInfo findByFingerprint(String fp) {
            if (TextUtils2.isEmpty(fp)) return null;

            synchronized (getScanLogTable().getLock()) {
                ProcessInfo result = null;
                DatabaseSession db = getScanLogTable().openSession();
                try {
                    if (db != null && db.isOpen()) {
                        result = findFirst(db, "Fingerprint", fp);
                    }
                } finally {
                    if (db != null) db.close();
                }

                return result;
            }
        }

        /**
         * Returns the rows with IsBlocked=1 in the table's order. If no usable session exists, it
         * returns an empty list, not null.
         */
        public List listBlocked() {
            synchronized (getScanLogTable().getLock()) {
                List<ProcessInfo> list = new ArrayList<>();
                DatabaseSession db = getScanLogTable().openSession();
                try {
                    if (db != null && db.isOpen()) {
                        list = query(db,
                                String.format("%s=1", "IsBlocked"),
                                null,
                                getOrderBy()
                        );
                    }
                } finally {
                    if (db != null) db.close();
                }

                return list;
            }
        }

        /**
         * Returns false when no usable session exists; otherwise it returns what update reports
         * for packageName and action.
         */
        public boolean updateRecord(String packageName, String action) {
            synchronized (getScanLogTable().getLock()) {
                boolean result = false;
                DatabaseSession db = getScanLogTable().openSession();
                try {
                    if (db != null && db.isOpen()) {
                        result = update(db, packageName, action);
                    }
                } finally {
                    if (db != null) db.close();
                }

                return result;
            }
        }

        /**
         * Passes column IsHidden and value "1" to the base class's updateAll.
         */
        public void markHidden() {
            updateAll("IsHidden", "1");
        }

    }

    /**
     * ScanLog rows ordered case-insensitively by ScanType; its lock and sessions are also used by
     * the other two tables.
     */
    public class ScanLogTable extends EntityTable<ScanLog> {

        public ScanLogTable(DatabaseOpener db, EntityTable.ProcessMonitorListener listener) {
            super(db, ScanLog.class, listener);
        }

        @Override
        public String getTableName() {
            return "ScanLog";
        }

        @Override
        public String[] getColumns() {
            return ScanLog.COLUMNS;
        }

        @Override
        public String getOrderBy() {
            return String.format("%s COLLATE NOCASE ASC", "ScanType");
        }

    }

    /**
     * ThreatRecord rows ordered case-insensitively by Name.
     */
    public class WhitelistTable extends EntityTable<ThreatRecord> {

        public WhitelistTable(DatabaseOpener db, EntityTable.ProcessMonitorListener listener) {
            super(db, ThreatRecord.class, listener);
        }

        @Override
        public String getTableName() {
            return "Whitelist";
        }

        @Override
        public String[] getColumns() {
            return ThreatRecord.COLUMNS;
        }

        @Override
        public String getOrderBy() {
            return String.format("%s COLLATE NOCASE ASC", "Name");
        }

        /**
         * Returns the rows with IsHidden=0. Unlike listBlocked, it returns null when no usable
         * session exists, so callers must check for null.
         */
        public List<ThreatRecord> listVisible() {
            synchronized (getScanLogTable().getLock()) {
                List<ThreatRecord> list = null;
                DatabaseSession db = getScanLogTable().openSession();
                try {
                    if (db != null && db.isOpen()) {
                        list = query(db,
                                String.format("%s=0", "IsHidden"),
                                null,
                                getOrderBy()
                        );
                    }
                } finally {
                    if (db != null) db.close();
                }

                return list;
            }
        }

        /**
         * Same contract as the quarantine version: false without a usable session, otherwise the
         * result of update.
         */
        public boolean updateRecord(String packageName, String action) {
            synchronized (getScanLogTable().getLock()) {
                boolean result = false;
                DatabaseSession db = getScanLogTable().openSession();
                try {
                    if (db != null && db.isOpen()) {
                        result = update(db, packageName, action);
                    }
                } finally {
                    if (db != null) db.close();
                }

                return result;
            }
        }

        public void markHidden() {
            updateAll("IsHidden", "1");
        }

    }

}
