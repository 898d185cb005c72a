// Plain stand-in for Firebase's RemoteMessage: a push message read from the extras bundle it
// arrives in: the sender under "from" and the notification's text under "gcm.notification.body".
// A run makes one with the public Bundle constructor.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        String body = bundle.getString("gcm.notification.body");
        notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    /** Null for a message without a notification (a data-only message). */
    public Notification getNotification() {
        return notification;
    }
}
