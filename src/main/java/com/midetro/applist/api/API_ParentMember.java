/*
 * Registers or fetches a parent ID through one POST endpoint, choosing the operation with the
 * "action" entry. m_strMode records which operation was last started. onSuccess uses it to pick
 * the parser that fills m_Response, then forwards the event. Failure and connection-end events
 * pass through unchanged.
 */
package com.midetro.applist.api;

import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.ResourceManager;

/**
 * 保護者会員対応
 */

public class API_ParentMember extends HTTPConnection implements HTTPConnection.ResponseCallback
{

    public static class Response{
        public boolean issetDialog;
        public String dialogMessage;
        public String parentId;
    }

    private Response m_Response = new Response();
    /**
     * "regist" or "get", set by the request methods. It is null until one of them runs, and
     * onSuccess calls compareTo on it, so a request method must be called first.
     */
    public String m_strMode;
    private HTTPConnection.ResponseCallback m_CallBack;

    public API_ParentMember(HTTPConnection.ResponseCallback _ResponseCallBack){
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
     * 保護者IDを登録する。
     * @param strParentID 保護者ID
     */
    public void registCode(String strParentID){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddPostEntiry("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddPostEntiry("appId", "YOUR_APP_ID");
        // The action value matches the m_strMode value set below.
        stRequestParams.AddPostEntiry("action", "regist");
        stRequestParams.AddPostEntiry("parentId", strParentID);

        m_strMode = "regist";
        RequestExecute(APPLIST_URL.API_PARENTMEMBER, stRequestParams);
    }

    /**
     * 登録済みの保護者IDを取得する。
     */
    public void getCode(){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddPostEntiry("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddPostEntiry("appId", "YOUR_APP_ID");
        stRequestParams.AddPostEntiry("action", "get");

        m_strMode = "get";
        RequestExecute(APPLIST_URL.API_PARENTMEMBER, stRequestParams);
    }

    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api) {
        // Any mode other than "regist", including "get", goes to parseJson_Get.
        if(m_strMode.compareTo("regist") == 0){
            parseJson_Regist(_stData.m_strResult);
        }
        else{
            parseJson_Get(_stData.m_strResult);
        }

        // Runs after parsing, so the caller reads updated fields from getResponse().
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

    private void parseJson_Get(String strResult)
    {
        // A null or empty result is skipped, and parentId keeps its earlier value.
        if(strResult != null && strResult.length()!=0) {
            CustomJsonObject mainJson = new CustomJsonObject(strResult);
            m_Response.parentId = mainJson.getString("parentId");
        }
    }

    private void parseJson_Regist(String strResult)
    {
        // Same guard as parseJson_Get: an empty result leaves issetDialog and dialogMessage
        // unchanged.
        if(strResult != null && strResult.length()!=0) {
            CustomJsonObject mainJson = new CustomJsonObject(strResult);
            m_Response.issetDialog = mainJson.getBoolean("issetDialog");
            m_Response.dialogMessage = mainJson.getString("dialogMessage");

        }
    }

}
