/*
 * Stand-in for the ad SDK's bundled Gson (com.igaworks.gson.JsonObject): hands on to
 * com.google.gson.
 */
package com.igaworks.gson;

/**
 * Wraps a Gson JsonObject; Gson's own JsonObject extends JsonElement instead.
 */
public class JsonObject
{
    final com.google.gson.JsonObject m_Json = new com.google.gson.JsonObject();

    public void addProperty(String property, String value)
    {
        m_Json.addProperty(property, value);
    }

    public void add(String property, JsonObject value)
    {
        m_Json.add(property, value.m_Json);
    }

    public void add(String property, JsonArray value)
    {
        m_Json.add(property, value.m_Json);
    }

    @Override
    public String toString()
    {
        return m_Json.toString();
    }
}
