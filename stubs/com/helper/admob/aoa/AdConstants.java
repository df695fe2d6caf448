package com.helper.admob.aoa;

/** Stand-in for the ad helper's constants: the flag value that turns AppBrain on. */
public class AdConstants {
    public static final String APPBRAIN_VALUE = "appbrain";
}
