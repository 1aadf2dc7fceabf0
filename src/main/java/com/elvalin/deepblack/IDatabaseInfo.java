/*
 * Wraps a native database-info object and reads its release number and date. Each getter passes a
 * ByReference to its native call and takes the result as a Long; an Integer stored natively is
 * widened through getValue's Number branch.
 */
package com.elvalin.deepblack;

/**
 * Release of the loaded signature database. The date is in unix seconds.
 */
public class IDatabaseInfo extends IUnknown {
    public IDatabaseInfo(long instance) {
        super(instance);
    }

    public long getReleaseNumber() {
        ByReference value = new ByReference();
        Long l = HRESULT.succeeded(get_ReleaseNumber(value)) ? value.getValue(Long.class) : null;
        // A failed call and a missing or non-numeric value both give 0, so callers cannot tell 0
        // apart from unknown.
        return l != null ? l : 0;
    }

    public long getReleaseDate() {
        ByReference value = new ByReference();
        Long l = HRESULT.succeeded(get_ReleaseDate(value)) ? value.getValue(Long.class) : null;
        return l != null ? l : 0;
    }

    public native int get_ReleaseNumber(ByReference value);

    public native int get_ReleaseDate(ByReference value);
}
