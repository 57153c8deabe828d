/*
 * Robolectric tests of SettingActivity, the app's settings screen. Each test gets a set-up
 * activity from the field initializers, then drives its buttons and checks the preferences they
 * write, the intents they start, the preview images and what leaving the screen does with the
 * locker on or off. The other test classes reuse resIdOf to tell which drawable resource a view
 * shows.
 */
package com.telbetra.android.kittylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
	/**
	 * Built in a field initializer, so JUnit's new instance for each test gives each test its own
	 * set-up activity.
	 */
	private final ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
	private final SettingActivity activity = controller.get();

	static int resIdOf(Drawable drawable) {
		// Reads the resource id Robolectric recorded when the drawable was loaded from resources.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private ImageView image(int id) {
		return (ImageView) activity.findViewById(id);
	}

	@Test
	public void opensWithTheAppsOwnPreviews() {
		assertEquals(R.drawable.preview_01, resIdOf(image(R.id.imgScreen).getDrawable()));
		assertEquals(R.drawable.preview_02, resIdOf(image(R.id.imgWallpaper).getDrawable()));
	}

	@Test
	public void lockerButtonFlipsRepaintsAndStores() {
		// Each click flips the preference and repaints the button; the getBoolean defaults are the
		// opposite of the expected value, so each assertion passes only if the key was really
		// written.
		activity.findViewById(R.id.btEnableLocker).performClick();
		assertFalse(prefs.getBoolean("KEY_ENABEL_LOCKER", true));
		assertEquals(R.drawable.b_disable, resIdOf(activity.findViewById(R.id.btEnableLocker).getBackground()));
		activity.findViewById(R.id.btEnableLocker).performClick();
		assertTrue(prefs.getBoolean("KEY_ENABEL_LOCKER", false));
		assertEquals(R.drawable.b_enable, resIdOf(activity.findViewById(R.id.btEnableLocker).getBackground()));
	}

	@Test
	public void clockButtonFlipsRepaintsAndStores() {
		activity.findViewById(R.id.btEnable24Time).performClick();
		assertFalse(prefs.getBoolean("KEY_ENABEL_24TIME", true));
		assertEquals(R.drawable.b_disable, resIdOf(activity.findViewById(R.id.btEnable24Time).getBackground()));
	}

	@Test
	public void rateOpensTheMarketOrTheStorePage() {
		// With no activity check in place, the market: address is started as it is.
		activity.findViewById(R.id.btRate).performClick();
		assertEquals(Uri.parse("market://details?id=com.telbetra.android.kittylock"),
				shadowOf(app).getNextStartedActivity().getData());

		// No market app: the https store address.
		Intent https = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telbetra.android.kittylock"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(https, browser);
		// checkActivities makes starting an intent that nothing resolves fail, so the market
		// address fails and the button falls back to the https address registered for the browser.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.btRate).performClick();
		assertEquals(https.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void shareSendsTheDetailThroughAChooser() {
		activity.findViewById(R.id.btShare).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser title is read as a CharSequence, hence toString before comparing.
		assertEquals(app.getString(R.string.share_app_title), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.share_app_detail), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void themeRowOpensTheChooserAndItsResultRefreshesThePreviews() {
		// The lock screen row starts ThemeActivity for result with request code 1.
		activity.findViewById(R.id.btSetLockScreen).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ThemeActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);

		// Clearing the preview makes a refresh visible: a cancelled result leaves it empty, while
		// RESULT_SET_THEME draws preview_01 again.
		image(R.id.imgScreen).setImageDrawable(null);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertNull(image(R.id.imgScreen).getDrawable());
		shadowOf(activity).receiveResult(started.intent, SettingActivity.RESULT_SET_THEME, null);
		assertEquals(R.drawable.preview_01, resIdOf(image(R.id.imgScreen).getDrawable()));
	}

	@Test
	public void leavingWithTheLockerOnSetsTheWallpaperAndLocks() {
		// Leaving runs pause, stop and destroy in that order; with the locker on, as it starts,
		// this sets the system wallpaper and starts LockerActivity.
		controller.pause().stop().destroy();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// home_screen is 1440x2560; the 320x470 screen samples it by 4.
		assertEquals(360, wallpaper.getWidth());
		assertEquals(640, wallpaper.getHeight());
		assertEquals(LockerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingWithTheLockerOffStopsTheService() {
		// One click turns the locker off; leaving then stops LockerService and neither locks nor
		// sets a wallpaper.
		activity.findViewById(R.id.btEnableLocker).performClick();
		controller.pause().stop().destroy();
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void themeExtraAppliesOnePackageToBoth() {
		// A theme extra given to SettingActivity itself stores its package under both keys during
		// setup.
		Intent intent = new Intent(app, SettingActivity.class)
				.putExtra("theme", new ComponentName("com.telbetra.android.kittylock.cat", "com.telbetra.android.kittylock.cat.Main"));
		Robolectric.buildActivity(SettingActivity.class, intent).setup();
		assertEquals("com.telbetra.android.kittylock.cat", prefs.getString(SettingActivity.KEY_THEME_PACKAGE, null));
		assertEquals("com.telbetra.android.kittylock.cat", prefs.getString(SettingActivity.KEY_WALLPAPER_PACKAGE, null));
	}
}
