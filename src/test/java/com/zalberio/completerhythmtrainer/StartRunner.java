package com.zalberio.completerhythmtrainer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as the launcher does, on the host that Host sets up (the server stand-in on
 * loopback with the app's base URLs pointing at it, answers on the main thread, a device id, one
 * clock, paced frames and audio): App as the application and CRTActivity from a MAIN/LAUNCHER
 * intent. Saves a picture of the home screen to target/screens/start.png, then opens "My account"
 * from the menu and asks the stand-in for a sign-in code for the address given by -Dstart.email
 * (new.user@example.com if none), and saves that screen to target/screens/account.png.
 * Run it with: mvn test -Dtest=StartRunner
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		CRTActivity activity = Host.launch();
		Host.run(1000);
		save(activity, "start");

		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(1000);
		((TextView) activity.findViewById(R.id.sign_in_email)).setText(System.getProperty("start.email", "new.user@example.com"));
		activity.findViewById(R.id.sign_in_email_button).performClick();
		Host.run(2000);
		save(activity, "account");
	}

	private static void save(CRTActivity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
	}
}
