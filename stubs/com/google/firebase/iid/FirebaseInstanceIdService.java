/*
 * Stand-in for Firebase Cloud Messaging's token service (com.google.firebase.iid
 * .FirebaseInstanceIdService): a plain service whose onTokenRefresh the push service would call.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service
{
    public void onTokenRefresh()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
