/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage):
 * the sender and the data of one push, as whoever plays the push service gives them.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage
{
    private final String m_strFrom;
    private final Map<String, String> m_Data;

    public RemoteMessage(String from, Map<String, String> data)
    {
        m_strFrom = from;
        m_Data = data;
    }

    public String getFrom()
    {
        return m_strFrom;
    }

    public Map<String, String> getData()
    {
        return m_Data;
    }
}
