/*
 * Base for one database table: subclasses name the table, its columns and its sort order, and each
 * row becomes an entity built by reflection and filled from the cursor. The public reads and
 * writes take the opener's lock, open a fresh writable session, do their work and close the
 * session in a finally block. The helpers that take a session (findFirst, query, update) neither
 * lock nor close, so the caller manages both. Each write that completes, and each update that
 * changes rows, tells the listener, which may be null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the security database with its CRUD operations (the current form of
 * database.Repository). Column names go into the SQL text; values are always bound.
 */
public abstract class EntityTable<T extends DatabaseEntity> {
    /**
     * Source of both the shared lock and the sessions; every locked method synchronizes on the
     * object it returns.
     */
    public final DatabaseOpener opener;
    public final Class<T> entityClass;
    /**
     * Optional; when it is null, notifyChanged does nothing.
     */
    public final ProcessMonitorListener listener;

    public EntityTable(DatabaseOpener opener, Class<T> entityClass, ProcessMonitorListener listener) {
        this.opener = opener;
        this.entityClass = entityClass;
        this.listener = listener;
    }

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract String getOrderBy();

    public Object getLock() {
        return opener.getLock();
    }

    public DatabaseSession openSession() {
        return opener.openWritable();
    }

    public void notifyChanged() {
        if (listener != null) listener.onChanged(this);
    }

    public T fromCursor(Cursor cursor) {
        try {
            // T needs a public no-argument constructor, and any reflective failure is rethrown
            // unchecked as IllegalStateException.
            T entity = entityClass.newInstance();
            entity.mapFrom(cursor);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * First row whose column equals the value, ignoring ASCII case; the session stays open.
     */
    public T findFirst(DatabaseSession session, String column, String value) {
        // column is joined into the SQL text while value is bound, so column must be a real column
        // name. The limit of 1 stops after the first match; with no ORDER BY, SQLite decides which
        // matching row comes first.
        try (Cursor cursor = session.getDatabase().query(getTableName(), getColumns(),
                column + " = ? COLLATE NOCASE", new String[]{value}, null, null, null, "1")) {
            // Maps only the current row; the result is null when nothing matched.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    public List<T> query(DatabaseSession session, String selection, String[] selectionArgs, String order) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = session.getDatabase().query(getTableName(), getColumns(), selection,
                selectionArgs, null, null, order)) {
            while (cursor.moveToNext()) result.add(fromCursor(cursor));
        }
        return result;
    }

    /**
     * Sets IsBlocked to the action's value on the rows of the package.
     */
    public boolean update(DatabaseSession session, String packageName, String action) {
        ContentValues values = new ContentValues();
        values.put("IsBlocked", action);
        // Changes every row with that package name; changed is true when at least one row was
        // updated, and only then is the listener told.
        boolean changed = session.getDatabase().update(getTableName(), values, "PackageName=?", new String[]{packageName}) > 0;
        if (changed) notifyChanged();
        return changed;
    }

    /**
     * Runs one write under the lock in its own session, then notifies the listener.
     */
    public void write(java.util.function.Consumer<DatabaseSession> action) {
        // The lock covers the open, the action and the close, so writes on tables sharing one
        // opener never overlap.
        synchronized (getLock()) {
            DatabaseSession session = openSession();
            // A null session ends the call silently, with no write and no notification.
            if (session == null) return;
            try {
                action.accept(session);
            } finally {
                session.close();
            }
        }
        // Runs outside the lock and only when the action returned normally; if the action throws,
        // the session is still closed and this line is skipped.
        notifyChanged();
    }

    public void updateAll(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // A null where clause updates every row of the table, setting the column to the same value
        // everywhere.
        write(s -> s.getDatabase().update(getTableName(), values, null, null));
    }

    public void insert(T entity) {
        write(s -> s.getDatabase().insert(getTableName(), null, entity.toContentValues()));
    }

    public void delete(T entity) {
        // Deletes by Id. A null id throws NullPointerException inside the action, and the session
        // is still closed.
        write(s -> s.getDatabase().delete(getTableName(), "Id=?", new String[]{entity.getId().toString()}));
    }

    public T find(String column, String value) {
        // A value that TextUtils2.isEmpty accepts returns null without touching the database.
        if (TextUtils2.isEmpty(value)) return null;
        synchronized (getLock()) {
            DatabaseSession session = openSession();
            if (session == null) return null;
            try {
                return findFirst(session, column, value);
            } finally {
                session.close();
            }
        }
    }

    /**
     * Every row in the table's order; an ArrayList, empty when the database cannot be opened.
     */
    public List<T> getAll() {
        synchronized (getLock()) {
            DatabaseSession session = openSession();
            // Returns a fresh ArrayList when the session cannot be opened, so callers never get
            // null.
            if (session == null) return new ArrayList<>();
            try {
                return query(session, null, null, getOrderBy());
            } finally {
                session.close();
            }
        }
    }

    /**
     * The listener receives the table itself, so one listener can tell several tables apart.
     */
    public interface ProcessMonitorListener {
        void onChanged(EntityTable table);
    }
}
