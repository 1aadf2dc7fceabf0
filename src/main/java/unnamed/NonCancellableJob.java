/*
 * Shared job that always reports itself active and never cancelled. cancel does nothing,
 * completion handlers are never stored and each registration returns NoopHandle.INSTANCE, and the
 * job has no parent. Waiting for completion is not supported, so join and getCancellationException
 * throw instead of blocking or returning.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class NonCancellableJob extends l implements qk0 {
    /**
     * Use this single instance; the job has no state, so every instance behaves the same way.
     */
    public static final NonCancellableJob INSTANCE = new NonCancellableJob();

    public NonCancellableJob() {
        super(qk0.KEY);
    }

    public Handle invokeOnCompletion(Handler2 handler2) {
        return NoopHandle.INSTANCE;
    }

    
    public ij invokeOnCompletionHandler(kj childJob) {
        return NoopHandle.INSTANCE;
    }

    
    public boolean isActive() {
        return true;
    }

    
    public void cancel(CancellationException cancellationException) {
    }

    
    public qk0 getParent() {
        return null;
    }

    
    public Handle invokeOnCompletionFlags(boolean z, boolean z2, Handler2 handler2) {
        return NoopHandle.INSTANCE;
    }

    public boolean isCancelled() {
        return false;
    }

    
    public Object join(vq continuation) {
        // Throws instead of suspending, because this job never completes.
        throw new UnsupportedOperationException("This job is always active");
    }

    
    public CancellationException getCancellationException() {
        throw new IllegalStateException("This job is always active");
    }

    
    public boolean start() {
        // Reports false, consistent with isActive already being true.
        return false;
    }

    public String toString() {
        return "NonCancellable";
    }
}
