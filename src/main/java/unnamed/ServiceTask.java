/*
 * Runs on a worker thread to handle one app info record: it prepares the manager, checks the
 * thread, readiness and the record's e value, then processes and completes the record in that
 * order.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzp;

public final class ServiceTask implements Runnable {
    public final zzp info;
    public final MeasurementBinder service;

    public ServiceTask(MeasurementBinder binder, zzp appInfo) {
        this.info = appInfo;
        this.service = binder;
    }

    @Override
    public final void run() {
        MeasurementBinder.managerOf(this.service).prepareWork();
        MeasurementManager manager = MeasurementBinder.managerOf(this.service);
        zzp appInfo = this.info;
        manager.zzl().checkWorkerThread();
        manager.checkReady();
        ArgChecks.checkString(appInfo.e);
        manager.processAppInfo(appInfo);
        manager.completeAppInfo(appInfo);
    }
}
