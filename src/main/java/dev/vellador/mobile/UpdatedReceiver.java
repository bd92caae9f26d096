/*
 * Posts a notification after this app's package has been replaced, but only when installApk in
 * MainActivity set the "updating" preference before committing the install. The flag is cleared
 * first. Then a high-importance channel is created and a notification is posted that names the
 * installed version and opens the app when tapped.
 */
package dev.vellador.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class UpdatedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only MY_PACKAGE_REPLACED is handled; any other action returns at once.
        if (!Intrinsics.areEqual(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) return;
        SharedPreferences prefs = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("updating", false)) return;
        // The flag is cleared before anything else. A later replacement not started by installApk
        // therefore does not notify, even if this run returns early below.
        prefs.edit().remove("updating").apply();
        Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager nm = (NotificationManager) systemService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.update_channel);
            nm.createNotificationChannel(new NotificationChannel("update", name, NotificationManager.IMPORTANCE_HIGH));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent no notification is posted, though the flag is already gone.
        if (launch == null) return;
        Intent addedFlags = launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent openIntent = addedFlags;
        PendingIntent openPi = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Object versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception exception) {
            // ignore
        }
        Notification.Builder obj = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "update") : new Notification.Builder(context);
        Notification.Builder smallIcon = obj.setSmallIcon(R.drawable.ic_notification);
        // If the package lookup throws or has no version name, an empty string goes into the
        // update_done title.
        Object v = versionName;
        if (v == null) v = "";
        Notification.Builder builder = smallIcon.setContentTitle(context.getString(R.string.update_done, v)).setContentText(context.getString(R.string.update_open)).setContentIntent(openPi).setAutoCancel(true);
        Notification updated = builder.build();
        // Because the id is fixed, a repeat notification replaces the earlier one.
        nm.notify(7101, updated);
    }
}
