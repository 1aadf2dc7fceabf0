/*
 * Wraps DatabaseQueries.applyCursor as a stateless DbFunction singleton, so one shared instance
 * can serve as a cursor callback.
 */
package app.db;

import android.database.Cursor;

import db.DatabaseQueries.DbFunction;

public final class CursorFunction implements DbFunction {
    public static final CursorFunction INSTANCE = new CursorFunction();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {
        return DatabaseQueries.applyCursor((Cursor) cursor);
    }
}
