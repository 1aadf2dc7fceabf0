package unnamed;

import kotlinx.coroutines.internal.ThreadLocalKey;

/**
 * Creates and returns a new, empty ThreadLocal on every call.
 */
public abstract class na2 {
    public static final ThreadLocal a(ThreadLocalKey key) {
        return new ThreadLocal();
    }
}
