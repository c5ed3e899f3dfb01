/*
 * Fetches the menu list with a GET request, turns each item of the answer's "data" array into an
 * StMenu record, and adds one fixed privacy-policy entry. The whole list is then stored through
 * DBManager. The caller's callback is told after storing. Failures and connection end pass
 * straight through.
 */
package com.midetro.applist.api;

import com.midetro.applist.custom.CustomJsonArray;
import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StMenu;

import java.util.ArrayList;
import java.util.List;

public class API_Menu extends HTTPConnection implements HTTPConnection.ResponseCallback{

    private ResponseCallback m_CallBack;

    public API_Menu(ResponseCallback _ResponseCallBack){
        m_CallBack = _ResponseCallBack;
    }

    /*
    メニュー一覧を取得する
    GetMenu.phpを呼び出し、取得したメニュー結果をDBに格納する。
     */
    public void getList(){
        // Routes the success through parseJson here before the caller's callback runs.
        setOnResponseCallBack(this);
        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");
        RequestExecute(APPLIST_URL.API_GETMENU, stRequestParams);
    }

    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api){
        // Stores the menu first, so the caller's onSuccess sees the new data in the database.
        parseJson(_stData.m_strResult);
        m_CallBack.onSuccess(_stData, _api);
    }

    @Override
    public void onFailed(StResponseData _stData, HTTPConnection _api){
        m_CallBack.onFailed(_stData, _api);
    }

    @Override
    public void onConnectionEnd(StResponseData _stData, HTTPConnection _api){
        m_CallBack.onConnectionEnd(_stData, _api);
    }

    private void parseJson(String strResult)
    {
        List<StMenu> stResult = new ArrayList();

        // With a null result nothing is handed to DBManager, but the caller's onSuccess still
        // runs.
        if(strResult != null) {
            CustomJsonObject mainJson = new CustomJsonObject(strResult);
            CustomJsonArray datas = mainJson.getJSONArray("data");
            int ii;
            // One StMenu per array item. An empty array still yields a list holding only the
            // privacy-policy entry.
            for (ii = 0; ii < datas.length(); ii++) {
                CustomJsonObject obj = datas.getJSONObject(ii);
                StMenu data = new StMenu();
                data.realmSet$sid(obj.getInt("id"));
                data.realmSet$title(obj.getString("title"));
                data.realmSet$type(obj.getString("type"));
                data.realmSet$moduleId(obj.getString("moduleId"));
                data.realmSet$url(obj.getString("url"));
                data.realmSet$lastModified(obj.getString("lastModified"));
                data.realmSet$icon(obj.getString("icon"));
                data.realmSet$menuTitle(obj.getString("menuTitle"));
                data.realmSet$moduleType(obj.getString("moduleType"));
                stResult.add(data);
            }

            //個人情報保護方針のメニューをここで追加して格納する
            StMenu stPP = new StMenu();
            // Fixed id for the appended entry. A server item with id 999 would share this sid.
            stPP.realmSet$sid(999);
            stPP.realmSet$title("個人情報保護方針");
            stPP.realmSet$type("browser");
            stPP.realmSet$moduleId("999");
            // A fixed timestamp, since this entry does not come from the server.
            stPP.realmSet$lastModified("1988-01-01 00:00:00");
            // The page URL is built from the constant plus the appId query parameter.
            stPP.realmSet$url(APPLIST_URL.WEB_PRIVACYPORICY + "?appId=YOUR_APP_ID");
            stPP.realmSet$icon(APPLIST_URL.DOMAIN + "/native/files/appimage/write.png");
            stPP.realmSet$menuTitle("個人情報保護方針");
            stPP.realmSet$moduleType("browser");
            stResult.add(stPP);

            // The server items and the appended entry are passed together in one call.
            DBManager.getInstance().setDataList(stResult, StMenu.class);
        }
    }
}
