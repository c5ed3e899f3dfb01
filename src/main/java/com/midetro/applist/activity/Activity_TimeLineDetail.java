/*
 * Shows one timeline entry fetched by id, lets the user toggle a like on it, and reports that a
 * push was opened when started with a push id. onCreate requests the detail. Its success stores
 * the entry in the database, fills the views through setData and shows the filled or empty heart.
 * Tapping like hides both hearts, spins the loading image and sends registFavorite. Its success
 * takes the new count from the server and flips hasFavorite locally. It then re-saves and redraws
 * the entry, stops the spinner, and copies count and flag into the matching stored StTimeLine row.
 * m_stTimeLine links the fetch and the like handling.
 */
package com.midetro.applist.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.api.API_RegistDeviceToken;
import com.midetro.applist.api.API_TimeLine;
import com.midetro.applist.api.APPLIST_URL;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StTimeLine;
import com.midetro.applist.struct.StTimeLineDetail;
import com.midetro.applist.utiles.Utility;
import com.igaworks.impl.CommonFrameworkImpl;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

public class Activity_TimeLineDetail extends Activity_Base implements HTTPConnection.ResponseCallback, View.OnClickListener {

    /**
     * From the intent, 0 when absent. The same id is used for the detail and the like requests.
     */
    private int m_sTimeLineID = 0;
    private Animation m_Animation;
    private StTimeLineDetail m_stTimeLine;
    /**
     * Holds null when the intent has no push id, which is why onCreate tests for null before using
     * it.
     */
    private String m_strPushID = "";

// Public Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timelinedetail);
        findViewById(R.id.image_menu).setVisibility(View.GONE);
        findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        findViewById(R.id.image_back).setOnClickListener(this);
        m_sTimeLineID = getIntent().getIntExtra("timelineid", 0);
        m_strPushID = getIntent().getStringExtra("strPushID");
        API_TimeLine api_TimeLine = new API_TimeLine(this);
        api_TimeLine.getDetail(m_sTimeLineID);
        if (m_strPushID != null && m_strPushID.length() != 0) {
            API_RegistDeviceToken api_registDeviceToken = new API_RegistDeviceToken(this);
            api_registDeviceToken.openPush(m_strPushID);
        }

        findViewById(R.id.layout_iine).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasforcus) {
        super.onWindowFocusChanged(hasforcus);
        ImageView imageview = (ImageView) findViewById(R.id.image_loading);
        // Rebuilt on each focus change from the image's current size, because views report 0 width
        // and height before layout.
        m_Animation = createRoteAnimatino(imageview.getWidth(), imageview.getHeight());
        // A spinner still turning for a pending like stays.
        if (imageview.getAnimation() == null) {
            imageview.setVisibility(View.GONE);
        }
    }

// for HTTPConnection.ResponseCallback
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // The open-push report needs no response handling.
        if (_api.getClass() == API_RegistDeviceToken.class) {       // Push情報を送る
        } else {
            // Any other response is cast to API_TimeLine, the only other API this screen starts.
            API_TimeLine api = (API_TimeLine)_api;
            if (api.checkURL(APPLIST_URL.API_GETTIMELINE_DETAIL)){
                API_TimeLine.Response response = ((API_TimeLine.Response)_api.getResponse());
                m_stTimeLine = response.stTimeLineDetail;
                DBManager.getInstance().setData(m_stTimeLine, StTimeLineDetail.class);
                setData(m_stTimeLine);
                // Exactly one of the two heart images is shown, depending on the stored flag.
                if (m_stTimeLine.realmGet$hasFavorite()) {
                    findViewById(R.id.image_havorite).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_havorite_no).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.image_havorite).setVisibility(View.GONE);
                    findViewById(R.id.image_havorite_no).setVisibility(View.VISIBLE);
                }
            } else if (api.checkURL(APPLIST_URL.API_REGISTFAVORITE)) {
                API_TimeLine.Response response = ((API_TimeLine.Response)_api.getResponse());
                m_stTimeLine.realmSet$favoriteCount(response.favoriteCount);
                // Only favoriteCount comes from the server; the liked flag is flipped locally.
                // Example: liked with count 5, server returns 4, so the count becomes 4 and
                // hasFavorite false.
                m_stTimeLine.realmSet$hasFavorite(true == m_stTimeLine.realmGet$hasFavorite() ? false : true);
                DBManager.getInstance().setData(m_stTimeLine, StTimeLineDetail.class);
                setData(m_stTimeLine);

                // Ends the spinner that onClick started, then shows whichever heart fits the new
                // state.
                findViewById(R.id.image_loading).setVisibility(View.GONE);
                findViewById(R.id.image_loading).clearAnimation();
                if (m_stTimeLine.realmGet$hasFavorite()) {
                    findViewById(R.id.image_havorite).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_havorite_no).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.image_havorite).setVisibility(View.GONE);
                    findViewById(R.id.image_havorite_no).setVisibility(View.VISIBLE);
                }
                // TimeLine情報を更新する
                DBManager.getInstance().startUpdate();
                RealmResults<StTimeLine> stList = (RealmResults<StTimeLine>) DBManager.getInstance().getList(StTimeLine.class);

                for(StTimeLine stData : stList) { // TimeLineの中から取得した情報を検索する
                    if (stData.realmGet$timelineId() == m_stTimeLine.realmGet$timelineId()) {
                        stData.realmSet$favoriteCount(m_stTimeLine.realmGet$favoriteCount());
                        stData.realmSet$hasFavorite(m_stTimeLine.realmGet$hasFavorite());
                        break;
                    }
                }
                DBManager.getInstance().endUpdate();
            }
        }
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {

    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {

    }

// for View.OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.layout_iine:
                // The like flips the shown entry's state, so it waits until the entry has arrived.
                if (m_stTimeLine == null) {
                    break;
                }
                // Both hearts are hidden while the spinner shows the like is pending.
                findViewById(R.id.image_loading).setVisibility(View.VISIBLE);
                findViewById(R.id.image_havorite).setVisibility(View.GONE);
                findViewById(R.id.image_havorite_no).setVisibility(View.GONE);
                findViewById(R.id.image_loading).startAnimation(m_Animation);
                API_TimeLine api_timeLine = new API_TimeLine(this);
                api_timeLine.registFavorite(m_sTimeLineID);
                break;
        }
    }

// Private methods
    private Animation createRoteAnimatino(int _sWidth, int _sHeight) {
        // The pivot is an absolute pixel point at the image centre. Example: a 48×48 image turns
        // around (24, 24), once per 1000 ms, endlessly, at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360, _sWidth / 2, _sHeight / 2);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    private void setData(StTimeLineDetail stData) {
        ImageView imageView = (ImageView) findViewById(R.id.image_main);
        TextView text_date = (TextView) findViewById(R.id.text_date);
        TextView text_title = (TextView) findViewById(R.id.text_title);
        TextView text_favorite = (TextView) findViewById(R.id.text_favorite);
        WebView webview = (WebView) findViewById(R.id.webview);
        text_date.setText(stData.realmGet$lastModified());
        text_title.setText(stData.realmGet$title());
        // Concatenating with "" makes a String; an int passed to setText would be read as a
        // resource id.
        text_favorite.setText("" + stData.realmGet$favoriteCount());
        // The body is loaded as HTML with about:blank as its base, so relative links resolve
        // against no site.
        webview.loadDataWithBaseURL("about:blank", stData.realmGet$body(), "text/html", "UTF-8",null);
        // The image loads only for a non-empty URL. It is sized to window width by 300 dp, kept in
        // proportion by centerInside, and fetched without reading the cache. Any exception is
        // printed and the image view is left unchanged.
        if (stData.realmGet$imageUrl().length() > 0) {
            Log.d("Picasso", stData.realmGet$imageUrl());
            try {
                Picasso.with(CommonFrameworkImpl.getContext()).load(stData.realmGet$imageUrl()).centerInside().resize(Utility.getWindowSize().x, (int) Utility.dp2px(300)).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
