/*
 * Robolectric tests of the timeline list inside Activity_Main, with strInitialModule committed as
 * 101 before each test. Each test first calls open(), which builds the activity and sets
 * controller and list, before using either field. The tests drive the ListView and the
 * swipe-refresh listener directly and wait on row counts through waitFor. They check the shown
 * rows, the started intents, the StTimeLine rows in DBManager and, by reflection, a flag of the
 * fragment.
 */
package com.midetro.applist.fragment;

import static com.midetro.applist.TestSupport.settle;
import static com.midetro.applist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.TestSupport;
import com.midetro.applist.activity.Activity_Main;
import com.midetro.applist.activity.Activity_TimeLineDetail;
import com.midetro.applist.api.API_TimeLine;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StTimeLine;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A fixed screen size keeps the number of laid-out rows the same in every run; getChildAt and the
 * scroll and selection steps depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TimeLineTest
{
    /**
     * Set by open() rather than setUp, so pagingRules can fill DBManager before the activity is
     * built.
     */
    private ActivityController<Activity_Main> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.backend();
        // Written and committed before open(), so the activity is set up with module 101.
        ResourceManager.getInstance().getPreferenceData().strInitialModule = "101";
        ResourceManager.getInstance().commitPreferenceData();
    }

    /** Pull to refresh (the list empties at once and can be dragged), next pages on scroll, like from a row, a tap opens the entry, reload after a profile save. */
    @Test
    public void refreshPagesLikeOpenAndReload()
    {
        open();
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read and onRefresh is called to imitate a pull without a gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) getField(controller.get().findViewById(R.id.swipe_refresh), "mListener");
        refresh.onRefresh();
        waitFor(() -> list.getCount() == 10);
        refresh.onRefresh();
        // Checked without waiting: the second refresh must clear the rows at once, before the
        // reload answers.
        assertEquals(0, list.getCount());
        // Scrolling the empty list must not stop the reload from filling it again.
        list.scrollListBy(100);
        waitFor(() -> list.getCount() == 10);
        int before = count(list.getChildAt(0));
        list.getChildAt(0).findViewById(R.id.layout_iine).performClick();
        // The null check covers moments when the list has no child view while it is rebuilt.
        waitFor(() -> list.getChildAt(0) != null && count(list.getChildAt(0)) == before + 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image_havorite).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.image_havorite_no).getVisibility());
        // The StTimeLine behind the row must carry the new count and flag, not only the row's
        // views.
        StTimeLine row = (StTimeLine) list.getItemAtPosition(0);
        assertEquals(before + 1, row.realmGet$favoriteCount());
        assertEquals(true, row.realmGet$hasFavorite());
        // Position 6 is the seventh row; its timelineId is expected to be 1006.
        list.performItemClick(null, 6, 6);
        Intent intent = TestSupport.nextStarted();
        assertEquals(Activity_TimeLineDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(1006, intent.getIntExtra("timelineid", 0));
        // With the flag set, pause and resume must clear it and empty both DBManager and the list
        // at once. It must then load the first page again, whose first row is 1012.
        Application.instance.bReloadTimeLine = true;
        controller.pause().resume();
        assertFalse(Application.instance.bReloadTimeLine);
        assertEquals(0, DBManager.getInstance().getList(StTimeLine.class).size());
        assertEquals(0, list.getCount());
        waitFor(() -> list.getCount() == 10);
        assertEquals(1012, ((StTimeLine) list.getItemAtPosition(0)).realmGet$timelineId());
    }

    /** Scrolling the list itself: a page loads once the last visible row is within 3 rows of the end, a failed page is asked again, an empty page ends paging, a row without an image shows none, a plain resume keeps the list. */
    @Test
    public void pagingRules() throws Exception
    {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        API_TimeLine api = new API_TimeLine(recorder);
        // Page 1 is fetched through the API class and stored with setDataList before the activity
        // exists. The first row (1012) is therefore checked with no wait.
        api.getList(1, "101");
        recorder.await();
        DBManager.getInstance().setDataList(api.getResponse().stListResponse.stList, StTimeLine.class);
        open();
        assertEquals(1012, ((StTimeLine) list.getItemAtPosition(0)).realmGet$timelineId());
        waitFor(() -> list.getCount() == 10);
        // After settling, the count must still be 10: no further page is requested while the list
        // stays still.
        settle();
        assertEquals(10, list.getCount());
        Object fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.layout_container);
        // Saved first so that applist.server can be restored after refuseConnections; the page
        // asked for at selection 5 then fails.
        String server = System.getProperty("applist.server");
        TestSupport.refuseConnections();
        list.setSelection(5);
        settle();
        System.setProperty("applist.server", server);
        // With the server back, a small scroll must ask for the failed page again; it brings 2
        // rows, 10 + 2 = 12.
        list.scrollListBy(10);
        waitFor(() -> list.getCount() == 12);
        list.setSelection(11);
        // Selecting the last of the 12 rows asks for a page that comes back empty, which must turn
        // m_bHasNext false.
        waitFor(() -> !(Boolean) getField(fragment, "m_bHasNext"));
        waitFor(() -> {
            boolean bMatch = true;
            for (int ii = 0; ii < list.getChildCount(); ii++)
            {
                // Child ii shows adapter position getFirstVisiblePosition() + ii; a row has a
                // drawable exactly when its imageUrl is not empty.
                StTimeLine row = (StTimeLine) list.getItemAtPosition(list.getFirstVisiblePosition() + ii);
                ImageView image = (ImageView) list.getChildAt(ii).findViewById(R.id.image_main);
                bMatch &= row.realmGet$imageUrl().isEmpty() == (image.getDrawable() == null);
            }
            return bMatch;
        });
        // A resume without bReloadTimeLine must keep all 12 rows.
        controller.pause().resume();
        assertEquals(12, list.getAdapter().getCount());
    }

    private void open()
    {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // ListView exists when it is looked up.
        controller = Robolectric.buildActivity(Activity_Main.class).setup();
        list = (ListView) controller.get().findViewById(R.id.listview);
    }

    private static int count(View row)
    {
        // Reads the like count shown in the row's text_favorite; text that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(((TextView) row.findViewById(R.id.text_favorite)).getText().toString());
    }
}
