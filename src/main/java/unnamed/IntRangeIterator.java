/*
 * Yields the ints from start toward end, moving by step, with end included. The end is detected
 * only by equality, so it is assumed to lie on the progression.
 */
package unnamed;

import kotlin.collections.IntIterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {

    public final int step;
    public final int end;

    public boolean hasMore;
    public int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        // The range is empty when start is already past end in the direction of step; for example
        // start 5, end 1, step 1.
        this.hasMore = step > 0 ? start <= end : start >= end;
        // An empty range parks next at end, so nextInt reaches the end branch with hasMore false
        // and throws.
        this.next = hasMore ? start : end;
    }

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching end yields that value once and clears hasMore. For example, 1 to 5 with step 2
        // yields 1, 3, 5.
        if (value == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = value + this.step;
        }
        return value;
    }
}
