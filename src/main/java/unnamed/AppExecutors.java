/*
 * Holds two shared executors, one for background work and one for UI work.
 */
package unnamed;

import java.util.concurrent.Executor;

public abstract class AppExecutors {

    public static final Executor backgroundExecutor = new BackgroundExecutor();
    public static final Executor uiExecutor = new UiExecutor();
}
