package com.applovin.impl.mediation.e.c;

import com.applovin.impl.mediation.e.c.d.c_2;

/** Plain stand-in for the ad SDK debugger's list rows; a is an ad-unit row. */
public class a$d {

    public static class a extends c_2 {
    }
}
