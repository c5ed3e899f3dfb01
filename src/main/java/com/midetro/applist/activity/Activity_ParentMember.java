/*
 * Shows a screen where the user views and registers a parent member ID. On create it asks the
 * API_ParentMember object for the current code and shows a loading dialog. Tapping register sends
 * the typed ID through the same API class. Replies reach onSuccess, which checks the API object's
 * class and its m_strMode: "get" fills the text field, and any other mode shows an optional server
 * message, then requests the profile through API_Profile.
 */
package com.midetro.applist.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.api.API_ParentMember;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.custom.CustomDialog;

public class Activity_ParentMember extends Activity_Base
implements View.OnClickListener, HTTPConnection.ResponseCallback{
    /**
     * Loading dialog, shown for each ParentMember request; onSuccess and onFailed dismiss it.
     */
    private Dialog		m_Dialog;
    /**
     * The ID field; the get reply fills it and registration reads it.
     */
    private EditText	m_TextID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parentmenber);
        //ヘッダ情報設定
        String strTitle = getIntent().getStringExtra("title");
        TextView text_title = (TextView)findViewById(R.id.text_title);
        text_title.setText(strTitle);
        findViewById(R.id.image_menu).setVisibility(View.GONE);
        findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        findViewById(R.id.image_back).setOnClickListener(this);

        m_TextID = (EditText)findViewById(R.id.edittext_id);

        findViewById(R.id.text_registratino).setOnClickListener(this);


        API_ParentMember api_parentMember = new API_ParentMember(this);
        api_parentMember.getCode();

        m_Dialog = CustomDialog.getDialog(this);
        m_Dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.text_registratino:
                API_ParentMember api_parentMember = new API_ParentMember(this);
                // Sends the field contents as typed; an empty field is sent as an empty string.
                api_parentMember.registCode(m_TextID.getText().toString());
                m_Dialog.show();
                break;
        }
    }


    //HTTPConnection.ResponseCallback
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // API_Profile replies are ignored here, because the registration branch already dismissed
        // the loading dialog.
        if(!_api.getClass().equals(API_Profile.class)){
            // A compareTo result of 0 means the mode is exactly "get"; every other mode is handled
            // as a registration reply.
            if(((API_ParentMember)_api).m_strMode.compareTo("get") == 0){
                String strID = ((API_ParentMember)_api).getResponse().parentId;
                m_TextID.setText(strID);
            }
            else {
                API_ParentMember.Response response = ((API_ParentMember) _api).getResponse();
                // The server message is shown only when the reply flags it; the profile refresh
                // below runs either way.
                if(response.issetDialog){
                    new AlertDialog.Builder(this)
                            .setMessage(response.dialogMessage)
                                              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int which){
                                                      dialog.dismiss();
                                                  }
                                              })
                            .show();
                }


                // Its success is filtered out above, but a failure goes to onFailed and shows the
                // error dialog.
                API_Profile api_profile = new API_Profile(this);
                api_profile.getProfile();
            }

            m_Dialog.dismiss();
        }
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // Closes the loading dialog for whichever request failed, then shows a fixed error
        // message.
        m_Dialog.dismiss();

        new AlertDialog.Builder(this)
                .setTitle("エラー")
                .setMessage("情報の取得に失敗しました")
                                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          //OK button pressed
                                          dialog.dismiss();
                                      }
                                  })
                .show();
    }

    /**
     * Left empty; onSuccess and onFailed already handle the dialog.
     */
    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {

    }
}
