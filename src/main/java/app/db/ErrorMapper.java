/*
 * Stateless DbFunction singleton that casts its argument to Throwable and forwards it to
 * DatabaseQueries.mapError.
 */
package app.db;

import db.DatabaseQueries.DbFunction;

public final class ErrorMapper implements DbFunction {
    public static final ErrorMapper INSTANCE = new ErrorMapper();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object throwable) {
        return DatabaseQueries.mapError((Throwable) throwable);
    }
}
