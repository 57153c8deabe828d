/*
 * Full-screen lock activity. On creation it shows the theme's background and slide bar, starts
 * LockerService and listens for call state. Each resume builds a ViewPager on page 1, and
 * selecting any other page finishes the activity. Theme resources come from the package stored
 * under KEY_THEME_PACKAGE, falling back to this app's own package when that one is not installed.
 * An off-hook call stops the service and finishes; an idle call state starts the service again.
 */
package com.telbetra.android.kittylock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telbetra.android.kittylock.util.AsyncBitmapLoader;

public class LockerActivity extends FragmentActivity {

	private LockerAdapter mAdapter;
	private ViewPager mPager;
	private SharedPreferences settings;
	private ImageView bgScreen;
	private ImageView bgSlide;
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private StateListener phoneStateListener;
	
	private static final boolean IS_DEBUG = BuildConfig.DEBUG;
	@SuppressWarnings("unused")
	private static final String LOG_TAG = LockerActivity.class.getSimpleName();
	
	@Override
	public void onAttachedToWindow() {
		getWindow().setType(
				WindowManager.LayoutParams.TYPE_APPLICATION);
		super.onAttachedToWindow();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set window flags 
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		
		settings = getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
		bgScreen = (ImageView) findViewById(R.id.bgScreen);
		bgSlide = (ImageView) findViewById(R.id.bgSlide);
		// Runs outside the try below and catches its own failures, so a broken theme never stops
		// the service start.
		setBgScreen();
		// An exception in any step here silently skips every step after it, including the service
		// start and the listener registration.
		try {
			setScreenOff();
			// start service
			startService(new Intent(this, LockerService.class));
	
			phoneStateListener = new StateListener();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hands the theme's lock_screen drawable to AsyncBitmapLoader with the display's width and
	 * height for bgScreen, and sets slide_bg directly on bgSlide.
	 */
	private void setBgScreen() {
		String packageName = settings.getString(SettingActivity.KEY_THEME_PACKAGE, this.getPackageName());
		Resources themeResources;
		try {
			if (packageName != null) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				
				int reqWidth = dm.widthPixels;
				int reqHeight = dm.heightPixels;
				
				PackageManager packageManager = getPackageManager();
				try {
					themeResources = packageManager.getResourcesForApplication(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					// If this second lookup also throws, the outer catch leaves both images at
					// their layout defaults.
					packageName = getPackageName();
					themeResources = packageManager.getResourcesForApplication(packageName);
				}
				
				if (themeResources != null) {
					try {
						int resId = themeResources.getIdentifier("lock_screen", "drawable", packageName);
						
						AsyncBitmapLoader bitmapLoader = new AsyncBitmapLoader(this, themeResources, reqWidth, reqHeight);
	                    bitmapLoader.loadBitmap(resId, bgScreen);
						
					} catch (Exception e) {
					}
					
					try {
						int resId = themeResources.getIdentifier("slide_bg", "drawable", packageName);
						
						bgSlide.setImageDrawable(themeResources.getDrawable(resId));
					} catch (Exception e) {
						// A missing slide_bg clears bgSlide instead of keeping the layout image.
						bgSlide.setImageDrawable(null); 
					} finally {
						System.gc();
					}
					
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs on every resume, so each resume installs a fresh adapter.
	 */
	private void setScreenLock() {
		mAdapter = new LockerAdapter(getSupportFragmentManager(), getApplicationContext());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Page 1 is selected before the listener is attached, so this initial jump never triggers
		// finish.
		mPager.setCurrentItem(1);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position != 1) {
					finish();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	/**
	 * Left empty so Back does not close the lock screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-added on every resume because setScreenOff in onCreate replaced the window flags.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setScreenLock();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// RINGING falls to default and changes nothing; only OFFHOOK removes the lock.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:{
				startService(new Intent(LockerActivity.this, LockerService.class));
				break;
			}
				
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				stopService(new Intent(LockerActivity.this, LockerService.class));
				finish();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Unregisters the call listener; any failure is ignored so super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Returning true marks these key-downs as handled, so their default actions do not run here;
	 * other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_POWER)
				|| (keyCode == KeyEvent.KEYCODE_CAMERA)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		}
		return false;
	}

	/**
	 * Home events stop here before any view sees them; all other keys go through normal dispatch,
	 * which reaches onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_POWER)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_POWER)) {
			return super.dispatchKeyEvent(event);
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void setScreenOff() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The flags are assigned rather than ORed in, so every flag set earlier, including
		// FLAG_DISMISS_KEYGUARD from onCreate, is dropped.
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
		getWindow().setAttributes(params);
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
