/*
 * Sends three kinds of GET request (app settings, server status and version check) and turns the
 * answers into one shared Response object. Each request method makes this object its own response
 * callback, stores the called endpoint in m_strAPI, then runs the request. When onSuccess fires,
 * m_strAPI picks the parser, and every callback is then forwarded to the caller's callback.
 * m_strAPI holds only the latest endpoint, so starting a second request before the first answers
 * makes the first result be parsed as the second kind.
 */
package com.midetro.applist.api;

import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.ResourceManager;

/**
 * App情報を取得。
 */

public class API_AppInfo extends HTTPConnection implements HTTPConnection.ResponseCallback{

    /**
     * Holds parsed results. Each field keeps its default until a matching success is parsed. The
     * server-status answer fills no field here.
     */
    public static class Response{
        public static class StCheckVersion{
            public boolean isNeededUpdate;
            public String dialogMessage;
            public String redirectUrl;
        }

        public String dialogMessage;
        public boolean issetDialog;
        public StCheckVersion stCheckVersion = new StCheckVersion();
    }

    /**
     * Endpoint of the most recent request. It is empty until a request starts and is read by
     * checkURL and onSuccess.
     */
    private String m_strAPI = "";
    private Response m_Response = new Response();
    /**
     * The caller's callback, which receives each event after this class has handled it.
     */
    private HTTPConnection.ResponseCallback m_CallBack;

    public API_AppInfo(HTTPConnection.ResponseCallback _ResponseCallBack)
    {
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
     * 呼び出しURL判定
     * @param  strURL URL
     * @return 一致したらtrueそれ以外はfalse
     */
    public boolean checkURL(String strURL)
    {
        // compareTo returns 0 only for equal strings. This is true only when the last request
        // started was to exactly strURL.
        if(m_strAPI.compareTo(strURL) == 0){
            return true;
        }
        return false;
    }

    /**
     * Appの設定情報を取得します。
     */
    public void getInfo(){
        // Makes results pass through this class's onSuccess first, so parsing happens before the
        // caller is told.
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");
        // The UUID is read from the stored preference data each time the request is built.
        stRequestParams.AddRequestParams("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddRequestParams("os", "android");

        // Set before the request runs, so that onSuccess can tell which answer it is handling.
        m_strAPI = APPLIST_URL.API_APPINFO;
        RequestExecute(APPLIST_URL.API_APPINFO, stRequestParams);
    }

    /**
     * API SERVER ステータスを取得します。
     */
    public void getServerStatus(){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");

        m_strAPI = APPLIST_URL.API_GETSERVERSTATUS;
        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * アップデートチェックを行います。
     */
    public void checkVersion(){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");
        stRequestParams.AddRequestParams("version", "4.0.3");
        stRequestParams.AddRequestParams("os", "android");

        m_strAPI = APPLIST_URL.API_CHECKVERSION;
        RequestExecute(m_strAPI, stRequestParams);
    }

    /*
    アップデートチェック結果 {"isNeededUpdate":true,"redirectUrl":"","dialogMessage":"新しいバージョンがあります。"}
    Appの設定情報取得結果 {"dialogMessage":"...","issetDialog":true,"initialModule":"..."}
    受け取ったデータをメンバ変数に格納します。
     */
    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api) {
        // After getInfo, m_strAPI equals API_APPINFO and this branch parses the answer. A
        // server-status answer matches neither branch and is only forwarded.
        if(m_strAPI.compareTo(APPLIST_URL.API_APPINFO) == 0){//AppInfoの場合
            CustomJsonObject mainJson = new CustomJsonObject(_stData.m_strResult);
            m_Response.dialogMessage = mainJson.getString("dialogMessage");
            m_Response.issetDialog = mainJson.getBoolean("issetDialog");
            ResourceManager.getInstance().getPreferenceData().strInitialModule = mainJson.getString("initialModule");
            // Saves the initialModule value just written, so it persists beyond this object.
            ResourceManager.getInstance().commitPreferenceData();
        }
        else if(m_strAPI.compareTo(APPLIST_URL.API_CHECKVERSION) == 0){//アップデートチェックの場合
            CustomJsonObject mainJson = new CustomJsonObject(_stData.m_strResult);
            m_Response.stCheckVersion.isNeededUpdate = mainJson.getBoolean("isNeededUpdate");
            m_Response.stCheckVersion.redirectUrl = mainJson.getString("redirectUrl");
            m_Response.stCheckVersion.dialogMessage = mainJson.getString("dialogMessage");
        }
        // Called for every endpoint, and only after parsing, so the caller can read getResponse()
        // with the new values.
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
