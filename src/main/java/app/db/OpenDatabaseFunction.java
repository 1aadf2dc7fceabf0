/*
 * Stateless DbFunction singleton that casts its argument to SQLiteDatabase and passes it to
 * DatabaseQueries.applyOpenDatabase. An argument that is not a database throws ClassCastException.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import db.DatabaseQueries.DbFunction;

public final class OpenDatabaseFunction implements DbFunction {
    public static final OpenDatabaseFunction INSTANCE = new OpenDatabaseFunction();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object database) {
        return DatabaseQueries.applyOpenDatabase((SQLiteDatabase) database);
    }
}
