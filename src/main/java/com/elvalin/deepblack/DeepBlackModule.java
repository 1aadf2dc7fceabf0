package com.elvalin.deepblack;

import android.content.Context;

/**
 * Entry points of the native library: creates engine objects by interface id.
 */
public final class DeepBlackModule {
    /**
     * Returns null when the library has no object for the id.
     */
    public static <T> T createInstance(Guid iid, Class<T> type) {
        ByReference instance = new ByReference();
        if (!HRESULT.succeeded(CreateInstance(iid, instance)))
            return null;
        return instance.getValue(type);
    }

    public static void setClassLoaderFrom(Context context) {
        SetClassLoader(context.getClassLoader());
    }

    public static void setEnvironmentVariable(String name, String value) {
        SetEnvironmentVariable(name, value);
    }

    public static native int CreateInstance(Guid iid, ByReference instance);

    public static native int SetClassLoader(ClassLoader classLoader);

    public static native int SetEnvironmentVariable(String name, String value);
}
