/*
 * Support Fragment subclass with only an empty public constructor, extended by Fragment_TimeLine.
 */
package com.midetro.applist.fragment;

import android.support.v4.app.Fragment;

public class Fragment_Base extends Fragment
{
    public Fragment_Base()
    {
    }
}
