/*
 * Launches the splash screen against the test back end in three situations and checks where
 * start-up leads. On first launch it must store the menu (9 rows), the first timeline page (5
 * rows), the user profile and five answers. It must also clear the first-launch preference, save
 * the initial module and start the profile screen with firstlaunch and the notice dialog extras. A
 * later launch starts the main screen and passes pushlaunch through. When the back end reports a
 * newer version, start-up stops at an update dialog whose OK button opens the store page. Nothing
 * else is then shown, started or stored.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.midetro.applist.Application;
import com.midetro.applist.TestSupport;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StMenu;
import com.midetro.applist.struct.StTimeLine;
import com.midetro.applist.struct.StUserProfile;

import java.util.List;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
    /**
     * Notice text the back end returns with the app info; it is expected in the dialogMessage
     * extra of whichever screen start-up opens.
     */
    private static final String NOTICE = "アプリをご利用いただきありがとうございます。";
    private Backend backend;

    @Before
    public void setUp() throws Exception
    {
        // Kept so updateNeededOpensStore can change the newest version the back end reports.
        backend = TestSupport.backend();
    }

    /** The first launch loads menu, first page and profile, then opens the first-launch profile screen. */
    @Test
    public void firstLaunchLoadsAllAndOpensProfile()
    {
        Activity_Splash splash = launch(false);
        Intent next = TestSupport.awaitStarted();
        assertEquals(Activity_Profile.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("firstlaunch", false));
        assertTrue(next.getBooleanExtra("issetDialog", false));
        assertEquals(NOTICE, next.getStringExtra("dialogMessage"));
        assertTrue(splash.isFinishing());
        // The default of true makes this fail if the key was never written, so the flag must have
        // been stored as false.
        assertFalse(prefs().getBoolean("bFirstLaunch", true));
        assertEquals("101", prefs().getString("strInitialModule", ""));
        assertEquals(9, DBManager.getInstance().getList(StMenu.class).size());
        List<StTimeLine> rows = (List<StTimeLine>) DBManager.getInstance().getList(StTimeLine.class);
        assertEquals(5, rows.size());
        // The stored rows keep the order of the server's first page, whose first entry is 1012,
        // the same order API_TimeLine.getList(1, "101") returns.
        assertEquals(1012, rows.get(0).realmGet$timelineId());
        StUserProfile profile = (StUserProfile) DBManager.getInstance().getData(StUserProfile.class);
        assertTrue(profile.realmGet$memberId().startsWith("M1"));
        assertEquals(100, profile.realmGet$point());
        assertEquals(5, Application.instance.answers.size());
    }

    /** A later launch opens the main screen with the notice extras and pushlaunch as given. */
    @Test
    public void laterLaunchOpensMain()
    {
        // Clearing bFirstLaunch and committing it before launch makes the splash take the
        // later-launch path.
        ResourceManager.getInstance().getPreferenceData().bFirstLaunch = false;
        ResourceManager.getInstance().commitPreferenceData();
        launch(true);
        Intent next = TestSupport.awaitStarted();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pushlaunch", false));
        assertTrue(next.getBooleanExtra("issetDialog", false));
        assertEquals(NOTICE, next.getStringExtra("dialogMessage"));
    }

    /** An update needed stops start-up at a dialog whose OK opens redirectUrl. */
    @Test
    public void updateNeededOpensStore()
    {
        // 9.0.0 is above the app's 4.0.3, so the version check asks for an update; the finally
        // block sets 4.0.3 back even if an assertion fails.
        backend.setNewestVersion("9.0.0");
        try
        {
            Activity_Splash splash = launch(false);
            // The dialog appears only after the version check answers, so the test waits for its
            // message instead of reading it at once.
            TestSupport.waitFor(() -> TestSupport.dialogMessage() != null);
            assertEquals("新しいバージョン(9.0.0)があります。アップデートしてください。", TestSupport.dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent view = TestSupport.awaitStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.aplist", view.getDataString());
            assertTrue(splash.isFinishing());
            // After settling, no second dialog, no further screen and empty menu and timeline
            // tables show that start-up stopped at the version check.
            TestSupport.settle();
            assertNull(TestSupport.dialogMessage());
            assertNull(TestSupport.nextStarted());
            assertEquals(0, DBManager.getInstance().getList(StMenu.class).size());
            assertEquals(0, DBManager.getInstance().getList(StTimeLine.class).size());
        }
        finally
        {
            backend.setNewestVersion("4.0.3");
        }
    }

    private Activity_Splash launch(boolean bPush)
    {
        // The pushlaunch extra is what laterLaunchOpensMain expects to see passed on to the main
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Splash.class).putExtra("pushlaunch", bPush);
        return Robolectric.buildActivity(Activity_Splash.class, intent).setup().get();
    }

    private static SharedPreferences prefs()
    {
        // Reads the SharedPreferences file named after the package, opened with mode 0 (private),
        // which holds the app's stored preference data.
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }
}
