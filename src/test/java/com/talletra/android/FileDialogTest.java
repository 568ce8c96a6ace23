/*
 * Drives the file chooser activity under Robolectric and checks its listing, its folder navigation
 * and the path it hands back. Each dialog is started with a start folder, a selection mode and
 * folder choice turned off. Rows are clicked the way a user would, and the adapter's items are
 * read back as strings. Each test works in a fresh TemporaryFolder, so a listing holds only the
 * files that test made.
 */
package com.talletra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletra.android.activities.FileDialog;
import com.talletra.android.activities.SelectionMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * setup() runs the activity through create, start and resume, so the list is already filled
	 * when this returns.
	 */
	private FileDialog open(File dir, int mode) {
		Intent intent = new Intent().putExtra("START_PATH", dir.getPath()).putExtra("SELECTION_MODE", mode)
				.putExtra("CAN_SELECT_DIR", false);
		return Robolectric.buildActivity(FileDialog.class, intent).setup().get();
	}

	private static void tap(ListView list, int position) {
		// The row view comes fresh from the adapter with no view to reuse, and the position also
		// serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String[] entries(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) list.getAdapter().getItem(i);
		return names;
	}

	@Test
	public void openModeListsFoldersFirstOpensAFolderAndChoosesAFile() throws Exception {
		tmp.newFile("a.snp");
		tmp.newFolder("z");
		File inner = tmp.newFile("z/b.snp");
		FileDialog fd = open(tmp.getRoot(), SelectionMode.MODE_OPEN);
		ListView list = (ListView) fd.findViewById(R.id.fdList);
		assertEquals(View.GONE, fd.findViewById(R.id.fdCreate).getVisibility());
		// The parent entry comes first, then folders marked with a trailing slash, then files, and
		// the create controls stay hidden in open mode.
		org.junit.Assert.assertArrayEquals(new String[] { "../", "z/", "a.snp" }, entries(list));

		// Row 1 is "z/", so this moves into z and relists it; row 1 is then b.snp, and tapping it
		// finishes with RESULT_OK and its absolute path.
		tap(list, 1);
		org.junit.Assert.assertArrayEquals(new String[] { "../", "b.snp" }, entries(list));
		tap(list, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(fd).getResultCode());
		assertEquals(inner.getAbsolutePath(), shadowOf(fd).getResultIntent().getStringExtra("RESULT_PATH"));
	}

	@Test
	public void createModeChoosesTheTypedNameAndBackCancels() throws Exception {
		tmp.newFile("old.snp");
		FileDialog fd = open(tmp.getRoot(), SelectionMode.MODE_CREATE);
		ListView list = (ListView) fd.findViewById(R.id.fdList);
		// In create mode a tapped file only fills the name field, so there is still no result
		// intent.
		tap(list, 1);
		TextView name = (TextView) fd.findViewById(R.id.fdFileName);
		assertEquals("old.snp", name.getText().toString());
		assertNull(shadowOf(fd).getResultIntent());
		name.setText("new.snp");
		fd.findViewById(R.id.fdButtonCreate).performClick();
		assertEquals(new File(tmp.getRoot(), "new.snp").getAbsolutePath(),
				shadowOf(fd).getResultIntent().getStringExtra("RESULT_PATH"));

		// A second dialog keeps the back-press result apart from the first dialog's result.
		FileDialog back = open(tmp.getRoot(), SelectionMode.MODE_CREATE);
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
		assertEquals(true, back.isFinishing());
	}
}
