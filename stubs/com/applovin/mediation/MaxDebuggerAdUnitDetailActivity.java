package com.applovin.mediation;

import android.app.Activity;

/** Plain stand-in for the ad SDK debugger's ad-unit detail screen. */
public class MaxDebuggerAdUnitDetailActivity extends Activity {
}
