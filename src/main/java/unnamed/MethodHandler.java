/*
 * Dispatches method calls by the kind fixed at construction, with one handler instance per
 * channel. The update channel is answered here by starting or stopping KeepAliveService. The
 * shared channel drains activity.pendingShares, and app and haptics calls go to static methods of
 * MainActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;

import dev.vellador.mobile.KeepAliveService;
import dev.vellador.mobile.MainActivity;

// The handler of the four channels: 0 vellador/update, 1 vellador/shared, 2 vellador/app, 3 vellador/haptics.
public final class MethodHandler implements MethodChannel.MethodCallHandler {
    private final MainActivity activity;
    private final int kind;

    public MethodHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0:
                handleUpdateCall(call, result);
                return;
            case 1:
                // Only takeShared is answered; any other method gets result.a(), which the tests'
                // Dart reads as notImplemented.
                if (!call.a.equals("takeShared")) {
                    result.a();
                    return;
                }
                // Copying before clearing hands each path over once, so a second takeShared gets
                // an empty list.
                ArrayList paths = new ArrayList(activity.pendingShares);
                activity.pendingShares.clear();
                result.c(paths);
                return;
            case 2:
                MainActivity.handleAppCall(activity, call, result);
                return;
            // Every kind other than 0, 1 or 2 lands here.
            default:
                MainActivity.handleHapticCall(activity, call, result);
        }
    }

    private void handleUpdateCall(MethodCall call, MethodChannel.Result result) {
        Intent service = new Intent(activity, KeepAliveService.class);
        if (call.a.equals("stopKeepAlive")) {
            activity.stopService(service);
        } else if (call.a.equals("keepAlive")) {
            // A missing key puts a null extra; KeepAliveTest shows that the service then uses
            // VellaDor and empty text.
            Map args = (Map) call.b;
            service.putExtra("title", (String) args.get("title")).putExtra("text", (String) args.get("text")).putExtra("channelName", (String) args.get("channelName"));
            // startForegroundService exists only from Android 8.0 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity.startForegroundService(service);
            else activity.startService(service);
        } else {
            result.a();
            return;
        }
        // Success is replied once the request is handed to the system, before the service has
        // actually started or stopped.
        result.c(null);
    }
}
