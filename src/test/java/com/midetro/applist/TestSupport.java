package com.midetro.applist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StMenu;
import com.midetro.applist.struct.StMenu_LastModified;
import com.midetro.applist.struct.StTimeLine;
import com.midetro.applist.struct.StTimeLineDetail;
import com.midetro.applist.struct.StUserProfile;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: the back-end stand-in, an empty store, and waiting for the app's replies. */
public final class TestSupport
{
    private static Backend backend;

    /** Starts the back-end stand-in once, points the app at it and empties the local store. */
    public static Backend backend() throws IOException
    {
        if (backend == null)
        {
            backend = Backend.start(0);
        }
        System.setProperty("applist.server", backend.url());
        for (Class<?> clazz : new Class<?>[] {StMenu.class, StMenu_LastModified.class, StTimeLine.class, StTimeLineDetail.class, StUserProfile.class})
        {
            DBManager.getInstance().setDataList(new ArrayList<>(), clazz);
        }
        return backend;
    }

    /** Points the app at a local port that nothing listens on, so its requests are refused. */
    public static void refuseConnections() throws IOException
    {
        try (ServerSocket closed = new ServerSocket(0))
        {
            System.setProperty("applist.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** Runs the main looper, letting requests finish, until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition)
    {
        boolean bDone = condition.getAsBoolean();
        for (int ii = 0; ii < 100 && !bDone; ii++)
        {
            idle();
            bDone = condition.getAsBoolean();
        }
        assertTrue("timed out", bDone);
    }

    /** Runs the main looper for about a second, for replies that change nothing to wait for. */
    public static void settle()
    {
        for (int ii = 0; ii < 10; ii++)
        {
            idle();
        }
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the latest dialog while it shows, else null. */
    public static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
        {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts. */
    public static Intent awaitStarted()
    {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    public static String uuid()
    {
        return ResourceManager.getInstance().getPreferenceData().strUUID;
    }

    /** A callback that records the order of the calls it gets and the last reply. */
    public static class Recorder implements HTTPConnection.ResponseCallback
    {
        public final List<String> calls = new ArrayList<>();
        public HTTPConnection.StResponseData data;

        @Override
        public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api)
        {
            calls.add("success");
            data = _stData;
        }

        @Override
        public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api)
        {
            calls.add("failed");
            data = _stData;
        }

        @Override
        public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api)
        {
            calls.add("end");
        }

        /** Runs the looper until the request is answered. */
        public Recorder await()
        {
            waitFor(() -> calls.size() >= 2);
            return this;
        }
    }
}
