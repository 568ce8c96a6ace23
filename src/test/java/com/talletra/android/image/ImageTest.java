package com.talletra.android.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talletra.android.midi.MidiPitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The rules of reading a picture that the import and the camera rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

	/**
	 * Tracks of y values, a row a track, the same y in each of the 100 columns.
	 */
	private static int[][] tracks(int... ys) {
		int[][] t = new int[ys.length][100];
		for (int i = 0; i < ys.length; i++)
			Arrays.fill(t[i], ys[i]);
		return t;
	}

	@Test
	public void staffLinesComeFromTheTracksOfTheirYAndGapsAreFilledAtTheLineDistance() {
		// the lines 10, 30, 50, 70, 90 in another order, and 31, a piece of line 30
		int[][] t = tracks(50, 90, 10, 30, 70, 31);
		Arrays.fill(t[2], 50, 60, 0); // line 10 breaks off
		t[3][70] = 0; // line 30 has a gap
		Arrays.fill(t[5], 21, 100, 0);
		StaffLines lines = new StaffLines(t);
		assertEquals(10, lines.getYValueForStaffLine(0, 55));
		assertEquals(30, lines.getYValueForStaffLine(1, 70));
		assertEquals(20, lines.getDistanceAtX(70));

		// four lines, one of them found twice
		assertFalse(new StaffLines(tracks(10, 11, 30, 50, 70)).linesfiguredout);
	}

	@Test
	public void notesOnOneLineCloseTogetherAreSortedByX() {
		SnapNote a = new SnapNote(100, 50, 3, 0, 20, 1, 4);
		SnapNote b = new SnapNote(110, 50, 3, 0, 20, 1, 4);
		SnapNote[] notes = { b, a };
		Arrays.sort(notes);
		assertSame(a, notes[0]);
		assertEquals(0, a.compareTo(a));
	}

	private static int[] pitches(Bitmap picture) {
		MidiPitch mp = new MidiPitch(0, 3);
		mp.setKeyTones(0);
		SnapNote[] notes = StudyImage.looky(picture);
		int[] p = new int[notes.length];
		for (int i = 0; i < notes.length; i++)
			p[i] = notes[i].getPitch(mp);
		return p;
	}

	/**
	 * The staff picture of the tests (lines at y 100 to 180), cut or moved as a photo may have it.
	 */
	@Test
	public void aStaffNearTheBottomOfAPictureIsRead() {
		Bitmap staff = BitmapFactory.decodeStream(ImageTest.class.getResourceAsStream("/staff.png"));
		int[] px = new int[1200 * 200];
		staff.getPixels(px, 0, 1200, 0, 0, 1200, 200);

		// cut off 20 pixels below the staff, a dash under it
		Bitmap cut = Bitmap.createBitmap(1200, 200, Bitmap.Config.ARGB_8888);
		cut.setPixels(px, 0, 1200, 0, 0, 1200, 200);
		for (int x = 1000; x < 1022; x++)
			for (int y = 187; y < 191; y++)
				cut.setPixel(x, y, Color.BLACK);
		int[] staffPitches = { 65, 67, 69, 71, 72, 74 };
		assertArrayEquals(staffPitches, pitches(cut));

		// a portrait photo with the staff low down
		Bitmap tall = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.WHITE);
		tall.setPixels(px, 0, 1200, 0, 1300, 1200, 200);
		assertArrayEquals(staffPitches, pitches(tall));
	}
}
