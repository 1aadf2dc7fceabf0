package app.telemetry;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Client side of a remote binder interface, named by its descriptor.
 */
public class BinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
