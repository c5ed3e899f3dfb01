/*
 * Stand-in for the ad SDK's offer-wall screen class (com.igaworks.adpopcorn.activity.b.k), which is
 * not rebuilt here: it keeps the index that its click listeners hand it.
 */
package com.igaworks.adpopcorn.activity.b;

public class k
{
    int m_sIndex = -1;

    static void access$4900(k owner, int index)
    {
        owner.m_sIndex = index;
    }
}
