/*
 * Declares the writer for the elements of one structure. Each element is addressed by the
 * structure's descriptor plus its index. The methods cover primitives, strings, nested
 * serializable values and inline elements. endStructure closes the structure.
 */
package unnamed;

public interface CompositeEncoder {

    void encodeBooleanElement(ElementDescriptor descriptor, int index, boolean value);

    void encodeByteElement(ElementDescriptor descriptor, int index, byte value);

    void encodeCharElement(ElementDescriptor descriptor, int index, char value);

    void encodeDoubleElement(ElementDescriptor descriptor, int index, double value);

    void encodeFloatElement(ElementDescriptor descriptor, int index, float value);

    /**
     * Unlike the other element methods, this one returns an Encoder for the inline element at the
     * index instead of taking a value.
     */
    Encoder encodeInlineElement(ElementDescriptor descriptor, int index);

    void encodeIntElement(ElementDescriptor descriptor, int index, int value);

    void encodeLongElement(ElementDescriptor descriptor, int index, long value);

    void encodeSerializableElement(ElementDescriptor descriptor, int index, ElementSerializer serializer, Object value);

    void encodeShortElement(ElementDescriptor descriptor, int index, short value);

    void encodeStringElement(ElementDescriptor descriptor, int index, String value);

    void endStructure(ElementDescriptor descriptor);

    public abstract class DefaultImpls {
        /**
         * The default answer is true for every index, so every element gets written; the
         * descriptor is only passed to Checks.checkParameter.
         */
        public static boolean shouldEncodeElementDefault(CompositeEncoder compositeEncoder, ElementDescriptor descriptor, int index) {
            Checks.checkParameter(descriptor, "descriptor");
            return true;
        }
    }
}
