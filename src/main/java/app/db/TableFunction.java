/*
 * Captures an owner, a DatabaseUpdate and a TableInfo for a callback that receives only a
 * SQLiteDatabase, then forwards all four to DatabaseQueries.applyTable. The three captured values
 * are final and keep the same order in the constructor, in of and in the forwarded call.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import data.DatabaseUpdate;
import data.TableInfo;
import db.DatabaseQueries.DbFunction;

public final class TableFunction implements DbFunction {
    public final DatabaseQueries owner;
    public final DatabaseUpdate schema;
    public final TableInfo table;

    public TableFunction(DatabaseQueries owner, DatabaseUpdate schema, TableInfo table) {
        this.owner = owner;
        this.schema = schema;
        this.table = table;
    }

    public static DbFunction of(DatabaseQueries owner, DatabaseUpdate schema, TableInfo table) {
        return new TableFunction(owner, schema, table);
    }

    @Override
    public Object apply(Object database) {
        // The cast fails with ClassCastException when the callback receives anything but a
        // SQLiteDatabase.
        return DatabaseQueries.applyTable(this.owner, this.schema, this.table, (SQLiteDatabase) database);
    }
}
