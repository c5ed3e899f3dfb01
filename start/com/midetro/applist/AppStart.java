/*
 * The start (README: mvn -B -q -Pstart test): runs the app the way its host, Robolectric, would.
 * It starts the back-end stand-in on loopback and points the app at it (applist.server), launches
 * Activity_Splash twice (the first launch, then a later one) and, as Android's activity manager
 * would, launches each screen the app starts next, printing each screen: its class, title, visible
 * texts, list rows and any dialog. It is not part of the test run.
 */
package com.midetro.applist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.activity.Activity_Splash;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    private View m_Title;

    @Test
    public void start() throws Exception
    {
        Backend backend = Backend.start(0);
        System.setProperty("applist.server", backend.url());
        System.out.println("back end stand-in: " + backend.url());
        try
        {
            launch("first launch");
            launch("later launch");
        }
        finally
        {
            backend.stop();
        }
    }

    private void launch(String strName) throws Exception
    {
        System.out.println("\n===== " + strName + " =====");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Splash.class);
        while (intent != null)
        {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = settle();
            print(activity);
            // Only the app's own screens are launched; others (a browser, say) are just named.
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.midetro.applist")))
            {
                System.out.println("(started outside the app: " + intent + ")");
                intent = settle();
            }
        }
    }

    /** Runs the main looper until the app starts a screen, or until it has been quiet for 3 s. */
    private Intent settle() throws InterruptedException
    {
        for (int ii = 0; ii < 30; ii++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null)
            {
                return intent;
            }
        }
        return null;
    }

    private void print(Activity activity)
    {
        System.out.println("\n--- " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        m_Title = activity.findViewById(R.id.text_title);
        if (m_Title instanceof TextView)
        {
            System.out.println("title: " + ((TextView) m_Title).getText());
        }
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, "");
        for (String text : texts)
        {
            System.out.println(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            View message = dialog.findViewById(android.R.id.message);
            if (message instanceof TextView)
            {
                System.out.println("dialog: " + ((TextView) message).getText());
            }
        }
    }

    private void collect(View view, List<String> texts, String strIndent)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof ListView)
        {
            Adapter adapter = ((ListView) view).getAdapter();
            for (int ii = 0; adapter != null && ii < adapter.getCount(); ii++)
            {
                List<String> row = new ArrayList<>();
                collect(adapter.getView(ii, null, (ViewGroup) view), row, "");
                texts.add(strIndent + "row " + ii + ": " + String.join(" | ", row));
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int ii = 0; ii < ((ViewGroup) view).getChildCount(); ii++)
            {
                collect(((ViewGroup) view).getChildAt(ii), texts, strIndent);
            }
        }
        else if (view instanceof TextView && view != m_Title && ((TextView) view).getText().length() != 0)
        {
            texts.add(strIndent + ((TextView) view).getText());
        }
    }
}
