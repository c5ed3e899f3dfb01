/*
 * Stand-in for Firebase Cloud Messaging's instance id (com.google.firebase.iid.FirebaseInstanceId),
 * a push service that can't be reached here: the token is made once per install and kept in the
 * app's preferences.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken()
    {
        SharedPreferences pref = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", 0);
        String token = pref.getString("token", "");
        if (token.length() == 0)
        {
            token = UUID.randomUUID().toString();
            pref.edit().putString("token", token).commit();
        }
        return token;
    }
}
