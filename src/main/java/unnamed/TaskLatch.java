/*
 * Lets a thread wait until a task reports an outcome: success, cancellation and failure each count
 * down the one-count latch, so await returns after the first of them. Later callbacks leave the
 * count at zero. awaitTimed returns false if the time runs out first. The constructor's marker is
 * not kept.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TaskLatch implements ResultCallback3 {
    public final CountDownLatch latch = new CountDownLatch(1);

    public TaskLatch(AccessMarker marker) {
    }

    @Override
    public final void onSuccess(Object obj) {
        this.latch.countDown();
    }

    public final void await() throws InterruptedException {
        this.latch.await();
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }

    @Override
    public final void onFailure(Exception exc) {
        this.latch.countDown();
    }

    public final boolean awaitTimed(long time, TimeUnit timeUnit) throws InterruptedException {
        return this.latch.await(time, timeUnit);
    }
}
