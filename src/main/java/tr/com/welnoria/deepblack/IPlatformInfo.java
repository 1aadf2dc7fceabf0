/*
 * Reads platform details from a native object: architecture, platform, product type and suite mask
 * as ints, a service pack name as a string, and a version as an IVersion. Each getter calls its
 * native get_ method with a fresh ByReference, checks the status with HRESULT.succeeded and
 * unwraps the out value. When the call fails or yields nothing, the int getters return 0 and the
 * others return null.
 */
package tr.com.welnoria.deepblack;

import com.elvalin.deepblack.ByReference;
import com.elvalin.deepblack.Guid;
import com.elvalin.deepblack.HRESULT;
import com.elvalin.deepblack.IVersion;

public class IPlatformInfo extends IUnknown {

    //static
    public static Guid IID = new Guid("{F0662471-8E34-4695-9746-46FA05791915}");

    //constructor
    public IPlatformInfo(long instance) {
        super(instance);
    }

    // properties
    public native int get_Architecture(ByReference version);
    public int getArchitecture() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Architecture(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_Platform(ByReference version);
    public int getPlatform() {
        ByReference reference = new ByReference();
        // A failed read returns 0, the same value as PlatformType.UNKNOWN.
        if (HRESULT.succeeded(get_Platform(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_ProductType(ByReference version);
    public int getProductType() {
        ByReference reference = new ByReference();
        // A failed read returns 0, equal to PlatformProductType.UNDEFINED.
        if (HRESULT.succeeded(get_ProductType(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_SuiteMask(ByReference version);
    public int getSuiteMask() {
        ByReference reference = new ByReference();
        // A failed read returns 0, equal to PlatformSuiteMask.NONE, so an error looks the same as
        // a mask with no bits set.
        if (HRESULT.succeeded(get_SuiteMask(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_ServicePackName(ByReference version);
    public String getServicePackName() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_ServicePackName(reference))) {
            String value = reference.getValue(String.class);
            if (value != null)
                return value;
        }
        return null;
    }
    public native int get_Version(ByReference version);
    public IVersion getVersion() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Version(reference))) {
            // The result is a new wrapper taken from the reference, or null, so callers must check
            // for null before reading its components.
            IVersion value = reference.getValue(IVersion.class);
            if (value != null)
                return value;
        }
        return null;
    }
}
