/*
 * Shows an editing screen whose action bar offers a note-length picker, a note-name picker, and
 * Done. Each picker is a GridView inside an AlertDialog built once in onCreateDialog. onCreate
 * must run first: it builds the MidiPitch from SnapManager's clef and key and derives the
 * note-name list that the note picker's adapter uses. The chosen grid positions live in
 * one-element arrays. These arrays are handed to each adapter and written by the click listeners,
 * and the picker's result is shown by changing the matching menu item's icon or title.
 */
package com.talletra.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talletra.android.R;
import com.talletra.android.image.SnapNote;
import com.talletra.android.image.StaffLines;
import com.talletra.android.midi.MidiPitch;
import com.talletra.android.utils.SnapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * This activity allows the user to create a single line of music, by entering
 * music notes into a single staff line.
 * 
 */
public class CopyOfEditTheMusicActivity extends SherlockActivity {
	private Handler handle = new Handler();
	private Bitmap bitmap;
	/**
	 * The staff image is 2048 by 90 pixels, so the initial center fields below work out to 1024
	 * and 45.
	 */
	private int imageSizeX = 2048;
	private int imageSizeY = 90;
	private Matrix matrix;
	private long downTimer = 0;
	private EditNoteView androidBigImageView;
	private Animation animation;
	private ArrayList<SnapNote> snapNotes = new ArrayList<SnapNote>();

	public static int THEME = R.style.Theme_Sherlock_Light;

	private MidiPitch midiPitch;

	private EditText numeratorEditText;
	private EditText denominatorEditText;

	private RectF destinationRect;

	private Timer timer;

	private float current_scale = 1.0f;
	private int current_centerX = imageSizeX / 2;
	private int current_centerY = imageSizeY / 2;
	private int currentXCoord = 0;
	private int currentYCoord = 0;
	private int moveHistorySize;
	private float[] lastTwoXMoves = new float[2];
	private float[] lastTwoYMoves = new float[2];
	/**
	 * -1 means no note is selected.
	 */
	private int currentNoteIndex = -1;
	SnapNote[] oneNote = new SnapNote[1];
	/**
	 * Reverse lookup from a note name to its index in notenames, filled in onCreate.
	 */
	private HashMap<String, Integer> spinnerNotes = new HashMap<String, Integer>();
	SnapNote newSnapNote = new SnapNote();
	private boolean TextBoxEditable = false;
	private boolean DownOnNewNote = false;
	Dialog dialog = null;
	GridView globalgridview = null;
	MenuItem currentMenuItem;
	MenuItem noteMenuItem;
	MenuItem notelengthMenuItem;
	Dialog dialog2 = null;
	GridView globalgridview2 = null;
	Dialog dialog3 = null;
	GridView globalgridview3 = null;
	/**
	 * A one-element holder, so the same index object can be passed to each ImageAdapter and
	 * updated by the grid click listeners.
	 */
	private int[] rythmPosition = new int[1];
	private int[] notePosition = new int[1];
	/**
	 * Note-length icons. Entry i here matches rest icon i in mThumbIds2 and fraction i in
	 * categorycontent. For example, index 10 is the dotted quarter, whose fraction 3/8 is 1/4
	 * times 3/2.
	 */
	private Integer[] mThumbIds = {R.drawable.ic_1_1, // 0
			R.drawable.ic_1_2, // 1
			R.drawable.ic_1_4, // 2
			R.drawable.ic_1_8, // 3
			R.drawable.ic_1_16, // 4
			R.drawable.ic_1_32, // 5
			R.drawable.ic_1_64, // 6
			R.drawable.ic_2_1, // 7
			R.drawable.ic_1_1dot, // 8
			R.drawable.ic_1_2dot, // 9
			R.drawable.ic_1_4dot, // 10 Quarter
			R.drawable.ic_1_8dot, // 11
			R.drawable.ic_1_16dot, // 12
			R.drawable.ic_1_32dot,// 13
			R.drawable.ic_1_64dot,// 14
			R.drawable.ic_2_1dot, // 15
			R.drawable.ic_1_1dotdot, // 16
			R.drawable.ic_1_2dotdot,// 17
			R.drawable.ic_1_4dotdot,// 18
			R.drawable.ic_1_8dotdot,// 19
			R.drawable.ic_1_16dotdot, // 20
			R.drawable.ic_1_32dotdot,// 21
			R.drawable.ic_1_64dotdot,// 22
			R.drawable.ic_2_1dotdot,// 23
			R.drawable.ic_1_6, // Eighth Triplet
			R.drawable.ic_1_12, // Sixteenth Triplet
			R.drawable.ic_1_24, // 32nd Triplet
			R.drawable.ic_1_48 // 64th Triplet
	};

	private Integer[] mThumbIds2 = {R.drawable.ic_r_1_1, // 0
			R.drawable.ic_r_1_2, // 1
			R.drawable.ic_r_1_4, // 2
			R.drawable.ic_r_1_8, // 3
			R.drawable.ic_r_1_16, // 4
			R.drawable.ic_r_1_32, // 5
			R.drawable.ic_r_1_64, // 6
			R.drawable.ic_r_2_1, // 7
			R.drawable.ic_r_1_1dot, // 8
			R.drawable.ic_r_1_2dot, // 9
			R.drawable.ic_r_1_4dot, // 10 Quarter
			R.drawable.ic_r_1_8dot, // 11
			R.drawable.ic_r_1_16dot, // 12
			R.drawable.ic_r_1_32dot,// 13
			R.drawable.ic_r_1_64dot,// 14
			R.drawable.ic_r_2_1dot, // 15
			R.drawable.ic_r_1_1dotdot, // 16
			R.drawable.ic_r_1_2dotdot,// 17
			R.drawable.ic_r_1_4dotdot,// 18
			R.drawable.ic_r_1_8dotdot,// 19
			R.drawable.ic_r_1_16dotdot, // 20
			R.drawable.ic_r_1_32dotdot,// 21
			R.drawable.ic_r_1_64dotdot,// 22
			R.drawable.ic_r_2_1dotdot,// 23
			R.drawable.ic_r_1_6, // Eighth Triplet
			R.drawable.ic_r_1_12, // Sixteenth Triplet
			R.drawable.ic_r_1_24, // 32nd Triplet
			R.drawable.ic_r_1_48 // 64th Triplet
	};

	/**
	 * Each length as a fraction of a whole note. Double-dotted entries multiply by 9/4, so 1/4
	 * becomes 9/16 at index 18. The last four are triplets, for example 1/12 for the sixteenth
	 * triplet.
	 */
	private String[] categorycontent = { "1/1", // 0
			"1/2", // 1
			"1/4", // 2
			"1/8", // 3
			"1/16", // 4
			"1/32", // 5
			"1/64", // 6
			"2/1", // 7
			"3/2", // 8
			"3/4", // 9
			"3/8", // 10
			"3/16", // 11
			"3/32", // 12
			"3/64", // 13
			"3/128", // 14
			"6/2", // 15
			"9/4", // 16
			"9/8", // 17
			"9/16", // 18
			"9/32", // 19
			"9/64", // 20
			"9/128", // 21
			"9/256",// 22
			"18/4", // 23
			"1/3", // 24
			"1/6", // 25
			"1/12", // 26
			"1/24" // 27
	};

	private RectF sourceRect;
	private MediaPlayer mediaPlayer;

	Spinner spinner;
	StaffLines stafflines;
	private FrameLayout theframelayout;
	String[] notenames;
	private Context thiscontext;

	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		currentMenuItem = item;
		String current = item.getTitle().toString();

		// Activity.showDialog reuses a dialog once it has been created, so each branch first
		// resets the cached grid's adapter and selection so that it shows the current position.
		if (current.equals("NoteLength")) {
			if (globalgridview2 != null) {
				globalgridview2.setAdapter(new ImageAdapter(this, mThumbIds2,
						categorycontent, screenwidth, rythmPosition));
				globalgridview2.setSelection(rythmPosition[0]);
			}
			showDialog(2);
			notelengthMenuItem = item;
		} else if (current.equals("Delete")) {
			
		} else if (current.equals("FenreTro")) {
			
		} else if (current.equals("Help")) {
			
		} else if (current.equals("Done")) {
			this.finish();
		} else {
			if (globalgridview3 != null) {
				globalgridview3.setAdapter(new NoteListAdapter(this, notenames,
						screenwidth, notePosition));
				globalgridview3.setSelection(notePosition[0]);
			}
			showDialog(1);
			noteMenuItem = item;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		if (THEME == R.style.Theme_Sherlock_Light) {

		}
		menu.add("NoteLength")
				.setIcon(R.drawable.t_c)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Note").setTitle("Note")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Delete")
				.setIcon(R.drawable.ic_action_delete)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Help")
				.setIcon(R.drawable.ic_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add("Done")
				.setIcon(R.drawable.ic_action_done)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// These indices depend on the order of the add calls above: "NoteLength" is item 0 and
		// "Note" is item 1.
		noteMenuItem = menu.getItem(1);
		notelengthMenuItem = menu.getItem(0);

		return true;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editnotes);
		// The pitch mapper is stored in SnapManager.midiPitcher, so other code can reach the same
		// instance.
		midiPitch = new MidiPitch(SnapManager.CLEF, 3);
		midiPitch.setKeyTones(SnapManager.KEY);
		SnapManager.midiPitcher = midiPitch;

		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		theframelayout = (FrameLayout) findViewById(R.id.frameLayout1);

		notenames = midiPitch.GetListForAdapter();
		// For example, if notenames is {"C4", "D4"}, this maps "C4" to 0 and "D4" to 1.
		for (int i = 0; i < notenames.length; i++) {
			spinnerNotes.put(notenames[i], i);
		}

		// keep screenwidth as the longer side
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		// For example, a 720 by 1280 display gives screenwidth 1280 and screenheight 720, whatever
		// the device orientation.
		if (screenwidth < screenheight) {
			int t = screenwidth;
			screenwidth = screenheight;
			screenheight = t;
		}

		thiscontext = this;
	}

	private int screenwidth;

	private int screenheight;


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		bitmap = null;
		androidBigImageView = null;
		stafflines = null;
		// Cancelling stops any scheduled tasks, and purge drops them from the timer's queue before
		// the reference is released.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (mediaPlayer != null) {
			// stop is called only while the player is playing. release then frees its native
			// resources in either case.
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		dialog = null;
		dialog2 = null;
		dialog3 = null;
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ids 0 to 2 build a dialog; any other id returns null. Each case keeps its grid in a
		// field so that onOptionsItemSelected can refresh it later.
		Dialog returndialog = null;
		switch (id) {
		case 0:
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.notelengthdialog,
					(ViewGroup) findViewById(R.id.layout_root));
			GridView gridview = (GridView) layout.findViewById(R.id.gridview);
			// Case 0 shows the note icons from mThumbIds, while case 2 shows the rest icons from
			// mThumbIds2. Both read and write the same rythmPosition.
			gridview.setAdapter(new ImageAdapter(this, mThumbIds,
					categorycontent, screenwidth, rythmPosition));

			gridview.setSelection(rythmPosition[0]);

			globalgridview = gridview;
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					notelengthMenuItem.setIcon(mThumbIds[position]);
					rythmPosition[0] = position;	
					// The listener reads the dialog field when the click happens. By then the
					// field holds the dialog assigned by builder.create below.
					dialog.dismiss();
				}
			});
			ImageView close = (ImageView) layout.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);

			dialog = builder.create();
			returndialog = dialog;

			break;
		case 1:

			LayoutInflater inflater2 = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.notedialog,
					(ViewGroup) findViewById(R.id.layout_root));
			GridView gridview2 = (GridView) layout2
					.findViewById(R.id.gridview);
			gridview2.setAdapter(new NoteListAdapter(this, notenames,
					screenwidth, notePosition));

			globalgridview3 = gridview2;
			globalgridview3.setSelection(notePosition[0]);

			gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					notePosition[0] = position;
					
					// The menu item's title becomes the chosen note name. From then on its title
					// no longer equals "Note", but it still falls into the else branch of
					// onOptionsItemSelected.
					noteMenuItem.setTitle(notenames[position]);
					
					if (dialog2 != null)
						dialog2.dismiss();
				}
			});
			ImageView close2 = (ImageView) layout2.findViewById(R.id.close);
			close2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setView(layout2);
			dialog2 = builder2.create();
			returndialog = dialog2;

			break;
		case 2:

			LayoutInflater inflater3 = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout3 = inflater3.inflate(R.layout.restlengthdialog,
					(ViewGroup) findViewById(R.id.layout_root));
			GridView gridview3 = (GridView) layout3.findViewById(R.id.gridview);
			gridview3.setAdapter(new ImageAdapter(this, mThumbIds2,
					categorycontent, screenwidth, rythmPosition));

			gridview3.setSelection(rythmPosition[0]);

			globalgridview2 = gridview3;
			gridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,

				int position, long id) {
					// Picking a length sets the NoteLength item's icon to the rest drawable at the
					// same index and stores the index for the next time the dialog opens.
					notelengthMenuItem.setIcon(mThumbIds2[position]);
					rythmPosition[0] = position;
					dialog3.dismiss();
				}
			});
			ImageView close3 = (ImageView) layout3.findViewById(R.id.close);
			close3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog3.dismiss();
				}
			});
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setView(layout3);

			dialog3 = builder3.create();
			returndialog = dialog3;

			break;
		default:
			dialog = null;
		}
		return returndialog;
	}
}
