package com.elvalin.deepblack;

import java.lang.reflect.Constructor;

/**
 * Base wrapper around a native interface pointer held as a long. Every native method of a subclass
 * acts on that pointer.
 */
public class IUnknown {
    public static final Guid IID_IUnknown = new Guid("{00000000-0000-0000-C000-000000000046}");

    /**
     * The pointer is fixed for the wrapper's lifetime. Nothing in this class calls Release on its
     * own, so reference counting is left to the caller.
     */
    protected final long _instance;

    public IUnknown(long instance) {
        _instance = instance;
    }

    private long getInstance() {
        return _instance;
    }

    /**
     * Increments the reference count for an interface on an object. This method should be called for every new copy
     * of a pointer to an interface on a given object.
     * <p>
     * The <see cref="AddRef"/> and <see cref="Release"/> methods are generally reserved for debugging purposes. Under most conditions,
     * the functionality provided by these utility functions should not be utilized.
     *
     * @return Returns an integer from 1 to n, the value of the new reference count. This information is meant to be used for
     * diagnostic/testing purposes only, because, in certain situations, the value may be unstable.
     */
    public int addRef() {
        return AddRef();
    }

    /**
     * Generates native type
     *
     * @param targetType The desired COM interface
     * @param <T>        The desired COM interface
     * @return Same IUnknown represented as native type.
     */
    public <T> T cast(Class<T> targetType) {
        try {
            // targetType must have a public constructor taking a long, because getConstructor
            // finds only public ones. No AddRef or QueryInterface is done, so the new wrapper
            // shares this object's pointer and reference count.
            Constructor<T> constructor = targetType.getConstructor(long.class);
            return constructor.newInstance(_instance);
        } catch (Exception ex) {
            // Any reflection failure, including an exception thrown inside the constructor, ends
            // here and gives null rather than propagating.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieves pointers to the supported interfaces on an object.
     *
     * @param iid       A pointer to the interface identifier (IID) of the interface being queried for.
     * @param pInstance Address of pointer variable that receives the interface pointer requested in riid. Upon successful return, *ppvObject contains the requested interface pointer to the object.
     * @return If the interface is supported, it returns S_OK; if not, it returns E_NOINTERFACE.
     */
    public int queryInterface(final Guid iid, final ByReference pInstance) {
        // On success pInstance receives a new interface pointer, which the caller then owns.
        return QueryInterface(iid, pInstance);
    }

    /**
     * Decrements the reference count for an interface on an object.
     * <p>
     * The <see cref="Release"/> and <see cref="AddRef"/> methods are generally reserved for debugging purposes. Under most conditions,
     * the functionality provided by these utility functions should not be utilized.
     *
     * @return Returns an integer from 0 to n, the value of the new reference count. This information is meant to be used for
     * diagnostic/testing purposes only, because, in certain situations, the value may be unstable.
     */
    public int release() {
        return Release();
    }

    public native int AddRef();

    public native int QueryInterface(final Guid iid, final ByReference pInstance);

    public native int Release();
}
