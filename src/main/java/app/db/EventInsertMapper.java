/*
 * Stores a store and a transport context so an insert can run later. apply casts its argument to
 * SQLiteDatabase and forwards all three to DatabaseQueries.insertEvent, returning its result.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import transport.DatabaseUpdate;

/**
 * {@link DatabaseQueries.DbFunction} that calls {@link DatabaseQueries#insertEvent} with the stored arguments.
 */
public final class EventInsertMapper implements DatabaseQueries.DbFunction {
  public final DatabaseQueries store;
  public final DatabaseUpdate transportContext;

  public EventInsertMapper(DatabaseQueries store, DatabaseUpdate transportContext) {
    this.store = store;
    this.transportContext = transportContext;
  }

  public static DatabaseQueries.DbFunction create(DatabaseQueries store, DatabaseUpdate transportContext) {
    return new EventInsertMapper(store, transportContext);
  }

  @Override
  public Object apply(Object eventLog) {
    return DatabaseQueries.insertEvent(store, transportContext, (SQLiteDatabase) eventLog);
  }
}
