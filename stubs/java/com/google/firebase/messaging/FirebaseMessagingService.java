// Plain stand-in for Firebase's FirebaseMessagingService: a Service with onMessageReceived for
// the app to override. There is no push server; a run delivers a message either by calling
// onMessageReceived on the created service or by starting the service with an intent whose
// extras are the message (see RemoteMessage), which is handed on here on the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
