/*
 * Binds one SQLiteDatabase to a DbSupplier. Each get() passes that same stored database to
 * DatabaseQueries.supplyDatabase, so the result is computed on every call rather than cached.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import db.DatabaseQueries.DbSupplier;

public final class DatabaseSupplier implements DbSupplier {
    public final SQLiteDatabase database;

    public DatabaseSupplier(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbSupplier of(SQLiteDatabase database) {
        return new DatabaseSupplier(database);
    }

    @Override
    public Object get() {
        return DatabaseQueries.supplyDatabase(this.database);
    }
}
