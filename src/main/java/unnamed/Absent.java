/*
 * Singleton marker subclass of ol0 whose instances all compare equal and share one hash code.
 */
package unnamed;

public final class Absent extends ol0 {
  public static final Absent INSTANCE = new Absent();

  @Override
  public boolean equals(Object obj) {
    return this == obj || (obj instanceof Absent);
  }

  @Override
  public int hashCode() {
    return Absent.class.hashCode();
  }
}
