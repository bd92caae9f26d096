/*
 * Checks the keep-alive service reached through the update channel. keepAlive sends the map as
 * arguments and takes the service start that Robolectric recorded. Because the recorded start runs
 * nothing, it then drives a KeepAliveService through create and startCommand by hand. The tests
 * read the foreground notification's title, text and channel name, check stopping by method call
 * and by task removal, and check the VellaDor fallbacks for an empty map.
 */
package dev.vellador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test launches its own activity.
     */
    private final Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());

    // The Dart side asks for keep-alive; the system starts the service that the app asked for.
    private KeepAliveService keepAlive(Map<String, String> extras) {
        assertNull(dart.call("vellador/update", "keepAlive", extras));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        return Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1).get();
    }

    private void assertNotice(KeepAliveService service, String title, String text, String channelName) {
        Notification notice = shadowOf(service).getLastForegroundNotification();
        assertEquals(title, notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notice.extras.getString(Notification.EXTRA_TEXT));
        // The notice holds only a channel id, so the channel's name is looked up in the
        // NotificationManager.
        assertEquals(channelName, app.getSystemService(NotificationManager.class).getNotificationChannel(notice.getChannelId()).getName());
    }

    @Test
    public void keepAliveShowsTheNotificationUntilStopped() {
        KeepAliveService service = keepAlive(Map.of("title", "Syncing", "text", "3 files", "channelName", "Sync"));
        assertNotice(service, "Syncing", "3 files", "Sync");
        assertNull(dart.call("vellador/update", "stopKeepAlive", null));
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The update channel answers only keepAlive and stopKeepAlive.
        assertEquals("notImplemented", dart.call("vellador/update", "restart", null));
    }

    @Test
    public void withoutExtrasItFallsBackAndStopsWithTheTask() {
        KeepAliveService service = keepAlive(Map.of());
        assertNotice(service, "VellaDor", "", "VellaDor");
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
