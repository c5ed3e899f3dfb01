/*
 * Startup screen that checks the app version, loads menu, timeline and profile data, and then
 * opens the first real screen. A loading dialog is scheduled to appear if startup takes longer
 * than 1.5 s. The version check either shows a blocking update alert or moves on to getInfo.
 * getInfo's result, success or failure, leads to getAllInfo, which starts three requests and
 * counts them. onConnectionEnd lowers the count for each non-AppInfo request. A success or failure
 * callback that finds the count at or below zero calls goTop, which picks the next screen and
 * finishes this one.
 */
package com.midetro.applist.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.api.API_AppInfo;
import com.midetro.applist.api.API_Menu;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.api.APPLIST_URL;
import com.midetro.applist.api.API_TimeLine;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.custom.CustomDialog;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StTimeLine;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Activity_Splash extends Activity_Base implements HTTPConnection.ResponseCallback {

    private String dialogMessage;
    private boolean issetDialog;

    private Handler m_Handler = null;
    private Runnable m_Runnable = null;
    /**
     * Requests started by getAllInfo that have not yet ended. It goes up per request there and
     * down in onConnectionEnd for every API except API_AppInfo.
     */
    private int m_sAPI_Count = 0;
    private Dialog m_Dialog;

    /**
     * Only forwarded to the main screen; the first-launch path does not pass it on.
     */
    private boolean pushlaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up with Fabric before the layout, so crashes during the rest of
        // startup are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        pushlaunch = getIntent().getBooleanExtra("pushlaunch", false);


        m_Handler = new Handler();
        m_Runnable = new Runnable() {
            @Override
            public void run() {
                // Skips showing the dialog on an activity that is already closing.
                if (true != Activity_Splash.this.isFinishing()) {
                    m_Dialog = CustomDialog.getDialog(Activity_Splash.this);
                    m_Dialog.show();
                }
            }
        };
        m_Handler.postDelayed(m_Runnable, 1500);
        API_AppInfo api_appInfo = new API_AppInfo(this);
        api_appInfo.checkVersion();
    }

// Public Overrides
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending dialog and drops the handler. If the screen is left within 1.5 s, no
        // dialog appears.
        if (m_Handler != null) {
            m_Handler.removeCallbacks(m_Runnable);
            m_Handler = null;
        }
    }

// for HTTPConnection.ResponseCallback
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // Each check tests the concrete API class. Only the AppInfo branch skips the counter test
        // below.
        if (API_TimeLine.class == _api.getClass()) { // タイムライン情報を取得する
            API_TimeLine.Response response = ((API_TimeLine.Response)_api.getResponse());
            // Stores the first timeline page in the local database for later screens.
            DBManager.getInstance().setDataList(response.stListResponse.stList, StTimeLine.class);
        }
        if (_api.getClass().equals(API_Profile.class)) {
            API_Profile.Response response = (API_Profile.Response)_api.getResponse();
            Application.instance.answers = response.stQuestionses;
        }
        if (_api.getClass().equals(API_AppInfo.class)) {
            // One API_AppInfo class serves both the version check and getInfo; checkURL tells
            // which one finished.
            if (((API_AppInfo) _api).checkURL(APPLIST_URL.API_CHECKVERSION)) {
                API_AppInfo.Response response = ((API_AppInfo) _api).getResponse();
                if (response.stCheckVersion.isNeededUpdate) {
                    showVersionCheck(response);
                } else {
                    API_AppInfo api_AppInfo = new API_AppInfo(this);
                    api_AppInfo.getInfo();
                }
            } else {
                API_AppInfo.Response response = (API_AppInfo.Response)_api.getResponse();
                dialogMessage = response.dialogMessage;
                issetDialog = response.issetDialog;
                // Because getAllInfo runs only after getInfo, dialogMessage and issetDialog are
                // set before goTop forwards them. When getInfo fails they keep their defaults,
                // null and false.
                getAllInfo();
            }
        } else {
            // Menu, timeline and profile successes all land here. Navigation waits until the
            // counter shows no request still open.
            if (m_sAPI_Count <= 0) {
                goTop();
            }
        }
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        if (_api.getClass().equals(API_AppInfo.class)) {
            if (((API_AppInfo) _api).checkURL(APPLIST_URL.API_CHECKVERSION)) {
                API_AppInfo api_AppInfo = new API_AppInfo(this);
                api_AppInfo.getInfo();
            } else {
                getAllInfo();
            }
        } else {
            if (m_sAPI_Count <= 0) {
                goTop();
            }
        }
    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        if (!_api.getClass().equals(API_AppInfo.class)) {
            m_sAPI_Count --;
        }
    }

// Private methods
    private void goTop() {
        // The first-launch flag is cleared and committed before navigating. Only the first startup
        // that reaches this point opens the profile screen with firstlaunch set.
        if (ResourceManager.getInstance().getPreferenceData().bFirstLaunch) { // 初回利用か
            ResourceManager.getInstance().getPreferenceData().bFirstLaunch = false;
            ResourceManager.getInstance().commitPreferenceData();
            Intent intent = new Intent(this, Activity_Profile.class);
            intent.putExtra("issetDialog", issetDialog);
            intent.putExtra("dialogMessage", dialogMessage);
            intent.putExtra("firstlaunch", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, Activity_Main.class);
            intent.putExtra("issetDialog", issetDialog);
            intent.putExtra("dialogMessage", dialogMessage);
            intent.putExtra("pushlaunch", pushlaunch);
            startActivity(intent);
        }
        if (m_Dialog != null) {
            m_Dialog.dismiss();
        }
        // Finishing removes the splash from the back stack.
        finish();
    }


    // 必要な情報を一括で取得する
    private void getAllInfo() {
        API_Menu api_Menu = new API_Menu(this);
        api_Menu.getList();
        m_sAPI_Count++;
        API_TimeLine api_timeLine = new API_TimeLine(this);
        // Requests page 1 for the module stored in preferences.
        api_timeLine.getList(1, ResourceManager.getInstance().getPreferenceData().strInitialModule); // 1ページ目を取得
        m_sAPI_Count++;
        API_Profile api_profile = new API_Profile(this);
        api_profile.getProfile();
        m_sAPI_Count++;
    }

    /**
     * Cancels the pending loading dialog and closes it if it is showing, so only the update alert
     * is visible. The alert cannot be cancelled, so OK is the only way out. OK opens the redirect
     * URL and finishes the splash without loading the other data.
     */
    private void showVersionCheck(final API_AppInfo.Response response) {
        if (m_Handler != null) {
            m_Handler.removeCallbacks(m_Runnable);
        }
        if (m_Dialog != null) {
            m_Dialog.dismiss();
        }
        new AlertDialog.Builder(this).setMessage(response.stCheckVersion.dialogMessage).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(response.stCheckVersion.redirectUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        dialog.dismiss();
                        Activity_Splash.this.finish(); // Mark 戻ってきたときの対処
                    }
                }).setCancelable(false).show();
    }
}
