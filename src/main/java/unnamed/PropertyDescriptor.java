/*
 * Declares const and lateinit queries on em0, plus an Accessor subtype of im0.
 */
package unnamed;

public interface PropertyDescriptor extends em0  {

    boolean isConst();

    boolean isLateinit();

    interface Accessor extends im0 {}
}
