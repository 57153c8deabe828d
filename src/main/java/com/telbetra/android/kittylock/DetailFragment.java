/*
 * Builds one lock-screen page by inflating the layout. When built with isShowText true, it also
 * loads the resources of the theme package named in shared preferences, shows a slide button whose
 * image swaps between "slide" and "slide_down" as it is touched, and draws the current time and
 * date into bitmaps. The context given to the two-argument constructor is needed by onCreateView
 * in that case. With the no-argument constructor, only the bare layout is returned. getTheme runs
 * before setDateTime because it fills fontColor, which the text bitmaps read; without it the text
 * is grey.
 */
package com.telbetra.android.kittylock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DetailFragment extends Fragment {

	private View viewLockScreen;
	/**
	 * Set only by the two-argument constructor; when false, onCreateView never touches context, so
	 * a null context is harmless.
	 */
	private boolean isShowText;
	private Context context;
	private SharedPreferences settings;
	private String packageNameLS;
	private ImageView imgClock;
	private ImageView imgDate;
	private ImageButton imgSlide;
	/**
	 * Colour string from the theme's font_color resource, handed to Color.parseColor; null makes
	 * writeTextOnDrawable fall back to grey.
	 */
	private String fontColor;
	/**
	 * Null when the theme package lookup failed, which turns every setSlideBar call into a silent
	 * no-op.
	 */
	private Resources themeResources;
	// The image starts as "slide", the state that ACTION_UP leaves, so the first DOWN swaps it.
	private int eventFlag = MotionEvent.ACTION_UP;
	
	private static final boolean IS_DEBUG = BuildConfig.DEBUG;
	@SuppressWarnings("unused")
	private static final String LOG_TAG = DetailFragment.class.getSimpleName();

	public DetailFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public DetailFragment(boolean isShowText, Context context) {
		super();
		this.isShowText = isShowText;
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewLockScreen = inflater.inflate(R.layout.lock_screen_layout,
				container, false);
		
		
		if (isShowText) {
			
			// The theme package defaults to this app's own package. If the package is not
			// installed, themeResources stays null, and the slide image and font colour keep their
			// layout and grey defaults.
			settings = context.getSharedPreferences(SettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
			packageNameLS = settings.getString(SettingActivity.KEY_THEME_PACKAGE, context.getPackageName());
			if (packageNameLS != null) {
				try {
					PackageManager packageManager = context.getPackageManager();
					try {
						themeResources = packageManager.getResourcesForApplication(packageNameLS);
					} catch (PackageManager.NameNotFoundException e) {}
				} catch (Exception e) {}
			}
			
			imgClock = (ImageView) viewLockScreen.findViewById(R.id.imgClock);
			imgDate = (ImageView) viewLockScreen.findViewById(R.id.imgDate);
			
			imgSlide = (ImageButton) viewLockScreen.findViewById(R.id.imgSlide);
			imgSlide.setVisibility(View.VISIBLE);
			
			imgSlide.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// UP selects "slide", DOWN or MOVE select "slide_down", and any other action
					// such as CANCEL leaves isAction false so nothing changes.
					String imageName = "slide_down";
					boolean isAction = false;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						imageName = "slide";
						isAction = true;
					}
					
					if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
						imageName = "slide_down";
						isAction = true;
					}
					
					// The drawable is reloaded only when the action differs from the last one
					// handled: DOWN then many MOVEs reloads twice (DOWN, first MOVE), both with
					// slide_down, then UP reloads slide.
					if (eventFlag != event.getAction() && isAction) {
						eventFlag = event.getAction();
						setSlideBar(themeResources, packageNameLS, imageName);
					}
					// Returning false leaves the event unconsumed, so the button's own touch
					// handling still runs.
					return false;
				}
			});
			
			getTheme(packageNameLS);
			
			//To set 24 hour or 12 hours Format.
			boolean enable24Time = settings.getBoolean(SettingActivity.KEY_ENABLE_24TIME, true);
			// Without a stored value the clock uses 24-hour format.
			setDateTime(enable24Time);
		}
		return viewLockScreen;
	}
	
	/**
	 * Shows the theme's default slide image and reads font_color; a missing string gives
	 * identifier 0, getString throws, and fontColor keeps its old value.
	 */
	private void getTheme(String packageNameLS) {
		if (themeResources != null) {
			
			setSlideBar(themeResources, packageNameLS, "slide");
			
			try {
				int resId = themeResources.getIdentifier("font_color", "string", packageNameLS);
				fontColor = themeResources.getString(resId);
				
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Any failure, including a null themeResources or a missing drawable, is swallowed and the
	 * current image stays.
	 */
	private void setSlideBar(Resources themeResources, String packageNameLS, String imageName) {
		try {
			int resId = themeResources.getIdentifier(imageName, "drawable", packageNameLS);
			imgSlide.setImageDrawable(themeResources.getDrawable(resId));
		} catch (Exception e) { }
	}
	
	@SuppressWarnings("deprecation")
	private void setDateTime(boolean is24Hour) {
		String timeFormat;
		String textAmPm = "";
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int ampm = cal.get(Calendar.AM_PM);
		if (!is24Hour) {
			// hh counts hours 1-12, so 12:30 in the afternoon renders as "12:30 PM".
			timeFormat = "hh:mm";
			// The AM/PM text is a fixed English literal, so 14:05 in 12-hour mode renders as
			// "02:05 PM".
			if (ampm == Calendar.AM) {
				textAmPm = "AM";
			} else if (ampm == Calendar.PM) {
				textAmPm = "PM";
			}
		} else {
			timeFormat = "HH:mm";
		}

		SimpleDateFormat sf = new SimpleDateFormat(timeFormat,
				Locale.getDefault());
		String time = sf.format(cal.getTime());
		// These defaults apply only to screens wider than 1280 pixels; a 1080-pixel-wide screen
		// takes the last branch and gets 200 and 60.
		int sizeClock = 100;
		int sizeDate = 50;
		
		//set size for time and date
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm.widthPixels <= 240) {
			sizeClock = 45;
			sizeDate = 15;
		} else if (dm.widthPixels <= 320) {
			sizeClock = 55;	
			sizeDate = 20;
		} else if (dm.widthPixels <= 480) {
			sizeClock = 70;
			sizeDate = 30;
		} else if (dm.widthPixels <= 720){
			sizeClock = 120;
			sizeDate = 40;
		} else if (dm.widthPixels <= 1280) {
			sizeClock = 200;
			sizeDate = 60;
		}
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

		// In 24-hour mode textAmPm is empty, so the drawn string carries a trailing space, such as
		// "14:05 ".
		Bitmap timeBitmap = writeTextOnDrawable(R.id.imgClock, time + " " + textAmPm, sizeClock, fontColor, tf);
		
		try {
			System.gc();
			imgClock.setImageBitmap(timeBitmap);
			
		} catch (Exception e) {
		} finally {
			if (timeBitmap != null && timeBitmap.isRecycled()) {
				timeBitmap.recycle();
			}
		}
		
		
		SimpleDateFormat sf1 = null;
		// Locales whose display name matches US get weekday, month name, day; all others get
		// weekday, day, month name.
		if (Locale.getDefault().getDisplayName().equals(Locale.US.getDisplayName())) {
			sf1 = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
		} else {
			sf1 = new SimpleDateFormat("EEEE d MMMM", Locale.getDefault());
		}
		String date = sf1.format(cal.getTime());
		
		Bitmap dateBitmap = writeTextOnDrawable(R.id.imgDate, date, sizeDate, fontColor, tf);
		
		try {
			System.gc();
			imgDate.setImageBitmap(dateBitmap);
		} catch (Exception e) {
		} finally {
			if (dateBitmap != null && dateBitmap.isRecycled()) {
				dateBitmap.recycle();
			}
		}
	}
	
	/**
	 * Makes a screen-wide bitmap textSize+10 pixels tall and draws the text centred in it; a
	 * 200-pixel clock on a 1080-wide screen gives a 1080x210 bitmap. ARGB_4444 keeps transparency
	 * at two bytes per pixel.
	 */
	private Bitmap writeTextOnDrawable(int drawableId, String text, int textSize, String fontColor, Typeface tf) {
		if (fontColor == null) {
			fontColor = "#818181";
		}
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		int widthPixels = dm.widthPixels;
		int heightSize = textSize + 10;
		
		Bitmap bm = Bitmap.createBitmap(widthPixels, heightSize, Bitmap.Config.ARGB_4444);
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor(fontColor));
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		
		Rect textRect = new Rect();
		paint.getTextBounds(text, 0, text.length(), textRect);
		
		Canvas canvas = new Canvas(bm);
		// With CENTER alignment, x marks the text's horizontal middle, so half the width, shifted
		// 2 pixels left.
		int xPos = (canvas.getWidth() / 2) - 2;
		// Ascent is negative and descent positive, so subtracting their mean centres the glyphs
		// vertically: height 210, ascent -190, descent 50 gives 105 - (-70) = 175.
		int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
		
		canvas.drawText(text, xPos, yPos, paint);
		return bm;
	}
}
