/*
 * Runnable that holds an event and a service and, when run, delivers the event together with a
 * current value through the service's result helper.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzdl;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class DynamiteEventTask implements Runnable {
    public final zzdl event;
    public final AppMeasurementDynamiteService service;

    public DynamiteEventTask(AppMeasurementDynamiteService appMeasurementDynamiteService, zzdl event) {
        this.event = event;
        this.service = appMeasurementDynamiteService;
    }

    @Override
    public final void run() {
        this.service.c.resultHelper().deliver(this.event, this.service.c.currentValue());
    }
}
