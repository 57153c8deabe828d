/*
 * Lets the user apply one theme package, received as a ComponentName in the "theme" extra, to the
 * lock screen, the home-screen wallpaper or both. Each choice writes the package name into the
 * preferences file named by SettingActivity, then finishes with RESULT_SET_THEME so the caller can
 * refresh. Cancel and back finish without a result. The two previews come from the theme package's
 * preview_01 and preview_02 drawables.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class SetTheme extends Activity {
	private static final String LOG_TAG = "SetTheme";
	private static final boolean IS_DEBUG = false;
	
	private SharedPreferences settings;
	
	private ComponentName componentName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_theme);
		
		settings = getSharedPreferences(SettingActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		
		Intent intent = getIntent(); 
		// May be null when the extra is absent; the preview and both setters then do nothing, yet
		// the three apply buttons still report RESULT_SET_THEME.
		componentName = (ComponentName)intent.getParcelableExtra("theme");
		
		ImageView btLockScreen = (ImageView) SetTheme.this.findViewById(R.id.btLockScreen);
		ImageView btHomeScreen = (ImageView) SetTheme.this.findViewById(R.id.btHomeScreen);
		ImageView btBoth = (ImageView) SetTheme.this.findViewById(R.id.btBoth);
		ImageView btCancel = (ImageView) SetTheme.this.findViewById(R.id.btCancel);
		
		btLockScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetTheme.this.setLockScreen();
				// setLockScreen commits synchronously before finishing, so a caller reading
				// preferences after this result already sees the new package.
				SetTheme.this.setResult(SettingActivity.RESULT_SET_THEME);
				SetTheme.this.finish();
			}
		});
		
		btHomeScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetTheme.this.setBgWallpaper();
				SetTheme.this.setResult(SettingActivity.RESULT_SET_THEME);
				SetTheme.this.finish();
			}
		});
		
		btBoth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetTheme.this.setLockScreen();
				SetTheme.this.setBgWallpaper();
				SetTheme.this.setResult(SettingActivity.RESULT_SET_THEME);
				SetTheme.this.finish();
			}
		});
		
		btCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No setResult here, so the caller gets the default cancelled result and
				// ThemeActivity stays open.
				SetTheme.this.finish();
			}
		});
		
		// bt Back
		TextView btBack = (TextView) SetTheme.this.findViewById(R.id.btBack);
		btBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SetTheme.this.finish();
			}
		});
		
		// Preview
		this.setPreview();
	}
	
	
	private void setPreview() {
		if(componentName != null){
			ImageView imgScreen = (ImageView) SetTheme.this.findViewById(R.id.imgScreen);
			ImageView imgWallpaper = (ImageView) SetTheme.this.findViewById(R.id.imgWallpaper);
			
			Drawable drawableLockScreen = null;
			Drawable drawableLockWallpaper = null;
			
			PackageManager packageManager = getPackageManager();
			Resources themeResources;
			try {
				// Loads the other application's resources; an uninstalled package raises
				// NameNotFoundException, caught below, which leaves the layout's default images.
				themeResources = packageManager.getResourcesForApplication(componentName.getPackageName());
				if (themeResources != null) {
					// getIdentifier returns 0 when a drawable is missing, and getDrawable(0) then
					// throws, which reaches the catch.
					int resId = themeResources.getIdentifier("preview_01", "drawable", componentName.getPackageName());
					int resId2 = themeResources.getIdentifier("preview_02", "drawable", componentName.getPackageName());
					try {
						drawableLockScreen = themeResources.getDrawable(resId);
						drawableLockWallpaper = themeResources.getDrawable(resId2);
						// Both drawables are fetched before either view is set, so a failure on
						// either one leaves both previews unchanged.
						imgScreen.setImageDrawable(drawableLockScreen);
						imgWallpaper.setImageDrawable(drawableLockWallpaper);
					} catch (Exception e) {
						return;
					} finally {
						if (drawableLockScreen != null) {
							System.gc();
						}
						if (drawableLockWallpaper != null) {
							System.gc();
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}
	
	/**
	 * Set Lock Screen
	 */
	private void setLockScreen() {
		if (componentName != null) {
			SharedPreferences.Editor editor = settings.edit();
			// Stores only the package name, not the class, so any component of the same package
			// selects the same theme.
			editor.putString(SettingActivity.KEY_THEME_PACKAGE, componentName.getPackageName());
			editor.commit();
		}
	}
	
	/**
	 * Set Bg WallPaper
	 */
	private void setBgWallpaper() {
		if (componentName != null) {
			SharedPreferences.Editor editor = settings.edit();
			// Only records the choice; SettingActivity.setBgWallpaper reads this key later and
			// decodes and applies the image.
			editor.putString(SettingActivity.KEY_WALLPAPER_PACKAGE, componentName.getPackageName());
			editor.commit();
		}
	}
}
