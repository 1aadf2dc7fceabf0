/*
 * Wraps the native scanning engine object, whose native methods return a status code and pass
 * results back through ByReference out-parameters. The public methods call these natives, test the
 * status with HRESULT.succeeded and unwrap the result into the matching Java wrapper type.
 * Initialization and scan failures are also logged with the status in hexadecimal. Failures become
 * null or false rather than exceptions, so callers must check for them.
 */
package com.elvalin.deepblack;

import android.util.Log;

import tr.com.welnoria.deepblack.IScanTask;

public class IDeepBlack extends IUnknown {

    /**
     * Passed by ElvaLinModule to DeepBlackModule.createInstance to create this engine type.
     */
    public static Guid IID = new Guid("{9A99FD02-4306-451A-A8F1-A69B25AEA789}");

    private static final String TAG = "IDeepBlack";

    // For internal use only.
    public IDeepBlack(long address) {
        super(address);
    }

    /**
     * Always asks for selector 0, and returns null when the call fails or yields no object;
     * ElvaLinModule then records version and date as 0.
     */
    public IDatabaseInfo getDatabaseInfo() {
        ByReference value = new ByReference();
        int result = GetDatabaseInfo(0, value);
        if (HRESULT.succeeded(result)) {
            IDatabaseInfo temp = value.getValue(IDatabaseInfo.class);
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

    public String getName() {
        ByReference value = new ByReference();
        int result = get_Name(value);
        if (HRESULT.succeeded(result)) {
            String temp = value.getValue(String.class);
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Returns 0 on failure.
     */
    public int getVersion() {
        ByReference value = new ByReference();
        int result = get_Version(value);
        if (HRESULT.succeeded(result)) {
            Integer temp = value.getValue(Integer.class);
            if (temp != null) {
                return temp;
            }
        }
        return 0;
    }

    /**
     * A failure is logged with the status as eight hex digits (for example -1 prints as
     * 0xffffffff) and returned as false, which ElvaLinModule stores as its init success flag.
     */
    public boolean initialize(String databasePath) {
        int result = Initialize(databasePath);
        boolean succeeded = HRESULT.succeeded(result);
        if (!succeeded) {
            Log.e(TAG, String.format("Initialize failed: 0x%08x", result));
        }
        return succeeded;
    }

    /**
     * Unlike the other wrappers, this compares the status with 0 directly instead of using
     * HRESULT.succeeded.
     */
    public boolean isTemporaryScanFile(String path) {
        return IsTemporaryScanFile(path) == 0;
    }

    /**
     * Logs and returns null both when the scan fails and when it succeeds without a result object,
     * so the logged status can be a success code.
     */
    public IFileScanResult scanFile(String filePath, int options) {
        ByReference result = new ByReference();
        int hresult = ScanFile(filePath, options, result);
        if (HRESULT.succeeded(hresult)) {
            IFileScanResult value = result.getValue(IFileScanResult.class);
            if (value != null) {
                return value;
            }
        }
        Log.e(TAG, String.format("ScanFile failed: 0x%08x", hresult));
        return null;
    }

    /**
     * The native call hands back a generic ITask, which is converted with cast to IScanTask before
     * it is returned. When starting fails, the status is logged and null is returned.
     */
    public IScanTask scanPathAsync(String path, int options, IFileScanTaskEventListener listener) {
        ByReference result = new ByReference();
        int hresult = ScanPathAsync(path, options, listener, result);
        if (HRESULT.succeeded(hresult)) {
            ITask value = result.getValue(ITask.class);
            if (value != null) {
                return value.cast(IScanTask.class);
            }
        }
        Log.e(TAG, String.format("ScanPathAsync failed: 0x%08x", hresult));
        return null;
    }

    // For internal use only.
    public native int GetDatabaseInfo(int selector, ByReference databaseInfo);

    // For internal use only.
    public native int GetDigitalSignature(String filePath, ByReference digitalSignature);

    // For internal use only.
    public native int Initialize(String databasePath);

    // For internal use only.
    public native int IsTemporaryScanFile(String filePath);

    // For internal use only.
    public native int ScanFile(String filePath, int options, ByReference result);

    // For internal use only.
    public native int ScanMemory(long address, long size, int options, ByReference result);

    // For internal use only.
    public native int ScanMemoryAsync(long address, long size, int options, IFileScanTaskEventListener listener, ByReference result);

    // For internal use only.
    public native int ScanPathAsync(String path, int options, IFileScanTaskEventListener listener, ByReference result);

    // For internal use only.
    public native int ScanUrlAsync(String url, ByReference result);

    // For internal use only.
    public native int get_DatabaseCount(ByReference value);

    // For internal use only.
    public native int get_Name(ByReference value);

    // For internal use only.
    public native int get_Version(ByReference value);
}
