/*
 * Drives the navigation drawer and the dialogs that depend on launch counts and dates stored in
 * the default shared preferences. open selects a drawer item and reduces the started intent to its
 * action plus its data or text, unwrapping a chooser first. The other tests seed keys such as
 * LAUNCH_NUMBER and FIRST_LAUNCH_DATE and call start repeatedly, so that each new activity reads
 * and updates those keys. They then check which dialog appears.
 */
package com.daldeza.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The drawer, the rating dialog, launch counting and the remove-ads suggestion. */
public class DrawerAndDialogsTest extends AppTestBase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, the unit used to backdate the
     * stored first-launch date.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Menu drawer() {
        return activity.<NavigationView>findViewById(R.id.nav_view).getMenu();
    }

    private String open(int itemId) {
        activity.onNavigationItemSelected(drawer().findItem(itemId));
        Intent intent = nextStarted();
        // Share items are wrapped in a chooser whose EXTRA_INTENT holds the actual SEND intent and
        // its text.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // VIEW intents carry their target as data and SEND intents carry it as EXTRA_TEXT, so one
        // string covers both kinds.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        start();
        String pkg = app.getPackageName();
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.daldeza.app1&referrer=ringtones", open(R.id.nav_other_app_1));
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.daldeza.app5&referrer=ringtones", open(R.id.nav_other_app_5));
        assertEquals("android.intent.action.SEND https://play.google.com/store/apps/details?id=" + pkg, open(R.id.nav_share));
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg, open(R.id.nav_rate));
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/developer?id=Daldeza", open(R.id.nav_developer));
        assertEquals("android.intent.action.VIEW https://example.com/ringtones", open(R.id.nav_info));
    }

    @Test
    public void promoIsLabelledAsAnAdForTheFirstThreeLaunchesOnly() {
        start();
        assertEquals("Our apps [ad]", drawer().findItem(R.id.nav_promo).getTitle());
        assertTrue(drawer().findItem(R.id.nav_remove_ads).isVisible());
        // Destroying the activity completes one launch; after a single start the test expects
        // LAUNCH_NUMBER to be 2 and CONTROL_LAUNCH_NUMBER to be 3.
        controller.pause().stop().destroy();
        assertEquals(2, prefs().getInt("LAUNCH_NUMBER", 0));
        assertEquals(3, prefs().getInt("CONTROL_LAUNCH_NUMBER", 0));
        // Raising LAUNCH_NUMBER to 4 puts the next start past the first three launches, so the
        // promo item loses its [ad] label.
        prefs().edit().putInt("LAUNCH_NUMBER", 4).apply();
        start();
        assertEquals("Our apps", drawer().findItem(R.id.nav_promo).getTitle());
    }

    @Test
    public void ratingDialogShowsEveryFourthStartAndSendsLowRatingFeedback() {
        start();
        start();
        start();
        // Three starts in the same test share preferences and bring no rating dialog; the fourth
        // start shows it.
        assertNull(ShadowDialog.getLatestDialog());
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.codemybrainsout.ratingdialog.RatingDialog && dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The dialog content holds the rating section as child 0 and the feedback form as child 1;
        // the child indexes used below follow that layout.
        ViewGroup rating = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ViewGroup form = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        ((RatingBar) rating.getChildAt(1)).setRating(2);
        // With two stars set, this click has to reveal the feedback form.
        rating.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) form.getChildAt(1)).setText("More bells");
        assertEquals(activity.getString(R.string.rating_submit), ((Button) form.getChildAt(2)).getText());
        form.getChildAt(2).performClick();
        // Feedback is sent as a chooser around a SENDTO mail intent whose body is the typed text,
        // and sending it closes the dialog.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getData().toString());
        assertEquals("More bells", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void removeAdsSuggestionWaitsItsDaysAndSkipsTheControlLaunch() {
        long now = System.currentTimeMillis();
        // Three days and one second after the first launch, the suggestion still does not appear.
        prefs().edit().putLong("FIRST_LAUNCH_DATE", now - 3 * DAY - 1000).apply();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Five days on, a stored launch number of 3 still brings no suggestion, while 4 does.
        prefs().edit().putLong("FIRST_LAUNCH_DATE", now - 5 * DAY).putInt("LAUNCH_NUMBER", 3).apply();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs().edit().putInt("LAUNCH_NUMBER", 4).apply();
        start();
        AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.remove_ads_message), shadowOf(suggestion).getMessage());
        // The date it was shown is stored, and that stored date keeps the next start from showing
        // the suggestion again.
        long shown = prefs().getLong("LAST_SUGGESTION_REMOVE_ADS_DATE", -1);
        assertTrue(shown >= now);
        // Clears the last dialog so that the null check below sees only what the next start shows.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
