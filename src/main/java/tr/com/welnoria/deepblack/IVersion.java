/*
 * Wraps a native version object that exposes major, minor, build and revision numbers and a string
 * form. Each number getter calls its native get_ method with a ByReference, checks the status with
 * HRESULT.succeeded and returns 0 when the call fails or gives no Integer. toString asks the
 * native ToString for the text and falls back to an empty string.
 */
package tr.com.welnoria.deepblack;

/***********************************************************************************************************************
 Version Interface

 Methods:
 String toString ();

 Properties:
 readonly int build;
 readonly int major;
 readonly int minor;
 readonly int revision;
 ***********************************************************************************************************************/
public class IVersion extends IUnknown {

    //constructor
    public IVersion(long instance) {
        super(instance);
    }

    // methods
    public native int ToString(ByReference str);

    // getters
    public native int get_Build(ByReference build);
    public int getBuild() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Build(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        // A 0 from any component getter may be a real value or a failed read; for version 2.0,
        // minor reports 0 either way.
        return 0;
    }
    public native int get_Major(ByReference major);
    public int getMajor() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Major(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_Minor(ByReference minor);
    public int getMinor() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Minor(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_Revision(ByReference revision);
    public int getRevision() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Revision(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    @Override
    public String toString()
    {
        // A handle of 0 skips the native call entirely. Returning an empty string rather than null
        // lets callers concatenate or log the result directly.
        if(_instance!=0)
        {
            ByReference reference = new ByReference();
            if(HRESULT.succeeded(ToString(reference)))
            {
                String str = reference.getValue(String.class);
                if (str != null)
                    return str;
            }
        }
        return "";
    }
}
