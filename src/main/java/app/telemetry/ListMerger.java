/*
 * Merges repeated list fields that ListMergerBase locates by raw field offset. Both lists are read
 * with UnsafeUtil.getObject, and the result is written back into the first message with putObject.
 * makeImmutable freezes the list stored at that offset.
 */
package app.telemetry;

public final class ListMerger extends ListMergerBase {
    public ListMerger(MergerFactory mergerFactory) {
        super(null);
    }

    @Override // app.telemetry.ListMergerBase
    public final void makeImmutable(Object message, long offset) {
        ((ProtobufList) UnsafeUtil.getObject(message, offset)).makeImmutable();
    }

    @Override // app.telemetry.ListMergerBase
    public final <E> void mergeLists(Object message, Object otherMessage, long offset) {
        // Three cases. First, both lists are non-empty: message's list is copied if needed and the
        // other list is appended, so 2 items plus 3 items gives 5, in a copy with capacity 5 when
        // the original was not modifiable. Second, message's list is empty: the other message's
        // list object itself is stored, so both messages then share it. Third, only the other list
        // is empty: message keeps its own list.
        ProtobufList protobufList = (ProtobufList) UnsafeUtil.getObject(message, offset);
        ProtobufList protobufList2 = (ProtobufList) UnsafeUtil.getObject(otherMessage, offset);
        int size = protobufList.size();
        int size2 = protobufList2.size();
        if (size > 0 && size2 > 0) {
            if (!protobufList.isModifiable()) {
                protobufList = protobufList.mutableCopyWithCapacity(size2 + size);
            }
            protobufList.addAll(protobufList2);
        }
        if (size <= 0) {
            protobufList = protobufList2;
        }
        UnsafeUtil.putObject(message, offset, protobufList);
    }
}
