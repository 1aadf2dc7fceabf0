/*
 * Tests the file watcher service built on the app.core support classes. In the first test a
 * started watcher scans a file written into the public Downloads folder, quarantines it and starts
 * the threat alert. In the second, a boot broadcast schedules a repeating alarm that brings the
 * watcher back. Both tests start from OlderSupport.freshApp with real-time protection on, and both
 * hand-deliver the inotify event or alarm broadcast that Robolectric does not send.
 */
package tr.com.pelvedor.mobilesecurity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import app.core.AppSettings;
import app.core.DataManager;
import app.core.OlderSupport;
import tr.com.pelvedor.mobilesecurity.RealTimeThreatDetectActivity;

@RunWith(RobolectricTestRunner.class)
public class PelvedorFileWatcherTest {
    @Test
    public void newFileInTheWatchedFolderIsScanned() throws Exception {
        Application app = (Application) OlderSupport.freshApp(false);
        AppSettings.getInstance().setRealTimeProtection(true);
        // The threat action is set to 1, the setting under which this test expects both quarantine
        // and an alert.
        AppSettings.getInstance().setThreatAction(1);
        Intent start = new Intent(app, PelvedorFileWatcher.class).setAction("tr.com.welnoria.pelvedor.intent.ACTION_COMMAND_START");
        // The service is created and given this start intent with start id 1 before any file is
        // written, so its watchers exist when the event arrives.
        PelvedorFileWatcher watcher = Robolectric.buildService(PelvedorFileWatcher.class, start).create().startCommand(0, 1).get();

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File dropped = OlderSupport.write(new File(downloads, "dropped.bin"), "payload " + OlderSupport.SIGNATURE);
        // The kernel's inotify event, which Robolectric does not deliver.
        watcher.directoryWatcher.children.get(0).onEvent(FileObserver.CLOSE_WRITE, "dropped.bin");
        OlderSupport.waitFor(() -> true);

        assertFalse(dropped.exists());
        // The quarantine entry is found by the file's original path and carries the threat name of
        // the older signature set.
        assertEquals("Test.Old.Marker", DataManager.getInstance().getQuarantine().findByPath(dropped.getPath()).getThreatName());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(RealTimeThreatDetectActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(dropped.getPath(), alert.getStringExtra("fileName"));
    }

    @Test
    public void afterBootTheAlarmRestartsTheWatcherWhileProtectionIsOn() throws Exception {
        Application app = (Application) OlderSupport.freshApp(false);
        AppSettings.getInstance().setRealTimeProtection(true);
        new RunningAppsScheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The test picks the scheduled alarm whose pending intent targets
        // PelvedorFileWatcherBroadcastReceiver; get() throws if no such alarm was scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(a -> PelvedorFileWatcherBroadcastReceiver.class.getName()
                        .equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
        // 10 * 60 * 1000 ms is a ten-minute repeat interval.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // Robolectric delivers no broadcast to a receiver without an intent filter: the alarm's delivery.
        while (shadowOf(app).getNextStartedService() != null) { }
        new PelvedorFileWatcherBroadcastReceiver().onReceive(app, fired);
        assertEquals(PelvedorFileWatcher.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
