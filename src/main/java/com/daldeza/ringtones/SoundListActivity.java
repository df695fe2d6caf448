package com.daldeza.ringtones;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.helper.admob.aoa.PremiumHelper;
import com.helper.admob.aoa.StoreHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

abstract public class SoundListActivity extends BaseAdActivity implements NavigationView.OnNavigationItemSelectedListener, AudioManager.OnAudioFocusChangeListener {
	/**
	 * Set only when a focus loss paused playback, so repeated loss callbacks pause once and a
	 * later gain knows the pause came from focus.
	 */
	private boolean pausedByFocusLoss = false;
	private AudioManager audioManager;
	/**
	 * Icon of the row clicked last, reset to the play icon on the next click so that only one row
	 * at a time shows pause.
	 */
	private ImageView lastSoundIcon;
	protected SoundAdapter adapter;
	private ListView listView;
	private RelativeLayout detailPanel;
	private FancyButton soundTitleButton;
	protected boolean premiumForever = false;
	protected boolean premiumSubscription = false;
	protected boolean serviceBound = false;
	protected boolean detailShown = false;
	/**
	 * Sound index (not list position) now playing, or -1 when nothing plays; getView compares it
	 * against each row to pick the pause icon.
	 */
	protected int playingPosition = -1;
	/**
	 * Sound index shown in the detail panel or picked from the context menu; every set-as action
	 * and the contact picker result read it.
	 */
	protected int selectedPosition = -1;
	/**
	 * Loaded from preferences in onCreate and written back, one higher, in onDestroy.
	 */
	protected int launchNumber = 1;
	protected int controlLaunchNumber = 3;
	protected SharedPreferences prefs;
	/**
	 * Counts sound icon clicks for the whole activity lifetime; handleSoundIconClick tests it
	 * against firstInterstitialAt and multiples of 20.
	 */
	private int interstitialCounter = 0;
	public int firstInterstitialAt = 2;
	// pending "set as" request, resumed after the write settings screen
	private int pendingPosition;
	private int pendingType;
	private String pendingDirectory;
	/**
	 * Set just before the system write-settings screen opens; onResume reads and clears it.
	 */
	private boolean waitingForWriteSettings = false;

	/**
	 * The stored value is read before it is overwritten, so the rating dialog and onPremiumChanged
	 * run only when the status really flips, not on every repeated save of the same value.
	 */
	protected void savePremiumStatus(String statusKey, Boolean statusValue) {
		Log.d(logTag, "savePremiumStatus");
		if (statusValue != prefs.getBoolean(statusKey, false)) {
			showRateAppDialog(0);
			onPremiumChanged();
		}
		prefs.edit().putBoolean(statusKey, statusValue).apply();
	}

	// Shared preferences keys for launch and control launch numbers
	protected static String launchNumberKey = "LAUNCH_NUMBER";
	protected static String controlLaunchNumberKey = "CONTROL_LAUNCH_NUMBER";

	public void setupContentView() {
		hasCustomContentView = true;
		setContentView(R.layout.activity_main);
	}

	/**
	 * The positive button asks for the permission under RC_STORAGE, so its answer arrives in
	 * onRequestPermissionsResult; cancelling the dialog sends no request.
	 */
	public void showStoragePermissionRationale(final Context context, final String permission) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setCancelable(true);
		alertBuilder.setTitle(getString(R.string.permission_title));
		alertBuilder.setMessage(getString(R.string.storage_permission_rationale));
		alertBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, RC_STORAGE));
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	/**
	 * The positive button opens the system write-settings screen instead of a runtime prompt,
	 * because WRITE_SETTINGS cannot be granted through requestPermissions.
	 */
	public void showWriteSettingsRationale(final Context context, final String permission) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setCancelable(true);
		alertBuilder.setTitle(getString(R.string.permission_title));
		alertBuilder.setMessage(getString(R.string.write_settings_rationale));
		alertBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> openWriteSettingsScreen(dialog, which));
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	/**
	 * Native ads change which rows are ad rows, so the adapter is told its data changed and the
	 * visible rows are redrawn.
	 */
	@Override
	protected void refreshNativeAds() {
		Log.d(LOG_TAG, "insertAdsInListItems");
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
	}

	/**
	 * Premium if either purchase flag loaded from preferences is set or PremiumHelper reports
	 * premium for the app's premium code.
	 */
	@Override
	public boolean isPremium() {
		return premiumForever || premiumSubscription || PremiumHelper.isPremium(getString(R.string.premium_code));
	}

	/**
	 * Holds one-based sound numbers, so a sound index is tested with index + 1; filled by
	 * buildLockedPositions.
	 */
	private HashSet<Integer> lockedPositions;

	// number of the ad slot at or before this list position
	int getAdCountBefore(int position) {
		// Example with ad_first_position 3 and ad_interval 5: position 3 gives (3-3)/5 = 0,
		// position 8 gives 1, position 12 gives 1. For positions before the first ad the numerator
		// is negative and integer division truncates toward zero, so callers only use it from the
		// first ad position on.
		return (position - getResources().getInteger(R.integer.ad_first_position)) / getResources().getInteger(R.integer.ad_interval);
	}

	/**
	 * Presents sound rows and ad rows in one list; positions are translated with toSoundIndex and
	 * ads are picked from the nativeAds list kept by the base activity.
	 */
	public class SoundAdapter extends BaseAdapter {
		public SoundAdapter(Context context) {
		}

		private void onSoundClick(int position, View convertView) {
			// Locked sounds go to onLockedItemClick with the list position; other sounds toggle
			// playback by sound index.
			if (lockedPositions.contains(toSoundIndex(position) + 1) && !isPremium()) {
				onLockedItemClick(position);
			} else {
				handleSoundIconClick(convertView, toSoundIndex(position));
			}
		}

		@Override
		public int getCount() {
			// One ad slot is counted at ad_first_position and one more per full interval after it.
			// Example with 10 sounds, first position 3 and interval 5: ads = (10-3)/5 + 1 = 2, so
			// the count is 12, with ad slots at positions 3 and 8 and the last row, position 11,
			// mapping to sound index 9.
			int ads = 0;
			if (getResources().getStringArray(R.array.sound_titles).length >= getResources().getInteger(R.integer.ad_first_position)) {
				// enough sounds to insert ads
				ads = (getResources().getStringArray(R.array.sound_titles).length - getResources().getInteger(R.integer.ad_first_position)) / getResources().getInteger(R.integer.ad_interval) + 1;
				return getResources().getStringArray(R.array.sound_titles).length + ads;
			} else {
				// not enough sounds to insert ads
				return getResources().getStringArray(R.array.sound_titles).length;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// define view types
		@Override
		public int getViewTypeCount() {
			// Two types let the list recycle sound rows and ad rows separately, so a convertView
			// handed to getView always has the layout of its own type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Example with first position 3 and interval 5: positions 3, 8 and 13 qualify. The
			// non-negative test matters for positions before the first ad: with interval 2,
			// position 1 gives -2 % 2 = 0, which would otherwise mark it as an ad.
			int res = 0;
			// A row is an ad only at the first ad position or a whole interval after it, and only
			// once at least one native ad is loaded. Otherwise the row renders as a sound, so the
			// same position can switch type when ads arrive, which is why refreshNativeAds
			// refreshes the list.
			if ((position - getResources().getInteger(R.integer.ad_first_position)) % getResources().getInteger(R.integer.ad_interval) == 0
					&& position - getResources().getInteger(R.integer.ad_first_position) >= 0
					&& nativeAds.size() > 0) {
				res = 1;
			}
			return res;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// how do we need to draw this position
			int viewType = getItemViewType(position);
			View view = null;
			switch (viewType) {
				// normal sound
				case 0:
					view = convertView;
					if (view == null) {
						// A recycled view is reused as is; every field below is reset on each call
						// because the recycled row may have shown another sound.
						view = getLayoutInflater().inflate(R.layout.list_item_sound, null);
					}
					TextView label = view.findViewById(R.id.sound_title);
					// The title comes from the sound index, so ad rows before this position are
					// skipped when indexing sound_titles.
					label.setText(getResources().getStringArray(R.array.sound_titles)[toSoundIndex(position)]);
					label.setTextColor(getResources().getColor(android.R.color.white));
					ImageView iconFront = view.findViewById(R.id.sound_icon);
					// Icon priority: play by default, pause when this sound is the one playing,
					// and the lock icon overrides both for locked sounds when not premium.
					iconFront.setImageResource(R.drawable.ic_play);
					if (playingPosition == toSoundIndex(position)) {
						iconFront.setImageResource(R.drawable.ic_pause);
					}
					if (lockedPositions.contains(toSoundIndex(position) + 1) && !isPremium()) {
						iconFront.setImageResource(R.drawable.ic_locked);
						label.setTextColor(getResources().getColor(R.color.locked_sound_text));
					}
					// Re-attached on every bind so the listener captures this row's current
					// position rather than that of an earlier sound shown in the recycled view.
					iconFront.setOnClickListener(view1 -> onSoundClick(position, view1));
					break;
				// native ad
				case 1:
					view = convertView;
					if (view == null) {
						view = getLayoutInflater().inflate(R.layout.list_item_ad, null);
					}
					if (nativeAds.size() > 0) {
						// Ads repeat in a cycle over the ad slots: with 3 loaded ads, slot 0 shows
						// ad 0, slot 3 shows ad 0 again and slot 4 shows ad 1.
						NativeAd nativeAd = nativeAds.get(getAdCountBefore(position) % nativeAds.size());
						NativeAdView adView = view.findViewById(R.id.ad_view);
						// Set the icon view.
						ImageView iconImage = adView.findViewById(R.id.ad_icon);
						// Ads without an icon hide the image view so a recycled row does not keep
						// the previous ad's icon.
						NativeAd.Image icon = nativeAd.getIcon();
						if (icon != null) {
							iconImage.setImageDrawable(icon.getDrawable());
							iconImage.setVisibility(View.VISIBLE);
						} else {
							iconImage.setVisibility(View.GONE);
						}
						adView.setIconView(iconImage);
						// Set the headline view.
						TextView headlineText = adView.findViewById(R.id.ad_headline);
						headlineText.setText(nativeAd.getHeadline());
						adView.setHeadlineView(headlineText);
						// Set the body view.
						TextView bodyText = adView.findViewById(R.id.ad_body);
						bodyText.setText(nativeAd.getBody());
						adView.setBodyView(bodyText);
						// Set the call to action view.
						TextView ctaButton = adView.findViewById(R.id.ad_call_to_action);
						ctaButton.setText(nativeAd.getCallToAction());
						adView.setCallToActionView(ctaButton);
						// This method should always be called last.
						adView.setNativeAd(nativeAd);
					}
					break;
			}
			return view;
		}
	}

	/**
	 * Drives the detail panel's play and pause button; it does nothing until the service
	 * connection has set serviceBound.
	 */
	private View.OnClickListener playPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (serviceBound) {
				if (soundService.isPlaying()) {
					soundService.pausePlayback();
					// The play glyph gets left padding 15 and the pause glyph none, and every
					// place that switches glyphs sets the padding to match.
					playPauseButton.setIconResource("\uf04b"); //f04b play
					playPauseButton.setIconPadding(15, 0, 0, 0);
					// Pausing here clears playingPosition, so the list shows play icons when it is
					// shown again.
					playingPosition = -1;
				} else {
					// play clicked
					soundService.playTrack(selectedPosition, true);
					playPauseButton.setIconResource("\uf04c"); //f04c pause
					playPauseButton.setIconPadding(0, 0, 0, 0);
					// Only the selected sound can be started from this button, so it becomes the
					// playing position.
					playingPosition = selectedPosition;
				}
			}
		}
	};

	/**
	 * position is already a sound index; convertView is the clicked icon, which the code casts to
	 * ImageView.
	 */
	private void handleSoundIconClick(View convertView, int position) {
		// Counted before any check, so the interstitial decision below sees this click included.
		interstitialCounter++;
		// On the first click there is no earlier icon, so the clicked icon stands in and the reset
		// below has a target.
		if (lastSoundIcon == null) {
			lastSoundIcon = (ImageView) convertView;
		}
		// The previous row's icon goes back to play before any other work, since at most one sound
		// plays at a time.
		lastSoundIcon.setImageResource(R.drawable.ic_play);
		Log.d(logTag, "interstitialCounter = " + interstitialCounter + ", launchNumber = " + launchNumber);
		// Non-premium users see an interstitial on click number firstInterstitialAt (2 by default)
		// and on every 20th click. When one is shown the method returns early, so that click
		// neither starts nor stops a sound and lastSoundIcon is not updated.
		if (!isPremium() && (interstitialCounter == firstInterstitialAt || interstitialCounter % 20 == 0)) {
			if (showInterstitial(false)) {
				//ad shown
				return;
			}
		}
		// Without a bound service nothing plays, but the clicked icon still becomes lastSoundIcon
		// at the end.
		if (serviceBound) {
			if (soundService.isPlaying()) {
				//lastSound playing, icon is play,
				// stop the sound
				ImageView iv = (ImageView) convertView;
				// Clicking while any sound plays first pauses it; what follows depends on whether
				// the clicked sound is that same one.
				iv.setImageResource(R.drawable.ic_play);
				soundService.pausePlayback();
				//user wants to stop. should reset the playingPosition
				if (playingPosition == position) {
					// Same sound clicked again: it stays stopped and the row keeps the play icon.
					playingPosition = -1;
				} else {
					//user stops playing and clicks on another item
					playingPosition = position;
					// Another sound clicked: it starts right after the pause, so a click on a
					// second row switches sounds in one step.
					iv.setImageResource(R.drawable.ic_pause);
					// and play it
					soundService.playTrack(position, true);
				}
			} else {
				// nothing playing, play the clicked item
				playingPosition = position;
				// Nothing was playing, so the clicked sound starts and its icon switches to pause.
				ImageView iv = (ImageView) convertView;
				iv.setImageResource(R.drawable.ic_pause);
				soundService.playTrack(position, true);
			}
		}
		// Remembered so the next click can reset this icon to play.
		lastSoundIcon = (ImageView) convertView;
	}

	/**
	 * The picked contact's URI comes back in onActivityResult under RC_PICK_CONTACT.
	 */
	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		startActivityForResult(intent, RC_PICK_CONTACT);
	}

	/**
	 * Registers the copied file in the media store with the matching ringtone, alarm or
	 * notification flag, then makes it the system default for the given RingtoneManager type. Any
	 * failure, an empty or missing copy and a failed insert among them, is shown as a toast
	 * rather than thrown, and leaves the default as it was.
	 */
	private void applyToSystemSound(String title, File file, boolean isRingtone, boolean isAlarm, boolean isNotification, int type) {
		try {
			Log.d(logTag, "setAlarmOrRingtone fileName=" + title + " type=" + type);
			// copyRawResourceToFile returns its File even when copying failed, and File.length()
			// is 0 for both an empty and a missing file, so this one test turns either case into
			// the toast in the catch block.
			if (file.length() == 0) {
				throw new FileNotFoundException(getString(R.string.file_not_found));
			}

			// The three flags tell the media store which system sound lists the file belongs to;
			// the caller sets exactly one of them from the RingtoneManager type.
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, title);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
			values.put(MediaStore.MediaColumns.MIME_TYPE, MediaConstants.mimeType);
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
			values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);

			// Returns null on failure rather than throwing, so null is turned into an exception
			// here to reach the same toast.
			Uri newUri = insertIntoMediaStore(file, values);
			if (newUri == null) {
				throw new IOException(getString(R.string.storage_not_available));
			}
			// The default changes only after the media store row exists, because the setting
			// stores that row's URI.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);

			// settings ok
			if (isAlarm) {
				// The alarm and ringtone dialogs both call showInterstitial(true) from their OK
				// button; the notification dialog only closes. None can be cancelled, so the user
				// must press OK.
				new AlertDialog.Builder(this)
						.setMessage("\"" + title + "\"" + getString(R.string.alarm_set))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> onAlarmDialogOk(dialog,which))
						.create().show();
			} else if (isRingtone) {
				new AlertDialog.Builder(this)
						.setMessage("\"" + title + "\"" + getString(R.string.ringtone_set))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> onRingtoneDialogOk(dialog,which))
						.create().show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage("\"" + title + "\"" + getString(R.string.notification_set))
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, null)
						.create().show();
			}
		} catch (Exception e) {
			// Any exception, a missing WRITE_SETTINGS grant included, ends here with its message
			// as a toast.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The request is saved before the checks so onResume can finish it after the user returns from
	 * the write-settings screen.
	 */
	private void requestSetAs(int position, int type, String dir) {
		this.pendingPosition = position;
		this.pendingType = type;
		this.pendingDirectory = dir;
		// Short-circuit order: write settings are checked only once storage is granted, so the
		// user sees at most one prompt per attempt; when both are already granted the sound is set
		// at once.
		if (ensureStoragePermission() && ensureWriteSettings()) {
			setAsSound(position, type, dir);
		}
	}

	/**
	 * Built from the locked_sounds integer resource; getView and both click paths read the set, so
	 * it must exist before the list first draws or reacts to a click.
	 */
	private void buildLockedPositions() {
		int[] lockedIndexes = getResources().getIntArray(R.array.locked_sounds);
		// Boxing is needed because Arrays.asList on an int[] would yield a one-element list
		// holding the array, not a list of its numbers.
		Integer[] lockedIndexesBoxed = new Integer[lockedIndexes.length];
		for (int x = 0; x < lockedIndexes.length; x++) {
			lockedIndexesBoxed[x] = lockedIndexes[x];
		}
		lockedPositions = new HashSet<>(Arrays.asList(lockedIndexesBoxed));
		Log.d(logTag, "lockSet: " + lockedPositions.toString());
	}

	/**
	 * Shown after the alarm confirmation closes, with the flag passed as true.
	 */
	private void onAlarmDialogOk(DialogInterface dialog, int which) {
		showInterstitial(true);
	}

	/**
	 * forceDialog above 0 is passed on as the library's session count and labels the negative
	 * button "later"; 0 keeps a plain cancel button. onCreate passes 4 and savePremiumStatus
	 * passes 0.
	 */
	private void showRateAppDialog(int forceDialog) {
		// Only the main store build shows the rating dialog; every other store flavour returns
		// without showing anything.
		if (getString(R.string.store).equals(StoreHelper.MAIN_STORE)) {
			RatingDialog.Builder dialogBuilder = new RatingDialog.Builder(this);
			// Threshold 4 makes ratings below 4 go to the feedback form, whose text is sent
			// through sendFeedbackEmail.
			dialogBuilder.threshold(4);
			dialogBuilder.title(getString(R.string.rating_title));
			dialogBuilder.formTitle(getString(R.string.rating_feedback_title));
			dialogBuilder.formHint(getString(R.string.rating_feedback_hint));
			dialogBuilder.formCancelText(getString(android.R.string.cancel));
			dialogBuilder.positiveButtonText(getString(android.R.string.ok));
			dialogBuilder.formSubmitText(getString(R.string.rating_submit));
			dialogBuilder.ratingBarColor(R.color.rating_primary);
			dialogBuilder.ratingBarBackgroundColor(R.color.rating_secondary);
			dialogBuilder.onRatingBarFormSumbit(feedback -> sendFeedbackEmail(feedback));
			if (forceDialog > 0) {
				dialogBuilder.session(forceDialog);
				dialogBuilder.negativeButtonText(getString(R.string.rating_later));
			} else {
				dialogBuilder.negativeButtonText(getString(android.R.string.cancel));
			}
			dialogBuilder.build().show();
		}
	}

	/**
	 * Copies a raw resource into a public external storage folder under the given file name and
	 * returns that File whether or not the copy succeeded; callers check its length or existence.
	 */
	private File copyRawResourceToFile(String filename, int resource_id, String destination_folder) {
		// Resolved from a directory name such as Environment.DIRECTORY_RINGTONES, so each system
		// sound type lands in its standard folder.
		File folder = Environment.getExternalStoragePublicDirectory(destination_folder);
		File out = new File(folder, filename);
		AssetFileDescriptor afd = null;
		// An android.resource URI built from the numeric resource id lets the content resolver
		// open the raw file as an asset descriptor.
		Uri fileUri = Uri.parse("android.resource://" + getPackageName() + "/" + resource_id);
		ContentResolver cr = getContentResolver();

		try {
			afd = cr.openAssetFileDescriptor(fileUri, "r");
		} catch (FileNotFoundException ex) {
		}

		// Creates the folder and any missing parents before the output stream opens; an existing
		// folder is left as is.
		folder.mkdirs();
		// Closing the input stream closes the asset descriptor too; both streams close on errors.
		try (FileInputStream fis = afd.createInputStream(); FileOutputStream fos = new FileOutputStream(out)) {
			// Copies in 1 KB chunks until read returns -1; FileOutputStream truncates an earlier
			// copy with the same name, so repeated requests overwrite it.
			byte[] buffer = new byte[1024];
			int n = fis.read(buffer);

			while (n != -1) {
				fos.write(buffer, 0, n);
				n = fis.read(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// IOExceptions are shown as a short toast and the partly written File is still returned.
		return out;
	}

	/**
	 * selectedPosition here is a sound index, not a list position.
	 */
	private void setAsSound(int selectedPosition, int type, String dir) {
		Log.d(logTag, "setAs position=" + selectedPosition + " type=" + type);
		// Raw resources are numbered from 1, so sound index 0 looks up the resource named s1 and
		// index 4 looks up s5.
		int currentResId = getResources().getIdentifier("s" + (selectedPosition + 1), "raw", getPackageName());
		String currentSoundTitle = getResources().getStringArray(R.array.sound_titles)[selectedPosition];

		// The copy goes to external storage, so an unmounted volume stops here with a toast and
		// nothing is copied.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// The file name is the sound title plus the extension separator and extension from
			// MediaConstants, so two sounds with the same title share one file.
			File f = copyRawResourceToFile(currentSoundTitle + MediaConstants.extensionSeparator + MediaConstants.extension, currentResId, dir);
			// Each RingtoneManager type sets exactly one of the three media flags; any other type
			// copies the file and does nothing more.
			switch (type) {
				case RingtoneManager.TYPE_RINGTONE:
					applyToSystemSound(currentSoundTitle, f, true, false, false, type);
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					applyToSystemSound(currentSoundTitle, f, false, false, true, type);
					break;
				case RingtoneManager.TYPE_ALARM:
					applyToSystemSound(currentSoundTitle, f, false, true, false, type);
					break;
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_not_available), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each store check runs independently, so several may hide items in turn; nothing here makes
	 * an item visible again, and items hidden by one check stay hidden.
	 */
	protected void updateNavigationMenu() {
		NavigationView nv = findViewById(R.id.nav_view);
		Menu navMenu = nv.getMenu();
		// Premium users get no remove-ads entry in the drawer.
		if (isPremium()) {
			navMenu.findItem(R.id.nav_remove_ads).setVisible(false);
		}
		// For the first three launches of the main store build the promo entry is labelled as an
		// ad.
		if (launchNumber <= 3 && getString(R.string.store).equals(StoreHelper.MAIN_STORE)) {
			navMenu.findItem(R.id.nav_promo).setTitle(getString(R.string.nav_promo_title) + " [ad]");
		}
		// Any build other than the main store hides the developer, share and info entries.
		if (!getString(R.string.store).equals(StoreHelper.MAIN_STORE)) {
			navMenu.findItem(R.id.nav_developer).setVisible(false);
			navMenu.findItem(R.id.nav_share).setVisible(false);
			navMenu.findItem(R.id.nav_info).setVisible(false);
		}
		if (getString(R.string.store).equals(StoreHelper.NO_BILLING_STORE)) {
			navMenu.findItem(R.id.nav_remove_ads).setVisible(false);
			navMenu.findItem(R.id.nav_rate).setVisible(false);
			navMenu.findItem(R.id.nav_promo).setVisible(false);
		}
		if (getString(R.string.store).equals(StoreHelper.RESTRICTED_STORE)) {
			navMenu.findItem(R.id.nav_remove_ads).setVisible(false);
			navMenu.findItem(R.id.nav_rate).setVisible(false);
			navMenu.findItem(R.id.nav_share).setVisible(false);
			navMenu.findItem(R.id.nav_info).setVisible(false);
		}
		if (getString(R.string.store).equals(StoreHelper.NO_PROMO_STORE)) {
			navMenu.findItem(R.id.nav_promo).setVisible(false);
		}
		if (getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
			navMenu.findItem(R.id.nav_remove_ads).setVisible(false);
			navMenu.findItem(R.id.nav_promo).setVisible(false);
			navMenu.findItem(R.id.nav_rate).setVisible(false);

		}
	}

	/**
	 * Called with a null view from the context menu; the view is not used.
	 */
	public void setAlarm(View view) {
		requestSetAs(selectedPosition, RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS);
	}

	/**
	 * Redraws the rows before showing the list so their icons match playingPosition, which the
	 * detail panel may have changed.
	 */
	private void hideDetailPanel() {
		// return to list
		detailShown = false;
		listView.invalidateViews();
		detailPanel.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Request codes that route permission and activity results back to the matching handler below.
	 */
	private static final int RC_MULTIPLE_PERMISSIONS = 44;
	private static final int RC_PICK_CONTACT = 18729;
	private static final int RC_STORAGE = 22;
	protected String logTag = "ZDNPLX_MAIN";
	/**
	 * Free contact assignments allowed without premium; setContact reads it, and nothing in this
	 * class changes it.
	 */
	protected int freeContactsLeft = 0;

	/**
	 * Non-premium users with no free contacts left get a dialog whose yes button starts the
	 * premium purchase.
	 */
	public void setContact(View view) {
		// When permissions are missing they are requested first, and pickContact then runs from
		// onRequestPermissionsResult instead of here.
		if (isPremium() || freeContactsLeft > 0) {
			if (requestContactsPermissions()) {
				pickContact();
			}
		} else {
			showMessageDialog(SoundListActivity.this, getString(R.string.contact_locked_message));
		}
	}

	/**
	 * Requests in one batch only the permissions not yet granted, among storage write, contacts
	 * read and contacts write.
	 */
	private boolean requestContactsPermissions() {
		int currentPermissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int currentPermissionReadContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int currentPermissionWriteContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
		// Returns true only when all three are already granted; otherwise the request is sent and
		// the answer arrives under RC_MULTIPLE_PERMISSIONS.
		List<String> permissionList = new ArrayList<>();
		if (currentPermissionWrite != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (currentPermissionReadContacts != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.READ_CONTACTS);
		}
		if (currentPermissionWriteContacts != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.WRITE_CONTACTS);
		}
		if (!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(
					this,
					permissionList.toArray(new String[permissionList.size()]),
					RC_MULTIPLE_PERMISSIONS);
		} else {
			// all permissions are already granted
			Log.d(logTag, "has_WRITE_CONTACTS Permission is granted");
			return true;
		}
		// A request is in flight, so the caller must not pick a contact yet.
		return false;
	}

	/**
	 * Returns true only when storage write is granted already; otherwise it starts a request,
	 * directly or through the rationale dialog, and returns false.
	 */
	private boolean ensureStoragePermission() {
		int permissionStorageRight = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionStorageRight != PackageManager.PERMISSION_GRANTED) {
			Log.d(logTag, "Permission is not granted");
			// The rationale dialog is shown when the system reports the user has declined before;
			// its yes button sends the same RC_STORAGE request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.d(logTag, "Permission is not granted. Show an explanation here.");
				showStoragePermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			// No explanation needed, we can request the permission.
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_STORAGE);
				Log.d(logTag, "Permission is not granted. Show requestPermissions dialog here.");
			}
			return false;
		} else {
			Log.d(logTag, "has_WRITE_EXTERNAL_STORAGE Permission is granted");
			return true;
		}
	}

	/**
	 * Write settings is a special permission from Android M on; older versions always return true.
	 */
	private boolean ensureWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!Settings.System.canWrite(this)) {
			Log.d(logTag, "request canWrite");
			showWriteSettingsRationale(this, Manifest.permission.WRITE_SETTINGS);
			return false;
		}
		return true;
	}

	/**
	 * The flag is set before leaving so that onResume, on return, knows to retry the pending
	 * set-as request.
	 */
	private void openWriteSettingsScreen(DialogInterface dialog, int which) {
		// The package URI opens the settings page for this app directly instead of the full list
		// of apps.
		waitingForWriteSettings = true;
		startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
				.setData(Uri.parse("package:" + getPackageName())));
	}

	/**
	 * Shown after the ringtone confirmation closes, with the flag passed as true.
	 */
	private void onRingtoneDialogOk(DialogInterface dialog, int which) {
		showInterstitial(true);
	}

	/**
	 * Called with a null view from the context menu; the view is not used.
	 */
	public void setRingtone(View view) {
		requestSetAs(selectedPosition, RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES);
	}

	/**
	 * Called with a null view from the context menu; the view is not used.
	 */
	public void setNotification(View view) {
		requestSetAs(selectedPosition, RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS);
	}

	protected abstract void U0();

	/**
	 * Both hold times in milliseconds as longs; showRemoveAdsSuggestion reads and writes them.
	 */
	public static String firstLaunchDateKey = "FIRST_LAUNCH_DATE"; // Shared preferences key for first launch date
	public static String lastSuggestionRemoveAdsDateKey = "LAST_SUGGESTION_REMOVE_ADS_DATE";

	/**
	 * The mailto URI with ACTION_SENDTO limits the chooser to email apps; the subject joins the
	 * feedback subject and the app name.
	 */
	private void sendFeedbackEmail(String feedback) {
		Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
		Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject) + " - " + getString(R.string.app_name));
		Email.putExtra(Intent.EXTRA_TEXT, feedback);
		startActivity(Intent.createChooser(Email, getString(R.string.feedback_chooser_title)));
	}

	/**
	 * Finishes the contact flow for selectedPosition: the sound is copied to the Ringtones folder,
	 * registered as a ringtone in the media store and written to the picked contact. A cancelled
	 * pick or any other request code does nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// this is when the contact was picked and a ringtone
		// wants to be set as its ringtone
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_PICK_CONTACT && resultCode == RESULT_OK) {
			try {
				// Same s1, s2 naming as setAsSound: the resource number is the sound index plus 1.
				int currentResId = getResources().getIdentifier("s" + (selectedPosition + 1), "raw", getPackageName());
				String currentSoundTitle = getResources().getStringArray(R.array.sound_titles)[selectedPosition];
				Log.d(logTag, "onActivityResult position=" + selectedPosition + " currentSoundTitle='" + currentSoundTitle + "'");
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					File f = copyRawResourceToFile(currentSoundTitle + MediaConstants.extensionSeparator + MediaConstants.extension, currentResId, Environment.DIRECTORY_RINGTONES);
					Log.d(logTag, "onActivityResult State: " + state + " currentSoundTitle: " + currentSoundTitle + " currentResId: " + currentResId);
					// A copy that failed completely leaves no file, which this check turns into a
					// file-not-found toast.
					if (f.exists()) {
						Log.d(logTag, "onActivityResult file: " + f);
						// getData() method will have the Content Uri of the selected contact
						//Query the content uri
						Uri contactData = data.getData();
						// Only the id and display name are read from the cursor.
						String[] projection = {ContactsContract.Contacts._ID,
								ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};
						// The cursor is closed on every path, errors included.
						try (Cursor cursor = getContentResolver().query(contactData, projection, null, null, null)) {
							// Uses the first row; a null cursor or an empty result throws and ends
							// in the catch block's toast.
							cursor.moveToFirst();
							// Retrieve the contact id, will need to use in update query
							int idx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
							String contactId = cursor.getString(idx);
							// Retrieve the contact's display name
							idx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
							String contactDisplayName = cursor.getString(idx);
							Log.d(logTag, "onActivityResult contactDisplayName : " + contactDisplayName);

							// The contact row to update is addressed by appending the picked id to
							// the contacts content URI.
							Uri existingUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
							ContentValues values = new ContentValues();
							values.put(MediaStore.MediaColumns.TITLE, currentSoundTitle);
							values.put(MediaStore.MediaColumns.DISPLAY_NAME, currentSoundTitle);
							values.put(MediaStore.MediaColumns.MIME_TYPE, MediaConstants.mimeType);
							values.put(MediaStore.MediaColumns.SIZE, f.length());
							values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
							values.put(MediaStore.Audio.Media.IS_ALARM, false);
							values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
							// Same insert as for system sounds, so before Android Q an existing
							// media row for this path is replaced.
							Uri newUri = insertIntoMediaStore(f, values);

							// A failed insert gives null, and the contact is left unchanged with
							// no message.
							if (newUri != null) {
								String customRingtone = newUri.toString();
								// CUSTOM_RINGTONE stores the new media row's URI as a string,
								// which is what the contacts provider keeps for a contact's
								// ringtone.
								values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, customRingtone);
								Log.d(logTag, ContactsContract.Contacts.CONTENT_URI + " - " + customRingtone);
								// Save new ringtone to this contact
								getContentResolver().update(existingUri, values, null, null);
								Toast.makeText(this, contactDisplayName + ": " + getString(R.string.contact_ringtone_set), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.storage_not_mounted), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any failure on this path, a missing column or a refused update included, is
				// reported as a toast.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * From Android Q on, a new audio row is inserted and the file bytes are copied through its
	 * content URI. Before Q, the row points at the file path, and any existing row for that path
	 * is deleted first so that repeated set-as actions do not leave duplicates. The result is
	 * null if the insert fails, or if the bytes cannot be copied, which removes the new row.
	 */
	private Uri insertIntoMediaStore(File f, ContentValues values) {
		// Null on every failure path, so callers need only a null check.
		Uri newUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = getContentResolver().openOutputStream(newUri)) {
				//stream to output stream
				int size = (int) f.length();
				// The whole file is read into one array sized from File.length(), cast to int.
				byte[] bytes = new byte[size];
				try {
					BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
					buf.read(bytes, 0, size);
					buf.close();
					out.write(bytes);
					out.close();
					out.flush();
				} catch (IOException e) {
					Log.d(logTag, e.getMessage());
					throw e;
				}
			} catch (Exception e) {
				Log.d(logTag, e.getMessage());
				// The row inserted above is removed on failure so no entry is left without bytes;
				// a failed insert that already returned null has nothing to delete.
				if (newUri != null) {
					getContentResolver().delete(newUri, null, null);
				}
				newUri = null;
			}
		} else {
			// Before Q the row points at the file path in the DATA column instead of receiving the
			// bytes through a stream.
			values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
			// Deleting by path first means that setting the same sound again replaces its row
			// instead of adding a second one.
			getContentResolver().delete(contentUri,
					MediaStore.MediaColumns.DATA + "=?", new String[]{f.getAbsolutePath()});
			newUri = getContentResolver().insert(contentUri, values);
		}
		Log.d(logTag, "insertIntoMediaDatabase: audioCollection result = " + newUri);
		return newUri;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Loss values are zero or negative (LOSS, LOSS_TRANSIENT, LOSS_TRANSIENT_CAN_DUCK) and
		// gains are positive, so one comparison splits the two cases.
		if (focusChange <= 0) {
			// LOSS
			if (soundService != null && soundService.isPlaying()) {
				// Pausing clears playingPosition and redraws the rows so the list shows play icons
				// again.
				if (!pausedByFocusLoss) {
					Log.d(logTag, "onAudioFocusChange LOSS -> PAUSE");
					pausedByFocusLoss = true;
					playingPosition = -1;
					soundService.pausePlayback();
					listView.invalidateViews();
				}
			}
		} else {
			// GAIN
			if (soundService != null && !soundService.isPlaying()) {
				// A gain only clears the flag; the sound stays paused until the user plays it
				// again.
				if (pausedByFocusLoss) {
					Log.d(logTag, "onAudioFocusChange GAIN -> PLAY");
					pausedByFocusLoss = false;
				}
			}
		}
	}

	/**
	 * Back closes the drawer first, then the detail panel, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (detailShown) {
			hideDetailPanel();
		} else {
			// Premium users leave at once. For other users, when appBrainAd exists,
			// super.onBackPressed runs only if p(this) returns false; without appBrainAd they
			// leave at once.
			if (!isPremium()) {
				if(appBrainAd != null) {
					if (!appBrainAd.p(this)) {
						super.onBackPressed();
					}
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Binding is asynchronous, so serviceBound stays false, and the click handlers do nothing,
	 * until onServiceConnected runs.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to SoundPlayerService.SoundBinder to reach the service object.
			SoundPlayerService.SoundBinder b = (SoundPlayerService.SoundBinder) binder;
			soundService = b.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; soundService keeps its last reference, which the focus
			// handler and showDetailPanel test by null instead of by this flag.
			serviceBound = false;
		}
	};

	/**
	 * The yes button of the remove-ads suggestion starts the premium purchase.
	 */
	private void onRemoveAdsDialogOk(DialogInterface dialog, int which) {
		buyPremium();
	}

	/**
	 * Offers premium to non-premium users at most once per period of remove_ads_suggestion_days,
	 * counted from the last suggestion or, before any, from the first launch.
	 */
	public void showRemoveAdsSuggestion() {
		Log.d(logTag, "showSuggestionToRemoveAdsDialog isPremiumVersion" + isPremium());
		// The first call ever stores the current time as the first launch date; premium users get
		// that date recorded too.
		long firstLaunchDate = prefs.getLong(firstLaunchDateKey, -1);
		if (firstLaunchDate == -1) {
			firstLaunchDate = Calendar.getInstance().getTimeInMillis();
			prefs.edit().putLong(firstLaunchDateKey, firstLaunchDate).apply();
		}
		// Premium users stop here.
		if (!isPremium()) {
			long currentDate = Calendar.getInstance().getTimeInMillis();
			// gather the day count
			long dayCount;
			// time difference between now and install time
			firstLaunchDate = prefs.getLong(firstLaunchDateKey, currentDate);
			long lastSuggestionDate = prefs.getLong(lastSuggestionRemoveAdsDateKey, -1);
			// Whole days, since integer division drops the remainder: 3.5 days give 3.
			if (lastSuggestionDate != -1) {
				Log.d(logTag, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionDate);
				dayCount = (currentDate - lastSuggestionDate) / 1000L / 60L / 60L / 24L;
			} else {
				Log.d(logTag, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstLaunchDate);
				dayCount = (currentDate - firstLaunchDate) / 1000L / 60L / 60L / 24L;
			}
			// Strictly greater: with a setting of 3 the dialog appears on day 4. It is also
			// skipped on the launch whose number equals controlLaunchNumber.
			if (dayCount > getResources().getInteger(R.integer.remove_ads_suggestion_days) && launchNumber != controlLaunchNumber) {
				Log.d(logTag, "showSuggestionToRemoveAdsDialog");
				// The date is stored before the dialog shows, so the next suggestion waits a full
				// period whatever the user answers.
				prefs.edit().putLong(lastSuggestionRemoveAdsDateKey, currentDate).apply();
				new AlertDialog.Builder(this, R.style.DialogTheme)
						.setTitle(R.string.remove_ads_title)
						.setMessage(R.string.remove_ads_message)
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes, (dialog, which) -> onRemoveAdsDialogOk(dialog, which))
						.create().show();
			}
		}
	}

	/**
	 * Used for locked features; its yes button starts the premium purchase.
	 */
	public void showMessageDialog(Context context, String message) {
		new AlertDialog.Builder(context, R.style.DialogTheme)
				.setTitle(R.string.message_dialog_title)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> onMessageDialogOk(dialog, which))
				.create().show();
	}

	private void onMessageDialogOk(DialogInterface dialog, int which) {
		buyPremium();
	}

	/**
	 * Each of the five other-app entries builds a store link from the store flavour: Huawei and
	 * Amazon builds append ".huawei" or ".amazon" to the app id, and any other build wraps it in
	 * the Play store URL and suffix.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		// Handle navigation view item clicks here.
		if (menuItem.getItemId() == R.id.nav_other_app_1) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getString(R.string.store).equals(StoreHelper.HUAWEI_STORE)) {
				intent.setData(Uri.parse(getString(R.string.huawei_store_url) + getString(R.string.other_app_1) + ".huawei"));
			} else if (getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
				intent.setData(Uri.parse(getString(R.string.amazon_store_url) + getString(R.string.other_app_1) + ".amazon"));
			} else {
				intent.setData(Uri.parse(getString(R.string.play_store_url) + getString(R.string.other_app_1) + getString(R.string.play_store_url_suffix)));
			}
			startActivity(intent);
		} else if (menuItem.getItemId() == R.id.nav_other_app_2) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getString(R.string.store).equals(StoreHelper.HUAWEI_STORE)) {
				intent.setData(Uri.parse(getString(R.string.huawei_store_url) + getString(R.string.other_app_2) + ".huawei"));
			} else if (getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
				intent.setData(Uri.parse(getString(R.string.amazon_store_url) + getString(R.string.other_app_2) + ".amazon"));
			} else {
				intent.setData(Uri.parse(getString(R.string.play_store_url) + getString(R.string.other_app_2) + getString(R.string.play_store_url_suffix)));
			}
			startActivity(intent);
		} else if (menuItem.getItemId() == R.id.nav_other_app_3) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getString(R.string.store).equals(StoreHelper.HUAWEI_STORE)) {
				intent.setData(Uri.parse(getString(R.string.huawei_store_url) + getString(R.string.other_app_3) + ".huawei"));
			} else if(getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
				intent.setData(Uri.parse(getString(R.string.amazon_store_url) + getString(R.string.other_app_3) + ".amazon"));
			} else {
				intent.setData(Uri.parse(getString(R.string.play_store_url) + getString(R.string.other_app_3) + getString(R.string.play_store_url_suffix)));
			}
			startActivity(intent);
		} else if (menuItem.getItemId() == R.id.nav_other_app_4) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getString(R.string.store).equals(StoreHelper.HUAWEI_STORE)) {
				intent.setData(Uri.parse(getString(R.string.huawei_store_url) + getString(R.string.other_app_4) + ".huawei"));
			} else if(getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
				intent.setData(Uri.parse(getString(R.string.amazon_store_url) + getString(R.string.other_app_4) + ".amazon"));
			} else {
				intent.setData(Uri.parse(getString(R.string.play_store_url) + getString(R.string.other_app_4) + getString(R.string.play_store_url_suffix)));
			}
			startActivity(intent);
		} else if (menuItem.getItemId() == R.id.nav_other_app_5) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (getString(R.string.store).equals(StoreHelper.HUAWEI_STORE)) {
				intent.setData(Uri.parse(getString(R.string.huawei_store_url) + getString(R.string.other_app_5) + ".huawei"));
			} else if(getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
				intent.setData(Uri.parse(getString(R.string.amazon_store_url) + getString(R.string.other_app_5) + ".amazon"));
			} else {
				intent.setData(Uri.parse(getString(R.string.play_store_url) + getString(R.string.other_app_5) + getString(R.string.play_store_url_suffix)));
			}
			startActivity(intent);
		} else if (menuItem.getItemId() == R.id.nav_remove_ads) {
			buyPremium();
		} else if (menuItem.getItemId() == R.id.nav_share) {
			StoreHelper.shareApp(this, getPackageName());
		} else if (menuItem.getItemId() == R.id.nav_rate) {
			StoreHelper.rateApp(this, getString(R.string.store), getPackageName());
		} else if (menuItem.getItemId() == R.id.nav_developer) {
			StoreHelper.openDeveloperPage(this, getString(R.string.developer_id));
		} else if(menuItem.getItemId() == R.id.nav_info) {
			StoreHelper.openUrl(this, getString(R.string.info_url));
		}
		// The drawer closes after any item, and the event is always reported as handled.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * The setup order matters: theme and orientation before super.onCreate, preferences before
	 * anything that calls isPremium, and the list and lock set before the user can click.
	 */
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the inflated views use it.
		setTheme(R.style.AppTheme);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setupContentView();
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// Premium flags and launch counters are loaded here, before isPremium is used by the
		// dialogs and the navigation menu below.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		premiumForever = prefs.getBoolean("premiumForever", false);
		premiumSubscription = prefs.getBoolean("premiumSubscription", false);
		launchNumber = prefs.getInt(launchNumberKey, 1);
		controlLaunchNumber = prefs.getInt(controlLaunchNumberKey, 3);
		// The adapter's constructor ignores its context argument; the adapter reads resources and
		// the nativeAds list through the activity.
		adapter = new SoundAdapter(this);
		listView = findViewById(R.id.sound_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// Subclass hook, run after the list is wired and before the rating and remove-ads dialogs.
		U0();
		showRateAppDialog(4);
		showRemoveAdsSuggestion();
		// Runs before onCreate returns, so the set exists when the list first draws its rows.
		buildLockedPositions();
		// Focus is requested for the music stream with this activity as the listener;
		// onAudioFocusChange handles later losses and gains, and onDestroy gives focus back.
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		registerForContextMenu(listView);
		detailPanel = findViewById(R.id.detail_panel);

		Intent intent = new Intent(this, SoundPlayerService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection above sets soundService
		// and serviceBound once it connects.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		FancyButton setNotificationButton = findViewById(R.id.set_notification_button);
		setNotificationButton.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		FancyButton setAlarmButton = findViewById(R.id.set_alarm_button);
		setAlarmButton.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		FancyButton setContactButton = findViewById(R.id.set_contact_button);
		setContactButton.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		FancyButton setRingtoneButton = findViewById(R.id.set_ringtone_button);
		setRingtoneButton.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		FancyButton sendToFriendButton = findViewById(R.id.send_to_friend_button);
		sendToFriendButton.setTextGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		soundTitleButton = findViewById(R.id.sound_title_button);
		// playPauseButton is declared outside this class; it is assigned here before its click
		// listener and starting padding are set.
		playPauseButton = findViewById(R.id.play_pause_button);
		playPauseButton.setOnClickListener(playPauseListener);
		playPauseButton.setIconPadding(15, 0, 0, 0);
		// Runs last so every lookup above has completed and the premium flags are loaded.
		updateNavigationMenu();
	}

	/**
	 * displayPosition is a list position; it is turned into a sound index that every later action
	 * reads.
	 */
	protected void showDetailPanel(int displayPosition) {
		detailShown = true;
		// selectedPosition is what setAlarm, setRingtone, setNotification and the contact result
		// all act on.
		selectedPosition = toSoundIndex(displayPosition);
		detailPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		soundTitleButton.setText(getResources().getStringArray(R.array.sound_titles)[selectedPosition]);
		// assume not playing at first
		playPauseButton.setIconResource("\uf04b");
		playPauseButton.setIconPadding(15, 0, 0, 0);
		// check real playing position
		if (soundService != null) {
			// If the sound already playing is the selected one the button shows pause; a different
			// sound is paused so the button and playback agree.
			if (soundService.isPlaying()) {
				if (playingPosition == selectedPosition) {
					playPauseButton.setIconResource("\uf04c");
					playPauseButton.setIconPadding(0, 0, 0, 0);
				} else {
					soundService.pausePlayback();
					playingPosition = -1;
				}
			}
		}
	}

	/**
	 * Maps a list position to a sound index by subtracting the ad slots at or before it. With
	 * first position 3 and interval 5: position 2 gives 2, position 4 gives 4 - (0+1) = 3,
	 * position 9 gives 9 - (1+1) = 7.
	 */
	int toSoundIndex(int position) {
		// Before the first ad slot, positions and sound indexes are the same.
		if (position >= getResources().getInteger(R.integer.ad_first_position)) {
			return position - (getAdCountBefore(position) + 1);
		} else {
			return position;
		}
	}

	/**
	 * Tapping a row opens the detail panel unless the sound is locked and the user is not premium.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// lockedPositions holds one-based numbers, hence the + 1 on the sound index.
			if (lockedPositions.contains(toSoundIndex(position) + 1) && !isPremium()) {
				onLockedItemClick(position);
			} else {
				showDetailPanel(position);
			}
		}
	};

	// It's called when an option is selected.
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// Menu info carries the long-pressed list position; when it is missing the earlier
		// selectedPosition is kept.
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		if (info != null) {
			selectedPosition = toSoundIndex(info.position);
		}
		Log.d(logTag, "localPosition = " + selectedPosition + ", info = " + info);
		// Each action passes a null view and reads selectedPosition, set just above.
		if (menuItem.getItemId() == R.id.menu_set_alarm) {
			setAlarm(null);
			return true;
		} else if (menuItem.getItemId() == R.id.menu_set_ringtone) {
			setRingtone(null);
			return true;
		} else if (menuItem.getItemId() == R.id.menu_set_notification) {
			setNotification(null);
			return true;
		} else if (menuItem.getItemId() == R.id.menu_set_contact) {
			setContact(null);
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	// Called when the context menu for the sound list is being built
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The same menu resource is inflated for every long-pressed row; item handling is in
		// onContextItemSelected.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);
		// The remove-ads action is hidden for premium users and for the no-billing and Amazon
		// builds.
		if (isPremium() || getString(R.string.store).equals(StoreHelper.NO_BILLING_STORE) || getString(R.string.store).equals(StoreHelper.AMAZON_STORE)) {
			menu.findItem(R.id.action_remove_ads).setVisible(false);
		}
		return true;
	}

	/**
	 * Saves the launch counters, gives up audio focus and releases the service binding.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The incremented count is what the next onCreate reads; controlLaunchNumber is written
		// back unchanged.
		launchNumber++;
		prefs.edit()
				.putInt(launchNumberKey, launchNumber)
				.putInt(controlLaunchNumberKey, controlLaunchNumber)
				.apply();
		// Gives back the focus requested in onCreate so this activity gets no further focus
		// callbacks.
		audioManager.abandonAudioFocus(this);
		// Playback is paused only when a connection was made. onCreate always bound the service,
		// so it is unbound even when it never connected or has disconnected since.
		if(serviceBound) {
			soundService.pausePlayback();
		}
		unbindService(serviceConnection);
		serviceBound = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handled here; any other item goes to the superclass.
		if (menuItem.getItemId() == R.id.action_remove_ads) {
			buyPremium();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Storage results lead on to the write-settings check; contact results open the picker.
		// Other request codes are ignored.
		switch (requestCode) {
			case RC_STORAGE:
				// An empty result array, which the system can return when the request is
				// interrupted, counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(logTag, "onRequestPermissionsResult PERMISSION GRANTED WRITE_EXTERNAL_STORAGE");
					// After storage is granted the write-settings check runs, and its rationale
					// dialog appears if that permission is still missing.
					ensureWriteSettings();
				} else {
					Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
					Log.d(logTag, "onRequestPermissionsResult PERMISSION DENIED WRITE_EXTERNAL_STORAGE");
				}
				return;
			case RC_MULTIPLE_PERMISSIONS:
				// Only the first result is checked, which is the first permission that was missing
				// when the batch was sent.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(logTag, "onRequestPermissionsResult PERMISSION GRANTED RC_MULTIPLE_PERMISSIONS");
					pickContact();
				} else {
					Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
					Log.d(logTag, "onRequestPermissionsResult PERMISSION DENIED RC_MULTIPLE_PERMISSIONS");
				}
		}
	}

	/**
	 * Finishes a set-as request that was waiting on the write-settings screen, if the user
	 * returned with both permissions granted.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (waitingForWriteSettings) {
				// Both grants are checked again because the user may have returned from settings
				// without allowing anything.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && Settings.System.canWrite(this)) {
					setAsSound(pendingPosition, pendingType, pendingDirectory);
				}
				// Cleared whether or not the retry ran, so a refused request is not retried on
				// later resumes.
				waitingForWriteSettings = false;
			}
		}
	}

	/**
	 * Shares the app's store listing through StoreHelper; the view argument is not used.
	 */
	public void setSendToFriend(View view) {
		StoreHelper.shareApp(this, getPackageName());
	}
}
