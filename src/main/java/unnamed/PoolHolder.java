package unnamed;

import java.util.concurrent.TimeUnit;

public final class PoolHolder {
   public final TimeoutPool pool;

   /**
    * Defaults to maxIdle 5 and an idle timeout of 5 minutes.
    */
   public PoolHolder() {
      this(5, 5L, TimeUnit.MINUTES);
   }

   public PoolHolder(int maxIdle, long idleTimeout, TimeUnit timeUnit) {
      this.pool = new TimeoutPool(maxIdle, idleTimeout, timeUnit);
   }
}
