/*
 * Plays, exports and switches the views of the imported staff picture. Time on the main looper
 * moves in 30 ms steps. Before each test the app is started, the music view is given a canvas
 * backed by a bitmap so its drawing can be read, and staff.png is imported, so every test begins
 * with six notes loaded. play taps Play and, between steps, records each note index the view
 * marks.
 */
package com.talletra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;

import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.activities.views.AnimationView;
import com.talletra.android.instrument.Guitar;
import com.talletra.android.utils.SnapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

	SnapTheMusicActivity app;
	AnimationView music;
	/**
	 * Holds whatever the music view draws through its surface holder.
	 */
	Bitmap surface;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = Phone.start();
		music = (AnimationView) app.findViewById(R.id.animationView);
		// The view's holder is replaced so that lockCanvas returns a canvas on this bitmap.
		surface = Phone.giveCanvas(music);
		Phone.importStaff(app);
	}

	/**
	 * Moves the main looper's clock forward by ms and runs the tasks that fall due in that span.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Plays for the time given and lists each note index marked, once.
	 */
	private ArrayList<Integer> play(int ms) {
		Phone.tap(app, "Play");
		ArrayList<Integer> marked = new ArrayList<Integer>();
		// The index is sampled every 30 ms and added only when it differs from the last one added,
		// so samples 0,0,1,1,2 give [0,1,2].
		for (int t = 0; t < ms; t += 30) {
			if (music.sn != null && (marked.isEmpty() || marked.get(marked.size() - 1) != music.snapnoteindex))
				marked.add(music.snapnoteindex);
			wait(30);
		}
		return marked;
	}

	@Test
	public void playingMarksTheNotesInTimeOrderAndNamesThemUntilTheEndOrStop() {
		// 9000 ms covers the whole tune, and the names left shown are those of the last note.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), play(9000));
		assertEquals("D5|1/4", music.NoteNames);

		// Playing again starts from note 0, and after 700 ms it is on note 1; Stop then holds it
		// there through 2000 ms more.
		assertEquals(Arrays.asList(0, 1), play(700));
		Phone.tap(app, "Stop");
		wait(2000);
		assertEquals(1, music.snapnoteindex);
		assertEquals("G4|1/4", music.NoteNames);
	}

	@Test
	public void exportWritesTheMidiFileOfTheNotes() throws Exception {
		Phone.tap(app, "Export");
		// Exported files land in the ExportMIDI folder under BaseDir.
		String path = Phone.choose(app, "tune.mid");
		assertEquals(SnapManager.BaseDir + "/ExportMIDI/tune.mid", path);
		Track track = MidiSystem.getSequence(new File(path)).getTracks()[1];
		ArrayList<Integer> on = new ArrayList<Integer>();
		for (int i = 0; i < track.size(); i++)
			if (track.get(i).getMessage() instanceof ShortMessage
					&& ((ShortMessage) track.get(i).getMessage()).getCommand() == ShortMessage.NOTE_ON)
				on.add(((ShortMessage) track.get(i).getMessage()).getData1());
		// The six notes in order, then the pitch-0 note-on that the track ends with.
		assertEquals(Arrays.asList(65, 67, 69, 71, 72, 74, 0), on);
	}

	@Test
	public void anInstrumentViewDrawsTheFingeringOfThePlayingNote() {
		// Guitar is reached through the Instrument submenu and sets musicView to 3.
		Phone.tap(app, "Instrument", "Guitar");
		assertEquals(3, SnapManager.musicView);
		assertEquals(400, SnapManager.instrumentBitmap.getWidth());
		play(60);
		// The fingering for pitch 65, the first note, is drawn at points in an 800 by 200 space,
		// which are scaled to the surface's size before the pixel is checked.
		ArrayList<Point> points = new Guitar(40).getPoints2Paint(65);
		assertEquals(1, points.size());
		for (Point p : points)
			assertEquals(0xFF00FFFF, surface.getPixel(p.x * surface.getWidth() / 800, p.y * surface.getHeight() / 200));

		// View steps musicView from 3 to 0, and then to 1.
		Phone.tap(app, "View");
		assertEquals(0, SnapManager.musicView);
		Phone.tap(app, "View");
		assertEquals(1, SnapManager.musicView);
	}

	@Test
	public void combinedSnapsPlayInARowAndShowEachFilesPicture() {
		// The same notes are saved under two names, and both files are then queued as one combined
		// list.
		Phone.tap(app, "Save");
		String a = Phone.choose(app, "a.snp");
		Phone.tap(app, "Save");
		String b = Phone.choose(app, "b.snp");
		SnapManager.CombinedSnapList = new ArrayList<String>(Arrays.asList(a, b));

		Phone.tap(app, "Play");
		Bitmap[] shown = new Bitmap[12];
		// At each step this records the picture shown for the current note index, with 12 slots
		// for six notes from each file.
		for (int t = 0; t < 7000; t += 30) {
			shown[music.snapnoteindex] = SnapManager.theB;
			wait(30);
		}
		assertEquals(12, music.sn.length);
		// The shifts 0 and 6 are the indexes where each file's notes begin, so note 5 shows the
		// first file's picture and notes 6 to 11 show the second's.
		assertEquals(Arrays.asList(0, 6), SnapManager.SnapListImageShifts);
		assertEquals(6, music.combinedstartsnapnoteindex);
		assertSame(SnapManager.BitmapArray.get(0), shown[5]);
		assertSame(SnapManager.BitmapArray.get(1), shown[6]);
		assertSame(SnapManager.BitmapArray.get(1), shown[11]);
	}
}
