/*
 * Hosts the Flutter UI and links it to platform features through four method channels:
 * "vellador/update", "vellador/shared", "vellador/app" and "vellador/haptics". Each channel gets a
 * MethodHandler built with this activity and its own index. installApk streams an APK into a
 * PackageInstaller session, sets the "updating" preference that UpdatedReceiver reads after the
 * package is replaced, and commits with an INSTALL_STATUS broadcast. installStatusReceiver hears
 * that broadcast while it is registered, from configureFlutterEngine until onDestroy. Shared or
 * opened URIs reach handleIncomingIntent from a fresh onCreate or from onNewIntent, and are handed
 * to a ShareRunnable on a new thread.
 */
package dev.vellador.mobile;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import unnamed.ErrorCallback;
import unnamed.InstallRunnable;
import unnamed.InstallStatusReceiver;
import unnamed.MethodHandler;
import unnamed.ShareRunnable;
import unnamed.SuccessCallback;

public final class MainActivity extends FlutterActivity {
    public static final int DEFAULT_FLAGS = 0;
    public final ArrayList pendingShares = new ArrayList();
    /**
     * configureFlutterEngine sets these to the "vellador/update" and "vellador/shared" channels;
     * until then both are null.
     */
    public MethodChannel updateChannel, sharedChannel;
    /**
     * Registered for INSTALL_STATUS in configureFlutterEngine and unregistered in onDestroy.
     */
    public final InstallStatusReceiver installStatusReceiver = new InstallStatusReceiver(this);

    // Maps a named haptic pattern to a HapticFeedbackConstants value, preferring newer constants where the API level has them.
    public static final void handleHapticCall(MainActivity activity, MethodCall call, final MethodChannel.Result result) {
        // For call.a, "prepare" completes with result.c(null) and does nothing else, and "play"
        // continues below. Any other value goes to result.a().
        String type = call.a;
        if (type.equals("prepare")) {
            result.c(null);
            return;
        }
        if (!type.equals("play")) {
            result.a();
            return;
        }
        String pattern = (String) call.b;
        View decorView = null;
        Window window = activity.getWindow();
        if (window != null) {
            decorView = window.getDecorView();
        }
        View decor = decorView;
        // With no window or decor view there is no view to drive feedback from, so the call
        // completes with no effect.
        if (decor == null) {
            result.c(null);
            return;
        }
        // T holds on API 30 and up, and S on API 34 and up. Each pattern uses its numeric constant
        // only at the level it is gated on, and otherwise falls back to VIRTUAL_KEY, LONG_PRESS or
        // CLOCK_TICK. For example, "toggleOn" on API 33 has S false and plays VIRTUAL_KEY.
        boolean T = Build.VERSION.SDK_INT >= 30, S = T && Build.VERSION.SDK_INT >= 34;
        int r = 0;
        switch (pattern) {
            case "tap":
                r = HapticFeedbackConstants.VIRTUAL_KEY;
                break;
            case "confirm":
                if (T) r = 16;
                else r = HapticFeedbackConstants.VIRTUAL_KEY;
                break;
            // "reject" and "error" resolve to the same value on every API level.
            case "reject":
                if (T) r = 17;
                else r = HapticFeedbackConstants.LONG_PRESS;
                break;
            case "toggleOn":
                if (S) r = 21;
                else r = HapticFeedbackConstants.VIRTUAL_KEY;
                break;
            case "toggleOff":
                if (S) r = 22;
                else r = HapticFeedbackConstants.CLOCK_TICK;
                break;
            case "threshold":
                if (S) r = 23;
                else r = HapticFeedbackConstants.CLOCK_TICK;
                break;
            // "attention" plays its own two-click vibration instead of a single feedback constant.
            // It completes and returns inside this case, so it never reaches the shared
            // performHapticFeedback call. Below API 30 it uses LONG_PRESS.
            case "attention":
                if (Build.VERSION.SDK_INT >= 30) {
                    ContentResolver cr = activity.getContentResolver();
                    // The system haptic setting is read with a default of 1, so a missing setting
                    // counts as enabled. When the setting is 0 nothing plays, but the call still
                    // completes.
                    if (Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0) {
                        Vibrator fx = null;
                        // From API 31 the default vibrator comes from the vibrator_manager
                        // service; before that it comes from the vibrator service. A service of
                        // the wrong type leaves fx null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Object obj = activity.getSystemService("vibrator_manager");
                            VibratorManager candidate = null;
                            if (obj instanceof VibratorManager)
                                candidate = (VibratorManager) obj;
                            VibratorManager vmanager = candidate;
                            if (vmanager != null) fx = vmanager.getDefaultVibrator();
                        } else {
                            Object obj = activity.getSystemService("vibrator");
                            Vibrator vibrator = null;
                            if (obj instanceof Vibrator)
                                vibrator = (Vibrator) obj;
                            fx = vibrator;
                        }
                        // The composition is used only when a vibrator exists and supports the
                        // click primitive. Otherwise the decor view's LONG_PRESS feedback stands
                        // in.
                        if (fx != null && fx.areAllPrimitivesSupported(VibrationEffect.Composition.PRIMITIVE_CLICK)) {
                            // Two clicks, the second softer and delayed by 90 ms
                            VibrationEffect composePause = (VibrationEffect) VibrationEffect.startComposition().addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 0.8f).addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 0.6f, 90).compose();
                            VibrationEffect composePause2 = composePause;
                            // VibrationAttributes with touch usage are used from API 33. Earlier
                            // levels pass AudioAttributes with sonification usage instead.
                            if (Build.VERSION.SDK_INT >= 33) {
                                fx.vibrate(composePause2, VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH));
                            } else {
                                fx.vibrate(composePause2, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build());
                            }
                        } else {
                            decor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        }
                    }
                } else {
                    decor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                result.c(null);
                return;
            case "selection":
                if (S) r = 26;
                else r = HapticFeedbackConstants.CLOCK_TICK;
                break;
            case "settle":
                if (T) r = 13;
                else r = HapticFeedbackConstants.CLOCK_TICK;
                break;
            case "error":
                if (T) r = 17;
                else r = HapticFeedbackConstants.LONG_PRESS;
                break;
            case "longPress":
                r = HapticFeedbackConstants.LONG_PRESS;
                break;
            default:
                result.c(null);
                return;
        }
        // Each pattern that breaks out of the switch plays its chosen constant once and then
        // completes.
        decor.performHapticFeedback(r);
        result.c(null);
    }

    public static final void handleAppCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
        String type = call.a;
        switch (type) {
            case "canInstall":
                // Below API 26 there is no per-app install permission to check, so installing is
                // reported as allowed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) result.c(true);
                else
                    result.c(activity.getPackageManager().canRequestPackageInstalls());
                return;
            case "install":
                MainActivity context = activity;
                String file = (String) call.b;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The install runs on a new thread, given the result and a main-looper Handler.
                // This case sends no reply itself.
                new Thread(new InstallRunnable(file, context, mainHandler, result)).start();
                return;
            case "abis":
                result.c(ArraysKt.toList(Build.SUPPORTED_ABIS));
                return;
            case "openInstallSettings":
                // The per-app unknown-sources settings screen exists from API 26. The call
                // completes with null on every level, whether or not a screen opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
                result.c(null);
                return;
        }
        result.a();
    }

    // Streams the APK into a PackageInstaller session and commits it; the outcome arrives as an INSTALL_STATUS broadcast.
    public static final void installApk(String file, MainActivity activity, Handler mainHandler, MethodChannel.Result result) {
        int id;
        PackageInstaller installer;
        try {
            File apk = new File(file);
            installer = activity.getPackageManager().getPackageInstaller();
            PackageInstaller packageInstaller = installer;
            // Builds a full-install session for this app's own package, sized to the file. From
            // API 31 it asks not to require user action, and from API 34 it declares a downloaded
            // file as the source.
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(activity.getPackageName());
            params.setSize(apk.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
            if (Build.VERSION.SDK_INT >= 34)
                params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE);
            id = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(id);
            try {
                FileInputStream in = new FileInputStream(apk);
                try {
                    FileInputStream input = in;
                    // The APK is written as one "base.apk" entry of the file's full length, and
                    // fsync forces the bytes to storage before the commit. Each catch closes its
                    // resource with the error attached and rethrows, so the outer catch still sees
                    // the failure.
                    OutputStream out = session.openWrite("base.apk", 0, apk.length());
                    try {
                        OutputStream output = out;
                        ByteStreamsKt.copyTo(input, output, 8192);
                        session.fsync(output);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(out, e);
                        throw e;
                    }
                    out.close();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(in, e);
                    throw e;
                }
                in.close();
                // The "updating" flag is written with commit, which finishes synchronously, before
                // the session commit. A successful install replaces the app, and UpdatedReceiver
                // checks this flag afterwards.
                activity.getSharedPreferences("update", Context.MODE_PRIVATE).edit().putBoolean("updating", true).commit();
                // The status broadcast is limited to this package. Using the session id as the
                // request code keeps each session's PendingIntent separate. FLAG_MUTABLE from API
                // 31 lets the installer add its result extras to the intent.
                Intent intentSender = new Intent("dev.vellador.mobile.INSTALL_STATUS").setPackage(activity.getPackageName());
                int i = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                session.commit(PendingIntent.getBroadcast(activity, id, intentSender, i).getIntentSender());
            } catch (Throwable e) {
                CloseableKt.closeFinally(session, e);
                throw e;
            }
            session.close();
            // Success here means the session was committed, not that the install finished; the
            // outcome arrives later through INSTALL_STATUS.
            mainHandler.post(new SuccessCallback(result));
        } catch (Exception throwable) {
            // An exception from any step, including one rethrown by the close handling above,
            // clears the "updating" flag so UpdatedReceiver will not post its notification. It
            // then posts an ErrorCallback with the result and the exception to the main thread.
            activity.getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("updating").apply();
            mainHandler.post(new ErrorCallback(result, throwable));
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // A non-null saved state means the activity is being recreated, so the launch intent is
        // not handled a second time.
        if (state == null) handleIncomingIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        try {
            // This throws IllegalArgumentException when configureFlutterEngine never registered the
            // receiver.
            unregisterReceiver(installStatusReceiver);
        } catch (IllegalArgumentException ilex) {
            // ignore
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity are handled the same way as the launch intent.
        handleIncomingIntent(intent);
    }

    // Registers the platform channels used by the Dart side and the install status receiver.
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        DartExecutor executor = flutterEngine.getDartExecutor();
        MainActivity mainActivity = this;
        // Generated plugins are registered on this engine only while PluginGuard.registered is
        // false.
        if (!PluginGuard.registered) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
        }
        BinaryMessenger messenger = executor.getBinaryMessenger();
        MethodChannel methodChannel = new MethodChannel(messenger, "vellador/update");
        // Each MethodHandler gets a different index: 0 for update, 1 for shared, 2 for app and 3
        // for haptics.
        MethodHandler methodHandler = new MethodHandler(mainActivity, 0);
        methodChannel.b(methodHandler);
        updateChannel = methodChannel;
        IntentFilter filter = new IntentFilter("dev.vellador.mobile.INSTALL_STATUS");
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it.
        // Earlier levels use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(installStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(installStatusReceiver, filter);
        }
        BinaryMessenger messenger2 = executor.getBinaryMessenger();
        MethodChannel methodChannel2 = new MethodChannel(messenger2, "vellador/shared");
        MethodHandler methodHandler2 = new MethodHandler(mainActivity, 1);
        methodChannel2.b(methodHandler2);
        sharedChannel = methodChannel2;
        BinaryMessenger messenger3 = executor.getBinaryMessenger();
        MethodChannel methodChannel3 = new MethodChannel(messenger3, "vellador/app");
        MethodHandler methodHandler3 = new MethodHandler(mainActivity, 2);
        methodChannel3.b(methodHandler3);
        BinaryMessenger messenger4 = executor.getBinaryMessenger();
        MethodChannel methodChannel4 = new MethodChannel(messenger4, "vellador/haptics");
        MethodHandler methodHandler4 = new MethodHandler(mainActivity, 3);
        methodChannel4.b(methodHandler4);
    }

    // Collects the URIs shared to or opened with the app and hands them to a background thread.
    public final void handleIncomingIntent(final Intent intent) {
        List items;
        // A null intent, or any action other than SEND_MULTIPLE, SEND or VIEW, yields an empty
        // list.
        String action = intent != null ? intent.getAction() : null;
        if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
            ArrayList streams;
            // API 33 adds type-checked getParcelable overloads; older levels use the untyped ones.
            // Null entries are dropped, so [uriA, null] gives [uriA], and a missing extra gives an
            // empty list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM", Uri.class);
            else
                streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
            items = CollectionsKt.emptyList();
            if (streams != null) items = CollectionsKt.filterNotNull(streams);
        } else if ("android.intent.action.SEND".equals(action)) {
            Object extra;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                extra = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
            else
                extra = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            Uri singletonList = (Uri) extra;
            items = CollectionsKt.listOfNotNull(singletonList);
        } else if ("android.intent.action.VIEW".equals(action)) {
            // VIEW contributes the intent's data URI, if it has one.
            Uri viewSingletonList = intent.getData();
            items = CollectionsKt.listOfNotNull(viewSingletonList);
        } else {
            items = CollectionsKt.emptyList();
        }
        List uris = items;
        // With no URIs no thread is started. Otherwise a ShareRunnable gets the list and a
        // main-looper Handler on a new thread.
        if (uris.isEmpty()) return;
        MainActivity mainActivity = this;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new ShareRunnable(mainActivity, uris, mainHandler)).start();
    }
}
