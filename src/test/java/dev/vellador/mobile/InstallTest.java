/*
 * Checks the app channel and the install flow. RecordingSession keeps the bytes written into a
 * session so a test can compare them with the APK. The tests cover the app channel's plain answers
 * and a successful install that commits one session, reports installStatus 0 and sets the updating
 * flag. They also cover the one notification after the package is replaced, the error for a
 * missing file, and both kinds of status broadcast.
 */
package dev.vellador.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The Config line puts RecordingSession in place of the PackageInstaller.Session shadow for every
 * test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallTest.RecordingSession.class)
public class InstallTest {
    // Keeps what the app writes into a session, which Robolectric's session drops.
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static, so it outlives each session and each test; launch resets it before every test.
         */
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offset, long length) throws IOException {
            // Bytes go only to written, not to the session's own stream. FilterOutputStream's
            // array writes fall back to write(int) byte by byte, so bulk copies are recorded too.
            return new FilterOutputStream(super.openWrite(name, offset, length)) {
                @Override
                public void write(int b) {
                    written.write(b);
                }
            };
        }
    }

    private MainActivity activity;
    private Dart dart;
    private SharedPreferences prefs;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
        prefs = activity.getSharedPreferences("update", Context.MODE_PRIVATE);
        RecordingSession.written.reset();
    }

    @Test
    public void appChannelAnswers() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, dart.call("vellador/app", "canInstall", null));
        assertEquals(Arrays.asList(Build.SUPPORTED_ABIS), dart.call("vellador/app", "abis", null));
        assertNull(dart.call("vellador/app", "openInstallSettings", null));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:dev.vellador.mobile", settings.getDataString());
        assertEquals("notImplemented", dart.call("vellador/app", "uninstall", null));
    }

    @Test
    public void installCommitsTheFileAndAnnouncesTheUpdateOnce() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        // Five known bytes, so the session's content can be compared exactly.
        Files.write(apk.toPath(), new byte[]{1, 2, 3, 4, 5});
        assertNull(dart.call("vellador/app", "install", apk.getPath()));
        // The install runs off the main thread, yet its reply must come back on the main looper's
        // thread, which dart.call pumps.
        assertEquals(Looper.getMainLooper().getThread(), dart.replyThread);
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, RecordingSession.written.toByteArray());
        // status=0 is STATUS_SUCCESS, and it must be Dart's first recorded call.
        assertTrue(dart.calls.get(0).startsWith("vellador/update installStatus") && dart.calls.get(0).contains("status=0"));
        // After success the flag stays set until the package is replaced.
        assertTrue(prefs.getBoolean("updating", false));
        // The package replaced after the install is announced once, with the new version.
        activity.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The second broadcast finds the flag gone, so exactly one notification is posted.
        activity.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Dart.until(() -> true);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        // The title must name the new version, checked here as containing 1.0.
        assertTrue(notice.extras.getString(Notification.EXTRA_TITLE).contains("1.0"));
        assertFalse(prefs.contains("updating"));
    }

    @Test
    public void aMissingFileRepliesAnErrorAndClearsTheFlag() {
        // commit writes at once, so the flag is surely set before the failing install clears it.
        prefs.edit().putBoolean("updating", true).commit();
        // The message begins with the missing path, under ErrorCallback's code install_failed.
        assertTrue(((String) dart.call("vellador/app", "install", "/no/such.apk")).startsWith("error install_failed: /no/such.apk"));
        assertFalse(prefs.contains("updating"));
    }

    private void status(int status, Intent extra) {
        // Imitates the installer's status sender: aimed at this package, with the message blocked
        // and an optional confirmation intent.
        activity.sendBroadcast(new Intent("dev.vellador.mobile.INSTALL_STATUS").setPackage(activity.getPackageName()).putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "blocked").putExtra(Intent.EXTRA_INTENT, extra));
        Dart.until(() -> true);
    }

    @Test
    public void statusBroadcastsConfirmOrReportFailure() {
        status(PackageInstaller.STATUS_PENDING_USER_ACTION, new Intent("confirm"));
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals("confirm", confirm.getAction());
        assertTrue((confirm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The pending step launches the confirmation with NEW_TASK and tells Dart nothing.
        assertTrue(dart.calls.isEmpty());
        prefs.edit().putBoolean("updating", true).commit();
        status(PackageInstaller.STATUS_FAILURE_BLOCKED, null);
        // The expected text relies on HashMap's iteration order, which lists message before status
        // for these keys.
        assertEquals("vellador/update installStatus {message=blocked, status=2}", dart.calls.get(0));
        assertFalse(prefs.contains("updating"));
    }
}
