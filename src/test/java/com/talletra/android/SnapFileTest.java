/*
 * Calls SnapFile's reading and copying and SnapManager's logging directly on files in a
 * TemporaryFolder, without starting an activity. write makes a named file with the given text and
 * returns its path, which each test passes to the call under test.
 */
package com.talletra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.talletra.android.image.SnapNote;
import com.talletra.android.utils.SnapFile;
import com.talletra.android.utils.SnapManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * The public calls of SnapFile and SnapManager's log that the launcher's menu doesn't reach.
 */
public class SnapFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		new FileWriter(f).append(text).close();
		return f.getPath();
	}

	@Test
	public void analyticFilesAreReadAndAHeaderBiggerThanTheFileIsRefused() throws Exception {
		// The header 2,3 gives 2 rows of 3 values, and the second line has only two, so its third
		// value stays 0.
		int[][] pixels = SnapFile.readAnalyticFile(write("a.pix", "2,3\n1,-1,0,\n5,6,\n"));
		assertArrayEquals(new int[][] { { 1, -1, 0 }, { 5, 6, 0 } }, pixels);
		// The header claims 100 by 100 but only one line follows, so the read gives null.
		assertNull(SnapFile.readAnalyticFile(write("b.pix", "100,100\n1,2,\n")));
	}

	@Test
	public void aMissingOrEmptySnapFileIsInvalidAndLoadsNothing() throws Exception {
		// An empty array is set first so that assertSame can show that a failed read leaves
		// snapnotes as it was.
		SnapNote[] notes = new SnapNote[0];
		SnapManager.snapnotes = notes;
		assertEquals("File invalid.", SnapFile.readFile(new File(tmp.getRoot(), "gone.snp").getPath(), false));
		assertEquals("File invalid.", SnapFile.readFile(write("empty.snp", ""), false));
		assertSame(notes, SnapManager.snapnotes);
	}

	@Test
	public void copyfileCopiesAndTellsAMissingSource() throws Exception {
		String from = write("from.snp", "snapnotes\n");
		String to = new File(tmp.getRoot(), "to.snp").getPath();
		// copyfile returns 0 after a copy and 1 when the source does not exist.
		assertEquals(0, SnapFile.copyfile(from, to));
		assertEquals("snapnotes\n", new String(Files.readAllBytes(new File(to).toPath())));
		assertEquals(1, SnapFile.copyfile(new File(tmp.getRoot(), "gone").getPath(), to));
	}

	@Test
	public void theLogIsWrittenOnlyWhenLoggingIsOn() throws Exception {
		// Pointing BaseDir at the temporary folder makes snaplog.txt land there.
		SnapManager.BaseDir = tmp.getRoot().getPath();
		File log = new File(tmp.getRoot(), "snaplog.txt");
		SnapManager.LOG = false;
		SnapManager.DoLog("quiet");
		assertFalse(log.exists());
		SnapManager.LOG = true;
		SnapManager.DoLog("first");
		SnapManager.Append2LogFile("second");
		SnapManager.LOG = false;
		// Both calls append one line ending in ":  " and the message, and nothing was written
		// while LOG was false.
		String[] lines = new String(Files.readAllBytes(log.toPath())).split("\n");
		assertEquals(2, lines.length);
		assertEquals(true, lines[0].endsWith(":  first") && lines[1].endsWith(":  second"));
	}
}
