package app.worker;

import androidx.annotation.WorkerThread;

/**
 * Runs tasks and hands back their results; to be used from a worker thread
 */
@WorkerThread
public interface WorkerRunner {

    /**
     * Runs the supplied {@link Supplier} and returns its result
     *
     * @param supplier The task that will be executed
     * @return Output of the execution
     */
    <T> T run(Supplier<T> supplier);

    /**
     * Supplier interface
     *
     * @param <T> Type of the output
     */
    interface Supplier<T> {
        /**
         * Produces the value that run hands back unchanged to its caller.
         */
        T get();
    }
}
