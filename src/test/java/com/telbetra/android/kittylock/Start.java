/*
 * Renders the launcher activity's first frame to a file. The resolved activity name is turned into
 * a class by reflection and set up with the launcher intent, and the main looper is drained so
 * posted work finishes before the decor view is drawn. Native graphics mode makes the drawn pixels
 * real, and the fixed screen qualifiers fix the picture's size.
 */
package com.telbetra.android.kittylock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does a home screen's part. It finds the launcher activity through the package
 * manager, starts it, and draws its window to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if no launcher activity is declared for the package; with several, the
		// first one resolved is used.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		android.view.View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/start.png");
		// Creates target/screens on a fresh checkout before the stream opens; PNG is lossless, so
		// the quality of 100 does not change the output.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The settings screen: " + file.getAbsolutePath());
	}
}
