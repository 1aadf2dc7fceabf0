/*
 * Base for serializers of collection-like values that share one element serializer for every
 * element. Writing fetches the size and iterator from inherited helpers and streams each element
 * into a collection structure. Reading decodes one element per index and hands it to the subclass
 * through setElement, which stores it into a builder object. readAll needs the size known in
 * advance, while readElement handles a single index.
 */
package unnamed;

import java.util.Iterator;

public abstract class CollectionSerializer extends BaseCollectionSerializer {
    public final TwoWaySerializer elementSerializer;

    /**
     * The marker argument is ignored, so this overload behaves exactly like the one-argument
     * constructor.
     */
    public CollectionSerializer(TwoWaySerializer elementSer, ConstructorMarker marker) {
        this(elementSer);
    }

    public CollectionSerializer(TwoWaySerializer elementSer) {
        super(null);
        this.elementSerializer = elementSer;
    }

    public static final TwoWaySerializer elementSerializerOf(CollectionSerializer serializer) {
        return serializer.elementSerializer;
    }

    @Override
    public abstract TypeDescriptor getDescriptor();

    public abstract void setElement(Object obj, int i, Object obj2);

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        Checks.checkParameterNotNull(encoder, "encoder");
        // The size is read once and bounds the loop, so the iterator must yield at least that many
        // elements or next() throws.
        int size = collectionSize(value);
        TypeDescriptor descriptor = getDescriptor();
        StructureEncoder composite = encoder.beginCollection(descriptor, size);
        Iterator iterator = collectionIterator(value);
        for (int i = 0; i < size; i++) {
            composite.encodeSerializableElement(getDescriptor(), i, (ValueWriter) elementSerializerOf(this), iterator.next());
        }
        composite.endStructure(descriptor);
    }

    @Override
    public final void readAll(StructureDecoder decoder, Object obj, int index, int size) {
        Checks.checkParameterNotNull(decoder, "decoder");
        // A negative size, for example -1, means the size is unknown, and READ_ALL cannot proceed
        // without it.
        if (!(size >= 0)) {
            throw new IllegalArgumentException("Size must be known in advance when using READ_ALL");
        }
        for (int i = 0; i < size; i++) {
            // Elements land at consecutive indices starting at index: with index 2 and size 3,
            // they are read into 2, 3 and 4.
            readElement(decoder, index + i, obj, false);
        }
    }

    @Override
    public void readElement(StructureDecoder decoder, int index, Object checked, boolean z) {
        Checks.checkParameterNotNull(decoder, "decoder");
        // The decoded value is stored at the same index it was read from.
        setElement(checked, index, StructureDecoder.Defaults.decodeSerializableElement(decoder, getDescriptor(), index, (ValueReader) this.elementSerializer, null, 8, null));
    }
}
