/*
 * Posts high-priority notifications that open MainActivity when tapped, with sound, a green light
 * and a full-screen intent. Geofence alerts are built by buildNotification and carry the geofence
 * id in both the tap intent and the notification extras. showNotification takes an icon from the
 * caller and makes vibration optional. Both post under id 1, so each new notification replaces the
 * one showing, and the static cancelNotification clears it.
 */
package com.quasatia.stopsnearme.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quasatia.stopsnearme.MainActivity;
import com.quasatia.stopsnearme.R;

public class AnalyticsLogger {
    private PendingIntent createPendingIntent(Context context, String geofenceId) {
        Intent pushIntent = new Intent(context, MainActivity.class);
        pushIntent.putExtra("geofence_id", geofenceId);
        // Extras do not count when Android matches pending intents, and the target and request
        // code 0 never change. FLAG_UPDATE_CURRENT therefore reuses one pending intent and
        // overwrites its extras with the newest geofence id.
        return PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the id both show methods use, so this removes whichever notification is current.
        notificationManager.cancel(1);
    }

    private Notification buildNotification(Context context, String message, String geofenceId) {
        PendingIntent pushIntent = createPendingIntent(context, geofenceId);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The vibration pattern waits 2 s and then alternates 2 s on and 2 s off. The light blinks
        // green, one second on and one second off. Auto-cancel removes the notification when it is
        // tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.alert)
                        .setContentTitle("Stops Near Me")
                        .setVibrate(new long[]{2000, 2000, 2000, 2000})
                        .setSound(soundUri)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setContentText(message)
                        .setContentIntent(pushIntent)
                        .setFullScreenIntent(pushIntent, true);

        // The id is also stored in the notification's own extras, not only in the tap intent.
        Bundle bundle = notificationBuilder.getExtras();
        bundle.putString("geofence_id", geofenceId);
        return notificationBuilder.build();
    }

    public void showNotification(Context context, int icon, String message, boolean shouldVibrate) {

        // Taps open MainActivity without a geofence id.
        PendingIntent pushIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle("Stops Near Me")
                        .setSound(soundUri)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setContentText(message)
                        .setContentIntent(pushIntent)
                        .setFullScreenIntent(pushIntent, true);

        // Vibrates only when asked, with the same pattern as geofence alerts.
        if (shouldVibrate)
            notificationBuilder.setVibrate(new long[]{2000, 2000, 2000, 2000});

        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notification);
    }

    public void showGeofenceNotification(Context context, String message, String geofenceId) {
        Log.d("Geofence", "notify");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, buildNotification(context, message, geofenceId));
    }
}
