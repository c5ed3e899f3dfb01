/*
 * Drives the settings screen under Robolectric against the test back end. It opens the screen with
 * a title extra and waits for the push switch to appear already checked. After tapping it, a
 * separate API_Profile request reads the push flag back and must report it as off. It also checks
 * the shown version text and that tapping the device-move row starts the migration screen.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.TestSupport;
import com.midetro.applist.api.API_Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest
{
    @Before
    public void setUp() throws Exception
    {
        // Called before each test; the returned Backend is not needed in this class, so it is not
        // kept.
        TestSupport.backend();
    }

    /** Title, push switch loaded from and saved to the back end, version, opens the device move. */
    @Test
    public void switchLoadsAndSavesPushAndOpensDeviceMove()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Setting.class).putExtra("title", "設定");
        Activity_Setting activity = Robolectric.buildActivity(Activity_Setting.class, intent).setup().get();
        assertEquals("設定", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        Switch push = (Switch) activity.findViewById(R.id.switch_push);
        // The push state is loaded from the back end, so the test waits until the switch is shown
        // before asserting that it is on.
        TestSupport.waitFor(() -> push.getVisibility() == View.VISIBLE);
        assertTrue(push.isChecked());
        // Settling before and after the click lets pending work finish, so the flag read back
        // afterwards reflects the tap.
        TestSupport.settle();
        push.performClick();
        TestSupport.settle();
        TestSupport.Recorder recorder = new TestSupport.Recorder();
        // The flag is checked through an API_Profile object with its own Recorder, separate from
        // the screen's view state.
        API_Profile api = new API_Profile(recorder);
        api.pushInfo(false, false);
        recorder.await();
        assertFalse(api.getResponse().stAllowPush.bAllow);
        assertEquals("4.0.3", ((TextView) activity.findViewById(R.id.textview_version)).getText().toString());
        activity.findViewById(R.id.layout_migration).performClick();
        assertEquals(Activity_Migration.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
