/*
 * Holds one static method whose body is empty, so calling noOp has no effect.
 */
package unnamed;

public abstract class NoOpHelper {
   public static void noOp() {
   }
}
