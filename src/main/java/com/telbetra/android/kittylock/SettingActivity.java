/*
 * Settings screen that keeps the locker switch, the 24-hour switch and the chosen lock screen and
 * wallpaper theme packages in one private preferences file, writing each switch as soon as it
 * toggles. A "theme" extra on the launching intent selects that package for both roles at once.
 * The theme chooser is opened through ThemeActivity with request code 1, and a RESULT_SET_THEME
 * reply reloads the two previews from preferences. When the activity is destroyed it may decode
 * and set the wallpaper from the chosen package, then starts LockerActivity or stops LockerService
 * according to the locker switch.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.telbetra.android.kittylock.util.BitmapUtil;

public class SettingActivity extends Activity {
	private static final String LOG_TAG = "SettingActivity";
	private static final boolean IS_DEBUG = false;
	
	/**
	 * Preference file and keys shared with the other activities, LockerReceiver and DetailFragment;
	 * changing any string value loses the settings already stored under it.
	 */
	public static final String PREFS_NAME = "HK_LOCKER";
	public static final String KEY_ENABLE_LOCKER = "KEY_ENABEL_LOCKER";
	public static final String KEY_ENABLE_24TIME = "KEY_ENABEL_24TIME";
	public static final String KEY_THEME_PACKAGE = "KEY_THEME_PACKAGE";
	public static final String KEY_WALLPAPER_PACKAGE = "KEY_WALLPAPER_PACKAGE";
	public static final String KEY_OPEN_TIME = "KEY_OPEN_TIME";
	
	/**
	 * Result code passed back from SetTheme through ThemeActivity to signal that a theme was
	 * stored.
	 */
	public static final int RESULT_SET_THEME = 200;
	
	private SharedPreferences settings;
	private String packageName;
	/**
	 * Wallpaper package seen at start; onDestroy compares it with packageNameWP to decide whether
	 * to apply the wallpaper again.
	 */
	private String oldPackageNameWP;
	
	// config default
	private boolean enableLocker;
	private boolean enable24Time;
	private String packageNameLS;
	private String packageNameWP;
	
	// install layout
	private ImageButton btEnableLocker;
	private ImageButton btEnable24Time;
	private TableRow btRate;
	private TableRow btShare;
	private LinearLayout btSetLockScreen;
	
	// my screen preview
	private ImageView imgScreen;
	private ImageView imgWallpaper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_layout);
		
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		enableLocker = settings.getBoolean(KEY_ENABLE_LOCKER, true);
		enable24Time = settings.getBoolean(KEY_ENABLE_24TIME, true);
		packageName = this.getComponentName().getPackageName();
		// Both theme packages default to this app's own package when nothing is stored yet.
		packageNameLS = settings.getString(KEY_THEME_PACKAGE, packageName);
		packageNameWP = settings.getString(KEY_WALLPAPER_PACKAGE, packageName);
		oldPackageNameWP = packageNameWP;
		
		Intent intent = getIntent(); 
		if (intent != null) {
			ComponentName compName = (ComponentName)intent.getParcelableExtra("theme");
			if (compName != null){
				// The extra overrides whatever was stored and is committed right away, so
				// setMyScreenPreview below reads it back.
				packageNameLS = compName.getPackageName();
				packageNameWP = compName.getPackageName();
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(KEY_THEME_PACKAGE, packageNameLS);
				editor.putString(KEY_WALLPAPER_PACKAGE, packageNameLS);
				editor.commit();
			}
		}
		
		btEnableLocker = (ImageButton) SettingActivity.this.findViewById(R.id.btEnableLocker);
		btEnable24Time = (ImageButton) SettingActivity.this.findViewById(R.id.btEnable24Time);
		btRate = (TableRow) SettingActivity.this.findViewById(R.id.btRate);
		btShare = (TableRow) SettingActivity.this.findViewById(R.id.btShare);
		btSetLockScreen = (LinearLayout) SettingActivity.this.findViewById(R.id.btSetLockScreen);

		// Called before the listeners are attached, to paint the initial state; each call also
		// rewrites the stored value, and the locker one clears oldPackageNameWP.
		setButtonEnableLocker(btEnableLocker);
		setButtonEnable24Time(btEnable24Time);
		
		btEnableLocker.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Flip first, then setButtonEnableLocker paints and persists the new value.
				enableLocker = !enableLocker;
				setButtonEnableLocker(v);
			}
		});
		
		btEnable24Time.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				enable24Time = !enable24Time;
				setButtonEnable24Time(v);
			}
		});
		
		btRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The market scheme needs a store app; without one, ActivityNotFoundException
					// falls back to the web page for the same package id.
					SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});
		
		btShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_detail));
				sendIntent.setType("text/plain");
				SettingActivity.this.startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app_title)));
			}
		});
		
		btSetLockScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent itemintent = new Intent(SettingActivity.this, ThemeActivity.class);
				// Request code 1 is what onActivityResult checks before refreshing the previews.
				SettingActivity.this.startActivityForResult(itemintent, 1);
			}
		});
		
		this.setMyScreenPreview();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because setButtonEnableLocker, run from onCreate, clears oldPackageNameWP, the first
		// test holds for any non-empty wallpaper package; the second holds when the app's own
		// package is chosen. In either case the wallpaper is applied only when the locker is on.
		if (!oldPackageNameWP.equals(packageNameWP) || packageName.equals(packageNameWP)){
			if (enableLocker) {	
				setBgWallpaper();
			}
		}
		// Runs on every destroy, so the locker state is applied even when nothing changed.
		setScreenLock(enableLocker);
	}
	
	/**
	 * enable/disable screen lock
	 * @param enable
	 */
	private void setScreenLock(boolean enable){
		if (enable) {
			startActivity(new Intent(this, LockerActivity.class));
		} else {
			// Disabling only stops LockerService, while enabling starts LockerActivity rather than
			// the service itself.
			stopService(new Intent(this,LockerService.class));
		}
	}
	
	private void setButtonEnableLocker(View v) {
		// set image button
		if (enableLocker) {
			v.setBackgroundResource(R.drawable.b_enable);
		} else {
			v.setBackgroundResource(R.drawable.b_disable);
		}
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ENABLE_LOCKER, enableLocker);
		editor.commit();
		
		// Clearing this makes the comparison in onDestroy differ from any non-empty wallpaper
		// package.
		oldPackageNameWP = "";
	}
	
	private void setButtonEnable24Time(View v) {
		// set image button
		if (enable24Time) {
			v.setBackgroundResource(R.drawable.b_enable);
		} else {
			v.setBackgroundResource(R.drawable.b_disable);
		}
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ENABLE_24TIME, enable24Time);
		editor.commit();
	}
	
	/**
	 * Set my screen preview
	 */
	private void setMyScreenPreview() {
		// get data
		packageNameLS = settings.getString(KEY_THEME_PACKAGE, packageName);
		// Reading both packages from preferences again picks up what SetTheme committed while this
		// activity was in the background.
		packageNameWP = settings.getString(KEY_WALLPAPER_PACKAGE, packageName);
		imgScreen = (ImageView) SettingActivity.this.findViewById(R.id.imgScreen);
		imgWallpaper = (ImageView) SettingActivity.this.findViewById(R.id.imgWallpaper);
		
		// Load previews from the theme packages
		Drawable imgPreview = null;
		PackageManager packageManager = getPackageManager();
		Resources themeResources = null;
		
		try {
			try {
				// A missing lock screen package leaves themeResources null and skips straight to
				// the wallpaper preview.
				themeResources = packageManager.getResourcesForApplication(packageNameLS);
			} catch (PackageManager.NameNotFoundException e1) {
			}
			if (themeResources != null) {
				int resId = themeResources.getIdentifier("preview_01", "drawable", packageNameLS);
				// getDrawable sits outside the inner try, so a missing preview_01 (resource id 0)
				// throws to the outer catch and neither preview is updated.
				imgPreview = themeResources.getDrawable(resId);
				try {
					imgScreen.setImageDrawable(imgPreview);
					themeResources = null;
				} catch (Exception e) {
					themeResources = null;
				} finally {
					if (imgPreview != null) {
						System.gc();
					}
				}
			}
			
			try {
				// themeResources is always null here, so a missing wallpaper package skips the
				// block below instead of reusing the lock screen resources.
				themeResources = packageManager.getResourcesForApplication(packageNameWP);
			} catch (PackageManager.NameNotFoundException e1) {
			}
			if (themeResources != null) {
				int resId = themeResources.getIdentifier("preview_02", "drawable", packageNameWP);
				imgPreview = themeResources.getDrawable(resId);
				try {
					imgWallpaper.setImageDrawable(imgPreview);
				} catch (Exception e) {
					// Returning here only leaves the method; the wallpaper preview keeps its
					// previous image.
					return;
				} finally {
					if (imgPreview != null) {
						System.gc();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Refreshes the preview when a theme was set in the theme chooser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1) && (resultCode == RESULT_SET_THEME)) {
			// refresh settings
			setMyScreenPreview();
		}
	}
	
	/**
	 * Set Bg WallPaper
	 */
	private void setBgWallpaper() {
		// Reads the stored package rather than the field, so a value committed by SetTheme is used
		// even if setMyScreenPreview has not run since.
		packageNameWP = settings.getString(KEY_WALLPAPER_PACKAGE, packageName);

		try {
			Bitmap bitmap = null;
			PackageManager packageManager = getPackageManager();
			Resources themeResources = null;
			try {
				themeResources = packageManager.getResourcesForApplication(packageNameWP);
			} catch (PackageManager.NameNotFoundException e1) {
			}
			
			if (themeResources != null) {
				int resId = themeResources.getIdentifier("home_screen", "drawable", packageNameWP);
				try {
					// Requests a width and height equal to the display in pixels, for example 1080
					// and 1920 on a screen of that size, when decoding the home_screen drawable.
					final DisplayMetrics dm = getResources().getDisplayMetrics();
					int reqWidth = dm.widthPixels;
					int reqHeight = dm.heightPixels;
					bitmap = BitmapUtil.decodeSampledBitmapFromResource(themeResources, resId, reqWidth, reqHeight);
					System.gc();
					setWallpaper(bitmap);
				} catch (Exception e) {
					return;
				} finally {
					// Recycled whether setWallpaper succeeded or threw; a failed decode leaves
					// bitmap null, with nothing to recycle.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
