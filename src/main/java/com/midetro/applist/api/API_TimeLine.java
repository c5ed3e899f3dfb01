/*
 * Fetches timeline pages, single timeline details and favorite registrations, and parses each JSON
 * reply into a shared Response. Every request method records its endpoint in m_strAPI before
 * calling RequestExecute. onSuccess uses that value to choose the parser, then forwards to the
 * caller's listener. Pages and details are written into fields of m_Response, while a favorite
 * reply replaces m_Response altogether, dropping any list or detail held before. Keeping one
 * request per instance at a time keeps m_strAPI matched to the reply.
 */
package com.midetro.applist.api;

import com.midetro.applist.custom.CustomJsonArray;
import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StTimeLine;
import com.midetro.applist.struct.StTimeLineDetail;

import java.util.ArrayList;
import java.util.List;

public class API_TimeLine extends HTTPConnection implements HTTPConnection.ResponseCallback
{
    private String    m_strAPI = "";
    private Response  m_Response = new Response();
    private ResponseCallback m_CallBack;

    public API_TimeLine(ResponseCallback _ResponseCallBack)
    {
        super();

        m_CallBack = _ResponseCallBack;
    }

    /**
     * Requests one page of a module's timeline for the user in preferences; the page number is
     * sent as an int parameter.
     */
    public void getList(int sPage, String strModuleID)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("moduleId", strModuleID);
        stRequestParams.AddRequestParams("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddRequestParams("page", sPage);

        m_strAPI = APPLIST_URL.API_GETTIMELINE;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * Requests one timeline entry by its ID; parseJson_DetailObj stores the reply in
     * stTimeLineDetail.
     */
    public void getDetail(int sTimeLineID)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("timelineId", sTimeLineID);
        stRequestParams.AddRequestParams("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);

        m_strAPI = APPLIST_URL.API_GETTIMELINE_DETAIL;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * Registers a favorite through a GET request; parseJson_Favorite handles the reply, which
     * carries the new count.
     */
    public void registFavorite(int sTimeLineID)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("timelineId", sTimeLineID);
        stRequestParams.AddRequestParams("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);

        m_strAPI = APPLIST_URL.API_REGISTFAVORITE;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * Exact match against the latest endpoint; for example, it is true for
     * APPLIST_URL.API_GETTIMELINE only while the last call was getList.
     */
    public boolean checkURL(String strURL)
    {
        if ( m_strAPI.compareTo(strURL) == 0 )
        {
            return true;
        }

        return false;
    }

    @Override
    public Response getResponse()
    {
        return m_Response;
    }

    /**
     * The constructor leaves stTimeLineDetail null, and it is set only after a detail reply.
     */
    public static class Response
    {
        public static class StListResponse
        {
            public List<StTimeLine> stList;
            /**
             * The item count the server reports for the page, taken from the count key rather than
             * from stList.size().
             */
            public int              sCount;

            public StListResponse()
            {
                stList = new ArrayList<>();
            }
        }

        public int   timelineId;
        public int   favoriteCount;
        public StListResponse stListResponse;
        public StTimeLineDetail stTimeLineDetail;

        public Response()
        {
            stListResponse = new StListResponse();
        }
    }

    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api)
    {
        if ( m_strAPI.compareTo(APPLIST_URL.API_GETTIMELINE) == 0 )
        {
            parseJson_List(_stData.m_strResult);
        }
        else if ( m_strAPI.compareTo(APPLIST_URL.API_GETTIMELINE_DETAIL) == 0 )
        {
            parseJson_DetailObj(_stData.m_strResult);
        }
        else if ( m_strAPI.compareTo(APPLIST_URL.API_REGISTFAVORITE) == 0 )
        {
            parseJson_Favorite(_stData.m_strResult);
        }


        // Runs after parsing, so the listener reads the updated response; a null body skips
        // parsing but still reaches this call.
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


    /**
     * Public, so a detail JSON obtained elsewhere can be parsed as well. Only a null body is
     * skipped; an empty string still reaches CustomJsonObject.
     */
    public void parseJson_DetailObj(String strResult)
    {
        if ( strResult != null )
        {
            CustomJsonObject root = new CustomJsonObject(strResult);

            StTimeLineDetail  data = new StTimeLineDetail();

            data.realmSet$timelineId(root.getInt("timelineId"));
            data.realmSet$title(root.getString("title"));
            data.realmSet$body(root.getString("body"));
            data.realmSet$favoriteCount(root.getInt("favoriteCount"));
            data.realmSet$lastModified(root.getString("lastModified"));
            data.realmSet$imageUrl(root.getString("imageUrl"));
            data.realmSet$hasFavorite(root.getBoolean("hasFavorite"));

            m_Response.stTimeLineDetail = data;
        }
    }

    private void parseJson_List(String strResult)
    {
        // A fresh list is built for each reply, and stList is replaced rather than extended, so
        // callers that want every page must keep the earlier pages themselves.
        List<StTimeLine> stResult = new ArrayList<>();

        if ( strResult != null )
        {
            CustomJsonObject root = new CustomJsonObject(strResult);

            int sTotalPage = root.getInt("totalPage");
            int sTotalCount = root.getInt("totalCount");
            int sPage = root.getInt("page");
            int sCount = root.getInt("count");

            CustomJsonArray datas = root.getJSONArray("data");

            for (int ii = 0; ii < datas.length(); ii++)
            {
                CustomJsonObject obj = datas.getJSONObject(ii);

                StTimeLine data = new StTimeLine();

                data.realmSet$id(obj.getInt("id"));
                data.realmSet$title(obj.getString("title"));
                data.realmSet$bodyOverview(obj.getString("bodyOverview"));
                data.realmSet$timelineId(obj.getInt("timelineId"));
                data.realmSet$favoriteCount(obj.getInt("favoriteCount"));
                data.realmSet$lastModified(obj.getString("lastModified"));
                data.realmSet$imageUrl(obj.getString("imageUrl"));
                data.realmSet$hasFavorite(obj.getBoolean("hasFavorite"));

                stResult.add(data);
            }

            m_Response.stListResponse.stList = stResult;
            m_Response.stListResponse.sCount = sCount;
        }
    }

    private void parseJson_Favorite(String strResult)
    {
        if ( strResult != null )
        {
            CustomJsonObject root = new CustomJsonObject(strResult);

            int sFavoriteCount = root.getInt("favoriteCount");
            int sTimeLineId = root.getInt("timelineId");

            // A new Response resets stListResponse to an empty list and stTimeLineDetail to null.
            // After this reply, read favoriteCount and timelineId from it.
            m_Response = new Response();

            m_Response.favoriteCount = sFavoriteCount;
            m_Response.timelineId = sTimeLineId;
        }
    }

}
