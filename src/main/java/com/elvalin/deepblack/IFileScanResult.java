package com.elvalin.deepblack;

/**
 * Result of scanning one file. getResultCode: 0 failed, 1 clean, 2 threat, 3 risk.
 * getFileResultCode: 1 when the file was read and scanned, 0 when it could not be.
 */
public class IFileScanResult extends IScanResult {
    public IFileScanResult(long instance) {
        super(instance);
    }

    public int getFileResultCode() {
        ByReference value = new ByReference();
        Integer i = HRESULT.succeeded(get_FileResultCode(value)) ? value.getValue(Integer.class) : null;
        return i != null ? i : 0;
    }

    /**
     * MD5 of the file in hex, or "" when the engine did not compute it.
     */
    public String getFingerprint() {
        ByReference value = new ByReference();
        String s = HRESULT.succeeded(get_Fingerprint(value)) ? value.getValue(String.class) : null;
        return s != null ? s : "";
    }

    /**
     * The matched signature, or null for a clean file.
     */
    public IMalwareSignature getMalwareSignature() {
        ByReference value = new ByReference();
        return HRESULT.succeeded(get_MalwareSignature(value)) ? value.getValue(IMalwareSignature.class) : null;
    }

    public native int get_FileResultCode(ByReference value);

    public native int get_Fingerprint(ByReference value);

    public native int get_MalwareSignature(ByReference value);
}
