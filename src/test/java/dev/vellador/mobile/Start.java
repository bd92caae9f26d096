/*
 * Each step waits as the app needs. takeShared runs only after the shared files are copied. The
 * keep-alive service is built and started by hand from the start that Robolectric recorded. The
 * install is given the first shared file, or the name none.apk when nothing was shared.
 */
package dev.vellador.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

// The start, outside the default test run: under Robolectric it does the host's part. It launches
// MainActivity with the files named in -Dfiles (comma separated) shared to it, then, as the Dart
// side, calls each channel's methods once and prints every reply and every call the app makes to Dart.
@RunWith(RobolectricTestRunner.class)
public class Start {
    private Dart dart;

    private Object call(String channel, String method, Object arguments) {
        Object reply = dart.call(channel, method, arguments);
        System.out.println(channel + " " + method + " -> " + reply);
        return reply;
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> files = new ArrayList<>();
        // An absent or empty property splits into one empty string, which is skipped like any
        // other empty entry.
        for (String path : System.getProperty("files", "").split(","))
            if (!path.isEmpty()) files.add(Uri.fromFile(new File(path).getAbsoluteFile()));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        dart = new Dart(Robolectric.buildActivity(MainActivity.class, share).setup().get());
        // With no files nothing is copied and no shared call comes, so the wait ends at once.
        Dart.until(() -> files.isEmpty() || !dart.calls.isEmpty());
        call("vellador/shared", "takeShared", null);
        call("vellador/update", "keepAlive", Map.of("title", "VellaDor", "text", "Working in the background"));
        // Robolectric only records the start, so the requested service is built and run here to
        // read its notification.
        Notification keepAlive = shadowOf(Robolectric.buildService(KeepAliveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get()).getLastForegroundNotification();
        System.out.println("foreground notification: " + keepAlive.extras.get(Notification.EXTRA_TITLE) + " / " + keepAlive.extras.get(Notification.EXTRA_TEXT));
        call("vellador/update", "stopKeepAlive", null);
        call("vellador/app", "canInstall", null);
        call("vellador/app", "abis", null);
        call("vellador/app", "openInstallSettings", null);
        call("vellador/app", "install", files.isEmpty() ? "none.apk" : files.get(0).getPath());
        // The installed package replaces this one.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // One idle lets the replacement broadcast be handled before the notifications are read.
        Dart.until(() -> true);
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            System.out.println("notification: " + posted.extras.get(Notification.EXTRA_TITLE) + " / " + posted.extras.get(Notification.EXTRA_TEXT));
        call("vellador/haptics", "prepare", null);
        call("vellador/haptics", "play", "confirm");
        // Printed last, so every call the app made to Dart follows the replies, in order.
        for (String toDart : dart.calls) System.out.println("to Dart: " + toDart);
    }
}
