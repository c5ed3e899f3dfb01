/*
 * Fetches one module's details in one of two shapes: "free" (a single title and body) or "links"
 * (a list of link items). Each request stores its endpoint in m_strAPI. Parsing is done in
 * onConnectionEnd, not onSuccess. So the caller's onSuccess gets no parsed data, and m_Response is
 * filled just before the caller's onConnectionEnd. Parsing runs on connection end whatever the
 * outcome, whenever the result text is not null.
 */
package com.midetro.applist.api;

import com.midetro.applist.custom.CustomJsonArray;
import com.midetro.applist.custom.CustomJsonObject;

import java.util.ArrayList;

/**
 * モジュール詳細を取得
 */

public class API_Module extends HTTPConnection implements HTTPConnection.ResponseCallback
{

    /**
     * stFree starts as an empty object and stLinks as an empty list, so they are never null before
     * parsing.
     */
    public static class Response{

        public static class StFree{
            public String moduleId;
            public String title;
            public String body;
            public String lastModified;
        }

        public static class StLinks{
            public int id;
            public String menuTitle;
            public String url;
            public String imageUrl;
        }

        public StFree stFree = new StFree();
        public ArrayList<StLinks> stLinks = new ArrayList<>();
    }

    private Response m_Response = new Response();
    /**
     * Endpoint of the latest request, used in onConnectionEnd to choose the parser. It is empty
     * until a request starts.
     */
    private String m_strAPI = "";
    private HTTPConnection.ResponseCallback m_CallBack;

    public API_Module(HTTPConnection.ResponseCallback _ResponseCallBack){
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
    /*
        フリー型
    */
    public void getFree(String strModuleID){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("moduleId", strModuleID);

        // Set before the request runs, so that the later onConnectionEnd knows which parser to
        // use.
        m_strAPI = APPLIST_URL.API_MODULEFREE;
        RequestExecute(APPLIST_URL.API_MODULEFREE, stRequestParams);
    }

    /*
        リンク型
     */
    public void getLinks(String strModuleID){
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("moduleId", strModuleID);

        m_strAPI = APPLIST_URL.API_MODULELINKS;
        RequestExecute(APPLIST_URL.API_MODULELINKS, stRequestParams);
    }

    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api) {
        // Forwarded without parsing; m_Response is not yet updated at this point.
        m_CallBack.onSuccess(_stData, _api);
    }

    @Override
    public void onFailed(StResponseData _stData, HTTPConnection _api) {
        m_CallBack.onFailed(_stData, _api);
    }

    @Override
    public void onConnectionEnd(StResponseData _stData, HTTPConnection _api)
    {
        // After getLinks, m_strAPI equals API_MODULELINKS, so parseJson_Links runs. With an empty
        // m_strAPI, neither branch runs.
        if(m_strAPI.compareTo(APPLIST_URL.API_MODULEFREE) == 0){
            parseJson_Free(_stData.m_strResult);
        }
        else if(m_strAPI.compareTo(APPLIST_URL.API_MODULELINKS) == 0){
            parseJson_Links(_stData.m_strResult);
        }

        m_CallBack.onConnectionEnd(_stData, _api);
    }

    private void parseJson_Free(String strResult)
    {
        // A null result leaves the earlier stFree in place.
        if(strResult != null) {
            CustomJsonObject mainJson = new CustomJsonObject(strResult);

            // Builds a new object and then replaces the field, so references taken earlier keep
            // the old values.
            Response.StFree data = new Response.StFree();
            data.moduleId = mainJson.getString("moduleId");
            data.title = mainJson.getString("title");
            data.body = mainJson.getString("body");
            data.lastModified = mainJson.getString("lastModified");
            m_Response.stFree = data;
        }
    }

    private void parseJson_Links(String strResult)
    {
        if(strResult != null) {
            CustomJsonObject mainJson = new CustomJsonObject(strResult);

            CustomJsonArray datas = mainJson.getJSONArray("data");
            // The new list replaces stLinks only after the loop. An empty "data" array gives an
            // empty list.
            ArrayList<Response.StLinks> stResult = new ArrayList<>();

            int ii;
            for (ii = 0; ii < datas.length(); ii++) {
                CustomJsonObject obj = datas.getJSONObject(ii);
                Response.StLinks data = new Response.StLinks();
                data.id = obj.getInt("id");
                data.menuTitle = obj.getString("menuTitle");
                data.url = obj.getString("url");
                data.imageUrl = obj.getString("imageUrl");
                stResult.add(data);
            }
            m_Response.stLinks = stResult;
        }
    }

}
