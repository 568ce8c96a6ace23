/*
 * Starts the main activity and drives its Import, Save, Open and Edit menu items through the file
 * dialog. After each action the tests check SnapManager's static fields and the latest toast. Each
 * test begins from cleared statics and mounted storage. STAFF_PITCHES holds the pitches expected
 * from staff.png, read through SnapManager's shared pitcher.
 */
package com.talletra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.activities.views.AnimationView;
import com.talletra.android.image.SnapNote;
import com.talletra.android.utils.SnapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	/**
	 * The MIDI pitches of staff.png's six notes, F4 up to D5.
	 */
	static final int[] STAFF_PITCHES = { 65, 67, 69, 71, 72, 74 };

	SnapTheMusicActivity app;

	@Before
	public void setUp() {
		Phone.setUp();
		app = Phone.start();
	}

	/**
	 * Each pitch is read through SnapManager.midiPitcher, so the app's current clef and key apply.
	 */
	static int[] pitches(SnapNote[] notes) {
		int[] p = new int[notes.length];
		for (int i = 0; i < notes.length; i++)
			p[i] = notes[i].getPitch(SnapManager.midiPitcher);
		return p;
	}

	@Test
	public void startMakesTheFoldersAndShowsTheMusicView() {
		// Starting the app makes these two folders under external storage and sets BaseDir to
		// their parent.
		File base = new File(Environment.getExternalStorageDirectory(), "FenreTro");
		assertTrue(new File(base, "SnapFiles").isDirectory());
		assertTrue(new File(base, "ExportMIDI").isDirectory());
		assertEquals(base.getAbsolutePath(), SnapManager.BaseDir);
		assertTrue(app.findViewById(R.id.animationView) instanceof AnimationView);
	}

	@Test
	public void importReadsTheNotesOfAPicture() throws Exception {
		// The picture goes into BaseDir because choose taps the listed entry with that name.
		File png = Phone.copy("staff.png", new File(SnapManager.BaseDir));
		Phone.tap(app, "Import");
		Phone.choose(app, "staff.png");
		assertEquals(png.getAbsolutePath(), SnapManager.ImportFileName);
		assertEquals(1200, SnapManager.theB.getWidth());
		assertArrayEquals(STAFF_PITCHES, pitches(SnapManager.snapnotes));
		// The fifth note is read with the length 3/8.
		assertEquals(3, SnapManager.snapnotes[4].getNumerator());
		assertEquals(8, SnapManager.snapnotes[4].getDenominator());
		// the music view has no surface yet, so its background is not drawn
		((AnimationView) app.findViewById(R.id.animationView)).drawBackGround();
	}

	@Test
	public void importOfAFileThatIsNoPictureIsRefused() throws Exception {
		// A text file given to Import has to be refused without loading a picture.
		new FileWriter(new File(SnapManager.BaseDir, "notes.txt")).append("no picture").close();
		Phone.tap(app, "Import");
		Phone.choose(app, "notes.txt");
		assertNull(SnapManager.theB);
		assertTrue(Phone.toast().startsWith("Not a picture"));
	}

	@Test
	public void saveThenOpenGivesTheSameNotesBack() throws Exception {
		Phone.importStaff(app);
		Phone.tap(app, "Save");
		// The dialog returns a path inside a folder that does not exist, so the write fails, the
		// exception shows in a toast and SnapFileName stays empty.
		Phone.choose(app, "gone/mine.snp"); // no such folder
		assertTrue(Phone.toast().startsWith("java.io.FileNotFoundException"));
		assertEquals("", SnapManager.SnapFileName);
		Phone.tap(app, "Save");
		String path = Phone.choose(app, "mine.snp");
		// A saved file lands in the SnapFiles folder under BaseDir.
		assertEquals(SnapManager.BaseDir + "/SnapFiles/mine.snp", path);

		// Clearing both statics means Open has to reload the notes and the picture from the file,
		// and the width of 1200 shows the picture came back.
		SnapManager.snapnotes = null;
		SnapManager.theB = null;
		Phone.tap(app, "Open");
		Phone.choose(app, "mine.snp");
		assertEquals(path, SnapManager.SnapFileName);
		assertArrayEquals(STAFF_PITCHES, pitches(SnapManager.snapnotes));
		assertEquals(8, SnapManager.snapnotes[4].getDenominator());
		assertEquals(1200, SnapManager.theB.getWidth());
	}

	@Test
	public void openOfAFileThatIsNoSnapFileSaysItIsInvalid() throws Exception {
		// A file in SnapFiles whose text is not in the snap format.
		new FileWriter(new File(SnapManager.BaseDir, "SnapFiles/other.snp")).append("hello\n1,2\n").close();
		Phone.tap(app, "Open");
		Phone.choose(app, "other.snp");
		assertEquals("File invalid.", Phone.toast());
		assertNull(SnapManager.snapnotes);
	}

	@Test
	public void editAndSaveWithNoMusicAskForMusicFirst() {
		Phone.tap(app, "Edit");
		assertEquals("Open or import music first.", Phone.toast());
		Phone.tap(app, "Save");
		// Save with no music loaded starts no file dialog.
		assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
	}
}
