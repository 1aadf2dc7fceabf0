/*
 * Client-side binder proxy for StringProvider. It passes the remote IBinder and this interface's
 * descriptor string to BinderProxy.
 */
package app.telemetry;

import android.os.IBinder;

public final class StringProviderProxy extends BinderProxy implements StringProvider {
    public StringProviderProxy(IBinder remote) {
        super(remote, "com.google.android.gms.measurement.api.internal.IStringProvider");
    }
}
