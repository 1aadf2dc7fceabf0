/*
 * Binds a long version to a database callback. apply casts its argument to SQLiteDatabase and
 * passes the version and the database to DatabaseQueries.applyVersion.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import db.DatabaseQueries.DbFunction;

public final class VersionFunction implements DbFunction {
    public final long version;

    public VersionFunction(long version) {
        this.version = version;
    }

    public static DbFunction of(long version) {
        return new VersionFunction(version);
    }

    @Override
    public Object apply(Object database) {
        return DatabaseQueries.applyVersion(this.version, (SQLiteDatabase) database);
    }
}
