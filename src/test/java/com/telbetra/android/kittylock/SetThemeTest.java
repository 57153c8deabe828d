/*
 * Robolectric tests of SetTheme, the screen that applies a chosen theme. Each test opens it for
 * the app's own package given as the "theme" extra, or with no extra, clicks one button, then
 * checks which package keys were written to SettingActivity's preferences and which result code
 * the activity set.
 */
package com.telbetra.android.kittylock;

import static com.telbetra.android.kittylock.SettingActivityTest.resIdOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetThemeTest {
	private static final String OWN = "com.telbetra.android.kittylock";
	/**
	 * The assertions rely on both keys being unset when each test starts.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);

	/** Opens SetTheme for the app's own theme (or with no extra) and clicks one button. */
	private SetTheme click(boolean withTheme, int button) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetTheme.class);
		if (withTheme) {
			// The component's package, not its class name, is what the buttons store, as
			// assertStored shows.
			intent.putExtra("theme", new ComponentName(OWN, OWN + ".SettingActivity"));
		}
		SetTheme activity = Robolectric.buildActivity(SetTheme.class, intent).setup().get();
		activity.findViewById(button).performClick();
		return activity;
	}

	/**
	 * Null means the key was never written.
	 */
	private void assertStored(String lockScreen, String wallpaper) {
		assertEquals(lockScreen, prefs.getString(SettingActivity.KEY_THEME_PACKAGE, null));
		assertEquals(wallpaper, prefs.getString(SettingActivity.KEY_WALLPAPER_PACKAGE, null));
	}

	@Test
	public void showsTheThemesPreviews() {
		// Cancel is clicked only to get the activity; the own package's preview_01 and preview_02
		// are already drawn.
		SetTheme activity = click(true, R.id.btCancel);
		assertEquals(R.drawable.preview_01, resIdOf(((ImageView) activity.findViewById(R.id.imgScreen)).getDrawable()));
		assertEquals(R.drawable.preview_02, resIdOf(((ImageView) activity.findViewById(R.id.imgWallpaper)).getDrawable()));
	}

	@Test
	public void lockScreenStoresTheThemePackage() {
		// Lock screen writes only KEY_THEME_PACKAGE, finishes, and returns RESULT_SET_THEME.
		SetTheme activity = click(true, R.id.btLockScreen);
		assertStored(OWN, null);
		assertTrue(activity.isFinishing());
		assertEquals(SettingActivity.RESULT_SET_THEME, shadowOf(activity).getResultCode());
	}

	@Test
	public void homeScreenStoresTheWallpaperPackage() {
		SetTheme activity = click(true, R.id.btHomeScreen);
		assertStored(null, OWN);
		assertEquals(SettingActivity.RESULT_SET_THEME, shadowOf(activity).getResultCode());
	}

	@Test
	public void bothStoresBoth() {
		SetTheme activity = click(true, R.id.btBoth);
		assertStored(OWN, OWN);
		assertEquals(SettingActivity.RESULT_SET_THEME, shadowOf(activity).getResultCode());
	}

	@Test
	public void cancelAndBackReturnNothing() {
		// Both buttons finish with RESULT_CANCELED and write nothing.
		for (int button : new int[] { R.id.btCancel, R.id.btBack }) {
			SetTheme activity = click(true, button);
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		}
		assertStored(null, null);
	}

	@Test
	public void noThemeExtraChangesNothing() {
		// Without the extra even Both stores nothing, and no preview is drawn.
		SetTheme activity = click(false, R.id.btBoth);
		assertStored(null, null);
		assertNull(((ImageView) activity.findViewById(R.id.imgScreen)).getDrawable());
	}
}
