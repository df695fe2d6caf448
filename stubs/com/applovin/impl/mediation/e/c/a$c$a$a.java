package com.applovin.impl.mediation.e.c;

import com.applovin.impl.mediation.e.c.d.c_2;

/** Plain stand-in for the ad SDK debugger's set-up callback: it holds the selected row. */
public class a$c$a$a {

    final a$c$a listener;
    public final c_2 selectedRow;

    a$c$a$a(a$c$a listener, c_2 selectedRow) {
        this.listener = listener;
        this.selectedRow = selectedRow;
    }
}
