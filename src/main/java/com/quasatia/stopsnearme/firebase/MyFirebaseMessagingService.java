/*
 * Handles Firebase Cloud Messaging messages delivered to this service. It logs the sender and
 * forwards each notification's body as an Info MessageEvent on the default EventBus.
 */
package com.quasatia.stopsnearme.firebase;

import android.util.Log;

import com.quasatia.stopsnearme.events.MessageEvent;
import com.quasatia.stopsnearme.events.MessageType;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Firebase", "From: " + remoteMessage.getFrom());
        // Only notification payloads are handled; a data-only message has no notification.
        if (remoteMessage.getNotification() == null) return;
        Log.d("Firebase", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        // getBody may be null for a notification without a body; the value is posted as it is.
        MessageEvent event = new MessageEvent(remoteMessage.getNotification().getBody(), MessageType.Info);
        EventBus.getDefault().post(event);
    }
}
