/*
 * Stand-in for the Fabric crash-reporting host (io.fabric.sdk.android.Fabric), a service that can't
 * be reached here: starting it with its kits reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
    public static Fabric with(Context context, Kit... kits)
    {
        return new Fabric();
    }
}
