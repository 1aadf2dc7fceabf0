/*
 * Stateless DbFunction singleton that casts its argument to Throwable and passes it to
 * DatabaseQueries.applyError.
 */
package app.db;

import db.DatabaseQueries.DbFunction;

public final class ErrorFunction implements DbFunction {
    public static final ErrorFunction INSTANCE = new ErrorFunction();

    public static DbFunction instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object throwable) {
        return DatabaseQueries.applyError((Throwable) throwable);
    }
}
