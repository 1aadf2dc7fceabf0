/*
 * Wraps a java.util.regex Matcher and its input as a match result, exposing the matched range, a
 * view of the capture groups and a way to find the next match. The groups view asks the matcher
 * each time it is used instead of copying the groups. next starts a fresh matcher on the same
 * pattern and input.
 */
package unnamed;

import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Default implementation of the MatchResult interface.
 */
public final class MatchResultImpl implements TextMatchResult {
   public final Matcher matcher;
   public final CharSequence input;
   public final MatchGroupCollection groups;

   public MatchResultImpl(Matcher matcher, CharSequence input) {
      NullChecks.checkNotNullParameter(matcher, "matcher");
      NullChecks.checkNotNullParameter((Object)input, "input");
      this.matcher = matcher;
      this.input = input;
      final class Groups extends AbstractCollectionBase implements MatchGroupCollection {
         @Override
         public int getSize() {
            // groupCount excludes group 0, the whole match, so a pattern with two groups gives a
            // size of 3.
            return MatchResultImpl.matchResult(MatchResultImpl.this).groupCount() + 1;
         }

         public boolean containsMatch(MatchGroup element) {
            return super.contains(element);
         }

         @Override
         public final boolean contains(Object o) {
            if (o == null ? false : !(o instanceof MatchGroup)) {
               return false;
            }
            return containsMatch((MatchGroup) o);
         }

         @Override
         public MatchGroup get(int index) {
            IntRange range = RegexExtensions.groupRange(MatchResultImpl.matchResult(MatchResultImpl.this), index);
            // A negative start means the group took no part in the match, as with group 1 of (a)|b
            // matching b, and yields null.
            if (range.getStart().intValue() >= 0) {
               String group = MatchResultImpl.matchResult(MatchResultImpl.this).group(index);
               NullChecks.checkNotNullExpressionValue(group, "group(...)");
               return new MatchGroup(group, range);
            }
            return null;
         }

         @Override
         public boolean isEmpty() {
            // Group 0 always exists, so the collection is never empty.
            return false;
         }

         @Override
         public Iterator iterator() {
            final class GroupAt extends Lambda implements Function1 {
               public GroupAt() {
                  super(1);
               }

               public final MatchGroup groupAt(int index) {
                  return Groups.this.get(index);
               }

               @Override
               public Object invoke(Object o) {
                  return groupAt(((Number) o).intValue());
               }
            }
            // Walks indices 0 to size-1 and maps each through get, so unmatched groups appear as
            // null entries.
            return SequenceExtensions.map(IterableExtensions.asSequence(CollectionExtensions.indices(this)), new GroupAt()).iterator();
         }
      }
      this.groups = new Groups();
   }

   @Override
   public MatchGroupCollection getGroups() {
      return this.groups;
   }

   @Override
   public IntRange getRange() {
      return RegexExtensions.range(this.getMatchResult());
   }

   public static final MatchResult matchResult(MatchResultImpl matchResultImpl) {
      return matchResultImpl.getMatchResult();
   }

   public final MatchResult getMatchResult() {
      return this.matcher;
   }

   @Override
   public TextMatchResult next() {
      // An empty match would be found again at the same place, so the search steps one past it: a*
      // on bab matches empty at 0, and the next search starts at 1.
      int nextIndex = getMatchResult().end() + (getMatchResult().end() == getMatchResult().start() ? 1 : 0);
      // Past the end of the input there is nothing left to search, so null is returned.
      if (nextIndex <= input.length()) {
         Matcher nextMatcher = matcher.pattern().matcher(input);
         NullChecks.checkNotNullExpressionValue(nextMatcher, "matcher(...)");
         return RegexExtensions.findNext(nextMatcher, nextIndex, input);
      }
      return null;
   }
}
