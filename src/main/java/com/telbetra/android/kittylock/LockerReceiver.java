/*
 * Reacts to screen-off, screen-on and boot broadcasts. Screen-off and boot start LockerActivity
 * when the locker preference is enabled, which is the default. Screen on and off also update the
 * static wasScreenOn flag. Preferences are reread on each broadcast, so a changed setting applies
 * at the next event.
 */
package com.telbetra.android.kittylock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LockerReceiver extends BroadcastReceiver {

	private SharedPreferences settings;
	private boolean enableLocker;
	/**
	 * Static so it outlives receiver instances; this class writes it but never reads it.
	 */
	public static boolean wasScreenOn = true;
	
	private static final boolean IS_DEBUG = BuildConfig.DEBUG;
	@SuppressWarnings("unused")
	private static final String LOG_TAG = LockerReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		/**
		 * Read preferences
		 */
		settings = context.getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
		enableLocker = settings.getBoolean(SettingActivity.KEY_ENABLE_LOCKER, true);
		
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
			startLocker(context);
			
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			wasScreenOn = true;
			
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			startLocker(context);
		}
	}

	/**
	 * start locker
	 * @param context
	 */
	private void startLocker(Context context) {
			if (enableLocker) {
				Intent intent = new Intent(context, LockerActivity.class);
				// NEW_TASK lets a receiver's context start an activity; CLEAR_TOP clears
				// activities above an existing LockerActivity in its task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
	}
}
