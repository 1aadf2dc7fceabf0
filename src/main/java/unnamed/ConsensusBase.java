/*
 * Records one decided value and returns it on every later call. decide calls prepare only while
 * the state is still UNDECIDED, and tryDecide stores the result with a compare-and-set, so
 * concurrent callers all end up with the first stored value. onDecided runs on every call with the
 * input and the settled value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.jetbrains.annotations.Nullable;

public abstract class ConsensusBase extends DecisionBase {
    /**
     * The updater binds to the field by its name "_consensus", so renaming that field makes class
     * initialisation fail.
     */
    public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER = AtomicReferenceFieldUpdater.newUpdater(ConsensusBase.class, Object.class, "_consensus");
    @Nullable
    private volatile Object _consensus = ConsensusState.UNDECIDED;

    @Override
    public final Object decide(Object obj) {
        Object obj2 = CONSENSUS_UPDATER.get(this);
        if (obj2 == ConsensusState.UNDECIDED) {
            obj2 = tryDecide(prepare(obj));
        }
        onDecided(obj, obj2);
        return obj2;
    }

    public abstract void onDecided(Object obj, Object obj2);

    public abstract Object prepare(Object obj);

    public final Object tryDecide(Object obj) {
        Object obj2 = CONSENSUS_UPDATER.get(this);
        if (obj2 != ConsensusState.UNDECIDED) {
            return obj2;
        }
        // A failed compare-and-set means another caller stored a value first; that stored value is
        // returned, not this caller's candidate.
        return !CONSENSUS_UPDATER.compareAndSet(this, ConsensusState.UNDECIDED, obj) ? CONSENSUS_UPDATER.get(this) : obj;
    }
}
