/*
 * Holds a result value together with the callback to run if that result is cancelled, with value
 * equality over both fields.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CompletedWithCancellation {
    public final Object result;
    public final Function1 onCancellation;

    public CompletedWithCancellation(Object result, Function1 onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedWithCancellation)) {
            return false;
        }
        CompletedWithCancellation completedWithCancellation = (CompletedWithCancellation) obj;
        if (!Intrinsics.areEqual(result, completedWithCancellation.result)) {
            return false;
        }
        return Intrinsics.areEqual(onCancellation, completedWithCancellation.onCancellation);
    }

    public int hashCode() {
        Object obj = result;
        // A null result hashes as 0, but onCancellation is dereferenced here, so hashCode needs it
        // to be non-null.
        return ((obj == null ? 0 : obj.hashCode()) * 31) + onCancellation.hashCode();
    }

    public String toString() {
        return "CompletedWithCancellation(result=" + result + ", onCancellation=" + onCancellation + ")";
    }
}
