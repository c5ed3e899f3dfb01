package com.igaworks.adpopcorn.activity.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ad SDK's two click listeners hand their own index to their owner. */
public class ClickListenerTest
{
    @Test
    public void eachListenerHandsItsIndexToItsOwner()
    {
        k owner = new k();
        new OnOneClickListener(owner).onClick(null);
        assertEquals(1, owner.m_sIndex);
        new OnZeroClickListener(owner).onClick(null);
        assertEquals(0, owner.m_sIndex);
    }
}
