package unnamed;

/**
 * Number of processors available to the app, used to size worker pools.
 */
public final class CpuCores {
    public static int count() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /**
     * One thread per task up to the core count, and at least one, so a pool can be made for an
     * empty task list.
     */
    public static int optimalThreads(int tasks) {
        return Math.max(1, Math.min(tasks, count()));
    }
}
