/*
 * Runs the app once as a launch would and saves what it draws. The launcher intent builds
 * MainActivity, and the intent it starts builds AppRetireActivity. Each screen is drawn into a
 * bitmap after the main looper drains, and the server is stopped in a finally block so a failed
 * launch does not leave it running.
 */
package com.obsarix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obsarix.mobile.config.Config;
import com.obsarix.stubs.ServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity as a user would, under
 * Robolectric in Config.MODE_TESTING with the stub service server running, and writes a PNG of
 * each screen shown to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Set before any activity is built, so the app runs in testing mode from its first screen.
		Config.CurrentMode = Config.MODE_TESTING;
		ServiceServer server = ServiceServer.start(ServiceServer.PORT);
		try {
			launch();
		} finally {
			server.stop();
		}
	}

	private static void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		screenshot(main, "1-MainActivity");

		// MainActivity's first started activity is the retire screen, as MainActivityTest checks;
		// its intent is built into a real activity so that it can be drawn.
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity retire = Robolectric.buildActivity(AppRetireActivity.class, next).setup().get();
		screenshot(retire, "2-AppRetireActivity");
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// mkdirs creates target/screens, relative to the working directory, if it is missing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The quality of 100 is ignored because PNG is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written: " + file.getAbsolutePath());
	}
}
