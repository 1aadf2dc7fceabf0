/*
 * Combines ReadableProperty and PropertyDescriptor into one type without adding any members.
 */
package unnamed;

public interface CompositeInterface extends ReadableProperty, PropertyDescriptor {
}
