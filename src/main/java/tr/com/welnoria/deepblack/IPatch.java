/*
 * Wraps a native patch object whose calls return status codes. A caller opens a patch at a path,
 * then applies it from a source path to a destination path. Failures are logged and reported as
 * false. The version getters read values through a ByReference out parameter.
 */
package tr.com.welnoria.deepblack;

import android.util.Log;

public class IPatch extends IUnknown {
    private final static String TAG = IDeepBlack.class.getSimpleName();
    public static Guid IID = new Guid("{75AD73E1-C419-4D8B-B15F-259CAE47473F}");

    //constructor
    public IPatch(long instance) {
        super(instance);
    }

    // methods
    public native int Open(String path);
    public boolean open(String path)
    {
        int result=Open(path);
        // Any status that HRESULT.succeeded rejects is logged zero-padded to eight hex digits and
        // reported as false.
        if(!HRESULT.succeeded(result))
        {
            Log.e(TAG,String.format("Open failed: 0x%08x",result));
            return false;
        }
        return true;
    }
    public native int Apply(String source, String destination);
    public boolean apply(String source, String destination)
    {
        int result=Apply(source,destination);
        if(!HRESULT.succeeded(result))
        {
            Log.e(TAG,String.format("Apply failed: 0x%08x",result));
            return false;
        }
        return true;
    }

    // properties
    public native int get_SourceVersion(ByReference version);
    public int getSourceVersion() {
        ByReference reference = new ByReference();
        // Zero is returned when the native call fails and when the reference holds no Integer, so
        // a real 0 cannot be told apart from a failure.
        if (HRESULT.succeeded(get_SourceVersion(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
    public native int get_TargetVersion(ByReference version);
    public int getTargetVersion() {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_TargetVersion(reference))) {
            Integer value = reference.getValue(Integer.class);
            if (value != null)
                return value;
        }
        return 0;
    }
}
