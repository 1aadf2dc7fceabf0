package com.elvalin.deepblack;

import android.util.Log;

public class IPatch extends IUnknown {
    /**
     * The tag takes IDeepBlack's simple name, so failures logged here appear under that class's
     * tag rather than under IPatch.
     */
    private static final String TAG = IDeepBlack.class.getSimpleName();
    public static Guid IID = new Guid("{75AD73E1-C419-4D8B-B15F-259CAE47473F}");

    public IPatch(long instance) {
        super(instance);
    }

    /**
     * Applies the loaded patch to the specified source file
     *
     * @param sourceFileName A string representing the name of the file to which to apply the patch
     * @param targetFileName A string representing the name of the resulting file
     * @return true for success, false for failure
     */
    public boolean apply(final String sourceFileName, final String targetFileName) {
        // Apply returns an HRESULT. Any code that HRESULT.succeeded accepts counts as success, not
        // only zero.
        int hr = Apply(sourceFileName, targetFileName);

        boolean succeed = HRESULT.succeeded(hr);
        if (!succeed) {
            // %08x prints the int as eight hex digits of its two's-complement bits, so -2147467259
            // is logged as 0x80004005.
            Log.e(TAG, String.format("Apply failed: 0x%08x", hr));
        }

        return succeed;
    }

    /**
     * The source file version for which the current patch was generated
     *
     * @return The source file version for which the current patch was generated or 0 for failure
     */
    public int getSourceVersion() {
        // A failed call and a null value both end in 0, so 0 cannot be told apart from a real
        // version 0.
        ByReference version = new ByReference();

        int hr = get_SourceVersion(version);
        if (HRESULT.succeeded(hr)) {
            Integer value = version.getValue(Integer.class);
            if (value != null) {
                return value;
            }
        }

        return 0;
    }

    /**
     * Target file version generated after applying the patch to the source file
     *
     * @return Target file version generated after applying the patch to the source file or 0 for failure
     */
    public int getTargetVersion() {
        ByReference version = new ByReference();

        // Same fallback as getSourceVersion: failure and a genuine 0 look alike.
        int hr = get_TargetVersion(version);
        if (HRESULT.succeeded(hr)) {
            Integer value = version.getValue(Integer.class);
            if (value != null) {
                return value;
            }
        }

        return 0;
    }

    /**
     * Opens the patch file with the specified name
     *
     * @param path A string representing the name of the patch file
     * @return true for success, false for failure
     */
    public boolean open(String path) {
        int hr = Open(path);

        boolean succeed = HRESULT.succeeded(hr);
        if (!succeed) {
            Log.e(TAG, String.format("Open failed: 0x%08x", hr));
        }

        return succeed;
    }

    public native int Apply(final String sourceFileName, final String targetFileName);

    public native int get_SourceVersion(final ByReference version);

    public native int get_TargetVersion(final ByReference version);

    public native int Open(String path);
}
