/*
 * Offers two flows on one screen. Register sends the typed password for the current member through
 * API_Migration. Restore sends another member's id and password to take that member over. Both
 * show a progress dialog that cannot be cancelled until the reply. On success the server's
 * dialogMessage is shown; a register also saves the password in preferences, and a restore follows
 * up with an API_Profile request whose reply only updates Application.instance.answers. m_bRestore
 * tells onSuccess which flow a reply belongs to.
 */
package com.midetro.applist.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.api.API_Migration;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.custom.CustomDialog;
import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.ResourceManager;

/**
 * Device move: registers a password for this member, or takes over another member with its member
 * id and password.
 */
public class Activity_Migration extends Activity_Base implements View.OnClickListener, HTTPConnection.ResponseCallback {

    private Dialog m_Dialog;
    private EditText m_TextPassword;
    private EditText m_TextMemberID;
    private EditText m_TextRestorePassword;
    /**
     * True while a restore is in flight; its reply is followed by a profile fetch.
     */
    private boolean m_bRestore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        ((TextView) findViewById(R.id.text_title)).setText("引き継ぎ");
        findViewById(R.id.image_menu).setVisibility(View.GONE);
        findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.text_regist).setOnClickListener(this);
        findViewById(R.id.text_restore).setOnClickListener(this);

        m_TextPassword = (EditText) findViewById(R.id.edittext_password);
        // Filled with the password saved by the last successful register.
        m_TextPassword.setText(ResourceManager.getInstance().getPreferenceData().strMigrationPass);
        m_TextMemberID = (EditText) findViewById(R.id.edittext_memberid);
        m_TextRestorePassword = (EditText) findViewById(R.id.edittext_restore_password);
        // Made once and shown again for each request; onSuccess and onFailed dismiss it.
        m_Dialog = CustomDialog.getDialog(this);
    }

// for View.OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_regist:
                // Set before the request is sent because onSuccess reads it; if both buttons are
                // pressed, the flag follows the last press.
                m_bRestore = false;
                new API_Migration(this).registMovingDevice(m_TextPassword.getText().toString());
                m_Dialog.show();
                break;
            case R.id.text_restore:
                m_bRestore = true;
                new API_Migration(this).restoreMovingDevice(m_TextRestorePassword.getText().toString(), m_TextMemberID.getText().toString());
                m_Dialog.show();
                break;
        }
    }

// for HTTPConnection.ResponseCallback
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // The profile fetched after a restore brings the member's answers, as on the splash screen.
        if (_api.getClass().equals(API_Profile.class)) {
            // Returns early: the restore reply has already dismissed the dialog, and no message is
            // shown for the profile reply.
            Application.instance.answers = ((API_Profile.Response) _api.getResponse()).stQuestionses;
            return;
        }
        m_Dialog.dismiss();
        if (m_bRestore) {
            // The profile request runs while the message below is already shown.
            new API_Profile(this).getProfile();
        } else {
            ResourceManager.getInstance().getPreferenceData().strMigrationPass = m_TextPassword.getText().toString();
            ResourceManager.getInstance().commitPreferenceData();
        }
        // A reply without dialogMessage reads as "", which shows an empty message.
        String strMessage = new CustomJsonObject(_stData.m_strResult).getString("dialogMessage");
        new AlertDialog.Builder(this).setMessage(strMessage).setPositiveButton("OK", null).show();
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // Also reached when the follow-up profile request fails, after the dialog is already gone.
        m_Dialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle("エラー")
                .setMessage("情報の取得に失敗しました")
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
    }
}
