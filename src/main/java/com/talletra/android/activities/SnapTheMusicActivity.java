/*
 * Reads music from a camera picture, an imported image or a snap file into the shared SnapManager
 * state, draws it in the AnimationView, and plays or exports it as MIDI. onOptionsItemSelected
 * either changes clef, key or instrument and redraws, or opens FileDialog, whose answer comes back
 * in onActivityResult, where the ImportImage and ExportMidi flags tell which action asked.
 * setPitcher rebuilds the MidiPitch after every clef, key or music change and refreshes the menu
 * titles and the drawing. Play writes a private MIDI file, hands it to a MediaPlayer and polls the
 * player every 30 ms through playTick to mark the sounding note. onPause stops the player and
 * closes the camera through stopPlaying and closeCamera.
 */
package com.talletra.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.leff.midi.MidiFile;
import com.talletra.android.R;
import com.talletra.android.activities.views.AnimationView;
import com.talletra.android.activities.views.CameraPreview;
import com.talletra.android.image.SnapNote;
import com.talletra.android.image.StudyImage;
import com.talletra.android.midi.MidiPitch;
import com.talletra.android.midi.SnapMidi;
import com.talletra.android.utils.SnapFile;
import com.talletra.android.utils.SnapManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: shows the music in the AnimationView and starts everything else from its menu.
 * Items are matched by title; the clef, key and instrument choices by group and id.
 */
public class SnapTheMusicActivity extends SherlockActivity {
	
	public static int THEME = R.style.Theme_Sherlock_Light;
	
	/**
	 * Main items come from menu.add(title), which gives them no group, so these group ids alone
	 * tell submenu choices apart from each other and from the main items.
	 */
	private static final int CLEF_GROUP = 1, KEY_GROUP = 2, INSTRUMENT_GROUP = 3;
	private static final String[] CLEFS = {"Treble", "Bass", "Alto", "Tenor"};
	/**
	 * Instrument i gets item id i + 2, so Recorder is 2 and Trumpet 8, the same indexes
	 * VIEW_PICTURES uses for their pictures.
	 */
	private static final String[] INSTRUMENTS = {"Recorder", "Guitar", "Violin", "Viola", "Cello", "Bass", "Trumpet"};
	/**
	 * The picture of each music view but the staff (0), in AnimationView's numbering.
	 */
	private static final int[] VIEW_PICTURES = {0, R.drawable.keyboard, R.drawable.recorder, R.drawable.guitar,
		R.drawable.violin, R.drawable.viola, R.drawable.cello, R.drawable.bass, R.drawable.trumpet};
	
	private AnimationView animationView;
	/**
	 * Created with the activity on the UI thread, so playTick runs there and can touch the view
	 * and the player.
	 */
	private Handler handle = new Handler();
	private MediaPlayer mediaPlayer;
	/**
	 * Kept so that playTick reads the same array whose time positions writeMidi set.
	 */
	private SnapNote[] playingNotes;
	/**
	 * Non-null while the preview is showing; snap() uses this to choose between opening the
	 * preview and taking the picture.
	 */
	private Camera camera;
	private CameraPreview preview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		// SnapManager is set up before setPitcher below reads CLEF and KEY from it.
		SnapManager.init(this);
		SnapManager.getAvailableDirectory();
		setContentView(R.layout.main);
		animationView = (AnimationView)findViewById(R.id.animationView);
		animationView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {}
			// The music is redrawn once the surface has its size, and again each time the size
			// changes.
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				animationView.drawGlyph();
			}
			public void surfaceDestroyed(SurfaceHolder holder) {}
		});
		// Builds the pitcher from the current CLEF and KEY and draws, before any menu exists.
		setPitcher();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String[] titles = {"Open", "Import", "Snap", "Save", "Edit", "Play", "Stop", "View", "Export", "Combine"};
		int[] icons = {R.drawable.ic_open, R.drawable.ic_import, R.drawable.ic_snap, R.drawable.ic_save, R.drawable.ic_edit,
				R.drawable.ic_play, R.drawable.ic_stop, R.drawable.ic_view, R.drawable.ic_export, R.drawable.ic_combine};
		// titles and icons pair by index, so both arrays must keep the same order and length.
		for (int i = 0; i < titles.length; i++)
			menu.add(titles[i]).setIcon(icons[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		SubMenu instruments = menu.addSubMenu("Instrument").setIcon(R.drawable.ic_instrument);
		for (int i = 0; i < INSTRUMENTS.length; i++)
			instruments.add(INSTRUMENT_GROUP, i + 2, i, INSTRUMENTS[i]);
		SubMenu clefs = menu.addSubMenu("Clef").setIcon(R.drawable.ic_clef);
		for (int i = 0; i < CLEFS.length; i++)
			clefs.add(CLEF_GROUP, i, i, CLEFS[i]);
		SubMenu keys = menu.addSubMenu("Key").setIcon(R.drawable.ic_key);
		// Keys 0 to 14 use the same number as item id and as the value stored in SnapManager.KEY.
		for (int k = 0; k < 15; k++)
			keys.add(KEY_GROUP, k, k, keyName(k));
		// The two submenu items are kept so setClefKeyTitles can show the current choice in their
		// titles, such as "Clef: Bass".
		SnapManager.clefMenu = clefs.getItem();
		SnapManager.keyMenu = keys.getItem();
		setClefKeyTitles();
		return true;
	}
	
	/**
	 * Returns false for a submenu's own item, so that its submenu opens.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String current = item.getTitle().toString();
		if (item.hasSubMenu())
			return false;
		
		// Grouped items are checked first because their ids overlap (clefs 0–3, keys 0–14,
		// instruments 2–8) and only the group tells them apart.
		if (item.getGroupId() == CLEF_GROUP) {
			SnapManager.CLEF = item.getItemId();
			setPitcher();
		} else if (item.getGroupId() == KEY_GROUP) {
			SnapManager.KEY = item.getItemId();
			setPitcher();
		} else if (item.getGroupId() == INSTRUMENT_GROUP) {
			SnapManager.musicView = item.getItemId();
			showMusicView();
		} else if (current.equals("Open")) {
			startFileDialog(SelectionMode.MODE_OPEN, SnapManager.BaseDir + "/SnapFiles");
		} else if (current.equals("Import")) {
			SnapManager.ImportImage = true;
			startFileDialog(SelectionMode.MODE_OPEN, SnapManager.BaseDir);
		} else if (current.equals("Snap")) {
			snap();
		} else if (current.equals("Combine")) {
			startActivity(new Intent(this, CombineSnaps.class));
		} else if (current.equals("View")) {
			SnapManager.toggleMusicView();
			showMusicView();
		} else if (current.equals("Stop")) {
			stopPlaying();
		} else if (SnapManager.theB == null && SnapManager.CombinedSnapList == null) {
			showMessage("Open or import music first.");
		} else if (current.equals("Play")) {
			play();
		} else if (current.equals("Export")) {
			SnapManager.ExportMidi = true;
			startFileDialog(SelectionMode.MODE_CREATE, SnapManager.BaseDir + "/ExportMIDI");
		} else if (SnapManager.theB == null) {
			showMessage("Open or import music first.");
		} else if (current.equals("Save")) {
			startFileDialog(SelectionMode.MODE_CREATE, SnapManager.BaseDir + "/SnapFiles");
		} else if (current.equals("Edit")) {
			startActivity(new Intent(this, EditTheMusicActivity.class));
		}
		return true;
	}
	
	/**
	 * The request code is the selection mode; ImportImage and ExportMidi tell Import from Open and
	 * Export from Save.
	 */
	private void startFileDialog(int selectionmode, String startpath) {
		// The dialog opens only when SnapManager reports external storage mounted; otherwise a
		// message is shown.
		if (SnapManager.isExternalMounted()) {
			Intent intent = new Intent(this, FileDialog.class);
			intent.putExtra("START_PATH", startpath);
			intent.putExtra("CAN_SELECT_DIR", false);
			intent.putExtra("SELECTION_MODE", selectionmode);
			startActivityForResult(intent, selectionmode);
		} else {
			showMessage("SD Card not present.");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both flags are read and cleared before the result check, so a cancelled dialog leaves no
		// Import or Export pending for the next Open or Save.
		boolean importimage = SnapManager.ImportImage;
		boolean exportmidi = SnapManager.ExportMidi;
		SnapManager.ImportImage = false;
		SnapManager.ExportMidi = false;
		if (resultCode != RESULT_OK)
			return;
		String path = data.getStringExtra("RESULT_PATH");
		if (requestCode == SelectionMode.MODE_OPEN && importimage) {
			// decodeFile returns null for a file it can't decode as an image, and the music is
			// then left unchanged.
			Bitmap bm = BitmapFactory.decodeFile(path);
			if (bm == null) {
				showMessage("Not a picture: " + path);
				return;
			}
			SnapManager.ImportFileName = path;
			setMusic(bm);
		} else if (requestCode == SelectionMode.MODE_OPEN) {
			// readFile marks imported music itself
			SnapManager.ImportFileName = "";
			// readFile returns an empty string on success and a message otherwise; on failure the
			// current file name and list are kept.
			String message = SnapFile.readFile(path, false);
			if (!message.equals("")) {
				showMessage(message);
				return;
			}
			SnapManager.SnapFileName = path;
			// A loaded snap file drops any combined list, so Play uses this file's notes.
			SnapManager.CombinedSnapList = null;
			setPitcher();
		} else if (exportmidi) {
			try {
				writeMidi(new FileOutputStream(path), notesToPlay());
				showMessage("Exported " + path);
			} catch (IOException e) {
				showMessage(e.toString());
			}
		} else {
			// A create-mode result without the export flag is Save.
			String message = SnapFile.writeFile(path);
			if (!message.equals("")) {
				showMessage(message);
				return;
			}
			SnapManager.SnapFileName = path;
			showMessage("Saved " + path);
		}
	}
	
	/**
	 * Reads the notes of a picture from the camera or a file.
	 */
	private void setMusic(Bitmap bm) {
		SnapManager.theB = bm;
		// The notes read from the picture replace the old ones, and clearing SnapFileName and
		// CombinedSnapList makes this picture the music to save and play.
		SnapManager.snapnotes = StudyImage.looky(bm);
		SnapManager.SnapFileName = "";
		SnapManager.CombinedSnapList = null;
		setPitcher();
	}
	
	private void setPitcher() {
		// A new pitcher is built for each choice instead of changing the old one, and its key
		// tones are set from KEY right after.
		SnapManager.midiPitcher = new MidiPitch(SnapManager.CLEF, 3);
		SnapManager.midiPitcher.setKeyTones(SnapManager.KEY);
		setClefKeyTitles();
		animationView.drawGlyph();
	}
	
	private void setClefKeyTitles() {
		// clefMenu is still null when onCreate calls setPitcher before the menu is built, so the
		// titles wait for onCreateOptionsMenu.
		if (SnapManager.clefMenu != null) {
			// CLEF indexes CLEFS, so it must stay within 0 to 3.
			SnapManager.clefMenu.setTitle("Clef: " + CLEFS[SnapManager.CLEF]);
			SnapManager.keyMenu.setTitle("Key: " + keyName(SnapManager.KEY));
		}
	}
	
	/**
	 * Spelled in the key itself, so 7 reads C# and 12 Dflt.
	 */
	private static String keyName(int k) {
		// A throwaway pitcher with clef 0 serves only to spell the key's name.
		MidiPitch mp = new MidiPitch(0, 3);
		mp.setKeyTones(k);
		return mp.getTextForKey(k, SnapManager.TRANSPOSE);
	}
	
	private void showMusicView() {
		// View 0, the staff, has no picture, so decoding is skipped and instrumentBitmap keeps its
		// last value.
		if (SnapManager.musicView != 0)
			SnapManager.instrumentBitmap = BitmapFactory.decodeResource(getResources(), VIEW_PICTURES[SnapManager.musicView]);
		animationView.drawGlyph();
	}
	
	/**
	 * The snapped notes, or those of the combined snap files in a row. For combined snaps it keeps
	 * each file's picture and the index of its first note.
	 */
	private SnapNote[] notesToPlay() {
		if (SnapManager.CombinedSnapList == null)
			return SnapManager.snapnotes;
		ArrayList<SnapNote> notes = new ArrayList<SnapNote>();
		SnapManager.BitmapArray = new ArrayList<Bitmap>();
		SnapManager.SnapListImageShifts = new ArrayList<Integer>();
		// readFile loads each file into SnapManager.theB and snapnotes, which are added to the
		// lists right after; files it rejects are skipped. Files of 6 and 4 notes give shifts [0,
		// 6] and 10 notes. Afterwards theB and snapnotes hold the last readable file.
		for (String filename : SnapManager.CombinedSnapList) {
			if (!SnapFile.readFile(filename, false).equals(""))
				continue;
			SnapManager.BitmapArray.add(SnapManager.theB);
			SnapManager.SnapListImageShifts.add(notes.size());
			notes.addAll(Arrays.asList(SnapManager.snapnotes));
		}
		return notes.toArray(new SnapNote[notes.size()]);
	}
	
	/**
	 * Writes the MIDI file of the notes, as EditTheMusicActivity.makeMidi does; this also sets each
	 * note's time position.
	 */
	private void writeMidi(OutputStream out, SnapNote[] notes) throws IOException {
		// 480 is the MidiFile resolution in ticks per quarter note.
		new MidiFile(480, SnapMidi.createMidiTracks(notes, SnapManager.bpm, 4, 4,
				SnapManager.KEY, SnapManager.CLEF)).writeToFile(out);
	}
	
	private void play() {
		// Any earlier playback is stopped first, so only one player and one tick loop exist.
		stopPlaying();
		try {
			playingNotes = notesToPlay();
			// The MIDI is written to private storage and reopened, because the player is given the
			// file's descriptor.
			writeMidi(openFileOutput("snap.mid", MODE_PRIVATE), playingNotes);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			FileInputStream fin = openFileInput("snap.mid");
			mediaPlayer.setDataSource(fin.getFD());
			fin.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			showMessage(e.toString());
			return;
		}
		// On completion stopPlaying ends the tick loop and releases the player.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
			}
		});
		mediaPlayer.start();
		// The first tick runs at once; each tick posts itself again until stopPlaying removes it.
		handle.post(playTick);
	}
	
	/**
	 * Every 30 ms: marks the last note whose time has come and the first note of its chord, and
	 * for combined snaps shows the picture of the file that note comes from.
	 */
	private Runnable playTick = new Runnable() {
		public void run() {
			// The player's position is in milliseconds and is compared directly with the notes'
			// time positions.
			int now = mediaPlayer.getCurrentPosition();
			int index = -1;
			// The scan keeps the last valid note whose time has passed: times 0, 500, 500, 1000 at
			// 700 ms give index 2.
			for (int i = 0; i < playingNotes.length; i++)
				if (playingNotes[i].isValid() && playingNotes[i].getTimePosition() <= now)
					index = i;
			if (index != -1) {
				int start = index;
				// The walk goes back over notes at the same time as index, so the example gives
				// start 1.
				while (start > 0 && playingNotes[start - 1].getTimePosition() == playingNotes[index].getTimePosition())
					start--;
				if (SnapManager.CombinedSnapList != null) {
					// Picks the last file whose first-note index is at most index: shifts [0, 6]
					// with index 7 give file 1.
					int file = 0;
					while (file + 1 < SnapManager.SnapListImageShifts.size() && SnapManager.SnapListImageShifts.get(file + 1) <= index)
						file++;
					SnapManager.theB = SnapManager.BitmapArray.get(file);
					animationView.combinedstartsnapnoteindex = SnapManager.SnapListImageShifts.get(file);
				}
				animationView.sn = playingNotes;
				animationView.snapnoteindex = index;
				animationView.startsnapnoteindex = start;
				animationView.drawGlyph();
			}
			handle.postDelayed(this, 30);
		}
	};
	
	private void stopPlaying() {
		// Removing the tick before release keeps any later tick from reading a released player.
		handle.removeCallbacks(playTick);
		if (mediaPlayer != null) {
			// stop is called only while playing, but release and the reset to null always happen.
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * The first Snap shows the camera's preview over the screen, the second takes the picture.
	 */
	private void snap() {
		if (camera == null) {
			camera = Camera.open(SnapManager.CameraIndex);
			preview = new CameraPreview(this);
			preview.getHolder().addCallback(new SurfaceHolder.Callback() {
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						camera.setPreviewDisplay(holder);
						camera.startPreview();
					} catch (IOException e) {
						showMessage(e.toString());
					}
				}
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
				public void surfaceDestroyed(SurfaceHolder holder) {}
			});
			// The preview covers the whole content; its surfaceCreated callback starts the preview
			// once the surface exists.
			addContentView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera c) {
					// The camera is closed first, so the preview is removed even if saving or
					// decoding fails.
					closeCamera();
					try {
						// The picture bytes are written unchanged to the media file before they
						// are decoded.
						FileOutputStream fos = new FileOutputStream(SnapManager.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
						fos.write(data);
						fos.close();
					} catch (IOException e) {
						showMessage(e.toString());
					}
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bm == null) {
						showMessage("The camera gave no picture.");
						return;
					}
					// Cleared so the snapped music is not tied to an earlier imported file name.
					SnapManager.ImportFileName = "";
					setMusic(bm);
				}
			});
		}
	}
	
	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			((ViewGroup)preview.getParent()).removeView(preview);
			preview = null;
		}
	}
	
	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onPause() {
		// Player and camera are released whenever the activity leaves the foreground.
		stopPlaying();
		closeCamera();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The volume keys then change the music stream that the player uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onResume();
		animationView.drawGlyph();
	}
}
