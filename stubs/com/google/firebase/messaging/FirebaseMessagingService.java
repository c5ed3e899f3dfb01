/*
 * Stand-in for Firebase Cloud Messaging's receiving service (com.google.firebase.messaging
 * .FirebaseMessagingService): a plain service whose onMessageReceived the push service would call.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    public void onMessageReceived(RemoteMessage message)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
