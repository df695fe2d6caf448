package com.applovin.impl.mediation.e.c.d;

/** Plain stand-in for the ad SDK debugger's list screen. */
public class a {
}
