/*
 * Predicate that matches URIs against a fixed prefix string; its composition methods delegate to
 * the shared predicate helpers.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPrefixPredicate implements Predicate {

    public final String uriPrefix;

    public UriPrefixPredicate(String uriPrefix) {
        this.uriPrefix = uriPrefix;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return PredicateUtils.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return PredicateUtils.not(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return PredicateUtils.or(this, predicate);
    }

    @Override
    public final boolean test(Object t) {
        // The argument is cast to Uri, so a non-Uri value throws ClassCastException; the match
        // itself is done by the library builder's helper, given the stored prefix.
        return IntentSanitizer.Builder.n(this.uriPrefix, (Uri) t);
    }
}
