package com.applovin.impl.mediation.e.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Plain stand-in for the ad SDK debugger's ad-units screen: it starts a screen and keeps the
 * callback that sets the started screen up.
 */
public class a$c {

    public a$c$a$a pendingCallback;

    public void startActivity(Class<? extends Activity> screen, Context context, a$c$a$a callback) {
        pendingCallback = callback;
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
