/*
 * Exercises setting a sound as the ringtone, alarm, notification or contact ringtone, and sharing
 * the app, using Robolectric's AppOps, permission, ringtone and content-resolver shadows.
 * allowWriteSettings sets the WRITE_SETTINGS app-op mode, and permissions are granted on the
 * application shadow. Permission results are fed back through onRequestPermissionsResult, with
 * request code 22 for the storage flow and 44 for the contact flow. latestMessage reads the newest
 * alert dialog, which each set-as path uses to report what it set.
 */
package com.daldeza.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;

/** Set as ringtone, alarm or notification, the contact ringtone, and sending to a friend. */
public class SetAsTest extends AppTestBase {

    private void allowWriteSettings(boolean allowed) {
        // Sets the WRITE_SETTINGS app-op for this uid and package, MODE_ALLOWED when allowed and
        // MODE_ERRORED otherwise, so tests can grant or withhold the right to change system
        // sounds.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void ringtoneFromThePanelIsCopiedRegisteredAndMadeDefault() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowWriteSettings(true);
        // AppLovin fills only for the load at startup and is off afterwards, so no reload can
        // follow; readyInterstitial is then null after the OK click only if that ad was shown.
        AppLovinSdk.fill = true;
        start();
        AppLovinSdk.fill = false;
        // Position 1 is Chime, sound index 1, because no ad slot comes before it.
        list().performItemClick(null, 1, 1);
        activity.findViewById(R.id.set_ringtone_button).performClick();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Chime.mp3");
        // The sound is copied into the public Ringtones directory under its title with .mp3 added.
        assertTrue(copy.length() > 0);
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone points at an entry in the external audio media store rather than at
        // the copied file's path.
        assertTrue(uri.toString().startsWith(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("\"Chime\"" + activity.getString(R.string.ringtone_set), latestMessage());
        // OK brings the interstitial
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(AppLovinSdk.getInstance(app).readyInterstitial);
    }

    @Test
    public void alarmAndNotificationFromTheContextMenu() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowWriteSettings(true);
        start();
        // The subclass supplies menu info for list position 4, as a long press on that row would;
        // position 4 maps to sound index 3, Marimba.
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_set_alarm) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 4, 4);
            }
        });
        assertEquals(3, activity.selectedPosition);
        assertEquals("\"Marimba\"" + activity.getString(R.string.alarm_set), latestMessage());
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null);
        // without menu info the sound stays the one last chosen
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_set_notification));
        assertEquals("\"Marimba\"" + activity.getString(R.string.notification_set), latestMessage());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "Marimba.mp3").exists());
    }

    @Test
    public void storagePermissionIsAskedThenWriteSettingsThenTheRequestResumes() {
        // Storage is not granted and write settings are denied, so both steps of the permission
        // flow have to run.
        allowWriteSettings(false);
        start();
        list().performItemClick(null, 0, 0);
        activity.findViewById(R.id.set_notification_button).performClick();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Clears earlier started activities so that the later nextStarted returns the settings
        // screen.
        shadowOf(app).clearNextStartedActivities();
        // A denial ends the request with no dialog.
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the flow moves on to the write-settings step and shows that
        // step's rationale first.
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.write_settings_rationale), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted().getAction());
        allowWriteSettings(true);
        // Returning from the settings screen with the right now allowed completes the pending
        // notification set for Bell, the sound at position 0.
        controller.pause().resume();
        assertEquals("\"Bell\"" + activity.getString(R.string.notification_set), latestMessage());
        // only the return from that screen resumes the request
        ShadowAlertDialog.reset();
        // A second resume finds no pending request and shows nothing.
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storageRationaleIsShownWhenAndroidAsksForIt() {
        start();
        // When Android asks for a rationale, setAlarm explains the storage permission before
        // requesting it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.setAlarm(null);
        assertEquals(activity.getString(R.string.storage_permission_rationale), latestMessage());
    }

    @Test
    public void contactRingtoneIsLockedForFreeUsersAndLeadsToThePurchase() {
        start();
        // Free users get the locked message; its OK button starts the purchase, which succeeds
        // because the store now owns the product.
        activity.setContact(null);
        assertEquals(activity.getString(R.string.contact_locked_message), latestMessage());
        BillingClient.setOwnedForTest("premium_forever", true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isPremium());
    }

    @Test
    public void contactRingtoneForPremiumAsksPermissionsPicksAndSetsTheContact() {
        BillingClient.setOwnedForTest("premium_forever", true);
        start();
        list().performItemClick(null, 2, 2);
        activity.setContact(null);
        // Storage, read-contacts and write-contacts permissions are requested together.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // With all three granted, request code 44 goes on to the contact picker.
        activity.onRequestPermissionsResult(44, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER));
        // The resolver returns a contact with id 7 and a phone number for the picked URI, so the
        // activity can resolve the pick.
        cursor.setResults(new Object[][]{{"7", "Ann", 1}});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(contact, cursor);
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(contact));
        // The single update sets CUSTOM_RINGTONE on the picked contact to a media-store URI and
        // carries the title Beep, the sound at position 2.
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertTrue(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE).startsWith("content://media/"));
        assertEquals("Beep", update.getContentValues().getAsString(android.provider.MediaStore.MediaColumns.TITLE));
    }

    @Test
    public void sendToFriendSharesTheApp() {
        start();
        activity.findViewById(R.id.send_to_friend_button).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
        // Sharing opens a chooser around a SEND intent whose text ends with the package name, and
        // the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
