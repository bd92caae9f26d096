/*
 * Runs a started foreground service whose job is to show an ongoing, minimum-importance
 * notification that opens MainActivity when tapped. The title, text and channel name come from
 * intent extras. Each onStartCommand rebuilds the channel and the notification and then calls
 * startForeground. The service stops itself if that call throws or when the app's task is removed.
 */
package dev.vellador.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

public final class KeepAliveService extends Service {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so the service runs only when it is started.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service. The title defaults to
        // "VellaDor", the text to empty, and the channel name to the resolved title.
        String title = intent == null || (title = intent.getStringExtra("title")) == null ? "VellaDor" : title, text = intent == null || (text = intent.getStringExtra("text")) == null ? "" : text, channelName = intent == null || (channelName = intent.getStringExtra("channelName")) == null ? title : channelName;
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Channels exist from API 26. Creating the "keep_alive" channel again on each start is
        // allowed and carries the latest channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel("keep_alive", channelName, NotificationManager.IMPORTANCE_MIN);
            ch.setShowBadge(false);
            nm.createNotificationChannel(ch);
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Before API 26 there are no channels, so minimum priority is set on the builder instead.
        Notification n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, "keep_alive") : new Notification.Builder(this).setPriority(Notification.PRIORITY_MIN)).setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(text).setContentIntent(pi).setOngoing(true).setShowWhen(false).build();
        try {
            if (Build.VERSION.SDK_INT >= 34) startForeground(47100, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            else startForeground(47100, n);
        } catch (Exception e) {
            // If the foreground start is refused, the service stops rather than keep running
            // without its notification.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task from recents ends the service.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
}
