/*
 * Robolectric tests of the launcher's Snap flow, where the first Snap opens the camera preview and
 * the second takes the picture. CameraOnAStaff replaces takePicture so the JPEG callback gets a
 * bundled staff picture; the second test runs with the default shadow and expects the refusal
 * message. showPreview taps Snap, runs the surface creation the preview waits for, and reads the
 * activity's private camera field by reflection.
 */
package com.talletra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.activities.views.CameraPreview;
import com.talletra.android.utils.SnapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * The phone's camera, pointed at the staff picture of the tests.
	 */
	@Implements(Camera.class)
	public static class CameraOnAStaff extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// The picture is loaded from the root of the test classpath.
			try (InputStream in = CameraTest.class.getResourceAsStream("/staff.jpg")) {
				// Only the JPEG callback is called, with a null Camera, which the activity's
				// callback does not use.
				jpeg.onPictureTaken(in.readAllBytes(), null);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	SnapTheMusicActivity app;

	@Before
	public void setUp() {
		Phone.setUp();
		app = Phone.start();
	}

	static CameraPreview preview(SnapTheMusicActivity app) {
		ViewGroup content = (ViewGroup) app.findViewById(android.R.id.content);
		// addContentView puts the preview among the content view's children, so it is searched
		// there; null means it was removed.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof CameraPreview)
				return (CameraPreview) content.getChildAt(i);
		return null;
	}

	/**
	 * The first Snap shows the preview once its surface is there; the README's start uses it.
	 */
	static Camera showPreview(SnapTheMusicActivity app) throws Exception {
		Phone.tap(app, "Snap");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview(app)).getFakeSurfaceHolder();
		// Each registered callback's surfaceCreated is called by hand, which runs
		// setPreviewDisplay and startPreview in the activity.
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		Field camera = app.getClass().getDeclaredField("camera");
		camera.setAccessible(true);
		return (Camera) camera.get(app);
	}

	@Test
	@Config(shadows = CameraOnAStaff.class)
	public void aSnapOfAStaffGivesItsNotes() throws Exception {
		// A non-empty name set beforehand shows that the snap clears ImportFileName.
		SnapManager.ImportFileName = "imported.png";
		Camera camera = showPreview(app);
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).getPreviewDisplay() != null);

		Phone.tap(app, "Snap");
		assertNull(preview(app));
		assertArrayEquals(LauncherTest.STAFF_PITCHES, LauncherTest.pitches(SnapManager.snapnotes));
		assertEquals("", SnapManager.ImportFileName);
		// 1 is MediaStore's MEDIA_TYPE_IMAGE, the type the activity passes when saving the
		// picture.
		assertTrue(SnapManager.getOutputMediaFile(1).length() > 1000);
	}

	@Test
	public void anEmptyPictureIsRefused() throws Exception {
		Camera camera = showPreview(app);
		Phone.tap(app, "Snap");
		assertEquals("The camera gave no picture.", Phone.toast());
		assertNull(SnapManager.theB);
		assertNull(preview(app));
		// After the refusal the camera has been closed, so it no longer previews.
		assertFalse(shadowOf(camera).isPreviewing());
	}
}
