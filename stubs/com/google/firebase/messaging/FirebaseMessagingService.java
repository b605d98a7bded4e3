// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's repository is not reachable here): a Service whose hooks the host calls when a push or a new token arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
