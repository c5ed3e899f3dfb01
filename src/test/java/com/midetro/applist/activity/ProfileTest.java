/*
 * Checks the profile screen: its initial fields, edits to nickname, sex, birthday and a date
 * answer, saving, the first-launch variant with "later" and "next", and back with and without
 * unsaved changes. setUp fetches the profile so that Application.instance.answers holds the back
 * end's questions. open builds the screen with the given extras and records it in m_Screen, so v
 * always reads from the latest screen. Stored results are checked through fetch, which also brings
 * the local profile up to date.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.TestSupport;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StUserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest
{
    /**
     * Message shown once a save has gone through.
     */
    private static final String SAVED = "プロフィールを保存しました。";
    /**
     * The screen most recently built by open; v looks up views in it.
     */
    private Activity_Profile m_Screen;

    @Before
    public void setUp() throws Exception
    {
        TestSupport.backend();
        Application.instance.answers = fetch().stQuestionses;
    }

    /** Shows profile and questions; edits nickname, sex, birthday, a date answer; save, message, close. */
    @Test
    public void editsAndSavesTheProfile()
    {
        Activity_Profile activity = open(new Intent());
        // A fresh member starts with an id made of M and six digits, the default nickname and 100
        // points.
        assertTrue(text(v(R.id.text_memderid)).matches("M\\d{6}"));
        assertEquals("ゲスト様", text(v(R.id.edittext_name)));
        assertEquals("100", text(v(R.id.text_point)));
        ListView list = (ListView) v(R.id.listview);
        // Questions load after the screen is built, so the list is polled until all five rows are
        // there.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("記念日", text(row(list, 4).findViewById(R.id.text_title)));
        assertEquals("", text(row(list, 4).findViewById(R.id.text_answer)));

        ((EditText) v(R.id.edittext_name)).setText("太郎");
        // Sex choices toggle: choosing man after woman shows the man check and turns the woman
        // check INVISIBLE, not GONE.
        v(R.id.layout_woman).performClick();
        assertEquals(View.VISIBLE, v(R.id.image_womancheck).getVisibility());
        v(R.id.layout_man).performClick();
        assertEquals(View.VISIBLE, v(R.id.image_mancheck).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.image_womancheck).getVisibility());
        // Focusing the birthday field opens a date picker, whose month is zero-based, so (1990, 0,
        // 2) shows as "1990-1-2" with no zero padding.
        v(R.id.edittext_birthday).requestFocus();
        pickDate(1990, 0, 2);
        TestSupport.waitFor(() -> text(v(R.id.edittext_birthday)).equals("1990-1-2"));
        // Clicking the date question opens the picker too; (2020, 4, 6) shows in the row as
        // "2020年5月6日" and is saved as "2020-5-6".
        list.performItemClick(row(list, 4), 4, 4);
        pickDate(2020, 4, 6);
        TestSupport.waitFor(() -> text(row(list, 4).findViewById(R.id.text_answer)).equals("2020年5月6日"));
        // Removing question 0 from the shared list and rebinding position 0 onto row 4's view
        // checks that a reused row drops its earlier answer text.
        Application.instance.answers.remove(0);
        assertEquals("", text(list.getAdapter().getView(0, row(list, 4), list).findViewById(R.id.text_answer)));

        v(R.id.text_save).performClick();
        TestSupport.waitFor(() -> SAVED.equals(TestSupport.dialogMessage()));
        click(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(activity::isFinishing);
        // A save also sets bReloadTimeLine.
        assertTrue(Application.instance.bReloadTimeLine);
        StUserProfile stored = (StUserProfile) DBManager.getInstance().getData(StUserProfile.class);
        // Choosing man is stored as sex 1.
        assertEquals("太郎 1 1990-1-2", stored.realmGet$nickname() + " " + stored.realmGet$sex() + " " + stored.realmGet$birthday());
        assertEquals("2020-5-6", fetch().stQuestionses.get(4).display);
    }

    /** First launch: "later" closes it and opens the main screen unsaved; "next" saves, then opens it after OK. */
    @Test
    public void firstLaunchOffersLaterAndNext()
    {
        // The first-launch extras hide back and save and show the first-login buttons; issetDialog
        // and dialogMessage are passed on to the main screen.
        Intent firstLaunch = new Intent().putExtra("firstlaunch", true).putExtra("issetDialog", true).putExtra("dialogMessage", "notice");
        Activity_Profile activity = open(firstLaunch);
        assertEquals(View.GONE, v(R.id.image_back).getVisibility());
        assertEquals(View.GONE, v(R.id.text_save).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.layout_firstlogin).getVisibility());
        ((EditText) v(R.id.edittext_name)).setText("花子");

        // "Later" finishes at once and opens the main screen without saving, so the nickname stays
        // unchanged.
        v(R.id.text_ato).performClick();
        assertTrue(activity.isFinishing());
        assertMainStarted();
        assertEquals("ゲスト様", nickname());

        activity = open(firstLaunch);
        ((EditText) v(R.id.edittext_name)).setText("花子");
        v(R.id.text_ok).performClick();
        TestSupport.waitFor(() -> SAVED.equals(TestSupport.dialogMessage()));
        // No screen is started until the save message is confirmed.
        assertEquals(null, TestSupport.nextStarted());
        click(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(activity::isFinishing);
        assertMainStarted();
        assertEquals("花子", nickname());
    }

    /** Back closes at once when unchanged; with changes (a first birthday too) it asks, and "いいえ" closes unsaved. */
    @Test
    public void backAsksBeforeDroppingChanges()
    {
        Activity_Profile activity = open(new Intent());
        v(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());

        activity = open(new Intent());
        ((EditText) v(R.id.edittext_name)).setText("次郎");
        v(R.id.image_back).performClick();
        assertEquals("プロフィール設定が変更されました。保存しますか？", TestSupport.dialogMessage());
        assertFalse(activity.isFinishing());
        click(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("ゲスト様", nickname());

        // Setting a birthday for the first time also counts as a change.
        open(new Intent());
        v(R.id.edittext_birthday).requestFocus();
        pickDate(1990, 0, 2);
        TestSupport.waitFor(() -> text(v(R.id.edittext_birthday)).equals("1990-1-2"));
        v(R.id.image_back).performClick();
        assertEquals("プロフィール設定が変更されました。保存しますか？", TestSupport.dialogMessage());
    }

    /**
     * Merges extras into an intent for the profile screen, builds the screen and keeps it in
     * m_Screen.
     */
    private Activity_Profile open(Intent extras)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Profile.class).putExtras(extras);
        return m_Screen = Robolectric.buildActivity(Activity_Profile.class, intent).setup().get();
    }

    private static API_Profile.Response fetch()
    {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        API_Profile api = new API_Profile(recorder);
        api.getProfile();
        recorder.await();
        return api.getResponse();
    }

    /**
     * Fetches the profile first, so the nickname read from the database is the back end's current
     * value.
     */
    private static String nickname()
    {
        fetch();
        return ((StUserProfile) DBManager.getInstance().getData(StUserProfile.class)).realmGet$nickname();
    }

    /**
     * Checks that the next started intent opens the main screen and carries the dialog extras set
     * by firstLaunchOffersLaterAndNext.
     */
    private static void assertMainStarted()
    {
        Intent main = TestSupport.nextStarted();
        assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
        assertEquals("notice", main.getStringExtra("dialogMessage"));
        assertTrue(main.getBooleanExtra("issetDialog", false));
    }

    /**
     * Sets the latest dialog, which must be a DatePickerDialog, to the given date with a
     * zero-based month, then confirms it.
     */
    private static void pickDate(int year, int month, int day)
    {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(int which)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Builds a new row view for position instead of reading a shown child, so any row can be read
     * even if it is not laid out.
     */
    private static View row(ListView list, int position)
    {
        return list.getAdapter().getView(position, null, list);
    }

    private View v(int id)
    {
        return m_Screen.findViewById(id);
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }
}
