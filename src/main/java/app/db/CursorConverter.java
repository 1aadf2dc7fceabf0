/*
 * Wraps DatabaseQueries.convertCursor as a stateless DbFunction singleton that can be passed as a
 * cursor callback.
 */
package app.db;

import android.database.Cursor;

import db.DatabaseQueries.DbFunction;

public final class CursorConverter implements DbFunction {
    public static final CursorConverter INSTANCE = new CursorConverter();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {
        return DatabaseQueries.convertCursor((Cursor) cursor);
    }
}
