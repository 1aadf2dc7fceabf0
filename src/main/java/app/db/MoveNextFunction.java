/*
 * Stateless DbFunction that advances a Cursor by one row.
 */
package app.db;

import android.database.Cursor;

import db.DatabaseQueries.DbFunction;

public final class MoveNextFunction implements DbFunction {
    public static final MoveNextFunction INSTANCE = new MoveNextFunction();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object cursor) {
        // Moves the cursor as a side effect and returns the boxed result, which is false once the
        // cursor passes the last row.
        return ((Cursor) cursor).moveToNext();
    }
}
