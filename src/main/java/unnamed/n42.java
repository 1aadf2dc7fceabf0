/*
 * Appends one object to an Appendable: through the mapper when one is given, directly for a
 * CharSequence, as a single char for a Character, and through String.valueOf otherwise.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;

public abstract class n42 {
    public static void a(Appendable appendable, Object obj, Function1 mapper) throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        if (mapper != null) {
            appendable.append((CharSequence) mapper.invoke(obj));
            return;
        }
        if (obj != null) {
            if (!(obj instanceof CharSequence)) {
                if (obj instanceof Character) {
                    appendable.append(((Character) obj).charValue());
                    return;
                } else {
                    appendable.append(String.valueOf(obj));
                    return;
                }
            }
        }
        // Reached for a CharSequence and also for null; Appendable.append appends the text "null"
        // when given a null sequence.
        appendable.append((CharSequence) obj);
    }
}
