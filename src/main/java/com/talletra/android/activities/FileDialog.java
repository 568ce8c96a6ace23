/*
 * Lets the user browse folders and pick a file path to hand back to the activity that started it.
 * onCreate reads the mode and start folder from the intent, wires the Create button and the list
 * taps, then calls showDir to fill the list. showDir rebuilds entries and the shown names
 * together, so a list position indexes both. choose puts the absolute path into the result intent
 * and finishes, and it is the only way a path is returned.
 */
package com.talletra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.talletra.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folder in START_PATH, folders first after an entry to go up. Tapping a folder opens
 * it. In MODE_OPEN a tapped file is chosen; in MODE_CREATE a tapped file fills the name field and
 * Create chooses that name in the current folder. The choice returns in RESULT_PATH with
 * RESULT_OK; Back returns RESULT_CANCELED. Folders can't be chosen.
 */
public class FileDialog extends SherlockActivity {
	
	public static int THEME = R.style.Theme_Sherlock_Light;
	
	private ArrayList<File> entries = new ArrayList<File>();
	private File currentDir;
	private int selectionMode;
	private TextView pathView;
	private EditText fileName;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filedialog);
		
		pathView = (TextView)findViewById(R.id.fdPath);
		fileName = (EditText)findViewById(R.id.fdFileName);
		list = (ListView)findViewById(R.id.fdList);
		// A missing SELECTION_MODE extra falls back to create mode, which keeps the name field and
		// Create button visible.
		selectionMode = getIntent().getIntExtra("SELECTION_MODE", SelectionMode.MODE_CREATE);
		if (selectionMode == SelectionMode.MODE_OPEN)
			findViewById(R.id.fdCreate).setVisibility(View.GONE);
		
		((Button)findViewById(R.id.fdButtonCreate)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is trimmed, so a name of only spaces does nothing instead of naming a
				// file with blanks.
				String name = fileName.getText().toString().trim();
				if (!name.equals(""))
					choose(new File(currentDir, name));
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// entries matches the adapter's names position for position, including the "../"
				// row at position 0 when there is a parent, so the tapped position gives the right
				// File.
				File f = entries.get(position);
				if (f.isDirectory())
					showDir(f);
				else if (selectionMode == SelectionMode.MODE_OPEN)
					choose(f);
				else
					fileName.setText(f.getName());
			}
		});
		
		String start = getIntent().getStringExtra("START_PATH");
		// With no START_PATH extra, browsing starts at the root.
		showDir(new File(start == null ? "/" : start));
	}
	
	private void showDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		entries.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("../");
		}
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable folder or a path that is not a folder; the
		// empty array then leaves only the up entry.
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		// Pass 0 takes folders and pass 1 takes files from the sorted array, so a.txt, b, c with b
		// and c folders lists b/, c/, a.txt, each group still sorted.
		for (int pass = 0; pass < 2; pass++)
			for (File f : files)
				if (f.isDirectory() == (pass == 0)) {
					entries.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
	
	private void choose(File f) {
		Intent result = new Intent();
		result.putExtra("RESULT_PATH", f.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}
}
