/*
 * Drives the splash-to-main launch path under Robolectric against the test back end. It checks the
 * main screen's notice dialog, its initial timeline, the menu's "New" marks and click records,
 * where each menu entry leads, and push-launch routing. Every test goes through launch, which
 * builds the splash, takes the intent it started and builds Activity_Main from it, so main always
 * holds the latest launch's screen. tap opens the menu and checks that it closes after a row is
 * chosen. isNew and timelineIds read freshly built adapter rows, so the checks follow what the
 * user would see.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.TestSupport;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StMenu_LastModified;
import com.midetro.applist.struct.StTimeLine;

import java.util.List;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    private Backend backend;
    private Activity_Main main;

    /**
     * Runs before each test: the back end comes up first, then the first-launch flag is cleared
     * and committed to stored preferences before any activity is built.
     */
    @Before
    public void setUp() throws Exception
    {
        backend = TestSupport.backend();
        ResourceManager.getInstance().getPreferenceData().bFirstLaunch = false;
        ResourceManager.getInstance().commitPreferenceData();
    }

    @After
    public void tearDown()
    {
        TestSupport.settle();
    }

    /** The notice, the initial module's stored timeline, and the menu's "New" marks and click times. */
    @Test
    public void showsNoticeTimelineAndMenu()
    {
        launch(false);
        assertEquals("アプリをご利用いただきありがとうございます。", TestSupport.dialogMessage());
        assertEquals("お知らせ", text(R.id.text_title));
        ListView timeline = (ListView) main.findViewById(R.id.listview);
        // The timeline adapter is compared with the stored list, here at position 4, so the screen
        // shows stored rows before any refresh.
        List<StTimeLine> stored = (List<StTimeLine>) DBManager.getInstance().getList(StTimeLine.class);
        assertEquals(stored.get(4), timeline.getAdapter().getItem(4));
        ListView menu = (ListView) main.findViewById(R.id.listview_menu);
        // "New" marks start on positions 0 and 6 but not on 5.
        assertTrue(isNew(0) && isNew(6) && !isNew(5));
        // Tapping position 6 twice leaves one click record, with id 7, so a repeated click updates
        // the existing record instead of adding one; its clickTime is kept as "yyyy-MM-dd
        // HH:mm:ss" text.
        tap(menu, 6);
        tap(menu, 6);
        List<StMenu_LastModified> clicks = (List<StMenu_LastModified>) DBManager.getInstance().getList(StMenu_LastModified.class);
        assertEquals(1, clicks.size());
        assertEquals(7, clicks.get(0).realmGet$id());
        assertTrue(clicks.get(0).realmGet$clickTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // After its click, position 6 no longer shows "New".
        assertTrue(!isNew(6));
        tap(menu, 0);
        // clicks is the list read before this tap and is not queried again, so the check relies on
        // it showing the record added by tapping position 0; position 0 still shows "New"
        // afterwards, unlike position 6.
        assertEquals(2, clicks.size());
        assertTrue(isNew(0));
        // The timeline later refreshes from the back end; polling waits until the newest ids lead
        // in descending order.
        TestSupport.waitFor(() -> timelineIds().startsWith("1012,1011,1010,1009,1008"));
    }

    /** Each moduleType of the menu opens its module. */
    @Test
    public void menuOpensEachModule()
    {
        launch(false);
        TestSupport.settle();
        ListView menu = (ListView) main.findViewById(R.id.listview_menu);
        tap(menu, 1);
        TestSupport.waitFor(() -> timelineIds().equals("2003,2002,2001"));
        assertEquals("イベント", text(R.id.text_title));
        // Position 2 shows free text and hides the module container; position 3 shows a link list
        // whose row 1 opens the web view at the back end's access page.
        tap(menu, 2);
        TextView body = (TextView) main.findViewById(R.id.text_free);
        TestSupport.waitFor(() -> body.getVisibility() == View.VISIBLE);
        assertTrue(body.getText().toString().contains("このアプリでは最新のお知らせをお届けします。"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_container).getVisibility());
        tap(menu, 3);
        ListView links = (ListView) main.findViewById(R.id.listview_links);
        TestSupport.waitFor(() -> links.getVisibility() == View.VISIBLE);
        assertEquals("アクセス", links.getAdapter().getItem(1));
        links.performItemClick(null, 1, 1);
        assertStarted(Activity_WebView.class, "url", backend.url() + "/pages/access.html");
        // Positions 4 to 7 each start an activity; position 6 opens the profile with no "title"
        // extra, while the others pass their expected url or title.
        tap(menu, 4);
        assertStarted(Activity_WebView.class, "url", backend.url() + "/pages/home.html");
        tap(menu, 5);
        assertStarted(Activity_Setting.class, "title", "設定");
        tap(menu, 6);
        assertStarted(Activity_Profile.class, "title", null);
        tap(menu, 7);
        assertStarted(Activity_ParentMember.class, "title", "保護者会員");
    }

    /** A push launch opens the pushed entry once and clears the stored push; one without an entry opens none. */
    @Test
    public void pushLaunchOpensEntry()
    {
        // pref is the preference object in use; fields set on it are committed before the next
        // launch.
        ResourceManager.StPreferenceData pref = ResourceManager.getInstance().getPreferenceData();
        pref.strPushTimeLineID = null;
        // launch has already taken the main screen's intent with awaitStarted, so nextStarted here
        // sees only what main itself starts, and a push launch with no stored timeline id starts
        // nothing.
        launch(true);
        assertNull(TestSupport.nextStarted());
        pref.strPushTimeLineID = "1005";
        pref.strPushID = "77";
        ResourceManager.getInstance().commitPreferenceData();
        // With an id stored, a normal launch still opens no detail; only the push launch does.
        launch(false);
        assertNull(TestSupport.nextStarted());
        launch(true);
        Intent detail = TestSupport.nextStarted();
        assertEquals(Activity_TimeLineDetail.class.getName(), detail.getComponent().getClassName());
        // The stored id "1005" arrives as the int extra 1005, and the push id passes through as
        // text.
        assertEquals(1005, detail.getIntExtra("timelineid", 0));
        assertEquals("77", detail.getStringExtra("strPushID"));
        // After the reload both fields must be empty strings: two nulls would concatenate to
        // "nullnull", and any leftover id would show in the result.
        ResourceManager.getInstance().LoadPreferenceData();
        assertEquals("", pref.strPushTimeLineID + pref.strPushID);
    }

    /**
     * Launches the splash with the pushlaunch extra, then builds Activity_Main from the intent the
     * splash started, so main refers to the latest launch.
     */
    private void launch(boolean bPush)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Splash.class).putExtra("pushlaunch", bPush);
        Robolectric.buildActivity(Activity_Splash.class, intent).setup();
        main = Robolectric.buildActivity(Activity_Main.class, TestSupport.awaitStarted()).setup().get();
    }

    /**
     * Opens the menu from its button and clicks the row at sPosition with a freshly built row
     * view; the menu must be visible before the click and gone after it.
     */
    private void tap(ListView menu, int sPosition)
    {
        main.findViewById(R.id.image_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performItemClick(menu.getAdapter().getView(sPosition, null, menu), sPosition, sPosition);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /**
     * Builds a fresh row view from the menu adapter and reports whether its "New" label is
     * visible.
     */
    private boolean isNew(int sPosition)
    {
        ListView menu = (ListView) main.findViewById(R.id.listview_menu);
        return menu.getAdapter().getView(sPosition, null, menu).findViewById(R.id.textView_new).getVisibility() == View.VISIBLE;
    }

    /**
     * Joins the timeline ids with commas in adapter order; returns "" while the list or its
     * adapter is missing, so waitFor can poll before the list is ready.
     */
    private String timelineIds()
    {
        ListView list = (ListView) main.findViewById(R.id.listview);
        StringBuilder ids = new StringBuilder();
        for (int ii = 0; list != null && list.getAdapter() != null && ii < list.getAdapter().getCount(); ii++)
        {
            ids.append(ii == 0 ? "" : ",").append(((StTimeLine) list.getAdapter().getItem(ii)).realmGet$timelineId());
        }
        return ids.toString();
    }

    private String text(int sID)
    {
        return ((TextView) main.findViewById(sID)).getText().toString();
    }

    /**
     * Takes the next started intent and checks its target class and one string extra; a null
     * strValue asserts that the extra is absent.
     */
    private static void assertStarted(Class<?> cls, String strExtra, String strValue)
    {
        Intent intent = TestSupport.nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(strValue, intent.getStringExtra(strExtra));
    }
}
