/*
 * Binds a name string to a database callback. apply casts its argument to SQLiteDatabase and
 * passes it and the name to DatabaseQueries.applyName.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import db.DatabaseQueries.DbFunction;

public final class NameFunction implements DbFunction {
    public final String name;

    public NameFunction(String name) {
        this.name = name;
    }

    public static DbFunction of(String name) {
        return new NameFunction(name);
    }

    @Override
    public Object apply(Object database) {
        return DatabaseQueries.applyName(this.name, (SQLiteDatabase) database);
    }
}
