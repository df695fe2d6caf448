/*
 * Checks the row listener of the ad SDK debugger. Passing it a c_2 row starts no activity. Passing
 * it an a$d.a row starts MaxDebuggerAdUnitDetailActivity and leaves that same row object in the
 * screen's pendingCallback.selectedRow.
 */
package com.applovin.impl.mediation.e.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.applovin.impl.mediation.e.c.d.c_2;
import com.applovin.impl.sdk.n;
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad SDK debugger: selecting an ad-unit row opens its detail screen, other rows nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdUnitSelectionTest {

    @Test
    public void onlyAnAdUnitRowOpensTheDetailScreen() {
        Application app = RuntimeEnvironment.getApplication();
        a$c screen = new a$c();
        a$c$a listener = new a$c$a(screen, new n(app), new com.applovin.impl.mediation.e.a$d.a());

        listener.a(null, new c_2());
        // getNextStartedActivity also removes the intent it returns, so the later check sees only
        // what the second call starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        a$d.a row = new a$d.a();
        listener.a(null, row);
        assertEquals(MaxDebuggerAdUnitDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertSame(row, screen.pendingCallback.selectedRow);
    }
}
