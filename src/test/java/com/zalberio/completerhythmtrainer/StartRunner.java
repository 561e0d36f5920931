package com.zalberio.completerhythmtrainer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServerStandIn;

/**
 * Starts the program as the launcher does: the server stand-in on loopback (the app's base URL
 * points at it), then App as the application and CRTActivity from a MAIN/LAUNCHER intent. Lets
 * the main looper run and saves a picture of the screen to target/screens/start.png.
 * Run it with: mvn test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		String baseUrl = ApiServerStandIn.start();
		System.setProperty("crt.api.baseUrl", baseUrl);
		System.setProperty("crt.signin.baseUrl", baseUrl);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		CRTActivity activity = Robolectric.buildActivity(CRTActivity.class, launcher).setup().get();
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screens/start.png");
		file.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
