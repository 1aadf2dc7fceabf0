/*
 * Keeps field values keyed by descriptor in a SortedFieldMap and checks each value against its
 * field's declared Java type. setField is the single write path: it checks a value, copies
 * repeated lists, then stores it. clone rebuilds a mutable copy through setField. makeImmutable
 * freezes the map once and is idempotent. equals and hashCode look only at the stored fields.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FieldSet<T extends FieldDescriptor<T>> {
    /**
     * Shared, frozen instance built by the boolean constructor.
     */
    public static final FieldSet DEFAULT_INSTANCE = new FieldSet(true);
    public boolean isImmutable;
    public boolean hasExtensions;
    public final FieldMap<T, Object> fields;

    public FieldSet() {
        this.fields = new SortedFieldMap(16);
    }

    public FieldSet(boolean immutable) {
        SortedFieldMap sortedFieldMap = new SortedFieldMap(0);
        this.fields = sortedFieldMap;
        makeImmutable();
        makeImmutable();
    }

    public static <T extends FieldDescriptor<T>> FieldSet<T> newFieldSet() {
        throw null;
    }

    /**
     * Type check used by setField for a single value. It throws IllegalArgumentException with the
     * field number, the expected Java type and the value's class when they do not match. For
     * example, field 3 of INT type given "x" selects case 0, and since a String is not an Integer
     * the call throws naming java.lang.String.
     */
    public static final void checkFieldType(FieldDescriptor descriptor, Object value) {
        FieldType liteType = descriptor.getLiteType();
        Checks.checkNotNull(value);
        FieldType doubleType = FieldType.DOUBLE;
        JavaType intType = JavaType.INT;
        boolean isValidValue;
        // cases follow the ordinal of the field's java type
        switch (liteType.getJavaType().ordinal()) {
            case 0:
                isValidValue = value instanceof Integer;
                break;
            case 1:
                isValidValue = value instanceof Long;
                break;
            case 2:
                isValidValue = value instanceof Float;
                break;
            case 3:
                isValidValue = value instanceof Double;
                break;
            case 4:
                isValidValue = value instanceof Boolean;
                break;
            case 5:
                isValidValue = value instanceof String;
                break;
            case 6:
                // Byte fields accept either ByteString or a raw byte array.
                isValidValue = (value instanceof ByteString) || (value instanceof byte[]);
                break;
            case 7:
                // Enum fields accept either a raw Integer number or an EnumLite constant.
                isValidValue = (value instanceof Integer) || (value instanceof EnumLite);
                break;
            case 8:
                isValidValue = value instanceof MessageLite;
                break;
            // Any Java type beyond the nine listed always fails the check.
            default:
                isValidValue = false;
                break;
        }
        if (!isValidValue) {
            throw new IllegalArgumentException(String.format("Wrong object type used with protocol message reflection.\nField number: %d, field java type: %s, value type: %s\n", Integer.valueOf(descriptor.getNumber()), descriptor.getLiteType().getJavaType(), value.getClass().getName()));
        }
    }

    public final void makeImmutable() {
        if (this.isImmutable) {
            return;
        }
        // The map is frozen before the flag is set, and the early return above makes repeated
        // calls do nothing.
        this.fields.makeImmutable();
        this.isImmutable = true;
    }

    public final void setField(T field, Object value) {
        // A single value is checked as it stands. A repeated field must be given a List: it is
        // copied into a new ArrayList, each element is checked, and the copy is stored, so later
        // changes to the caller's list do not reach this set. Any other type throws.
        if (!field.isRepeated()) {
            checkFieldType(field, value);
        } else if (value instanceof List) {
            ArrayList arrayList = new ArrayList();
            arrayList.addAll((List) value);
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                Object obj = arrayList.get(i);
                checkFieldType(field, obj);
            }
            value = arrayList;
        } else {
            throw new IllegalArgumentException("Wrong object type used with protocol message reflection.");
        }
        this.fields.put(field, value);
    }

    @Override
    public final Object clone() {
        // The copy starts mutable even when this set is frozen, because makeImmutable is not
        // called on it.
        FieldSet fieldSet = new FieldSet();
        // Sorted array entries and overflow entries are both replayed through setField, so each
        // value is checked again and each repeated list is copied again. Single values are shared
        // by reference.
        for (int i = 0; i < this.fields.getArrayEntryCount(); i++) {
            Map.Entry<T, Object> entry = this.fields.getArrayEntryAt(i);
            fieldSet.setField(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<T, Object> entry : this.fields.getOverflowEntries()) {
            fieldSet.setField(entry.getKey(), entry.getValue());
        }
        // hasExtensions is copied across, but isImmutable is not.
        fieldSet.hasExtensions = this.hasExtensions;
        return fieldSet;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldSet)) {
            return false;
        }
        // Only the field maps are compared; isImmutable and hasExtensions do not affect equality.
        // hashCode below uses the same map, so the two stay consistent.
        return this.fields.equals(((FieldSet) o).fields);
    }

    @Override
    public final int hashCode() {
        return this.fields.hashCode();
    }
}
