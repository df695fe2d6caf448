package com.applovin.impl.mediation.e;

/** Plain stand-in for the ad SDK's mediation models; a is an ad unit. */
public class a$d {

    public static class a {
    }
}
