package com.applovin.impl.mediation.e.c;

import com.applovin.impl.mediation.e.c.d.c_2;

/** Plain stand-in for the ad SDK debugger's set-up callback: it holds the selected row. */
public class a$c$a$a {

    public final c_2 selectedRow;

    a$c$a$a(a$c$a listener, c_2 selectedRow) {
        this.selectedRow = selectedRow;
    }
}
