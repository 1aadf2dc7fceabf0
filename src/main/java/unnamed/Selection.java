/*
 * Immutable holder pairing a bq2 key and an ad0 value with an int index.
 */
package unnamed;

public final class Selection {
  public final bq2 key;
  public final int index;
  public final ad0 value;

  public Selection(bq2 key, int index, ad0 value) {
    this.key = key;
    this.index = index;
    this.value = value;
  }
}
