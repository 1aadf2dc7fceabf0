package com.elvalin.deepblack;

/**
 * IVersion interface exposes the major, minor, build and revision numbers of a software component.
 */
public class IVersion extends IUnknown {
    public IVersion(long instance) {
        super(instance);
    }

    /**
     * Gets the build number
     *
     * @return The build number, or 0 for failure
     */
    public int getBuild() {
        // Zero is returned both on failure and on a null value, so it cannot be told apart from a
        // build number of 0.
        int value = 0;

        ByReference build = new ByReference();
        int hr = get_Build(build);
        if (HRESULT.succeeded(hr)) {
            Integer i = build.getValue(Integer.class);
            if (i != null) {
                value = i;
            }
        }

        return value;
    }

    /**
     * Gets the major version number
     *
     * @return The major version number
     */
    public int getMajor() {
        // getMajor also gives 0 on failure or a null value, even though its doc does not say so.
        int value = 0;

        ByReference major = new ByReference();
        int hr = get_Major(major);
        if (HRESULT.succeeded(hr)) {
            Integer i = major.getValue(Integer.class);
            if (i != null) {
                value = i;
            }
        }

        return value;
    }

    /**
     * Gets the minor version number
     *
     * @return The minor version number
     */
    public int getMinor() {
        // getMinor also gives 0 on failure or a null value.
        int value = 0;

        ByReference minor = new ByReference();
        int hr = get_Minor(minor);
        if (HRESULT.succeeded(hr)) {
            Integer i = minor.getValue(Integer.class);
            if (i != null) {
                value = i;
            }
        }

        return value;
    }

    /**
     * Gets the revision number
     *
     * @return The revision number, or 0 for failure
     */
    public int getRevision() {
        int value = 0;

        ByReference revision = new ByReference();
        int hr = get_Revision(revision);
        if (HRESULT.succeeded(hr)) {
            Integer i = revision.getValue(Integer.class);
            if (i != null) {
                value = i;
            }
        }

        return value;
    }

    /**
     * Converts the value of the current IVersion object to its equivalent string representation
     */
    @Override
    public String toString() {
        // The empty string is the result for a zero pointer, a failed call or a null value.
        String value = "";

        // Only toString checks for a zero pointer. With a zero pointer the native call is skipped,
        // while the getters above call native code regardless.
        if (_instance != 0) {
            ByReference str = new ByReference();
            final int hr = ToString(str);
            if (HRESULT.succeeded(hr)) {
                String s = str.getValue(String.class);
                if (s != null) {
                    value = s;
                }
            }
        }

        return value;
    }

    public native int ToString(final ByReference version);

    public native int get_Build(final ByReference build);

    public native int get_Major(final ByReference major);

    public native int get_Minor(final ByReference minor);

    public native int get_Revision(final ByReference revision);
}
