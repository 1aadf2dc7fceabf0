package app.core;

/**
 * A reusable latch: await() blocks until signal() is called, reset() closes the latch again.
 */
public class BooleanLatch {

    public volatile boolean signaled = false;
    public final Object lock = new Object();

    public BooleanLatch(boolean _signal) {
        signaled = _signal;
    }

    public void reset() {
        signaled = false;
    }

    public void signal() {
        synchronized(lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    /**
     * Loops on the flag so a spurious wakeup cannot return early; returns at once if signal()
     * already ran.
     */
    public void await() throws InterruptedException {
        synchronized(lock) {
            while(!signaled) {
                lock.wait();
            }
        }
    }
}
