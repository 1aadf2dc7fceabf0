/*
 * Collects Closeable resources and closes them in reverse order of registration, so a try block
 * can register each resource as it opens it and close them all in one finally step. A caught
 * exception is passed through rethrow, which records it as the primary failure. When a primary
 * failure is recorded, close hands every close failure to the Suppressor and throws nothing of its
 * own. When none is recorded, the first close failure becomes primary, later ones are suppressed
 * onto it, and it is thrown after every resource has been tried. The default Suppressor attaches
 * failures with Throwable.addSuppressed when reflection finds it, and otherwise logs them.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;

public final class Closer implements Closeable {

    public final Suppressor suppressor;

    /**
     * Registered resources, newest first: register pushes at the head and close pops from the
     * head, so the last resource registered is the first closed.
     */
    public final Deque<Closeable> stack = new ArrayDeque<Closeable>(4);


    public interface Suppressor {

        void suppress(Closeable closeable, Throwable thrown, Throwable suppressed);
    }


    /**
     * Primary failure recorded by rethrow; while it is set, close never throws.
     */
    public Throwable thrown;


    /**
     * Creates a closer that uses {@code Throwable.addSuppressed} when it is available and
     * otherwise logs suppressed exceptions.
     */
    public static Closer create() {
        return new Closer(SUPPRESSOR);
    }

    public Closer(Suppressor suppressor) {
        this.suppressor = (Suppressor) Preconditions.checkNotNull(suppressor);
    }


    /**
     * A null argument is skipped and returned as is, so the result of an opening call can be
     * wrapped without a null check.
     */
    public Closeable register(Closeable closeable) {
        if (closeable != null) {
            stack.addFirst(closeable);
        }
        return closeable;
    }


    /**
     * Records e as the primary failure before anything is thrown. Anything that gets past the
     * IOException check is wrapped in a RuntimeException. The return type lets callers write
     * "throw closer.rethrow(e)".
     */
    public RuntimeException rethrow(Throwable e) throws IOException {
        Preconditions.checkNotNull(e);
        this.thrown = e;
        Exceptions.rethrowIfInstanceOf(e, IOException.class);
        throw new RuntimeException(e);
    }

    @Override
    public void close() throws IOException {
        // Starts from the recorded failure, so close failures are only suppressed onto it and
        // never replace it.
        Throwable throwable = thrown;




        while (!stack.isEmpty()) {
            Closeable closeable = stack.removeFirst();
            // Catching Throwable keeps the loop going, so every remaining resource is still closed
            // after one of them fails.
            try {
                closeable.close();
            } catch (Throwable e) {
                if (throwable == null) {
                    throwable = e;
                } else {
                    suppressor.suppress(closeable, throwable, e);
                }
            }
        }

        // Throws only for failures that came from closing. Example: with A, B and C registered,
        // the close order is C, B, A; if B and A both fail, B's failure is thrown and A's is
        // suppressed onto it.
        if (thrown == null && throwable != null) {
            Exceptions.rethrowIfInstanceOf(throwable, IOException.class);
            // Any close failure that passes the IOException check is wrapped in an AssertionError.
            throw new AssertionError(throwable);
        }
    }

    public static final Suppressor SUPPRESSOR;

    static {
        Suppressor suppressor = ReflectiveSuppressor.tryCreate();
        // Logging is the fallback when reflection cannot provide addSuppressed.
        SUPPRESSOR = suppressor == null ? LoggingSuppressor.INSTANCE : suppressor;
    }









    public static final class LoggingSuppressor implements Suppressor {
        public static final LoggingSuppressor INSTANCE = new LoggingSuppressor();

        @Override
        public void suppress(Closeable closeable, Throwable thrown, Throwable suppressed) {




            Logs.LOGGER.log(
                    Level.WARNING,
                    "Suppressing exception thrown when closing " + closeable,
                    suppressed);
        }
    }

    public static final class ReflectiveSuppressor implements Suppressor {














        public static ReflectiveSuppressor tryCreate() {
            Method addSuppressed;
            try {
                // Any failure during the lookup, such as a runtime without the method, makes
                // tryCreate return null.
                addSuppressed = Throwable.class.getMethod("addSuppressed", Throwable.class);
            } catch (Throwable t) {


                return null;
            }
            return new ReflectiveSuppressor(addSuppressed);
        }

        public final Method addSuppressed;

        public ReflectiveSuppressor(Method addSuppressed) {
            this.addSuppressed = addSuppressed;
        }

        @Override
        public void suppress(Closeable closeable, Throwable thrown, Throwable suppressed) {


            // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so
            // attaching an exception to itself is skipped.
            if (thrown == suppressed) {
                return;
            }

            try {
                addSuppressed.invoke(thrown, suppressed);
            } catch (Throwable e) {


                // If the reflective call fails, the suppressed exception is logged instead of
                // being lost.
                LoggingSuppressor.INSTANCE.suppress(closeable, thrown, suppressed);
            }
        }
    }
}
