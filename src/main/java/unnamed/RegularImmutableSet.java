/*
 * Holds a fixed element array plus a lookup table that is probed linearly from the masked hash,
 * with the hash code precomputed and supplied by the constructor's caller. contains stops at the
 * first null slot, so the table must keep at least one empty slot and place each element at or
 * after its hashed index in probe order. size, not elements.length, bounds copies and the list
 * view.
 */
package unnamed;

/**
 * Immutable hash set backed by an element array and an open-addressing lookup table.
 */
public final class RegularImmutableSet extends jh0 {
  public static final Object[] EMPTY_ARRAY = {};
  /**
   * The empty table makes contains return false at once without probing.
   */
  public static final RegularImmutableSet EMPTY_SET = new RegularImmutableSet(
      RegularImmutableSet.EMPTY_ARRAY,
      /* hashCode= */0,
      RegularImmutableSet.EMPTY_ARRAY,
      /* mask= */0,
      0);

  public final transient Object[] elements;
  public final transient int hashCode;
  public final transient Object[] table;
  public final transient int mask;
  public final transient int size;

  public RegularImmutableSet(Object[] elements, int hashCode, Object[] table, int mask, int size) {
    this.elements = elements;
    this.hashCode = hashCode;
    this.table = table;
    this.mask = mask;
    this.size = size;
  }

  @Override
  public int a(Object[] dst, int offset) {
    // Copies only the first size elements, so elements may be longer than the set.
    System.arraycopy(elements, 0, dst, offset, size);
    return offset + size;
  }

  @Override
  public Object[] b() {
    return elements;
  }

  @Override
  public int c() {
    return size;
  }

  @Override
  public boolean contains(Object target) {
    Object[] table = this.table;
    if (target == null || table.length == 0) {
      return false;
    }
    // Probes from the hash and wraps with mask; mask 7 and hash 14 check slots 6, 7, 0 and onward.
    for (int i = se0.c(target); ; i++) {
      i &= mask;
      Object candidate = table[i];
      if (candidate == null) {
        return false;
      } else if (candidate.equals(target)) {
        return true;
      }
    }
  }

  @Override
  public int d() {
    return 0;
  }

  @Override
  public boolean e() {
    return false;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public gh0 k() {
    return gh0.h(elements, size);
  }

  @Override
  public boolean l() {
    return true;
  }

  @Override
  public wf2 iterator() {
    return g().iterator();
  }

  @Override
  public int size() {
    return size;
  }
}
