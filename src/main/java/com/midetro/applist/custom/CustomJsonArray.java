package com.midetro.applist.custom;

import org.json.JSONArray;

/**
 * JSONArray that never throws: a missing array is empty, and an entry that is not an object reads
 * as an empty object.
 */
public class CustomJsonArray
{
    private final JSONArray m_Json;

    CustomJsonArray(JSONArray json)
    {
        m_Json = json != null ? json : new JSONArray();
    }

    public int length()
    {
        return m_Json.length();
    }

    public CustomJsonObject getJSONObject(int sIndex)
    {
        return new CustomJsonObject(m_Json.optJSONObject(sIndex));
    }
}
