package com.midetro.applist.custom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject that never throws: a missing or unreadable key reads "", 0, false or an empty array,
 * and text that is not a JSON object reads as an empty object.
 */
public class CustomJsonObject
{
    private JSONObject m_Json;

    public CustomJsonObject(String strJson)
    {
        try
        {
            m_Json = new JSONObject(strJson);
        }
        catch (JSONException | NullPointerException e)
        {
            m_Json = new JSONObject();
        }
    }

    CustomJsonObject(JSONObject json)
    {
        m_Json = json != null ? json : new JSONObject();
    }

    public String getString(String strKey)
    {
        return m_Json.isNull(strKey) ? "" : m_Json.optString(strKey, "");
    }

    public int getInt(String strKey)
    {
        return m_Json.optInt(strKey, 0);
    }

    public boolean getBoolean(String strKey)
    {
        return m_Json.optBoolean(strKey, false);
    }

    public CustomJsonArray getJSONArray(String strKey)
    {
        return new CustomJsonArray(m_Json.optJSONArray(strKey));
    }
}
