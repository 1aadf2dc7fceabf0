/*
 * Captures a DatabaseQueries owner and a DatabaseUpdate, so that a callback receiving only a
 * database can call DatabaseQueries.applyScoped with all three values. Both fields are final, so
 * each instance stays tied to one owner and one schema.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import data.DatabaseUpdate;
import db.DatabaseQueries.DbFunction;

public final class ScopedFunction implements DbFunction {
    public final DatabaseQueries owner;
    public final DatabaseUpdate schema;

    public ScopedFunction(DatabaseQueries owner, DatabaseUpdate schema) {
        this.owner = owner;
        this.schema = schema;
    }

    public static DbFunction of(DatabaseQueries owner, DatabaseUpdate schema) {
        return new ScopedFunction(owner, schema);
    }

    @Override
    public Object apply(Object database) {
        return DatabaseQueries.applyScoped(this.owner, this.schema, (SQLiteDatabase) database);
    }
}
