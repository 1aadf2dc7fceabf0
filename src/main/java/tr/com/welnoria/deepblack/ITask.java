/*
 * Wraps a native task that can be cancelled, waited on and identified by a numeric id, reporting
 * results through status codes.
 */
package tr.com.welnoria.deepblack;

import com.elvalin.deepblack.ByReference;
import com.elvalin.deepblack.HRESULT;

public class ITask extends IUnknown {
    //constructor
    public ITask(long instance) {
        super(instance);
    }
    // methods
    public native int Cancel();
    public void cancel()
    {
        // The status from Cancel is discarded, so the caller gets no signal if cancellation fails.
        Cancel();
    }
    public native int Wait(int milliseconds);
    public boolean waitUntilCompleted(int milliseconds)
    {
        int result=Wait(milliseconds);
        // True only when the status is exactly 0; any other code yields false, even one
        // HRESULT.succeeded accepts.
        return HRESULT.succeeded(result) && result==0;
    }
    public boolean waitUntilCompleted()
    {
        // Passes Timeout.Infinite, -1, as the wait period; the same exactly-0 rule decides the
        // result.
        int result=Wait(Timeout.Infinite);
        return HRESULT.succeeded(result) && result==0;
    }

    // getters

    public native int get_Id(ByReference id);
    public long getId()
    {
        ByReference reference = new ByReference();
        if (HRESULT.succeeded(get_Id(reference)))
        {
            Long id = reference.getValue(Long.class);
            if (id != null)
                return id;
        }
        // 0 is returned when the id cannot be read.
        return 0;
    }
    public native int get_Result(ByReference result);
    public native int get_IsCompleted(ByReference isCompleted);

}
