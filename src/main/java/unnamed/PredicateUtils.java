/*
 * Static helpers behind predicate composition: and, or and not build wrapper predicates, and the
 * matching test helpers evaluate the combined logic. It also offers equality and null tests and
 * negate, which defers to the predicate itself.
 */
package unnamed;

import androidx.core.util.Predicate;

import java.util.Objects;

public abstract class PredicateUtils {
    public static Predicate and(Predicate predicate, Predicate other) {
        // Only the second predicate is null-checked here, while the first is stored as given.
        Objects.requireNonNull(other);
        return new AndPredicate(predicate, other);
    }

    public static boolean testAnd(Predicate predicate, Predicate other, Object t) {
        // Short-circuits: other is not tested at all when predicate returns false.
        return predicate.test(t) && other.test(t);
    }

    public static Predicate not(Predicate predicate) {
        return new NegatedPredicate(predicate);
    }

    public static boolean testNot(Predicate predicate, Object t) {
        return !predicate.test(t);
    }

    public static Predicate or(Predicate predicate, Predicate other) {
        Objects.requireNonNull(other);
        return new OrPredicate(predicate, other);
    }

    public static boolean testOr(Predicate predicate, Predicate other, Object t) {
        // Short-circuits: other is tested only when predicate returns false.
        return predicate.test(t) || other.test(t);
    }

    public static boolean equal(Object obj, Object obj2) {
        // obj must be non-null, or this throws NullPointerException.
        return obj.equals(obj2);
    }

    public static Predicate isEqualTo(Object other) {
        // A null target gets a dedicated null-matching predicate instead of an equality predicate
        // that wraps null.
        if (other == null) {
            return new IsNullPredicate();
        }
        return new IsEqualPredicate(other);
    }

    public static boolean isNull(Object obj) {
        return Objects.isNull(obj);
    }

    public static Predicate negate(Predicate src) {
        Objects.requireNonNull(src);
        // The result comes from the predicate's own negate, so its behavior depends on that
        // implementation.
        return src.negate();
    }
}
