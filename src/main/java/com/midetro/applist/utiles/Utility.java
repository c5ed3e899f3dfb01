/*
 * Converts dp to pixels and reports the screen size, both from the system Resources' display
 * metrics: for example, 16 dp at density 2.0 gives 32 px.
 */
package com.midetro.applist.utiles;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class Utility
{
    public static float dp2px(float dp)
    {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The screen's size in pixels.
     */
    public static Point getWindowSize()
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
