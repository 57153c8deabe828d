/*
 * Robolectric tests of ThemeActivity, the theme chooser with a My Screen page of installed themes
 * and a store page. A local HTTP server on a free port serves a three-entry XML feed and two of
 * its three images and records each path it answers, so the store loader runs against real
 * sockets. The SQLite cache is filled and read directly through FeedThemesDbHelper. The time
 * stored under KEY_OPEN_TIME decides which store page appears, and AsyncTasks run inline except
 * while loadFeed fetches the feed.
 */
package com.telbetra.android.kittylock;

import static com.telbetra.android.kittylock.SettingActivityTest.resIdOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.telbetra.android.kittylock.db.FeedThemesDbHelper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;
	private final List<String> served = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Every AsyncTask runs on the calling thread unless a test resets the executor, as
		// loadFeed does.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The served images are the bytes of the ic_preview resource, so the loader gets a picture
		// it can decode.
		InputStream in = app.getResources().openRawResource(R.drawable.ic_preview);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		in.transferTo(png);
		String feed = "<themes>\n";
		// Each image_url holds the placeholder BASE, replaced once the server's port is known.
		for (String name : new String[] { "cat", "dog", "owl" }) {
			feed += " <theme>\n  <name>" + name + "</name>\n  <image_url>BASE/" + name + ".png</image_url>\n"
					+ "  <content_url>com.telbetra.android.kittylock.screen." + name + "</content_url>\n </theme>\n";
		}
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		serve("/themes.xml", (feed + "</themes>").replace("BASE", base).getBytes("UTF-8"));
		serve("/cat.png", png.toByteArray());
		// No context is made for owl.png, so that fetch gets a 404 and owl ends up with no image.
		serve("/dog.png", png.toByteArray());
		server.start();
	}

	/**
	 * Each handler records its path before it answers, so tests can check what was fetched and in
	 * which order; the list is copy-on-write because handlers run on the server's threads.
	 */
	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			served.add(path);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * true writes the current time as KEY_OPEN_TIME before the activity is built; false leaves
	 * whatever an earlier opening stored.
	 */
	private ThemeActivity open(boolean withinFiveMinutes) {
		if (withinFiveMinutes) {
			app.getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putLong(SettingActivity.KEY_OPEN_TIME, System.currentTimeMillis()).commit();
		}
		ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The grid of the chooser's page whose adapter is of the given type. */
	private static GridView grid(ThemeActivity activity, Class<? extends ListAdapter> type) {
		// Searches the pager's child views and tells the pages apart by their grid adapter's
		// class, not by position.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
			if (type.isInstance(grid.getAdapter())) {
				return grid;
			}
		}
		throw new AssertionError("no page with " + type.getSimpleName());
	}

	/**
	 * Replaces the whole table with the given names, with ids counted from 1 and no image.
	 */
	private void cache(String... names) {
		SQLiteDatabase db = new FeedThemesDbHelper(app).getWritableDatabase();
		db.delete("themes", null, null);
		for (int i = 0; i < names.length; i++) {
			ContentValues values = new ContentValues();
			values.put("id", i + 1);
			values.put("name", names[i]);
			values.put("url", "com.telbetra.android.kittylock.screen." + names[i]);
			db.insert("themes", null, values);
		}
		db.close();
	}

	/**
	 * One line "id name hasImage url" per row in id order; image IS NOT NULL gives 1 or 0, as in
	 * "3 owl 0 com.telbetra.android.kittylock.screen.owl".
	 */
	private String rows() {
		SQLiteDatabase db = new FeedThemesDbHelper(app).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, name, image IS NOT NULL, url FROM themes ORDER BY id", null);
		String rows = "";
		while (cursor.moveToNext()) {
			rows += cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getInt(2) + " " + cursor.getString(3) + "\n";
		}
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void myScreenListsTheAppItselfAndOpensSetTheme() {
		ThemeActivity activity = open(true);
		GridView grid = grid(activity, ThemeAdapter.class);
		assertEquals(1, grid.getAdapter().getCount());
		// With no convertView a fresh cell is inflated, and its root view is the TextView itself.
		TextView cell = (TextView) grid.getAdapter().getView(0, null, grid);
		assertEquals(app.getString(R.string.app_name), cell.getText().toString());
		assertEquals(R.drawable.ic_preview, resIdOf(cell.getCompoundDrawables()[1]));
		// The app's own theme is the active one, so its cell is framed.
		assertEquals(R.drawable.bg_border, resIdOf(cell.getBackground()));

		// The click opens SetTheme for result with code 1, carrying the SettingActivity component
		// as "theme".
		grid.performItemClick(cell, 0, 0);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SetTheme.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		assertEquals(new ComponentName(app.getPackageName(), SettingActivity.class.getName()),
				started.intent.getParcelableExtra("theme"));
	}

	/**
	 * The paths served before onPostExecute ran, as captured by loadFeed.
	 */
	private List<String> fetchedInBackground;

	/**
	 * Runs ThemePageLoader by hand against base + path; its adapter replaces the cache page's grid
	 * adapter, so grid(activity, ThemePageAdapter.class) finds that page afterwards.
	 */
	private ThemePageAdapter loadFeed(ThemeActivity activity, String path) throws Exception {
		GridView grid = grid(activity, ThemeDBAdapter.class);
		ThemePageAdapter adapter = new ThemePageAdapter(activity, R.layout.gridview_content_layout, new ArrayList<ThemePageInfo>(), grid);
		grid.setAdapter(adapter);
		ThemePageLoader loader = new ThemePageLoader();
		loader.activity = activity;
		loader.contentAdapter = adapter;
		loader.contentList = new ArrayList<ThemePageInfo>();
		// The feed loads on a real background thread; onPostExecute waits for the main looper.
		ShadowPausedAsyncTask.reset();
		// With the default executor back, doInBackground runs on a real thread; get waits up to 10
		// seconds for it and throws on timeout.
		loader.execute(base + path).get(10, TimeUnit.SECONDS);
		// Inline running comes back before the looper is drained, and the served list is copied at
		// this point, before onPostExecute runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		fetchedInBackground = new ArrayList<String>(served);
		shadowOf(Looper.getMainLooper()).idle();
		return adapter;
	}

	@Test
	public void onlineStoreShowsTheFeedWithImagesAndCachesIt() throws Exception {
		ThemeActivity activity = open(true);
		ThemePageAdapter adapter = loadFeed(activity, "/themes.xml");
		// The images are downloaded off the main thread, before onPostExecute.
		assertEquals(java.util.Arrays.asList("/themes.xml", "/cat.png", "/dog.png"), fetchedInBackground);
		assertEquals(3, adapter.getCount());
		// One random entry first, then the others in feed order.
		ArrayList<String> rest = new ArrayList<String>(java.util.Arrays.asList("cat", "dog", "owl"));
		assertTrue(rest.remove(adapter.getItem(0).getName()));
		assertEquals(rest.get(0), adapter.getItem(1).getName());
		assertEquals(rest.get(1), adapter.getItem(2).getName());
		// ids follow the feed order, not the shuffled display order, and owl's row has no image
		// because its fetch failed.
		assertEquals("1 cat 1 com.telbetra.android.kittylock.screen.cat\n"
				+ "2 dog 1 com.telbetra.android.kittylock.screen.dog\n"
				+ "3 owl 0 com.telbetra.android.kittylock.screen.owl\n", rows());

		// The cells show the fetched images; owl's is not served and keeps f_pre_loading.
		GridView grid = grid(activity, ThemePageAdapter.class);
		assertTrue(cell(grid, "cat").getCompoundDrawables()[1] instanceof BitmapDrawable);
		assertEquals(R.drawable.f_pre_loading, resIdOf(cell(grid, "owl").getCompoundDrawables()[1]));
	}

	/**
	 * Finds a cell by its text, since the first entry's place is random.
	 */
	private static TextView cell(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
			if (cell.getText().toString().equals(name)) {
				return cell;
			}
		}
		throw new AssertionError("no cell " + name);
	}

	@Test
	public void unreadableFeedLeavesTheCache() throws Exception {
		// One cached row, then a stopped server: the failed load must leave that row unchanged.
		cache("cat");
		server.stop(0);
		loadFeed(open(true), "/themes.xml");
		assertEquals("1 cat 0 com.telbetra.android.kittylock.screen.cat\n", rows());
	}

	@Test
	public void withinFiveMinutesTheStoreShowsTheCacheAndItsItemsOpenTheMarket() {
		// The first opening loads online; grid() fails unless its store page is the online one.
		grid(open(false), ThemePageAdapter.class);
		// The second opening, within five minutes of the first, shows the cache written here.
		cache("cat", "dog");
		ThemeActivity activity = open(false);
		GridView grid = grid(activity, ThemeDBAdapter.class);
		assertEquals(2, grid.getAdapter().getCount());

		ThemeDBInfo item = (ThemeDBInfo) grid.getAdapter().getItem(1);
		// The click opens the market page for the item's url.
		grid.performItemClick(null, 1, 0);
		assertEquals(Uri.parse("market://details?id=" + item.getUrl()), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void tabsSwitchPagesAndColours() {
		ThemeActivity activity = open(true);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		activity.findViewById(R.id.btStore).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab is 0xFFF5F5F5 and the other white; swiping back to page 0 swaps the
		// colours.
		assertEquals(0xFFF5F5F5, ((ColorDrawable) activity.findViewById(R.id.btStore).getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.btMyScreen).getBackground()).getColor());
		pager.setCurrentItem(0);
		assertEquals(0xFFF5F5F5, ((ColorDrawable) activity.findViewById(R.id.btMyScreen).getBackground()).getColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.btStore).getBackground()).getColor());

		activity.findViewById(R.id.btMoreThemes).performClick();
		// More themes searches the market for the store's package prefix.
		assertEquals(Uri.parse("market://search?q=com.telbetra.android.kittylock.screen&c=apps"), shadowOf(app).getNextStartedActivity().getData());
		activity.findViewById(R.id.btBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSetThemeResultClosesTheChooserWithIt() {
		ThemeActivity activity = open(true);
		GridView grid = grid(activity, ThemeAdapter.class);
		grid.performItemClick(null, 0, 0);
		Intent setTheme = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled SetTheme leaves the chooser open; RESULT_SET_THEME finishes it and passes
		// the same code on as its own result.
		shadowOf(activity).receiveResult(setTheme, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(setTheme, SettingActivity.RESULT_SET_THEME, null);
		assertTrue(activity.isFinishing());
		assertEquals(SettingActivity.RESULT_SET_THEME, shadowOf(activity).getResultCode());
	}
}
