/*
 * Wraps a native pointer as an IUnknown and turns the native get_ResultCode call into a plain int
 * result.
 */
package com.elvalin.deepblack;

public abstract class IScanResult extends IUnknown {
    public IScanResult(long pointer) {
        super(pointer);
    }

    public int getResultCode() {
        int retVal = 0;

        ByReference comByRef = new ByReference();
        // A failed HRESULT or a null value leaves retVal at 0, so callers can't tell a failure
        // from a real zero code.
        if (HRESULT.succeeded(get_ResultCode(comByRef))) {
            Integer value = comByRef.getValue(Integer.class);
            if (value != null) {
                retVal = value.intValue();
            }
        }

        return retVal;
    }

    public native int get_ResultCode(ByReference comByRef);
}
