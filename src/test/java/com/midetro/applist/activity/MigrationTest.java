/*
 * Checks the migration screen: a member id and password registered on one install restore that
 * member, with its profile answers, on another, while a wrong password leaves the current member
 * unchanged. secondInstall switches install identity by committing a new random UUID.
 * fetchMemberId always calls getProfile first and then reads the member id from the stored user
 * profile. Screens are built fresh by open each time, and outcomes are awaited through the dialog
 * message.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.TestSupport;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StUserProfile;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest
{
    @Before
    public void setUp() throws Exception
    {
        TestSupport.backend();
    }

    /** A password registered on one install restores its member, with its answers, on another. */
    @Test
    public void registerThenRestoreOnSecondInstall()
    {
        // Before the migration password is registered, answer 13 is added to question 0 and the
        // profile is registered with it, so the restored member has a known answer to check.
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        API_Profile api = new API_Profile(recorder);
        api.getProfile();
        recorder.await();
        API_Profile.Response.StQuestions.StAnswers answer = new API_Profile.Response.StQuestions.StAnswers();
        answer.answerId = 13;
        api.getResponse().stQuestionses.get(0).stAnswerses.add(answer);
        // The recorder is reused, so the getProfile call is cleared before waiting on the register
        // call.
        recorder.calls.clear();
        api.registProfile((StUserProfile) DBManager.getInstance().getData(StUserProfile.class), "", false, api.getResponse().stQuestionses);
        recorder.await();
        // registerOnFirstInstall returns the member id read before registration, and the dialog
        // must name that same id.
        String first = registerOnFirstInstall("pass1");
        assertEquals("引き継ぎ情報を登録しました。会員ID: " + first, TestSupport.dialogMessage());
        // The password is persisted in preferences and shown again when the screen reopens.
        ResourceManager.getInstance().LoadPreferenceData();
        assertEquals("pass1", ResourceManager.getInstance().getPreferenceData().strMigrationPass);
        assertEquals("pass1", ((TextView) open().findViewById(R.id.edittext_password)).getText().toString());
        secondInstall();
        // The second install fetches its own profile before restoring.
        fetchMemberId();
        restore(open(), first, "pass1", "データを引き継ぎました。会員ID: " + first);
        // After the restore the stored member id becomes the first install's, and the shared
        // answers reach five, with question 0 showing "海外", the answer registered above.
        TestSupport.waitFor(() -> first.equals(storedMemberId()));
        TestSupport.waitFor(() -> Application.instance.answers.size() == 5 && "海外".equals(Application.instance.answers.get(0).display));
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), Activity_Profile.class);
        // Saving the profile on the second install and then fetching it again shows that the
        // restored answer was written back to the back end.
        Robolectric.buildActivity(Activity_Profile.class, profile).setup().get().findViewById(R.id.text_save).performClick();
        TestSupport.waitFor(() -> "プロフィールを保存しました。".equals(TestSupport.dialogMessage()));
        recorder.calls.clear();
        api = new API_Profile(recorder);
        api.getProfile();
        recorder.await();
        assertEquals("海外", api.getResponse().stQuestionses.get(0).display);
    }

    /** A wrong password shows the back end's message and leaves this install's member. */
    @Test
    public void wrongPasswordChangesNothing()
    {
        String first = registerOnFirstInstall("pass1");
        secondInstall();
        String own = fetchMemberId();
        restore(open(), first, "wrong", "会員IDまたはパスワードが正しくありません。");
        TestSupport.settle();
        // Both the stored profile and a fresh fetch still give the second install's own member id.
        assertEquals(own, storedMemberId());
        assertEquals(own, fetchMemberId());
    }

    /**
     * Reads the current member id, then enters the password and taps register; it returns once any
     * dialog message appears, so callers check the message themselves.
     */
    private String registerOnFirstInstall(String password)
    {
        String memberId = fetchMemberId();
        Activity_Migration activity = open();
        ((TextView) activity.findViewById(R.id.edittext_password)).setText(password);
        activity.findViewById(R.id.text_regist).performClick();
        TestSupport.waitFor(() -> TestSupport.dialogMessage() != null);
        return memberId;
    }

    /**
     * Fills in the member id and password, taps restore and waits until the dialog shows exactly
     * message.
     */
    private void restore(Activity_Migration activity, String memberId, String password, String message)
    {
        ((TextView) activity.findViewById(R.id.edittext_memberid)).setText(memberId);
        ((TextView) activity.findViewById(R.id.edittext_restore_password)).setText(password);
        activity.findViewById(R.id.text_restore).performClick();
        TestSupport.waitFor(() -> message.equals(TestSupport.dialogMessage()));
    }

    /**
     * Commits a new random UUID in place of the stored one, so later calls act as a different
     * install.
     */
    private static void secondInstall()
    {
        ResourceManager.getInstance().getPreferenceData().strUUID = UUID.randomUUID().toString();
        ResourceManager.getInstance().commitPreferenceData();
    }

    private static Activity_Migration open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Migration.class);
        return Robolectric.buildActivity(Activity_Migration.class, intent).setup().get();
    }

    /**
     * Runs getProfile, waits for its callback, then reads the member id from the stored profile.
     */
    private static String fetchMemberId()
    {
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        new API_Profile(recorder).getProfile();
        recorder.await();
        return storedMemberId();
    }

    private static String storedMemberId()
    {
        return ((StUserProfile) DBManager.getInstance().getData(StUserProfile.class)).realmGet$memberId();
    }
}
