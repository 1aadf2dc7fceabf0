/*
 * Captures a version and a DatabaseUpdate for a callback that receives only a SQLiteDatabase, and
 * forwards all three to DatabaseQueries.applyVersioned.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import data.DatabaseUpdate;
import db.DatabaseQueries.DbFunction;

public final class VersionedFunction implements DbFunction {
    public final DatabaseUpdate schema;
    public final long version;

    /**
     * The version comes first here and in of, matching the order in which applyVersioned receives
     * it.
     */
    public VersionedFunction(long version, DatabaseUpdate schema) {
        this.version = version;
        this.schema = schema;
    }

    public static DbFunction of(long version, DatabaseUpdate schema) {
        return new VersionedFunction(version, schema);
    }

    @Override
    public Object apply(Object database) {
        return DatabaseQueries.applyVersioned(this.version, this.schema, (SQLiteDatabase) database);
    }
}
