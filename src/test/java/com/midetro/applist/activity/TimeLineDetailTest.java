/*
 * Stores the first timeline page, then opens the detail screen for entry 1011 with a fresh push
 * id. It checks the shown title, date and HTML body, and that the back end recorded that push id
 * as opened. Two like taps follow. After each one, the count text, the liked and not-liked icons,
 * the stored detail and the stored list row for 1011 must all agree: one more like and liked, then
 * the original count and not liked. A second test makes the detail request fail and checks that a
 * like tap then leaves the loading image hidden.
 */
package com.midetro.applist.activity;

import static com.midetro.applist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.TestSupport;
import com.midetro.applist.api.API_TimeLine;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StTimeLine;
import com.midetro.applist.struct.StTimeLineDetail;

import backend.Backend;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeLineDetailTest
{
    /**
     * Held in a field so text() can read views of the activity under test.
     */
    private Activity_TimeLineDetail activity;

    /** Shows the entry, reports the push open; like, unlike: count, marks, stored list row and detail. */
    @Test
    public void showsEntryReportsPushAndTogglesLike() throws Exception
    {
        Backend backend = TestSupport.backend();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        API_TimeLine api = new API_TimeLine(recorder);
        api.getList(1, "101");
        recorder.await();
        // Storing the list gives the screen a stored row for entry 1011, which the like taps are
        // expected to update.
        DBManager.getInstance().setDataList(api.getResponse().stListResponse.stList, StTimeLine.class);
        // A unique id keeps openedPushIds from matching a report left by another run.
        String pushId = "push-" + TestSupport.uuid();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_TimeLineDetail.class);
        intent.putExtra("timelineid", 1011).putExtra("strPushID", pushId);
        activity = Robolectric.buildActivity(Activity_TimeLineDetail.class, intent).setup().windowFocusChanged(true).get();
        // The detail load and the push-open report complete separately, so the wait requires both
        // at once.
        waitFor(() -> text(R.id.text_title).equals("お知らせ11") && backend.openedPushIds().contains(pushId));
        assertEquals("2017-01-11 10:00:00", text(R.id.text_date));
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("<p>お知らせ11の本文です。</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The starting count is read from the screen, so the test does not depend on a fixed like
        // count in the back end data.
        int count = Integer.parseInt(text(R.id.text_favorite));
        // This row object is read once and checked after every tap, so its fields must reflect
        // changes the screen writes to the store later.
        StTimeLine row = (StTimeLine) DBManager.getInstance().getList(StTimeLine.class).get(1);
        assertEquals(1011, row.realmGet$timelineId());
        // The first pass likes and the second unlikes; with a starting count of 3 the expected
        // text goes to 4 and then back to 3.
        for (int liked : new int[] {1, 0})
        {
            activity.findViewById(R.id.layout_iine).performClick();
            waitFor(() -> text(R.id.text_favorite).equals("" + (count + liked)));
            assertEquals(liked == 1 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.image_havorite).getVisibility());
            assertEquals(liked == 1 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.image_havorite_no).getVisibility());
            StTimeLineDetail detail = (StTimeLineDetail) DBManager.getInstance().getData(StTimeLineDetail.class);
            assertEquals(count + liked, detail.realmGet$favoriteCount());
            assertEquals(liked == 1, detail.realmGet$hasFavorite());
            assertEquals(count + liked, row.realmGet$favoriteCount());
            assertEquals(liked == 1, row.realmGet$hasFavorite());
        }
    }

    /** A like tapped while the entry is not shown (its request failed) is not sent. */
    @Test
    public void likeWithoutTheEntryIsNotSent() throws Exception
    {
        // Connections are refused before launch, so the detail request fails and no entry is
        // shown.
        TestSupport.refuseConnections();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_TimeLineDetail.class).putExtra("timelineid", 1011);
        activity = Robolectric.buildActivity(Activity_TimeLineDetail.class, intent).setup().windowFocusChanged(true).get();
        TestSupport.settle();
        // The back end is set up again only after the failed load, so an unsent like comes from
        // the screen's own check, not from a refused connection.
        TestSupport.backend();
        activity.findViewById(R.id.layout_iine).performClick();
        TestSupport.settle();
        // A hidden loading image is taken as the sign that no like request is in progress.
        assertEquals(View.GONE, activity.findViewById(R.id.image_loading).getVisibility());
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
