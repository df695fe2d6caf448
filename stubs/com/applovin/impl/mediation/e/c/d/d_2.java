package com.applovin.impl.mediation.e.c.d;

/** Plain stand-in for the ad SDK debugger's list adapter; b_2 hears a selected row. */
public class d_2 {

    public interface b_2 {
        void a(a fromActivity, c_2 selectedListItem);
    }
}
