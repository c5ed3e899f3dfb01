/*
 * Subclasses fill an StRequestData, call RequestExecute with a URL, and receive the outcome
 * through the callback given to setOnResponseCallBack. That callback must be set before the reply
 * is posted, since the main-thread runnable calls it without a null check. request does all the
 * blocking work: the server rewrite, query string, optional form body, status and body read. It
 * turns any exception into status 0, so callers see a failure instead of a thrown error.
 */
package com.midetro.applist.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every API_ class: sends one request on the shared worker thread and reports back on the main
 * thread, onConnectionEnd first, then onSuccess (HTTP 2xx) or onFailed (anything else).
 * A request to APPLIST_URL.DOMAIN goes to the base URL in the system property "applist.server"
 * instead, when that is set.
 */
public class HTTPConnection
{
    public interface ResponseCallback
    {
        void onSuccess(StResponseData _stData, HTTPConnection _api);
        void onFailed(StResponseData _stData, HTTPConnection _api);
        void onConnectionEnd(StResponseData _stData, HTTPConnection _api);
    }

    /**
     * AddRequestParams go to the query string, AddPostEntiry to a form-encoded body.
     */
    public static class StRequestData
    {
        /**
         * Only "POST" sends m_PostEntity as a body; with any other method only the query string is
         * sent.
         */
        public String m_strProtocol = "GET";
        private final StringBuilder m_Params = new StringBuilder();
        private final StringBuilder m_PostEntity = new StringBuilder();

        public void AddRequestParams(String strName, String strValue)
        {
            append(m_Params, strName, strValue);
        }

        public void AddRequestParams(String strName, int sValue)
        {
            append(m_Params, strName, "" + sValue);
        }

        public void AddPostEntiry(String strName, String strValue)
        {
            append(m_PostEntity, strName, strValue);
        }

        public void AddPostEntiry(String strName, int sValue)
        {
            append(m_PostEntity, strName, "" + sValue);
        }

        private static void append(StringBuilder builder, String strName, String strValue)
        {
            try
            {
                // Pairs are joined by '&': for example ("a","1") then ("b","x y") builds
                // "a=1&b=x+y", since URLEncoder turns a space into '+'.
                if (builder.length() != 0)
                {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(strName, "UTF-8")).append('=').append(URLEncoder.encode(strValue, "UTF-8"));
            }
            catch (java.io.UnsupportedEncodingException e)
            {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
    }

    public static class StResponseData
    {
        /**
         * The HTTP status, or 0 when request threw; m_strResult stays null when no body stream was
         * available.
         */
        public int    m_sStatus;
        public String m_strResult;
    }

    /**
     * One worker for every request, so they are sent and answered in the order they were made.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private ResponseCallback m_ResponseCallback;

    public void setOnResponseCallBack(ResponseCallback _ResponseCallBack)
    {
        m_ResponseCallback = _ResponseCallBack;
    }

    /**
     * Overridden by the API classes that parse their replies.
     */
    public Object getResponse()
    {
        return null;
    }

    public void RequestExecute(final String strURL, final StRequestData stRequestData)
    {
        // Bound to the main looper, not the caller's thread, so callbacks run on the main thread
        // from wherever RequestExecute is called.
        final Handler handler = new Handler(Looper.getMainLooper());
        WORKER.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final StResponseData stData = request(strURL, stRequestData);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_ResponseCallback.onConnectionEnd(stData, HTTPConnection.this);
                        // Integer division picks the status class: 200 and 204 give 2 and succeed,
                        // while 0, 302 and 404 go to onFailed.
                        if (stData.m_sStatus / 100 == 2)
                        {
                            m_ResponseCallback.onSuccess(stData, HTTPConnection.this);
                        }
                        else
                        {
                            m_ResponseCallback.onFailed(stData, HTTPConnection.this);
                        }
                    }
                });
            }
        });
    }

    private static StResponseData request(String strURL, StRequestData stRequestData)
    {
        StResponseData stData = new StResponseData();
        String strServer = System.getProperty("applist.server");
        if (strServer != null && strURL.startsWith(APPLIST_URL.DOMAIN))
        {
            // Only the domain prefix is swapped for the property's value, and the rest of the path
            // is kept.
            strURL = strServer + strURL.substring(APPLIST_URL.DOMAIN.length());
        }
        if (stRequestData.m_Params.length() != 0)
        {
            // The query string is added for POST requests too, alongside the form body.
            strURL += "?" + stRequestData.m_Params;
        }

        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(strURL).openConnection();
            // Exceeding either limit, 15 s to connect or 30 s to read, throws and ends as status
            // 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(stRequestData.m_strProtocol);
            if (stRequestData.m_strProtocol.equals("POST"))
            {
                byte[] body = stRequestData.m_PostEntity.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the UTF-8 byte count, not the character count, so multi-byte text
                // is declared correctly.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            stData.m_sStatus = connection.getResponseCode();
            // Statuses from 400 up are read from the error stream, which can be null; in that case
            // m_strResult stays null.
            InputStream in = stData.m_sStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null)
            {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int sRead; (sRead = in.read(buffer)) != -1; )
                {
                    result.write(buffer, 0, sRead);
                }
                in.close();
                // The body is always decoded as UTF-8, whatever charset the server declares.
                stData.m_strResult = result.toString("UTF-8");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Reset even if a status was already read, so a body read that fails after a 200 still
            // ends in onFailed.
            stData.m_sStatus = 0;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return stData;
    }
}
