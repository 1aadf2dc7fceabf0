/*
 * Holds Infinite, -1, the period waitUntilCompleted() passes when none is given.
 */
package tr.com.welnoria.deepblack;

public final class Timeout {
    public static final int Infinite=-1;
}
