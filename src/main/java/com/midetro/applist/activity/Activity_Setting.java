/*
 * Settings screen with a push-notification switch, a version label and a link to the migration
 * screen. onCreate requests the current push setting and raises bGetPushInfo. The first success
 * while that flag is set copies the server value into the switch, clears the flag and shows the
 * switch 200 ms later. Every change of the switch sends the new value with pushInfo(true,
 * isChecked).
 */
package com.midetro.applist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.api.HTTPConnection;

public class Activity_Setting extends Activity_Base implements View.OnClickListener, HTTPConnection.ResponseCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * True only from the initial request until its first success, so responses to later toggle
     * requests leave the switch alone.
     */
    private boolean bGetPushInfo = false;
    private Switch m_Swith;
    private TextView m_TextView;

// Public Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        String strTitle = getIntent().getStringExtra("title");
        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(strTitle);
        findViewById(R.id.image_menu).setVisibility(View.GONE);
        findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        findViewById(R.id.image_back).setOnClickListener(this);

        m_Swith = (Switch) findViewById(R.id.switch_push);
        m_Swith.setOnCheckedChangeListener(this);
        // Hidden until the server's value is known, so the user does not toggle a placeholder
        // state.
        m_Swith.setVisibility(View.INVISIBLE);
        m_TextView = (TextView) findViewById(R.id.textview_version);
        m_TextView.setText("4.0.3");

        findViewById(R.id.layout_migration).setOnClickListener(this);

        API_Profile api_profile = new API_Profile(this);
        api_profile.pushInfo(false,false);
        bGetPushInfo = true;
    }

// for View.OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.layout_migration:
                Intent intent = new Intent();
                intent.setClass(this, Activity_Migration.class);
                startActivity(intent);
                break;
        }

    }

// for HTTPConnection.ResponseCallback
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        if (bGetPushInfo) {
            Handler hdl = new Handler();
            hdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    m_Swith.setVisibility(View.VISIBLE);
                }
            }, 200);
            API_Profile.Response response = ((API_Profile.Response)_api.getResponse());
            // setChecked calls onCheckedChanged whenever the state actually changes, so applying a
            // value that differs from the current one also sends a pushInfo(true, ...) request.
            m_Swith.setChecked(response.stAllowPush.bAllow);
            bGetPushInfo = false;
        }
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // On failure the switch is still shown, left in its layout default state.
        m_Swith.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
    }

// For CompoundButton.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change, whether from the user or from setChecked, starts a new request.
        API_Profile api_profile = new API_Profile(this);
        api_profile.pushInfo(true, isChecked);
    }

}
