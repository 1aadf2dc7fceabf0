/*
 * Captures a DatabaseQueries owner, a list and a DatabaseUpdate, so that a callback receiving only
 * a cursor can still call DatabaseQueries.applyList with all four values. The list is held by
 * reference, so changes made to it after construction are seen by later apply calls.
 */
package app.db;

import android.database.Cursor;

import data.DatabaseUpdate;
import db.DatabaseQueries.DbFunction;

import java.util.List;

public final class ListFunction implements DbFunction {
    public final List list;
    public final DatabaseQueries owner;
    public final DatabaseUpdate schema;

    public ListFunction(DatabaseQueries owner, List list, DatabaseUpdate schema) {
        this.owner = owner;
        this.list = list;
        this.schema = schema;
    }

    public static DbFunction of(DatabaseQueries owner, List list, DatabaseUpdate schema) {
        return new ListFunction(owner, list, schema);
    }

    @Override
    public Object apply(Object cursor) {
        return DatabaseQueries.applyList(this.owner, this.list, this.schema, (Cursor) cursor);
    }
}
