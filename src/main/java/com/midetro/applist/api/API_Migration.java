/*
 * Sends POST requests for moving data between devices. One request registers this device's UUID
 * with a user-chosen password. The other restores a former member's data using UUID, member id and
 * password. Answers are not parsed: every callback is forwarded unchanged to the caller.
 * getResponse returns an empty Response.
 */
package com.midetro.applist.api;

import com.midetro.applist.manager.ResourceManager;

/**
 *  引越し。かんたん引き継ぎ機能
 */

public class API_Migration extends HTTPConnection implements HTTPConnection.ResponseCallback
{
    /**
     * Has no fields, so the object from getResponse carries no result data. Callers must read the
     * StResponseData passed to their callback.
     */
    public static class Response
    {
    }

    private Response m_Response = new Response();
    private HTTPConnection.ResponseCallback m_CallBack;

    public API_Migration(HTTPConnection.ResponseCallback _ResponseCallBack){
        m_CallBack = _ResponseCallBack;
    }

    /**
     * 処理結果取得
     * @return Response
     */
    @Override
    public Response getResponse()
    {
        return m_Response;
    }

    /**
     * UUIDと引き継ぎパスワードをサーバに登録する。
     * @param strPassword ユーザが入力したパスワード
     */
    public void registMovingDevice(String strPassword){
        // Makes this object the callback, so events reach m_CallBack through the forwarding
        // methods below.
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        // Sent as POST body entries, not query parameters. The UUID is read from preferences when
        // the call is made.
        stRequestParams.AddPostEntiry("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddPostEntiry("appId", "YOUR_APP_ID");
        stRequestParams.AddPostEntiry("password", strPassword);

        RequestExecute(APPLIST_URL.API_REGISTMOVINGDEVICE, stRequestParams);
    }

    /**
     * データの引き継ぎ。かんたん引き継ぎでパスワードを入力して引き継ぎボタンを押した処理。
     * @param strPassword ユーザが入力したパスワード
     * @param strMemberID 以前使っていたmemberID
     */
    public void restoreMovingDevice(String strPassword, String strMemberID){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddPostEntiry("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddPostEntiry("appId", "YOUR_APP_ID");
        // The member id of the earlier device is sent together with this device's UUID and the
        // password.
        stRequestParams.AddPostEntiry("memberId", strMemberID);
        stRequestParams.AddPostEntiry("password", strPassword);

        RequestExecute(APPLIST_URL.API_RESTOREMOVINGDEVICE, stRequestParams);
    }

    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api) {
        // No parsing here; the raw response goes straight to the caller.
        m_CallBack.onSuccess(_stData, _api);
    }

    @Override
    public void onFailed(StResponseData _stData, HTTPConnection _api) {
        m_CallBack.onFailed(_stData, _api);
    }

    @Override
    public void onConnectionEnd(StResponseData _stData, HTTPConnection _api) {
        m_CallBack.onConnectionEnd(_stData, _api);
    }
}
