package com.applovin.impl.mediation.e.c.d;

/** Plain stand-in for a row of the ad SDK debugger's lists. */
public class c_2 {
}
