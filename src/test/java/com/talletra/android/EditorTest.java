/*
 * Robolectric tests of EditTheMusicActivity started from the launcher's own Edit intent on the
 * imported staff. Touches go to the staff ImageView in screen coordinates, mapped from picture
 * coordinates through the view's private matrix read by reflection, so the points follow the
 * view's current zoom and scroll. Menu items are chosen by position in the action menu and grid
 * cells by position in the open dialog. Results are read from SnapManager.snapnotes after Done and
 * a pause.
 */
package com.talletra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.talletra.android.activities.EditTheMusicActivity;
import com.talletra.android.activities.SnapTheMusicActivity;
import com.talletra.android.image.SnapNote;
import com.talletra.android.utils.SnapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The editor as the launcher's Edit starts it on an imported staff picture (F4 G4 A4 B4 C5 D5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	SnapTheMusicActivity app;
	ActivityController<EditTheMusicActivity> controller;
	EditTheMusicActivity editor;
	ImageView staff;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = Phone.start();
		Phone.importStaff(app);
		Phone.tap(app, "Edit");
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The editor is built from the very intent the launcher started, so it sees the same
		// extras.
		controller = Robolectric.buildActivity(EditTheMusicActivity.class, intent).setup();
		editor = controller.get();
		Phone.idle();
		// The staff ImageView is taken as the first child of frameLayout1.
		staff = (ImageView) ((ViewGroup) editor.findViewById(R.id.frameLayout1)).getChildAt(0);
	}

	/**
	 * Where a point of the picture is on the screen.
	 */
	private float[] onScreen(float x, float y) throws Exception {
		float[] p = { x, y };
		Field matrix = staff.getClass().getDeclaredField("matrix");
		matrix.setAccessible(true);
		((Matrix) matrix.get(staff)).mapPoints(p);
		return p;
	}

	private void touch(int action, float[] p) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are the same, and the last argument is the meta state.
		staff.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
	}

	/**
	 * Taps the staff at a point of the picture.
	 */
	private void tapAt(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, onScreen(x, y));
		touch(MotionEvent.ACTION_UP, onScreen(x, y));
		Phone.idle();
	}

	private void tapNote(int i) throws Exception {
		SnapNote n = SnapManager.snapnotes[i];
		tapAt(n.getX() - n.getStaffHeightAtNote() / 2, n.getY());
	}

	private void tapItem(int index) {
		// Items are chosen by index; in these tests 0 is note length, 1 note, 2 delete, 3 help and
		// 4 Done.
		editor.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
				Phone.actionMenu(editor.getWindow().getDecorView()).getMenu().getItem(index));
		Phone.idle();
	}

	/**
	 * Picks a cell of the grid in the dialog that is open.
	 */
	private void pick(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) d.findViewById(R.id.gridview);
		// performItemClick needs a view, so one is built from the adapter for that position, and
		// the position also serves as id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Phone.idle();
	}

	private int noteNamePosition(String name) {
		// The note name's index in the pitcher's adapter list is the cell to pick in the note
		// grid.
		return java.util.Arrays.asList(SnapManager.midiPitcher.GetListForAdapter()).indexOf(name);
	}

	@Test
	public void aTappedNoteIsHeardAndItsPitchAndLengthChange() throws Exception {
		tapNote(0);
		assertTrue(new File(editor.getFilesDir(), "currnote.mid").length() > 0);
		assertEquals("F4", Phone.actionMenu(editor.getWindow().getDecorView()).getMenu().getItem(1).getTitle());

		tapItem(1); // Note
		pick(noteNamePosition("C4"));
		assertEquals("Updated Note", Phone.toast());
		tapItem(0); // NoteLength
		pick(3);
		assertEquals("Updated Note Length 1/8", Phone.toast());
		tapItem(0);
		pick(19); // double-dotted eighth
		assertEquals("Updated Note Length 9/32", Phone.toast());

		tapItem(4); // Done
		// Values are read from SnapManager only after Done and the pause.
		controller.pause();
		SnapNote g = SnapManager.snapnotes[0];
		// C4 is MIDI 60, and the length keeps its numerator and denominator as set, 9 and 32.
		assertEquals(60, g.getPitch(SnapManager.midiPitcher));
		assertEquals(9, g.getNumerator());
		assertEquals(32, g.getDenominator());
	}

	@Test
	public void aDragAcrossTheStaffScrollsItWithTheFinger() throws Exception {
		float[] p = onScreen(400, 150);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_MOVE, new float[] { p[0] - 40, p[1] });
		touch(MotionEvent.ACTION_MOVE, new float[] { p[0] - 80, p[1] });
		// pixel is the screen width of one picture pixel, and the tolerance of two such widths
		// allows for rounding under zoom.
		float pixel = onScreen(1, 0)[0] - onScreen(0, 0)[0];
		// After an 80 pixel drag to the left, the same picture point has moved 80 screen pixels
		// left.
		assertEquals(p[0] - 80, onScreen(400, 150)[0], 2 * pixel);
	}

	@Test
	public void aTapOnEmptyStaffPlacesANoteThatCanBeDraggedAndALengthInserts() throws Exception {
		tapAt(100, 150); // the space of A4, left of the notes
		touch(MotionEvent.ACTION_DOWN, onScreen(100, 150));
		touch(MotionEvent.ACTION_MOVE, onScreen(100, 170)); // dragged down to F4
		touch(MotionEvent.ACTION_UP, onScreen(100, 170));
		assertEquals("select note length to insert note here", Phone.toast());
		tapItem(0);
		pick(2);
		assertEquals("Inserted Note", Phone.toast());

		tapAt(140, 90);
		tapItem(1);
		pick(0); // REST
		tapItem(0);
		pick(4);
		assertEquals("Inserted Rest", Phone.toast());

		tapItem(4);
		controller.pause();
		SnapNote[] notes = SnapManager.snapnotes;
		// The six notes of the staff plus the inserted note and rest make 8.
		assertEquals(8, notes.length);
		// The new F4 (65) with length cell 2 comes first with denominator 4, the rest next with
		// pitch 0 and denominator 16, then the old F4.
		assertEquals(65, notes[0].getPitch(SnapManager.midiPitcher));
		assertEquals(4, notes[0].getDenominator());
		assertEquals(0, notes[1].getPitch(SnapManager.midiPitcher));
		assertEquals(16, notes[1].getDenominator());
		assertEquals(65, notes[2].getPitch(SnapManager.midiPitcher));
	}

	@Test
	public void deleteRemovesTheSelectedNoteAndHelpShowsTheInstructions() throws Exception {
		tapNote(0);
		tapItem(2);
		assertEquals("Deleted Note", Phone.toast());
		tapItem(3);
		assertEquals("Instructions ...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		controller.pause();
		int[] left = new int[SnapManager.snapnotes.length];
		for (int i = 0; i < left.length; i++)
			left[i] = SnapManager.snapnotes[i].getPitch(SnapManager.midiPitcher);
		// Deleting the first note, F4, leaves G4 A4 B4 C5 D5, which are 67, 69, 71, 72 and 74.
		assertArrayEquals(new int[] { 67, 69, 71, 72, 74 }, left);
	}
}
