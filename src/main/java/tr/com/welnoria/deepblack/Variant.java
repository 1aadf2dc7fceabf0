/*
 * Declares an empty type that has no fields or methods.
 */
package tr.com.welnoria.deepblack;

public class Variant {

}
