/*
 * Robolectric tests of the CombineSnaps screen, which gathers snap file paths in numbered slots
 * and publishes them to SnapManager.CombinedSnapList on Done. setUp creates two empty snap files
 * in SnapFiles for the file dialog to list.
 */
package com.talletra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talletra.android.activities.CombineSnaps;
import com.talletra.android.utils.SnapManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CombineSnapsTest {

	File snaps;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		Phone.start();
		snaps = new File(SnapManager.BaseDir, "SnapFiles");
		// Empty files are enough, as the tests check only which paths exist.
		new File(snaps, "one.snp").createNewFile();
		new File(snaps, "two.snp").createNewFile();
	}

	/**
	 * Slots are read in order; blank slots and paths with no file are left out.
	 */
	@Test
	public void donePublishesTheSlotsExistingPathsInOrder() {
		CombineSnaps combine = Robolectric.buildActivity(CombineSnaps.class).setup().get();
		// Slot 3 is filled before slot 1 and slot 2 gets a missing file, so the result shows slot
		// order rather than pick order, with the missing path dropped.
		combine.findViewById(R.id.snapbutton3).performClick();
		String two = Phone.choose(combine, "two.snp");
		combine.findViewById(R.id.snapbutton1).performClick();
		Phone.choose(combine, "one.snp");
		((EditText) combine.findViewById(R.id.snapeditText2)).setText(snaps + "/gone.snp");
		assertEquals(two, ((EditText) combine.findViewById(R.id.snapeditText3)).getText().toString());

		Phone.tap(combine, "Done");
		assertEquals(Arrays.asList(snaps + "/one.snp", two), SnapManager.CombinedSnapList);
		assertTrue(combine.isFinishing());
	}

	@Test
	public void cancelAndAnEmptyDoneLeaveTheListAlone() {
		ArrayList<String> before = new ArrayList<String>();
		SnapManager.CombinedSnapList = before;
		CombineSnaps combine = Robolectric.buildActivity(CombineSnaps.class).setup().get();
		((EditText) combine.findViewById(R.id.snapeditText1)).setText(snaps + "/one.snp");
		Phone.tap(combine, "Cancel");
		// assertSame checks that the very same list object is kept, not only equal content.
		assertSame(before, SnapManager.CombinedSnapList);

		CombineSnaps empty = Robolectric.buildActivity(CombineSnaps.class).setup().get();
		// Done with every slot blank also keeps the earlier list.
		Phone.tap(empty, "Done");
		assertSame(before, SnapManager.CombinedSnapList);
	}
}
