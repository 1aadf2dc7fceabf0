/*
 * Holds one OkHttp ConnectionPool; the no-argument constructor keeps at most 5 idle connections,
 * each for up to 5 minutes.
 */
package unnamed;

import okhttp3.ConnectionPool;
import java.util.concurrent.TimeUnit;

public final class PoolHolder {
   public final ConnectionPool pool;

   public PoolHolder() {
      this(5, 5L, TimeUnit.MINUTES);
   }

   public PoolHolder(int maxIdle, long idleTimeout, TimeUnit timeUnit) {
      this.pool = new ConnectionPool(maxIdle, idleTimeout, timeUnit);
   }
}
