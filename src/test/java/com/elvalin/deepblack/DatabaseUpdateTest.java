/*
 * Checks that an update check ends in a failed result both when the server port is closed and when
 * the device is offline. start resets the module, registers a handler that queues each check
 * result (null as FAILED) and each download result in events, then sets the server address. The
 * test reads events with timeouts and finally expects nothing more queued.
 */
package com.elvalin.deepblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.elvalin.deepblack.helpers.IUpdateProcess;
import com.elvalin.deepblack.models.DownloadUpdateDto;
import com.elvalin.deepblack.models.VersionDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Error paths of the update pipeline. The way to the newest database is HomeUpdateTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private static final Object FAILED = new Object();

    /** A module whose update events land in events, pointed at serverAddress, then started. */
    private ElvaLinModule start(String serverAddress) {
        ElvaLinModule.resetInstance(app);
        ElvaLinModule module = ElvaLinModule.getInstance(app, false);
        module.setUpdateHandler(new IUpdateProcess() {
            public void onCheckUpdateResult(VersionDto dto) { events.add(dto != null ? dto : FAILED); }
            public void onDownloadFinished(DownloadUpdateDto dto) { events.add(dto); }
            public void onUpdateProgressChanged(double progress) { }
        });
        module.setUpdateServerAddress(serverAddress);
        return ElvaLinModule.getInstance(app);
    }

    @Test
    public void failingServerOrNoNetworkEndsInError() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Must run before the first HTTPS attempt in this JVM, because the TLS set-up it prepares
        // happens only once.
        UpdateServerProcess.prepareJdkTls();
        // No database: the start forces a full check, which cannot reach the server.
        ElvaLinModule module = start("https://127.0.0.1:" + closedPort + "/");
        assertEquals(FAILED, events.poll(20, TimeUnit.SECONDS));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        module.checkUpdate();
        assertEquals(FAILED, events.poll(20, TimeUnit.SECONDS));
        // No second result may follow either failure.
        assertNull(events.poll());
    }
}
