/*
 * Checks the per-question answer screen that opens from the profile list. setUp fetches the
 * profile, puts its questions into Application.instance.answers and opens the profile screen. open
 * then clicks a question row and builds the detail activity from the intent that click started.
 * Answers are kept by pausing the detail screen and are read back both from the shared answers
 * list and from the profile list's rows.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.TestSupport;
import com.midetro.applist.api.API_Profile;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailTest
{
    private ListView m_Questions;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.backend();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        API_Profile api = new API_Profile(recorder);
        api.getProfile();
        recorder.await();
        // The fetched questions go into the shared answers list before the profile screen is
        // built.
        Application.instance.answers = api.getResponse().stQuestionses;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Profile.class);
        m_Questions = (ListView) Robolectric.buildActivity(Activity_Profile.class, intent).setup().get().findViewById(R.id.listview);
        TestSupport.waitFor(() -> m_Questions.getAdapter() != null);
    }

    /** Single, multi, char and text answers are kept on leaving, shown on reopening and in the profile list. */
    @Test
    public void answersAreKeptOnLeaving()
    {
        ActivityController<Activity_ProfileDetail> detail = open(0);
        tap(detail, 2);
        // Pausing the detail screen is what keeps its answer, so each one is paused before the
        // next opens.
        detail.pause();
        detail = open(1);
        // Rows 3, 0 and 1 are tapped in that order, yet the stored ids come out as [21, 22, 24],
        // the ids of rows 0, 1 and 3, so multi answers are kept in row order.
        ListView list = tap(detail, 3, 0, 1);
        assertTrue(checked(list, 0) && checked(list, 1) && !checked(list, 2) && checked(list, 3));
        detail.pause();
        detail = open(2);
        ((EditText) detail.get().findViewById(R.id.text_char)).setText("りんご");
        detail.pause();
        detail = open(2);
        assertEquals("りんご", ((EditText) detail.get().findViewById(R.id.text_char)).getText().toString());
        detail.pause();
        detail = open(3);
        ((EditText) detail.get().findViewById(R.id.text_text)).setText("よろしく");
        detail.pause();

        // Question 0's tap on row 2 stored answer id 13.
        assertEquals("[13]", ids(0));
        assertEquals("[21, 22, 24]", ids(1));
        // The profile list shows each answer: the single choice's text, the multi answers joined
        // with "、" in row order, then the char and text entries.
        String[] shown = {"海外", "スポーツ、音楽、旅行", "りんご", "よろしく"};
        for (int ii = 0; ii < shown.length; ii++)
        {
            View row = m_Questions.getAdapter().getView(ii, null, m_Questions);
            assertEquals(shown[ii], ((TextView) row.findViewById(R.id.text_answer)).getText().toString());
        }
    }

    /** A single choice's check moves to the tapped row; a second tap clears it. */
    @Test
    public void singleChoiceKeepsOneCheck()
    {
        ActivityController<Activity_ProfileDetail> detail = open(0);
        ListView list = tap(detail, 0);
        assertTrue(checked(list, 0));
        tap(detail, 1);
        assertTrue(checked(list, 1) && !checked(list, 0));
        tap(detail, 1);
        // Tapping the checked row again leaves no row checked.
        assertFalse(checked(list, 0) || checked(list, 1) || checked(list, 2));
    }

    /**
     * Clicks the question row at position, checks that the profile screen started the detail
     * activity, and builds that activity from the intent.
     */
    private ActivityController<Activity_ProfileDetail> open(int position)
    {
        m_Questions.performItemClick(null, position, position);
        Intent intent = TestSupport.nextStarted();
        assertEquals(Activity_ProfileDetail.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_ProfileDetail.class, intent).setup();
    }

    private static ListView tap(ActivityController<Activity_ProfileDetail> detail, int... rows)
    {
        ListView list = (ListView) detail.get().findViewById(R.id.listview);
        for (int row : rows)
        {
            list.performItemClick(null, row, row);
        }
        return list;
    }

    /**
     * Builds a fresh row view and reports whether its check mark is visible.
     */
    private static boolean checked(ListView list, int row)
    {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.image_check).getVisibility() == View.VISIBLE;
    }

    /**
     * Lists one question's answer ids as List.toString formats them, e.g. "[13]".
     */
    private static String ids(int question)
    {
        return Application.instance.answers.get(question).stAnswerses.stream().map(a -> a.answerId).collect(Collectors.toList()).toString();
    }
}
