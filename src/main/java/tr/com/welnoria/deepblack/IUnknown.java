/*
 * Base wrapper for the native interfaces. It holds a native handle as a long and forwards
 * QueryInterface, AddRef and Release to native code. cast re-wraps the same handle in another
 * wrapper class through that class's long constructor without calling AddRef. As a result, both
 * wrappers share one native reference.
 */
package tr.com.welnoria.deepblack;

import com.elvalin.deepblack.ByReference;
import com.elvalin.deepblack.Guid;

import java.lang.reflect.Constructor;

/***********************************************************************************************************************
 IUnknown Base class
 ***********************************************************************************************************************/

public class IUnknown {
    /**
     * Fixed at construction; every wrapper made from this one by cast holds the same value.
     */
    public final long _instance;
    public final static Guid IID_IUnknown = new Guid("{00000000-0000-0000-C000-000000000046}");

    private long getInstance()
    {
        return _instance;
    }

    // constructor
    public IUnknown(long instance)
    {
        _instance=instance;
    }

    // queryInterface
    public native int QueryInterface(Guid guid,ByReference ppo);
    public int queryInterface(Guid guid,ByReference ppo)
    {
        return QueryInterface(guid,ppo);
    }

    // add reference
    public native int AddRef();
    public int addRef()
    {
        return AddRef();
    }

    // release
    public native int Release();
    public int release()
    {
        return Release();
    }

    // cast
    public <T> T cast(Class<T> clazz)
    {
        try
        {
            // The target class needs a public constructor taking a long, as each I-prefixed class
            // here has. Otherwise the exception is printed and null is returned.
            Constructor c = clazz.getConstructor(long.class);
            return (T)c.newInstance(_instance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
