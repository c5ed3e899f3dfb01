/*
 * Shows the web page named by the launching intent's "url" extra in a full-screen WebView, with a
 * loading dialog that closes when the page finishes or an SSL error is reported. Links with
 * non-http schemes are turned into intents for other apps. Pop-up windows opened by the page go to
 * a separate WebView whose first navigation is handed to an external viewer. The Back key walks
 * the web history before it leaves the activity.
 */
package com.midetro.applist.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aplist.R;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.custom.CustomDialog;
import com.igaworks.impl.CommonFrameworkImpl;

public class Activity_WebView extends AppCompatActivity implements HTTPConnection.ResponseCallback
{
	private WebView m_WebView;
	private Dialog m_Dialog;
	private String strLoadURL;
	private AppCompatActivity m_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		m_Activity = this;

		String strURL = getIntent().getStringExtra("url");

		//WebView
		m_WebView = (WebView)findViewById(R.id.webview);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setUseWideViewPort(true);
		// With multiple windows enabled, links that open a new window call onCreateWindow below
		// instead of loading in this view.
		m_WebView.getSettings().setSupportMultipleWindows(true);
		// Together with the wide viewport and overview mode, the minimal initial scale makes the
		// page open zoomed out to fit the screen width.
		m_WebView.setInitialScale(1);
		m_WebView.getSettings().setLoadWithOverviewMode(true);
		m_WebView.getSettings().setDomStorageEnabled(true);
		m_WebView.getSettings().setBuiltInZoomControls(true);
		m_WebView.setWebViewClient(webViewClient);
		m_WebView.setWebChromeClient(new WebChromeClient() {

			private WebView mIframeWebView;
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// This WebView is never added to the layout; it only catches the URL the new
				// window is about to load.
				mIframeWebView = new WebView(CommonFrameworkImpl.getContext());

				mIframeWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// The first page start in the new window sends its URL to ACTION_VIEW, and
						// the temporary view is then torn down.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						m_Activity.startActivity(intent);
						mIframeWebView.stopLoading();
						// The clients are cleared before destroy so the discarded view sends no
						// further callbacks here.
						mIframeWebView.setWebViewClient(null);
						mIframeWebView.setWebChromeClient(null);
						mIframeWebView.destroy();
						mIframeWebView = null;
					}
				});

				// Passing the new view through the message's transport lets the engine load the
				// window's content into it, and returning true confirms that a window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(mIframeWebView);
				resultMsg.sendToTarget();

				return true;
			}
		});
		m_WebView.loadUrl(strURL);
		strLoadURL = strURL;

		// The dialog is dismissed in onPageFinished, in onReceivedSslError, or in onDestroy,
		// whichever comes first.
		m_Dialog = CustomDialog.getDialog(this);
		m_Dialog.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//for pause and play WebView contents
		m_WebView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		//for pause and play WebView contents
		m_WebView.onPause();
	}

	@Override
	public void onDestroy()
	{
		m_Dialog.dismiss();
		if (m_WebView != null)
		{
			this.m_WebView.destroy();
			this.m_WebView = null;

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Returning true after goBack consumes the key, so the activity stays open while there is
		// web history.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			//戻るボタンを押した時の処理
			if ( m_WebView.canGoBack() )
			{
				//WebViewで戻れるページがあるときは、WebView分戻る
				m_WebView.goBack();
				bRet = true;
			} else
			{
				//通常
				bRet = super.onKeyDown( keyCode, event );
			}
		} else
		{
			//通常
			bRet = super.onKeyDown( keyCode, event );
		}
		return bRet;
	}

	private WebViewClient webViewClient = new WebViewClient()
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			m_Dialog.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			m_Dialog.dismiss();
		}

		@Override  //リンク押下のリスナー
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean bReturn = false;
			// URLs starting with http return false, so the WebView loads them itself.
			if( url.startsWith("http") || url.startsWith("https"))
			{

			}
			else
			{
				Intent i;
				try
				{
					i = new Intent();
					// Non-intent schemes are parsed into an ACTION_VIEW intent carrying the URI as
					// its data.
					i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					// Adding BROWSABLE and clearing the component and selector limits the target
					// to activities that accept browsable links, not to a component named in the
					// URI.
					i.setComponent(null);
					i.setSelector(null);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every non-http URL is reported as handled, even when parsing or launching fails,
				// so the WebView never tries to load it.
				bReturn = true;
			}

			return bReturn;
		}

	};

	@Override
	public void onSuccess(final HTTPConnection.StResponseData _stData, final HTTPConnection _api)
	{
	}

	@Override
	public void onFailed(final HTTPConnection.StResponseData _stData, final HTTPConnection _api)
	{
	}

	@Override
	public void onConnectionEnd(final HTTPConnection.StResponseData _stData, final HTTPConnection _api)
	{
	}
}
