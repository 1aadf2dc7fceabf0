/*
 * Callbacks for three events: a resolved response with a granted set, a failure with its
 * ConnectionResult, and a suspension with an int.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public interface ConnectionListener {

    void onResolved(com.google.android.gms.common.internal.b resolveAccountResponse,
        Set granted);

    void onConnectionFailed(ConnectionResult accountActions);

    void onConnectionSuspended(int i);

}
