/*
 * Static object helpers. firstNonNull returns the first non-null argument. toStringHelper starts a
 * builder named after the object's simple class name. Builder b keeps values in a singly linked
 * list of a nodes behind an empty head node, with tail pointing at the last node so each append
 * takes constant time. b's toString walks the list and renders ClassName{v1, v2}, following the
 * omitNullValues and omitEmptyValues flags.
 */
package unnamed;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public abstract class z51 {

    public static Object firstNonNull(Object obj, Object obj2) {
        if (obj != null) {
            return obj;
        }
        if (obj2 != null) {
            return obj2;
        }
        // Throws only when both arguments are null.
        throw new NullPointerException("Both parameters are null");
    }

    public static b toStringHelper(Object obj) {
        // A null obj throws a NullPointerException from getClass.
        return new b(obj.getClass().getSimpleName());
    }

    public static final class b {
        /**
         * Empty head node that is never printed; toString starts at head.next.
         */
        public final a head = new a();
        public boolean omitEmptyValues;
        public boolean omitNullValues;
        public a tail = head;
        public final String className;

        public b(String str) {
            this.omitNullValues = false;
            this.omitEmptyValues = false;
            this.className = (String) Preconditions.checkNotNull(str);
        }

        public static boolean isEmptyValue(Object obj) {
            if (obj instanceof CharSequence) {
                return ((CharSequence) obj).length() == 0;
            }
            if (obj instanceof Collection) {
                return ((Collection) obj).isEmpty();
            }
            if (obj instanceof Map) {
                return ((Map) obj).isEmpty();
            }
            if (obj instanceof Optional) {
                return !((Optional) obj).isPresent();
            }
            // Values of any other type never count as empty, even when their own string form is
            // empty.
            return obj.getClass().isArray() && Array.getLength(obj) == 0;
        }

        public final a addHolder() {
            a valueHolder = new a();
            // The order of these two steps matters: the old tail is linked to the new node before
            // tail moves, so the chain is never broken.
            this.tail.next = valueHolder;
            this.tail = valueHolder;
            return valueHolder;
        }

        public final b addValue(Object obj) {
            addHolder().value = obj;
            return this;
        }

        public b add(Object obj) {
            return addValue(obj);
        }

        public String toString() {
            boolean z = this.omitNullValues;
            boolean z2 = this.omitEmptyValues;
            StringBuilder sb = new StringBuilder(32);
            sb.append(this.className);
            sb.append('{');
            // The separator is empty before the first printed value and ", " afterwards, so
            // skipped values leave no stray commas; for example, "x", null, "" with only
            // omitNullValues on gives Foo{x, }.
            String str = "";
            for (a valueHolder = this.head.next; valueHolder != null; valueHolder = valueHolder.next) {
                Object value = valueHolder.value;
                if (value != null) {
                    // Empty values are skipped only when omitEmptyValues is set; a null value is
                    // instead governed by omitNullValues.
                    if (z2 && isEmptyValue(value)) {
                        continue;
                    }
                } else if (z) {
                    continue;
                }
                sb.append(str);
                String str2 = valueHolder.name;
                // Nodes appended through add never set a name, so only the value is printed for
                // them.
                if (str2 != null) {
                    sb.append(str2);
                    sb.append('=');
                }
                if (value != null && value.getClass().isArray()) {
                    // Strip the outer brackets added by wrapping the array
                    String arrayString = Arrays.deepToString(new Object[]{value});
                    sb.append(arrayString, 1, arrayString.length() - 1);
                } else {
                    // A null value that was not skipped prints as "null".
                    sb.append(value);
                }
                str = ", ";
            }
            sb.append('}');
            return sb.toString();
        }
        public static class a {
            public String name;
            public a next;
            public Object value;

            public a() {
            }
        }
    }
}
