/*
 * Robolectric tests of the lock screen. They cover LockerActivity's pages, clock and date images,
 * back and volume keys, swipe to unlock and its reaction to phone calls, then LockerService's
 * receiver registration and which broadcasts start the lock. lock() runs AsyncTasks inline so
 * background-decoded images are in place before the assertions read them, and the @After method
 * undoes that override so it never reaches the next test.
 */
package com.telbetra.android.kittylock;

import static com.telbetra.android.kittylock.SettingActivityTest.resIdOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetExecutor() {
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Writes the 24-hour preference before the activity exists, runs AsyncTasks on the calling
	 * thread, builds and sets up LockerActivity, then drains the main looper so work it posted has
	 * finished.
	 */
	private LockerActivity lock(boolean is24Hour) {
		app.getSharedPreferences("HK_LOCKER", Context.MODE_PRIVATE).edit().putBoolean("KEY_ENABEL_24TIME", is24Hour).commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View middlePage(LockerActivity activity) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// so position 1 finds the middle page, which LockerAdapter fills with the clock.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
	}

	private static Bitmap bitmapOf(View page, int id) {
		return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
	}

	/** How wide the drawn text is: from the first column holding a drawn pixel to the last. */
	private static int inkWidth(Bitmap bitmap) {
		// first stays -1 until a column holding any non-zero pixel is met, and the inner break
		// moves on at the first such pixel. Ink in columns 3 to 10 gives 7; a bitmap with no ink
		// gives -1 - -1 = 0, which the > 0 assertions reject.
		int first = -1;
		int last = -1;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) != 0) {
					first = first < 0 ? x : first;
					last = x;
					break;
				}
			}
		}
		return last - first;
	}

	@Test
	public void showsTheThemeAndTheClockOnTheMiddlePageAndUnlocksBySwiping() {
		LockerActivity activity = lock(true);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager opens on the middle page, and the window keeps the ordinary application type.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, activity.getWindow().getAttributes().type);
		// lock_screen is 720x1280, sampled by 2 for the 320x470 screen.
		assertEquals(360, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bgScreen)).getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.slide_bg, resIdOf(((ImageView) activity.findViewById(R.id.bgSlide)).getDrawable()));
		View page = middlePage(activity);
		assertEquals(View.VISIBLE, page.findViewById(R.id.imgSlide).getVisibility());
		assertTrue(inkWidth(bitmapOf(page, R.id.imgClock)) > 0);
		assertTrue(inkWidth(bitmapOf(page, R.id.imgDate)) > 0);

		// Back must not close the lock.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// onKeyDown keeps the volume keys from the system, whichever branch of dispatchKeyEvent they take.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Either side page finishes the activity; lockAndSwipeTo checks page 0 on a fresh lock.
		pager.setCurrentItem(2);
		assertTrue(activity.isFinishing());
		assertTrue(lockAndSwipeTo(0).isFinishing());
	}

	private LockerActivity lockAndSwipeTo(int item) {
		LockerActivity activity = lock(true);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(item);
		return activity;
	}

	@Test
	public void twelveHourClockAddsAmOrPm() {
		// Each call builds a fresh lock with its own clock preference written first.
		int width24 = inkWidth(bitmapOf(middlePage(lock(true)), R.id.imgClock));
		int width12 = inkWidth(bitmapOf(middlePage(lock(false)), R.id.imgClock));
		// Both times have five digits and a colon of fixed widths; " AM" or " PM" widens the 12-hour one.
		assertTrue(width24 + " / " + width12, width12 > width24 + width24 / 4);
	}

	@Test
	public void slideImageTurnsDownWhileTouched() {
		View slide = middlePage(lock(true)).findViewById(R.id.imgSlide);
		assertEquals(R.drawable.slide, resIdOf(((ImageView) slide).getDrawable()));
		// A down event at (5, 5) swaps the image to slide_down, and the matching up event puts
		// slide back.
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.slide_down, resIdOf(((ImageView) slide).getDrawable()));
		slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(R.drawable.slide, resIdOf(((ImageView) slide).getDrawable()));
	}

	@Test
	public void aCallStopsTheServiceAndClosesTheLock() {
		// Built without lock(), since only services and finishing are checked. Setup starts
		// LockerService, which the next assertion consumes; clearing the record leaves only what
		// call state changes cause.
		ActivityController<LockerActivity> lock = Robolectric.buildActivity(LockerActivity.class).setup();
		LockerActivity activity = lock.get();
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		shadowOf(app).clearStartedServices();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Going off-hook stops the service and finishes the lock; going idle again restarts the
		// service.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(LockerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A destroyed lock no longer answers calls.
		lock.destroy();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Looks for a LockerReceiver registered in code whose one filter carries both screen actions;
	 * a filter missing either action does not count.
	 */
	private boolean receiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof LockerReceiver
					&& wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
					&& wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void serviceKeepsTheReceiverRegisteredWhileItRuns() {
		// create() alone runs onCreate, which registers the receiver; destroy() runs onDestroy,
		// which removes it.
		ServiceController<LockerService> service = Robolectric.buildService(LockerService.class).create();
		assertTrue(receiverRegistered());
		service.destroy();
		assertFalse(receiverRegistered());
	}

	/** Delivers the broadcast as the host does: to receivers registered in code, and to the manifest's. */
	private Intent startedAfter(String action) throws Exception {
		Intent intent = new Intent(action);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// sendBroadcast above reaches only receivers registered in code, so each manifest receiver
		// matching the action is built by name and called directly.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		// Null when nothing was started, which the screen-on and locker-off cases expect.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void screenOffOrBootStartsTheLockOnlyWhenItIsOn() throws Exception {
		// The running service supplies the code-registered receiver for the screen actions.
		Robolectric.buildService(LockerService.class).create();
		assertEquals(LockerActivity.class.getName(), startedAfter(Intent.ACTION_SCREEN_OFF).getComponent().getClassName());
		assertEquals(LockerActivity.class.getName(), startedAfter(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
		assertNull(startedAfter(Intent.ACTION_SCREEN_ON));

		// With KEY_ENABEL_LOCKER false, neither screen off nor boot starts LockerActivity.
		app.getSharedPreferences("HK_LOCKER", Context.MODE_PRIVATE).edit().putBoolean("KEY_ENABEL_LOCKER", false).commit();
		assertNull(startedAfter(Intent.ACTION_SCREEN_OFF));
		assertNull(startedAfter(Intent.ACTION_BOOT_COMPLETED));
	}
}
