/*
 * Handles the status broadcast of a committed PackageInstaller session. A pending-user-action
 * status only launches the system's confirmation intent. Every other status goes to Dart as
 * installStatus on updateChannel, with its code and message, and any status but success also drops
 * the updating preference.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.util.HashMap;

import dev.vellador.mobile.MainActivity;

// Receives the outcome of an install session that installApk committed.
public final class InstallStatusReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public InstallStatusReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A status sender that adds no extras reports success.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The user confirms the install on the system's screen.
            Intent confirm;
            // The typed getParcelableExtra exists only from Android 13 (TIRAMISU); earlier
            // versions use the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            else
                confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) activity.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Returning here keeps the pending step from Dart, so only a final status reaches
            // installStatus.
            return;
        }
        // A failed install clears the flag, so a later package replacement does not announce it.
        if (status != PackageInstaller.STATUS_SUCCESS)
            activity.getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("updating").apply();
        // Example: STATUS_FAILURE_BLOCKED with the message "blocked" reaches Dart as
        // {message=blocked, status=2}, as InstallTest checks.
        HashMap map = new HashMap();
        map.put("status", status);
        map.put("message", intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        activity.updateChannel.invokeMethod("installStatus", map);
    }
}
