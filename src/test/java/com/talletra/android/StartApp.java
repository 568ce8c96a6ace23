/*
 * Starts the app with the camera shadow CameraOnAStaff, snaps the staff and writes a picture of
 * the screen to target/screen.png. The window's views are drawn first. The music view's bitmap is
 * then drawn on top, because that view draws into the bitmap from giveCanvas and not through
 * normal view drawing.
 */
package com.talletra.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.activities.views.AnimationView;
import com.talletra.android.utils.SnapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does, snaps the staff picture of the tests and saves
 * what the screen shows to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.CameraOnAStaff.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		SnapTheMusicActivity app = Phone.start();
		AnimationView music = (AnimationView) app.findViewById(R.id.animationView);
		Bitmap surface = Phone.giveCanvas(music);
		// The camera preview has to be showing before Snap is tapped.
		CameraTest.showPreview(app);
		Phone.tap(app, "Snap");

		View screen = app.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		int[] at = new int[2];
		music.getLocationInWindow(at);
		// The surface bitmap is placed at the music view's offset in the window so that it covers
		// that view.
		canvas.drawBitmap(surface, at[0], at[1], null);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// snapnotes is filled by the snap, so its length is the number of notes read from the
		// staff.
		System.out.println("Found " + SnapManager.snapnotes.length + " notes; the screen is in target/screen.png");
	}
}
