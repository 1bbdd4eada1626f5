/*
 * Finds the launcher activity through the package manager's launch intent, so the test follows
 * whatever the manifest names. It drives that activity through its full lifecycle, then composes
 * the screenshot from the window's decor view with any alert dialog drawn centred over it.
 */
package com.dalbelio.videoconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as the phone would: the manifest's launcher activity. Run with
 * mvn -q test -Dtest=Start; it prints the action bar title and the dialog on top and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest has no launcher activity, which makes the next line throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs work the activity posted during start-up, so a dialog shown that way is in place
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Throws ClassCastException unless the launcher is a SherlockActivity.
		System.out.println("Action bar: " + ((SherlockActivity) activity).getSupportActionBar().getTitle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog on top: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			// Offsets by half the size difference: a 480-pixel-wide screen and a 400-pixel dialog
			// give a 40-pixel shift.
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
