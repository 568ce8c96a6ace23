/*
 * Robolectric tests that clef and key choices in the launcher's menus change how the imported
 * staff's first note is pitched, and that a key saved to a snap file returns with Open. Each test
 * starts from a freshly imported staff picture.
 */
package com.talletra.android;

import static org.junit.Assert.assertEquals;

import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.midi.MidiPitch;
import com.talletra.android.utils.SnapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ClefKeyTest {

	SnapTheMusicActivity app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = Phone.start();
		Phone.importStaff(app);
	}

	private int firstPitch() {
		return SnapManager.snapnotes[0].getPitch(SnapManager.midiPitcher);
	}

	@Test
	public void theBassClefReadsTheStaffAsBass() {
		// Menus are found by their current titles, which setClefKeyTitles keeps as "Clef: …" and
		// "Key: …".
		Phone.tap(app, "Clef: Treble", "Bass");
		assertEquals(1, SnapManager.CLEF);
		assertEquals("Clef: Bass", SnapManager.clefMenu.getTitle().toString());
		// the lowest space: F4 in the treble clef, A2 in the bass clef
		assertEquals(new MidiPitch(1, 3).getPitchForPosition(6, 0, false), firstPitch());
		assertEquals(45, firstPitch());
	}

	@Test
	public void theKeyOfDSharpensTheFAndOpenFollowsTheFile() {
		Phone.tap(app, "Key: C", "D");
		assertEquals(2, SnapManager.KEY);
		assertEquals("Key: D", SnapManager.keyMenu.getTitle().toString());
		// In D the F4 of the first note (65) is raised a semitone to 66.
		assertEquals(66, firstPitch());
		assertEquals("F4#", SnapManager.midiPitcher.getTextNote(firstPitch()));

		Phone.tap(app, "Save");
		Phone.choose(app, "d.snp");
		Phone.tap(app, "Key: D", "C");
		assertEquals("Key: C", SnapManager.keyMenu.getTitle().toString());
		// Opening the file restores the key stored in it, replacing the C chosen just before.
		Phone.tap(app, "Open");
		Phone.choose(app, "d.snp");
		assertEquals(2, SnapManager.KEY);
		assertEquals("Key: D", SnapManager.keyMenu.getTitle().toString());
	}
}
