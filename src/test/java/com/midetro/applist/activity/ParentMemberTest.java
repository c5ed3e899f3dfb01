/*
 * Checks the parent-member screen. Registering an id shows a confirmation that names it, writes it
 * into the stored user profile and prefills it on the next open. An empty id brings the back end's
 * prompt instead. open builds the screen with its title extra and waits for its opening dialog to
 * close before any input is entered.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.TestSupport;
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
public class ParentMemberTest
{
    @Before
    public void setUp() throws Exception
    {
        TestSupport.backend();
    }

    /** Registers a parent id, shows the message, reloads the profile; the id shows on the next open. */
    @Test
    public void registersIdAndShowsItNextTime()
    {
        Activity_ParentMember activity = open();
        assertEquals("保護者会員", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        ((TextView) activity.findViewById(R.id.edittext_id)).setText("P777");
        activity.findViewById(R.id.text_registratino).performClick();
        TestSupport.waitFor(() -> "保護者ID「P777」を登録しました。".equals(TestSupport.dialogMessage()));
        // The stored profile may change after the message appears, so this is polled rather than
        // checked once.
        TestSupport.waitFor(() -> "P777".equals(((StUserProfile) DBManager.getInstance().getData(StUserProfile.class)).realmGet$parentMemberId()));
        assertEquals("P777", ((TextView) open().findViewById(R.id.edittext_id)).getText().toString());
    }

    /** An empty id shows the back end's message that one is needed. */
    @Test
    public void emptyIdAsksForOne()
    {
        Activity_ParentMember activity = open();
        activity.findViewById(R.id.text_registratino).performClick();
        TestSupport.waitFor(() -> "保護者IDを入力してください。".equals(TestSupport.dialogMessage()));
    }

    /**
     * Waits until the latest dialog is no longer showing, so input is entered only after the
     * screen's opening dialog closes.
     */
    private static Activity_ParentMember open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ParentMember.class).putExtra("title", "保護者会員");
        Activity_ParentMember activity = Robolectric.buildActivity(Activity_ParentMember.class, intent).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }
}
