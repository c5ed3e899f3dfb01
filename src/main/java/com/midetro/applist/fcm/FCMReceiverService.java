/*
 * Turns each incoming Firebase data message into a status-bar notification. onMessageReceived
 * reads the "message", "id" and "timeline_id" entries and saves the last two in the shared
 * preference data. It then builds a pending intent that opens Activity_Splash with the
 * "pushlaunch" extra. setNotificationOnStatusBar builds the notification around that intent and
 * posts it.
 */
package com.midetro.applist.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.aplist.R;
import com.midetro.applist.activity.Activity_Splash;
import com.midetro.applist.manager.ResourceManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMReceiverService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        message.getFrom();
        Map<String, String> data = message.getData();
        String strMessage   = data.get("message");
        String strPushID    = data.get("id");
        String strTimeLineID= data.get("timeline_id");

        // Initializing here gives ResourceManager a context, without which commitPreferenceData
        // writes nothing. It also reloads the saved values, so only the two push fields change.
        ResourceManager.initialize(getApplicationContext());
        ResourceManager.getInstance().getPreferenceData().strPushID = strPushID;
        ResourceManager.getInstance().getPreferenceData().strPushTimeLineID = strTimeLineID;
        ResourceManager.getInstance().commitPreferenceData();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher action and category, together with the splash class, start the app as a
        // launcher entry would. FLAG_ACTIVITY_NEW_TASK is needed because an activity is being
        // started from a service context.
        intent.setClassName(getApplicationContext().getPackageName(), Activity_Splash.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushlaunch", true);
        // FLAG_UPDATE_CURRENT with request code 0 keeps one pending intent and updates its extras, so
        // older notifications also open with the latest extras.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setNotificationOnStatusBar(pi,strMessage);
    }

    private void setNotificationOnStatusBar(PendingIntent contentIntent, String message)
    {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher) //required
                .setContentTitle("サンプルアプリ") //required
                .setContentText(message) //required
                .setTicker(message)//ステータスバーに表示される（タイトルとテキストは表示されない）
                .setContentIntent(contentIntent) //required
                .setAutoCancel(true);

        //ステータスバーに表示されるアイコンや文面などの設定
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Lollipop and later the notification gets high priority and a vibration pattern: wait
        // 500 ms, then vibrate 100 ms. Older versions get default priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setCategory(Notification.CATEGORY_SERVICE);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setVibrate(new long[] {500, 100});
        }
        else
        {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(soundUri);

        // The current time cast to int is the notification id, so each message normally gets its
        // own entry instead of replacing the last one. The cast keeps only the low 32 bits.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
