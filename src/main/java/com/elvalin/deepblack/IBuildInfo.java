/*
 * Exposes the native engine's build metadata through native getters, each of which fills a
 * ByReference out-parameter and returns a status code. Each public method calls its native
 * counterpart, checks the status with HRESULT.succeeded and unwraps the value to the expected Java
 * type. A failed call or a null value falls back to 0 for the integers, null for the compiler name
 * and false for the debug flag. Callers therefore cannot tell a failure from a genuine zero or
 * false.
 */
package com.elvalin.deepblack;

public class IBuildInfo extends IUnknown {

    /**
     * Parsed once at class load; a malformed literal would make class initialization fail.
     */
    public static Guid IID = new Guid("{8473B008-E26A-40AF-8F2D-47F8D0674B7E}");

    // For internal use only.
    public IBuildInfo(long address) {
        super(address);
    }

    /**
     * Returns the raw integer reported by the native side, or 0 on failure; its unit is not
     * interpreted here.
     */
    public int getBuildTime() {
        ByReference value = new ByReference();
        int result = get_BuildTime(value);
        if (HRESULT.succeeded(result)) {
            Integer temp = value.getValue(Integer.class);
            if (temp != null) {
                return temp;
            }
        }
        return 0;
    }

    /**
     * Returns null both on a failed call and when the native side supplies no name.
     */
    public String getCompilerName() {
        ByReference value = new ByReference();
        int result = get_CompilerName(value);
        if (HRESULT.succeeded(result)) {
            String temp = value.getValue(String.class);
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Passed through as a plain int code with no mapping in Java.
     */
    public int getTargetArchitecture() {
        ByReference value = new ByReference();
        int result = get_TargetArchitecture(value);
        if (HRESULT.succeeded(result)) {
            Integer temp = value.getValue(Integer.class);
            if (temp != null) {
                return temp;
            }
        }
        return 0;
    }

    public int getTargetPlatform() {
        ByReference value = new ByReference();
        int result = get_TargetPlatform(value);
        if (HRESULT.succeeded(result)) {
            Integer temp = value.getValue(Integer.class);
            if (temp != null) {
                return temp;
            }
        }
        return 0;
    }

    /**
     * On failure it returns false, the same as a non-debug build.
     */
    public boolean isDebugBuild() {
        ByReference value = new ByReference();
        int result = get_IsDebugBuild(value);
        if (HRESULT.succeeded(result)) {
            Boolean temp = value.getValue(Boolean.class);
            if (temp != null) {
                return temp;
            }
        }
        return false;
    }

    // For internal use only.
    public native int get_BuildTime(ByReference value);

    // For internal use only.
    public native int get_CompilerName(ByReference value);

    // For internal use only.
    public native int get_IsDebugBuild(ByReference value);

    // For internal use only.
    public native int get_TargetArchitecture(ByReference value);

    // For internal use only.
    public native int get_TargetPlatform(ByReference value);
}
