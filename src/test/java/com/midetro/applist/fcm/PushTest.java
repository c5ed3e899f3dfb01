/*
 * Robolectric tests of the push path. A token refresh through FCMInstanceService and an incoming
 * data message through FCMReceiverService are each checked in three places: the app's shared
 * preferences, the Backend that setUp gets from TestSupport, and the notifications that the
 * shadowed NotificationManager recorded.
 */
package com.midetro.applist.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.midetro.applist.Application;
import com.midetro.applist.TestSupport;
import com.midetro.applist.activity.Activity_Splash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    /**
     * Set again before each test; the token test reads from it what RegistDevice stored for the
     * uuid.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception
    {
        backend = TestSupport.backend();
    }

    /** A refreshed token is saved and registered for the install's uuid, which is made once and kept. */
    @Test
    public void refreshedTokenIsSavedAndRegistered()
    {
        // The default "" would have length 0, so this assertion also fails when no uuid exists
        // yet; 36 is the length of a hyphenated UUID (32 hex digits plus 4 hyphens).
        String uuid = prefs().getString("strUUID", "");
        assertEquals(36, uuid.length());
        // create() runs the service's onCreate first; onTokenRefresh is then called directly, as
        // if a new token had been issued.
        Robolectric.buildService(FCMInstanceService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("strDeviceToken", ""));
        // token is the receiver, so the null that deviceToken gives before registration only keeps
        // waitFor polling.
        TestSupport.waitFor(() -> token.equals(backend.deviceToken(uuid)));
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(uuid, TestSupport.uuid());
        assertEquals(uuid, prefs().getString("strUUID", ""));
    }

    /** A push message saves its ids and posts a notification that opens the splash with pushlaunch, an older one too. */
    @Test
    public void messageIsSavedAndNotified() throws Exception
    {
        Map<String, String> data = new HashMap<>();
        data.put("message", "新着のお知らせ");
        // The same map is sent twice below, so id stays 77 and only timeline_id changes.
        data.put("id", "77");
        data.put("timeline_id", "1005");
        FCMReceiverService service = Robolectric.buildService(FCMReceiverService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
        assertEquals("77", prefs().getString("strPushID", ""));
        assertEquals("1005", prefs().getString("strPushTimeLineID", ""));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // One message must give exactly one notification.
        assertEquals(1, all.size());
        assertEquals("新着のお知らせ", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(all.get(0).contentIntent).isActivityIntent());
        Intent intent = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(Activity_Splash.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("pushlaunch", false));

        // Second message, same id, newer timeline_id.
        data.put("timeline_id", "1006");
        service.onMessageReceived(new RemoteMessage("sender", data));
        // all still holds the list taken after the first message, so this opens the older
        // notification, which must still start Activity_Splash.
        all.get(0).contentIntent.send();
        assertEquals(Activity_Splash.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals("1006", prefs().getString("strPushTimeLineID", ""));
    }

    private static SharedPreferences prefs()
    {
        // Mode 0 is Context.MODE_PRIVATE; the file is named after the package.
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }
}
