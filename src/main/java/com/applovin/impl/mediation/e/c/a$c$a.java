/*
 * Handles selection events from a debugger list: for rows of type a$d.a it starts the ad unit
 * detail activity on the enclosing screen, passing sdk.Y() and a new a$c$a$a built from this
 * listener and the chosen row.
 */
package com.applovin.impl.mediation.e.c;

import com.applovin.impl.mediation.e.c.d.c_2;
import com.applovin.impl.mediation.e.c.d.d_2;
import com.applovin.impl.sdk.n;
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity;

class a$c$a implements d_2.b_2
    {
      /**
       * Fixed at construction and read only in a().
       */
      final a$c outerScreen;
      final n sdk;
      final com.applovin.impl.mediation.e.a$d.a adUnit;

      a$c$a(a$c outerScreen, n sdk, com.applovin.impl.mediation.e.a$d.a adUnit)
      {
        this.outerScreen = outerScreen;
        this.sdk = sdk;
        this.adUnit = adUnit;
      }

      // Opens the ad unit detail screen when an ad unit row is selected.
      @Override
      public void a(com.applovin.impl.mediation.e.c.d.a fromActivity, c_2 selectedListItem)
      {
        // Rows of any other type, including null, are ignored.
        if (selectedListItem instanceof a$d.a)
        {
                    outerScreen.startActivity(MaxDebuggerAdUnitDetailActivity.class, sdk.Y(), new a$c$a$a(this, selectedListItem));
          }
      }
    }
