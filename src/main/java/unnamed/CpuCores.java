package unnamed;

/**
 * Number of processors available to the app, used to size worker pools.
 */
public final class CpuCores {
    public static int count() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }
}
