package unnamed;

/**
 * The RetryDelay made by RetryDelay.of: holds the wait in milliseconds.
 */
public final class RetryDelayValue extends RetryDelay {
    public final long waitMillis;

    public RetryDelayValue(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    @Override
    public long getWaitMillis() {
        return waitMillis;
    }
}
