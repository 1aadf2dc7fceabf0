/*
 * Implements the n4.a factory method b, passing extra to t41.a and reading y12.e, then throwing
 * instead of returning a client.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ClientBuilder extends n4.a {

    @Override
    public final n4.f b(Context context, Looper looper, gk clientSettings, Object extra, id0.b connectedListener, id0.c connectionFailedListener) {
        t41.a(extra);
        int ignored = y12.e;
        throw null;
    }
}
