/*
 * Wraps a native scan result whose single property is a result code, read through get_ResultCode
 * and a ByReference.
 */
package tr.com.welnoria.deepblack;

/***********************************************************************************************************************
 Properties:
 readonly int resultCode;
 ***********************************************************************************************************************/

public class IScanResult extends IUnknown {
    public IScanResult(long instance) {
        super(instance);
    }
    public native int get_ResultCode(ByReference resultCode);
    public int getResultCode() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_ResultCode(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        // An unreadable code is reported as ScanResultCode.FAILED, value 0, so it never reads as
        // CLEAN (1), THREAT (2) or RISK (3).
        return ScanResultCode.FAILED;
    }
}
