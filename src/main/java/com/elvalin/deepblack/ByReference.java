package com.elvalin.deepblack;

/**
 * Out-parameter of the native calls. The native side stores either a value (setInt, setLong,
 * setBoolean, setString) or an interface pointer (setPointer); getValue reads it back as the
 * requested type, wrapping a pointer in a new proxy through the proxy's public (long) constructor.
 */
public class ByReference {
    private Object value;
    private long pointer;

    public void setInt(int v) { value = v; }

    public void setLong(long v) { value = v; }

    public void setBoolean(boolean v) { value = v; }

    public void setString(String v) { value = v; }

    public void setPointer(long p) { pointer = p; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        try {
            if (IUnknown.class.isAssignableFrom(type))
                return pointer == 0 ? null : type.getConstructor(long.class).newInstance(pointer);
            if (type.isInstance(value))
                return (T) value;
            if (value instanceof Number) {
                Number n = (Number) value;
                if (type == Integer.class) return (T) Integer.valueOf(n.intValue());
                if (type == Long.class) return (T) Long.valueOf(n.longValue());
                if (type == Boolean.class) return (T) Boolean.valueOf(n.intValue() != 0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
