package unnamed;

public abstract class n61 extends ReferenceBase {
    public n61(Class owner, String name, String signature, int flags) {
        // Always passes CallableBase.NO_RECEIVER, so instances are unbound.
        super(CallableBase.NO_RECEIVER, owner, name, signature, flags);
    }
}
