/*
 * Set helpers: a shared empty set, an insertion-ordered set from varargs, and shrinking of
 * read-only sets to cheaper forms.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetsKt extends SetsJvm {
	public static Set emptySet() {
		return Empty.INSTANCE;
	}

	public static Set setOf(Object... elements) {
		NullChecks.checkNotNullParameter((Object)elements, "elements");
		// LinkedHashSet keeps first-seen order and drops duplicates, so setOf(b, a, b) gives [b,
		// a].
		return (Set)ArraysExtensions.toCollection((Object[])elements, new LinkedHashSet(MapCapacity.mapCapacity(elements.length)));
	}

	public static final Set optimizeReadOnlySet(Set set) {
		NullChecks.checkNotNullParameter(set, "<this>");
		// Sizes 0 and 1 become the shared empty set or a singleton; larger sets are returned
		// unchanged.
		switch (set.size()) {
			case 0:
				return emptySet();
			case 1:
				return SetsJvm.singletonSet(set.iterator().next());
			default:
				return set;
		}
	}
}
