/*
 * Static helpers for a compact hash structure whose bucket table is a byte, short or int array
 * chosen by size, with entries chained through a parallel int array. Each int entry packs hash
 * bits above the mask and a one-based next index below it, where 0 ends a chain. getEntry and
 * setEntry hide the array type from callers, and remove walks one chain, comparing stored prefix,
 * key and, when a value array is given, value before unlinking the match.
 */
package unnamed;

import java.util.Arrays;

public abstract class CompactHashing {

  public static Object createTable(int buckets) {
    // Accepts only powers of two from 2 to 2^30; 1000 fails because highestOneBit gives 512.
    if (buckets < 2 || buckets > (1 << 30) || Integer.highestOneBit(buckets) != buckets) {
      throw new IllegalArgumentException("must be power of 2 between 2^1 and 2^30: " + buckets);
    }

    // Picks the narrowest element type by size; getEntry reads byte and short values back
    // unsigned.
    if (buckets <= 256) {
      return new byte[buckets];
    }
    if (buckets <= 65536) {
      return new short[buckets];
    }
    return new int[buckets];
  }

  public static int andNot(int x, int values) {
    return x & ~values;
  }

  public static int and(int x, int values) {
    return x & values;
  }

  public static int maskedMerge(int higherWord, int lowerWord, int hashPrefix) {
    return (higherWord & ~hashPrefix) | (lowerWord & hashPrefix);
  }

  public static int maxEntriesFor(int mask) {
    // Mask 15 gives 4 * 16 = 64 entries, while mask 63 gives 2 * 64 = 128.
    int extraSlack = (mask < (1 << 5)) ? 4 : 2;
    return extraSlack * (mask + 1);
  }

  public static int remove(
      Object key,
      Object values,
      int mask,
      Object table,
      int[] backingArray,
      Object[] backingStorage,
      Object[] backingStorage1) {
    final int h = se0.c(key);
    final int v = h & mask;
    int next = CompactHashing.getEntry(table, v);
    if (next == 0) {
      return -1;
    }

    // Equals h & ~mask: the hash bits above the mask that are compared with each entry's stored
    // prefix.
    final int value = h & CompactHashing.andNot(h, mask);

    int previous = -1;
    do {
      final int i = next - 1;
      final int entry = backingArray[i];
      if ((CompactHashing.andNot(entry, mask)) != value
          || !cb1.a(key, backingStorage[i])
          || (backingStorage1 != null && !cb1.a(values, backingStorage1[i]))) {
        previous = i;
        next = CompactHashing.and(entry, mask);
        continue;
      }

      // Unlink the matching entry from its bucket chain
      final int newNext = CompactHashing.and(entry, mask);
      // A match at the chain head is unlinked in the table; otherwise the previous entry keeps its
      // prefix bits and takes over the match's next index.
      if (previous == -1) {
        CompactHashing.setEntry(table, v, newNext);
      } else {
        backingArray[previous] =
            CompactHashing.maskedMerge(backingArray[previous], newNext, mask);
      }
      // Returns the zero-based storage index of the removed entry.
      return i;
    } while (next != 0);

    return -1;
  }

  /** Fills a table of bytes, shorts, or ints with zeros. */
  public static void clearTable(Object table) {
    if (table instanceof byte[] b) {
      Arrays.fill(b, (byte) 0);
    } else if (table instanceof short[] s) {
      Arrays.fill(s, (short) 0);
    } else {
      Arrays.fill((int[]) table, 0);
    }
  }

  /** Returns an {@code int} from a table of bytes, shorts, or ints. */
  public static int getEntry(Object table, int entryIndex) {
    if (table instanceof byte[] b) {
      // Masking undoes sign extension, so a stored byte 0xFF reads as 255, not -1.
      return b[entryIndex] & 0xFF;
    } else if (table instanceof short[] s) {
      return s[entryIndex] & 0xFFFF;
    } else {
      return ((int[]) table)[entryIndex];
    }
  }

  /** Stores an {@code int} into a table of bytes, shorts, or ints. */
  public static void setEntry(Object table, int entryIndex, int entry) {
    if (table instanceof byte[] b) {
      b[entryIndex] = (byte) entry;
    } else if (table instanceof short[] s) {
      s[entryIndex] = (short) entry;
    } else {
      ((int[]) table)[entryIndex] = entry;
    }
  }

  /** Returns the table size for the expected number of entries, never less than 4. */
  public static int hashTableSize(int expected) {
    return Math.max(4, se0.a(expected + 1, 1.0));
  }
}
