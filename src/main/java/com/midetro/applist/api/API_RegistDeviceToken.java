/*
 * Sends device registrations and push-open notices to the backend. Each HTTPConnection event is
 * relayed to the caller's listener with this object as the sender, not the connection it received.
 */
package com.midetro.applist.api;

import com.midetro.applist.manager.ResourceManager;

public class API_RegistDeviceToken extends HTTPConnection implements HTTPConnection.ResponseCallback
{
    private ResponseCallback m_CallBack;

    public API_RegistDeviceToken(ResponseCallback _ResponseCallBack)
    {
        super();

        m_CallBack = _ResponseCallBack;
    }

    /**
     * Registers the device token for this app's Android install, tied to the UUID saved in
     * preferences; the parameters are added with AddRequestParams on a POST request.
     */
    public void registDeviceToken(String strRegistToekn)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");
        stRequestParams.AddRequestParams("type", "android");
        stRequestParams.AddRequestParams("action", "create");
        stRequestParams.AddRequestParams("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddRequestParams("deviceToken", strRegistToekn);

        RequestExecute(APPLIST_URL.API_REDISTRATIONTOKEN, stRequestParams);
    }

    /**
     * Reports that the push with this ID was opened; only pushId is sent, with no UUID or appId.
     */
    public void openPush(String strPushID)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddRequestParams("pushId", strPushID);

        RequestExecute(APPLIST_URL.API_REDISTOPENPUSH, stRequestParams);
    }

    /**
     * Passing this lets listeners compare the sender with the wrapper they created.
     */
    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onSuccess(_stData, this);
    }

    @Override
    public void onFailed(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onFailed(_stData, this);
    }

    @Override
    public void onConnectionEnd(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onConnectionEnd(_stData, this);
    }
}
