package com.elvalin.deepblack;

public class ITask extends IUnknown {
    public ITask(long instance) {
        super(instance);
    }

    /**
     * Attempts to cancel execution of the task
     */
    public void cancel() {
        // The HRESULT from Cancel is dropped, so the caller cannot tell whether cancellation took
        // effect.
        Cancel();
    }

    /**
     * Gets the value that uniquely identifies the task within the task scheduler
     *
     * @return The value that uniquely identifies the task. Or zero if failed
     */
    public long getId() {
        // Zero is returned both on failure and on a null value.
        long value = 0;

        ByReference id = new ByReference();
        int hr = get_Id(id);
        if (HRESULT.succeeded(hr)) {
            Long l = id.getValue(Long.class);
            if (l != null) {
                value = l;
            }
        }

        return value;
    }

    /**
     * Waits for the task to complete execution
     *
     * @return true if task completed, otherwise false
     */
    public boolean waitUntilCompleted() {
        // Passing -1 as the timeout means wait with no limit.
        final int INFINITE = -1;

        int hr = Wait(INFINITE);
        // Only an hr of exactly 0 counts as completed. Any other success code still yields false.
        return HRESULT.succeeded(hr) && (hr == 0);
    }

    /**
     * Waits for the task to complete execution within a specified number of milliseconds
     *
     * @param timeout The number of milliseconds to wait, or -1 to wait indefinitely
     * @return true if the task completed execution within the allotted time; otherwise, false
     */
    public boolean waitUntilCompleted(int timeout) {
        int hr = Wait(timeout);
        return HRESULT.succeeded(hr) && (hr == 0);
    }

    public native int Cancel();

    public native int get_Id(final ByReference id);

    public native int get_IsCompleted(final ByReference completed);

    public native int get_Result(final ByReference result);

    public native int Wait(final int timeout);
}
