/*
 * Opens the in-app web screen on a fixed URL and inspects its WebView through Robolectric shadows.
 * The first test calls the installed WebViewClient and WebChromeClient directly. A tel: link is
 * taken over and sent out as a VIEW intent, while an https link is left for the WebView to load.
 * When a new window is created, its first page start is sent out as a VIEW intent. The second test
 * fills the page history and presses back twice, expecting one goBack and then the screen
 * finishing.
 */
package com.midetro.applist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aplist.R;
import com.midetro.applist.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
    /**
     * Used both as the page the screen must load and as the first history entry in
     * backGoesBackThenFinishes.
     */
    private static final String URL = "https://www.example.com/home.html";
    private Activity_WebView activity;
    private WebView webView;

    /** Loads the url; non-http links go out as intents, http(s) links stay; a new window opens outside. */
    @Test
    public void loadsUrlAndSendsOtherLinksOut()
    {
        open();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(URL, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // Returning true means the WebView does not load the link itself; the screen must have
        // started an intent instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0123"));
        assertStarted("tel:0123");
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/b.html"));
        // Null here shows the https link, left to the WebView, started no intent.
        assertNull(TestSupport.nextStarted());
        // onCreateWindow receives a Message whose obj is a WebViewTransport; the screen must put
        // the new WebView into it, and the test reads it back below.
        Message message = Message.obtain(new Handler());
        message.obj = webView.new WebViewTransport();
        assertTrue(shadow.getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
        // Calling onPageStarted on the new window's client stands for that window beginning to
        // load a page.
        shadowOf(window).getWebViewClient().onPageStarted(window, "https://www.example.com/new.html", null);
        assertStarted("https://www.example.com/new.html");
    }

    /** Back goes back in the page history while it can, then closes the screen. */
    @Test
    public void backGoesBackThenFinishes()
    {
        open();
        // With two entries there is one page to go back to. The first back calls goBack, and the
        // second finds nothing earlier and finishes the screen, so the count stays at 1.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "#2");
        back();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private void open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_WebView.class).putExtra("url", URL);
        activity = Robolectric.buildActivity(Activity_WebView.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webview);
    }

    private void back()
    {
        // A down and an up event are both sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertStarted(String url)
    {
        // Takes the next intent the app started; it must be a VIEW intent for exactly the given
        // URL.
        Intent intent = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
