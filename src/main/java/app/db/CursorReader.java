/*
 * Stateless DbFunction singleton that forwards a cursor to DatabaseQueries.readCursor.
 */
package app.db;

import android.database.Cursor;

import db.DatabaseQueries.DbFunction;

public final class CursorReader implements DbFunction {
    public static final CursorReader INSTANCE = new CursorReader();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {
        // Passing anything but a Cursor throws ClassCastException.
        return DatabaseQueries.readCursor((Cursor) cursor);
    }
}
