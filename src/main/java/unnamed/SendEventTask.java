/*
 * Runnable that sends one measurement event through the service's proxy, choosing among three
 * paths. With no proxy it logs an error and returns, skipping the final cleanup. When isDirect is
 * set, the work goes to MeasurementService.sendEvent. Otherwise the proxy's logEvent or
 * logEventNamed is called, depending on whether eventName is empty, and a RemoteException is
 * logged rather than rethrown.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzp;

public final class SendEventTask implements Runnable {
    public final boolean isDirect;
    public final zzp appInfo;
    public final boolean skipEvent;
    public final zzbh eventParams;
    public final String eventName;
    public final MeasurementService service;

    public SendEventTask(MeasurementService context, boolean z, zzp zzpVar, boolean z2, zzbh zzbhVar, String str) {
        this.isDirect = z;
        this.appInfo = zzpVar;
        this.skipEvent = z2;
        this.eventParams = zzbhVar;
        this.eventName = str;
        this.service = context;
    }

    @Override
    public final void run() {
        MeasurementServiceProxy measurementServiceProxy = MeasurementService.getProxy(this.service);
        if (measurementServiceProxy == null) {
            this.service.zzj().error().log("Discarding data. Failed to send event to service");
            return;
        }
        if (this.isDirect) {
            // appInfo is required on this path and on the unnamed path, but the named path never
            // reads it.
            ArgumentChecks.checkNotNull(this.appInfo);
            // When skipEvent is true, null is passed in place of the event parameters.
            this.service.sendEvent(measurementServiceProxy, this.skipEvent ? null : this.eventParams, this.appInfo);
        } else {
            try {
                // TextUtils.isEmpty is true for both null and "", and both lead to the unnamed
                // logEvent call.
                if (TextUtils.isEmpty(this.eventName)) {
                    ArgumentChecks.checkNotNull(this.appInfo);
                    measurementServiceProxy.logEvent(this.eventParams, this.appInfo);
                } else {
                    measurementServiceProxy.logEventNamed(this.eventParams, this.eventName, this.service.zzj().getLogTag());
                }
            } catch (RemoteException e) {
                this.service.zzj().error().logWithArg("Failed to send event to the service", e);
            }
        }
        // Runs only after the proxy was obtained, including after a logged RemoteException.
        MeasurementService.postEventCleanup(this.service);
    }
}
