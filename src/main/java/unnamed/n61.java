package unnamed;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.PropertyReference;

/**
 * Base for property references with no bound receiver; it passes owner, name, signature and flags
 * to PropertyReference.
 */
public abstract class n61 extends PropertyReference {
    public n61(Class owner, String name, String signature, int flags) {
        super(CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }
}
