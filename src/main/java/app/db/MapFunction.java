/*
 * Carries a Map into a cursor callback. apply casts its argument to Cursor and passes it, together
 * with the stored map, to DatabaseQueries.applyMap. The map is stored by reference, not copied.
 */
package app.db;

import android.database.Cursor;

import db.DatabaseQueries.DbFunction;

import java.util.Map;

public final class MapFunction implements DbFunction {
    public final Map map;

    public MapFunction(Map map) {
        this.map = map;
    }

    public static DbFunction of(Map map) {
        return new MapFunction(map);
    }

    @Override
    public Object apply(Object cursor) {
        return DatabaseQueries.applyMap(this.map, (Cursor) cursor);
    }
}
