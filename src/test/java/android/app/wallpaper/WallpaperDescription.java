package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for a class that Robolectric 4.18.1's wallpaper shadow names and android-all 35 lacks;
 * without it any use of WallpaperManager dies with NoClassDefFoundError.
 */
public class WallpaperDescription {
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
