/*
 * Stand-in for the ad SDK's bundled Gson (com.igaworks.gson.JsonArray): hands on to
 * com.google.gson.
 */
package com.igaworks.gson;

public class JsonArray
{
    final com.google.gson.JsonArray m_Json = new com.google.gson.JsonArray();

    public void add(JsonObject value)
    {
        m_Json.add(value.m_Json);
    }

    @Override
    public String toString()
    {
        return m_Json.toString();
    }
}
