/*
 * Stateless DbFunction singleton that casts its argument to Cursor and passes it to
 * DatabaseQueries.mapCursor.
 */
package app.db;

import android.database.Cursor;

import db.DatabaseQueries.DbFunction;

public final class CursorMapper implements DbFunction {
    public static final CursorMapper INSTANCE = new CursorMapper();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {
        return DatabaseQueries.mapCursor((Cursor) cursor);
    }
}
