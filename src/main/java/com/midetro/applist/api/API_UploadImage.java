/*
 * Posts a profile image with a caller-supplied UUID to the upload endpoint, and forwards every
 * connection event unchanged to the caller's listener.
 */
package com.midetro.applist.api;

public class API_UploadImage extends HTTPConnection implements HTTPConnection.ResponseCallback
{
    private ResponseCallback m_CallBack;
    public API_UploadImage(ResponseCallback _ResponseCallBack)
    {
        super();

        m_CallBack = _ResponseCallBack;
    }

    /**
     * The UUID comes from the caller, unlike the other requests, which read it from preferences;
     * no appId is sent, and both values go in as post entries.
     */
    public void upload(String strUUID, String strImage)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();

        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddPostEntiry("uuid", strUUID);
        stRequestParams.AddPostEntiry("image", strImage);

        RequestExecute(APPLIST_URL.API_UPLOADIMAGE, stRequestParams);
    }

    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onSuccess(_stData, _api);
    }

    @Override
    public void onFailed(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onFailed(_stData, _api);
    }

    @Override
    public void onConnectionEnd(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onConnectionEnd(_stData, _api);
    }
}
