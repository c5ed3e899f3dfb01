/*
 * Stand-in for the ad SDK's framework core (com.igaworks.impl.CommonFrameworkImpl), an ad service
 * that is not rebuilt here: it keeps the application context the app hands it at start.
 */
package com.igaworks.impl;

import android.content.Context;

public class CommonFrameworkImpl
{
    private static Context context;

    public static void setContext(Context _context)
    {
        context = _context;
    }

    public static Context getContext()
    {
        return context;
    }
}
