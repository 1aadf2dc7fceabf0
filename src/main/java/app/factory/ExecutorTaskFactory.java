/*
 * Provider-backed factory for q_2. It holds four javax.inject Providers, and each get pulls a
 * value from every one of them and passes the four to the q_2 constructor in order. create and
 * newInstance are static entry points for building the factory itself or a q_2 directly.
 */
package app.factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import app.factory.q_2;

public final class ExecutorTaskFactory implements h.b<q_2> {
    public final Provider<Executor> executor;
    public final Provider<m.c_2> database;
    public final Provider<DownloadProgressListener> listener;
    public final Provider<n.b> preferences;

    public ExecutorTaskFactory(Provider<Executor> executor, Provider<m.c_2> database, Provider<DownloadProgressListener> listener, Provider<n.b> preferences) {
        this.executor = executor;
        this.database = database;
        this.listener = listener;
        this.preferences = preferences;

    }

    public static ExecutorTaskFactory create(Provider<Executor> executor, Provider<m.c_2> database, Provider<DownloadProgressListener> listener, Provider<n.b> preferences) {
        return new ExecutorTaskFactory(executor, database, listener, preferences);
    }

    public static q_2 newInstance(Executor executor, m.c_2 database, DownloadProgressListener listener, n.b preferences) {
        return new q_2(executor, database, listener, preferences);
    }

    @Override
    public q_2 get() {
        // Each call asks every Provider again, so whether instances are shared depends on those
        // Providers.
        return newInstance(this.executor.get(), this.database.get(), this.listener.get(), this.preferences.get());
    }
}
