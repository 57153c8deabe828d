/*
 * Theme chooser built as a two-page ViewPager: page 0 lists installed themes, and page 1 lists
 * store themes that open in the Play Store. checkRepeatTime decides the source of the store page:
 * the online list at most once every five minutes, and ThemeDBLoader otherwise. Tapping an
 * installed theme opens SetTheme with its ComponentName and request code 1. When SetTheme replies
 * RESULT_SET_THEME, this activity passes the same code on to its own caller and finishes. The page
 * listener and the tab clicks both keep the two tab labels in step with the pager.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbetra.android.kittylock.util.ViewPagerAdapter;

import java.util.ArrayList;

public class ThemeActivity extends Activity {
	/**
	 * Indices into featureLayoutList; they match the pager positions only because onCreate adds
	 * the pages in this order.
	 */
	private static final int PAGE_MY_SCREEN = 0;
	private static final int PAGE_STORE = 1;
	
	private ViewPager viewPager;
	private ArrayList<LinearLayout> featureLayoutList;
	
	private TextView btMyScreen;
	private TextView btStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		featureLayoutList = new ArrayList<LinearLayout>();
		
		// Added first so it becomes PAGE_MY_SCREEN; the store page must follow it as PAGE_STORE.
		featureLayoutList.add(loadMyScreen());
		
		boolean isRepeatTime = checkRepeatTime();
		if (isRepeatTime){
			featureLayoutList.add(loadPageStoreOnline());
		} else{
			featureLayoutList.add(loadPageStoreOffline());
		}
		
		viewPager.setAdapter(new ViewPagerAdapter(featureLayoutList));
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
			@Override
            public void onPageScrollStateChanged(int state) {
            }
            
			@Override
            public void onPageSelected(int screen) {
				// The listener reads btMyScreen and btStore, which are assigned later in onCreate,
				// so it must not fire before those lines run.
				if (screen == PAGE_MY_SCREEN){
					// The selected tab gets the light grey background and the other one plain
					// white; the click handlers below set the same pair.
					btMyScreen.setBackgroundColor(Color.parseColor("#F5F5F5"));
					btStore.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}else if (screen == PAGE_STORE){
					btStore.setBackgroundColor(Color.parseColor("#F5F5F5"));
					btMyScreen.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
            }
			
		});
		
		btMyScreen = (TextView) ThemeActivity.this.findViewById(R.id.btMyScreen);
		btMyScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btMyScreen.setBackgroundColor(Color.parseColor("#F5F5F5"));
				btStore.setBackgroundColor(Color.parseColor("#FFFFFF"));
				viewPager.setCurrentItem(PAGE_MY_SCREEN);
			}
		});
		
		btStore = (TextView) ThemeActivity.this.findViewById(R.id.btStore);
		btStore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btStore.setBackgroundColor(Color.parseColor("#F5F5F5"));
				btMyScreen.setBackgroundColor(Color.parseColor("#FFFFFF"));
				// setCurrentItem also triggers onPageSelected when the page changes, which sets
				// the same colours again.
				viewPager.setCurrentItem(PAGE_STORE);
			}
		});
		
		LinearLayout btMoreTheme = (LinearLayout) ThemeActivity.this.findViewById(R.id.btMoreThemes);
		btMoreTheme.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
                    // Falls back to the web store search when no app handles the market scheme.
                    ThemeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                    		Uri.parse("market://search?q=com.telbetra.android.kittylock.screen&c=apps")));
                } catch (ActivityNotFoundException anfe) {
                	ThemeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                			Uri.parse("http://play.google.com/store/search?q=com.telbetra.android.kittylock.screen&c=apps")));
                }
			}
		});
		
		// bt Back
		TextView btBack = (TextView) ThemeActivity.this.findViewById(R.id.btBack);
		btBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ThemeActivity.this.finish();
			}
		});
	}
	
	private boolean checkRepeatTime(){
		boolean isRepeatTime = false;
		
		try {
			SharedPreferences settings = getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
			long openTime = System.currentTimeMillis();
			// A missing key reads as 0, so the first opening always counts as past the interval.
			long lastTime = settings.getLong(SettingActivity.KEY_OPEN_TIME, 0);
			long repeatTime = 300000L; // 5 min
			
			long diffTime = (openTime - lastTime);
			// diffTime < 0 covers a clock set backwards. For example, a last time of 1,000,000 ms
			// and a current time of 1,200,000 ms give 200,000, which is not over 300,000, so the
			// offline page is used and the stored time stays. A current time of 1,400,000 gives
			// 400,000, so the time is stored and the online page is loaded.
			if ( diffTime > repeatTime || diffTime < 0) {
				settings.edit().putLong(SettingActivity.KEY_OPEN_TIME, openTime).commit();
				isRepeatTime = true;
			}
		} catch (Exception e) {
		}
		
		// Any exception leaves the default false, which chooses the offline page.
		return isRepeatTime;
	}
	
	//load screen online
	private LinearLayout loadPageStoreOnline(){
		LinearLayout featureLayout = (LinearLayout)View.inflate(this, R.layout.gridview, null);
		GridView list = (GridView) featureLayout.findViewById(R.id.gridview);
		
		ArrayList<ThemePageInfo> contentList = new ArrayList<ThemePageInfo>();
		// The same list object is handed to the loader below, which also receives this adapter.
		ThemePageAdapter contentAdapter = new ThemePageAdapter(this, R.layout.gridview_content_layout, contentList, list);
		
		list.setAdapter(contentAdapter);
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ThemePageInfo info = (ThemePageInfo)parent.getAdapter().getItem(position);
				// getContent_url is used as the store package id, not as a web address.
				String appName = info.getContent_url();
				try {
                    ThemeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                    		Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                	ThemeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                			Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
			}
		});
		// The loader is given the activity, the adapter and the list before execute, and takes the
		// list's address as its only argument.
		String url = "http://content.example/android/lockscreen/themes.xml";
		ThemePageLoader mainLoader = new ThemePageLoader();
		mainLoader.activity = this;
		mainLoader.contentAdapter = contentAdapter;
		mainLoader.contentList = contentList;
		mainLoader.execute(new String[] { url });
		
		return featureLayout;
	}
	
	//load screen offline
	private LinearLayout loadPageStoreOffline(){
		LinearLayout featureLayout = (LinearLayout)View.inflate(this, R.layout.gridview, null);
		GridView list = (GridView) featureLayout.findViewById(R.id.gridview);
		
		ArrayList<ThemeDBInfo> contentList = new ArrayList<ThemeDBInfo>();
		ThemeDBAdapter contentAdapter = new ThemeDBAdapter(this, R.layout.gridview_content_layout, contentList, list);
		
		list.setAdapter(contentAdapter);
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ThemeDBInfo info = (ThemeDBInfo)parent.getAdapter().getItem(position);
				String appName = info.getUrl();
				try {
                    ThemeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                    		Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                	ThemeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                			Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
			}
		});
		ThemeDBLoader mainLoader = new ThemeDBLoader();
		mainLoader.activity = this;
		mainLoader.contentAdapter = contentAdapter;
		mainLoader.contentList = contentList;
		// Run with no arguments, unlike the online loader.
		mainLoader.execute(new String[] {});
		
		return featureLayout;
	}
	
	//load my screen local
	private LinearLayout loadMyScreen(){
		LinearLayout featureLayout = (LinearLayout)View.inflate(this, R.layout.gridview, null);
		GridView list = (GridView) featureLayout.findViewById(R.id.gridview);

		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		ThemeAdapter themeAdapter = new ThemeAdapter(this, R.layout.gridview_icon_layout, themes);
		
		// Config association with Root Layout
		list.setAdapter(themeAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ThemeInfo themeInfo = (ThemeInfo) parent.getItemAtPosition(position);

				// Launch clicked theme
				Intent itemintent = new Intent(ThemeActivity.this, SetTheme.class);
				// The class name is joined to the package with a dot, so package a.b with class
				// Main gives a.b.Main.
				ComponentName comp = new ComponentName(themeInfo.getPackageName(), themeInfo.getPackageName()+"."+themeInfo.getClassName());

				// SetTheme only reads the package name from this extra.
				itemintent.putExtra("theme", comp);
				ThemeActivity.this.startActivityForResult(itemintent, 1);
			}
		});

		// Load themes
		ThemeLoader contentLoader = new ThemeLoader();
		contentLoader.activity = this;
		contentLoader.contentAdapter = themeAdapter;
		contentLoader.contentList = themes;
		// The loader also gets this app's own package name.
		contentLoader.activePackageName = this.getPackageName();
		contentLoader.execute(new String[] {});

		return featureLayout;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Handles the callback when the theme setting started from a grid item finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a stored theme closes the chooser; a cancel in SetTheme returns here with another
		// code and leaves the chooser open.
		if ((requestCode == 1) && (resultCode == SettingActivity.RESULT_SET_THEME)) {
			// finish Activity
			this.setResult(SettingActivity.RESULT_SET_THEME);
			this.finish();
		}
	}
}
