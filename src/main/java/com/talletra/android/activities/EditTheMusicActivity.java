/*
 * Lets the user correct the notes recognized on a staff image. The bitmap, staff lines, clef, key
 * and note array come from static fields of SnapManager; the notes are copied into a list, edited
 * here, and written back on pause as a newly sorted array. The view shows a horizontal slice of
 * the image through a matrix that updateDisplay rebuilds from current_centerX, current_centerY and
 * current_scale, which finger drags and the timer-driven Animation both change. Touches are
 * converted to image pixel coordinates: a tap selects the nearest note or moves a pending new note
 * there, and choosing a length in a grid dialog inserts that pending note. Pitch and length are
 * picked in grid dialogs opened from the action bar, and notes are played by writing a one-note
 * MIDI file and starting a MediaPlayer on it.
 */
package com.talletra.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.talletra.android.R;
import com.talletra.android.image.SnapNote;
import com.talletra.android.image.StaffLines;
import com.talletra.android.midi.MidiPitch;
import com.talletra.android.midi.SnapMidi;
import com.talletra.android.utils.SnapManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;

/**
 * Holds all editor state in fields shared by the touch listeners, the menu handlers, the dialogs
 * and the timer callback, so each handler must leave currentNoteIndex, newSnapNote and
 * DownOnNewNote consistent for the next one.
 */
public class EditTheMusicActivity  extends SherlockActivity  {
	/**
	 * Public and static so the theme can be chosen before the activity starts; onCreate applies it
	 * before super.onCreate, which it must precede to take effect.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light; 
	
	/**
	 * Scheduled on timer at a fixed rate and reports a new center and scale through
	 * animationCallBack; stopProcess is called on each touch down and whenever calculateSourceRect
	 * clamps the center at an image edge.
	 */
	private Animation animation;
	private Handler handle = new Handler();
	private Timer timer;
	private Bitmap bitmap;
	/**
	 * Defaults only; onCreate replaces both sizes with the bitmap's dimensions, and saved instance
	 * state may replace them again.
	 */
	private int imageSizeX = 2048;
	private int imageSizeY = 90;
	private EditNoteView androidBigImageView;
	private static final float INITIAL_SCALE=1.0f;
	private static final float MAGNIFY_SCALE=1.9f;
	private long downTimer = 0L;
	/**
	 * Working list of notes; currentNoteIndex indexes into it, and it only reaches
	 * SnapManager.snapnotes again in onPause.
	 */
	private ArrayList<SnapNote> snapNotes = new ArrayList<SnapNote>();
	private MidiPitch midiPitch;
	/**
	 * sourceRect is the visible part of the bitmap in image pixels, destinationRect the whole
	 * view; matrix maps the first onto the second.
	 */
	private RectF sourceRect,destinationRect;
	private Matrix matrix;
	StaffLines stafflines;

	 /**
	  * View state in image pixels: the horizontal and vertical center of the visible slice, plus a
	  * zoom factor that calculateSourceRect divides the half height by.
	  */
	 private float current_scale = INITIAL_SCALE;
	 private int current_centerX = imageSizeX / 2;
	 private int current_centerY = imageSizeY / 2;
	 /**
	  * Image pixel coordinates of the last touch down or drag, used to place the pending note and
	  * to look up the nearest note or staff position.
	  */
	 private int currentXCoord = 0;
	 private int currentYCoord = 0;
	 /**
	  * Counts events since ACTION_DOWN (set to 1 there, +1 per move); an ACTION_UP with a count of
	  * 8 or less is treated as a tap.
	  */
	 private int moveHistorySize;
	 private Context thiscontext;
	 /**
	  * Two-slot history: index 0 holds the latest x or y, index 1 the one before, so their
	  * difference is the last movement.
	  */
	 private float[] lastTwoXMoves = new float[2];
	 private float[] lastTwoYMoves = new float[2];
	 /**
	  * -1 means no existing note is selected; edits then go to newSnapNote through
	  * getCurrentSnapNote.
	  */
	 private int currentNoteIndex = -1;
	 
	 /**
	  * Reused one-element array so a single note can be passed to makeMidi.
	  */
	 SnapNote[] oneNote = new SnapNote[1];
	 
	 Spinner spinner;
	 String[] notenames;
	 /**
	  * Maps each name in notenames to its index, so a pitch name can be turned into the position
	  * shown in the note dialog.
	  */
	 private HashMap<String,Integer> spinnerNotes = new HashMap<String,Integer>();
	 /**
	  * The pending note: tap, long press or drag moves it, and editRythm adds it to snapNotes once
	  * a length is chosen, then replaces it with a fresh SnapNote.
	  */
	 SnapNote newSnapNote = new SnapNote();
	 private boolean TextBoxEditable = false;
	 /**
	  * True while the finger went down on the pending note or after a long press; move events then
	  * drag the pending note instead of scrolling the staff.
	  */
	 private boolean DownOnNewNote = false;
	 private FrameLayout theframelayout;
	 
	 private MediaPlayer mediaPlayer;
	 private  EditText numeratorEditText;
	 private EditText denominatorEditText;
	
	 /**
	  * Always holds landscape dimensions (width at least height) after onCreate; the width is
	  * passed to the grid adapters.
	  */
	 private int screenwidth = 0;
	 private int screenheight = 0;

	 /**
	  * noteMenuItem's title shows the current pitch name and notelengthMenuItem's icon the current
	  * length; onCreateOptionsMenu first sets both by position.
	  */
	 MenuItem noteMenuItem;
	 MenuItem notelengthMenuItem;
	 MenuItem currentMenuItem;
	 
	 /**
	  * Dispatches on the item's title. The "Note" item's title is changed to pitch names
	  * elsewhere, so it is handled by the final else branch, which opens the note-name dialog for
	  * any title not matched here. Returns true for every item.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 currentMenuItem = item;
		 String name = item.getTitle().toString();
		 if (name.equals("NoteLength")){
			 // Pitch 0 is treated as a rest: rests get dialog 2 with rest icons, other notes
			 // dialog 0 with note icons.
			 SnapNote currs = getCurrentSnapNote();
				
			 if(currs.getPitch(midiPitch) == 0){
				// The grid exists only after showDialog has first created the dialog; after that
				// showDialog reuses the dialog, so a new adapter is set here to pass the current
				// rythmPosition and selection.
				if(globalgridview2 != null){	
					globalgridview2.setAdapter(new ImageAdapter(EditTheMusicActivity.this,
							mThumbIds2, categorycontent, screenwidth,
							rythmPosition));
					globalgridview2.setSelection(rythmPosition[0]);
				}
				showDialog(2);
			 }
			 else{
				if(globalgridview != null){	
					globalgridview.setAdapter(new ImageAdapter(EditTheMusicActivity.this,
							mThumbIds, categorycontent, screenwidth,
							rythmPosition));
					globalgridview.setSelection(rythmPosition[0]);
				}
				 showDialog(0);
			 }
			
				notelengthMenuItem = item;
		 }
		 else if (name.equals("Delete")){
			 deleteCurrentNote();
			
		 }
		 else if (name.equals("FenreTro")){
			
		 }
		 else if (name.equals("Help")){
			 InstructionsDialog();
		 }
		 else if (name.equals("Done")){
			 this.finish();
		 }
		 else{
			 
			// Same refresh for the note-name grid, using notePosition as the current selection.
			if(globalgridview3 != null){			 
				 globalgridview3.setAdapter(new NoteListAdapter(this, notenames, screenwidth, notePosition));
				 globalgridview3.setSelection(notePosition[0]);
			}
			showDialog(1);
			noteMenuItem = item;
			
		 }
		
		 return true;
	}
	 
	/**
	 * Items are added in the order NoteLength, Note, Delete, Help, Done; getItem(1) and getItem(0)
	 * at the end depend on that order. The Note item has no icon, because its title shows the
	 * pitch name.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  
		MenuItem menuItemx = menu.add("NoteLength");
		    menuItemx.setIcon(R.drawable.t_c);
		    menuItemx.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS); 
	 
	    MenuItem menuItemLoad = menu.add("Note");
	    menuItemLoad.setTitle("Note");
		
	    menuItemLoad.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS); 
	  
	    MenuItem menuItemdelete = menu.add("Delete");
		menuItemdelete.setIcon(R.drawable.ic_action_delete);
		menuItemdelete.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS); 

		MenuItem helpMenuItem = menu.add("Help");
		helpMenuItem.setIcon(R.drawable.ic_help);
		helpMenuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS); 
		
		 MenuItem doneMenuItem = menu.add("Done");
		 doneMenuItem.setIcon(R.drawable.ic_action_done);
		 doneMenuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS); 
	 
		noteMenuItem = menu.getItem(1);
		notelengthMenuItem = menu.getItem(0);
	    return true;
	}
	
	
	/**
	 * Order matters: the theme is set before super.onCreate, the shared bitmap must already be in
	 * SnapManager.theB because its size is read below, and midiPitch is published to
	 * SnapManager.midiPitcher, which updateNote later uses for pitch names.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.editnotes);
		bitmap = SnapManager.theB;
	
		stafflines = SnapManager.stafflines;
		// The clef and key come from SnapManager, so pitch names and positions follow the scanned
		// score.
		midiPitch = new MidiPitch(SnapManager.CLEF, 3);
		midiPitch.setKeyTones(SnapManager.KEY);
		SnapManager.midiPitcher = midiPitch;
		WindowManager manager  = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		
		theframelayout = (FrameLayout) findViewById(R.id.frameLayout1);
		androidBigImageView = new EditNoteView(this);
	
		 // Index i of notenames is the position used by the note dialog, notePosition and
		 // spinnerNotes.
		 notenames = midiPitch.GetListForAdapter();
		
		// If a name occurred twice, the later index would win in the map; for example ["C4","D4"]
		// gives {C4=0, D4=1}.
		for(int i=0; i<notenames.length; i++){
			spinnerNotes.put(notenames[i], i);
		}

		// For example a portrait display of 720 by 1280 is swapped to screenwidth 1280 and
		// screenheight 720.
		screenwidth = display.getWidth();
		screenheight = display.getHeight();
		// always work with landscape dimensions
		if(screenwidth < screenheight){
		  int temp = screenwidth;
		  screenwidth = screenheight;
		  screenheight = temp;	      
		}
		theframelayout.addView(androidBigImageView);		
		
		// The list is new, but its elements are the same SnapNote objects as in
		// SnapManager.snapnotes, so length and pitch changes affect them at once; insertions and
		// deletions reach SnapManager only in onPause.
		snapNotes.clear();
		if(SnapManager.snapnotes != null) {
			for(int i=0; i<SnapManager.snapnotes.length; i++){
				snapNotes.add(SnapManager.snapnotes[i]);
			}		
		}
		// Requires a non-null bitmap in SnapManager.theB.
		imageSizeX = bitmap.getWidth();
		imageSizeY = bitmap.getHeight();
		
		androidBigImageView.setSnapNotes(snapNotes);

		sourceRect = new RectF();
		destinationRect =new RectF(); 
		matrix = new Matrix();
		current_centerX = imageSizeX/2;
		
		current_centerX = (int) (androidBigImageView.getWidth() * imageSizeY / destinationRect.bottom) / 2;
		
		// The vertical center is half the image height, so calculateSourceRect's bottom edge of
		// 2*centerY spans the full height.
		current_centerY = imageSizeY/2;
		// Saved values replace the defaults so the view keeps its scroll position and zoom after a
		// configuration change.
		if (savedInstanceState != null) {
			// Screen has been changed
			current_centerX=savedInstanceState.getInt("centerX");
			current_centerY=savedInstanceState.getInt("centerY");
			current_scale=savedInstanceState.getFloat("scale");
			imageSizeX=savedInstanceState.getInt("sizeX");
			imageSizeY=savedInstanceState.getInt("sizeY");
		}
				
		// The timer first runs the animation after 200 ms and then every 30 ms; the callback is
		// attached before scheduling so the first run can report through it.
		timer = new Timer();
		animation = new Animation(handle,current_centerX,current_centerY,current_scale);

		androidBigImageView.setHandle(handle);
		androidBigImageView.setCallBack(sizeCallback);
		androidBigImageView.setb(bitmap);
		androidBigImageView.setm(matrix);
		animation.stopProcess();
		animation.setCallBack(animationCallBack);
		timer.scheduleAtFixedRate(animation, 200, 30);		
		// The touch listener returns false for ACTION_DOWN, so the view still processes the press
		// and the long-click listener can fire.
		androidBigImageView.setOnTouchListener(metroListener);
		androidBigImageView.setOnLongClickListener(longmetroListener);
      	androidBigImageView.setImageBitmap(bitmap);
      	// Smooths the bitmap when the matrix scales it.
      	androidBigImageView.getDrawable().setFilterBitmap(true);
      	androidBigImageView.setImageMatrix(matrix);
	    thiscontext = this;
	}
	
	/**
	 * Does nothing unless a note in range is selected. The pitch is read before removal to choose
	 * the message, and the selection is cleared because later notes shift down by one index.
	 */
	private void deleteCurrentNote(){
		  if(currentNoteIndex != -1 && currentNoteIndex < snapNotes.size()){			 
			 int pitch = snapNotes.get(currentNoteIndex).getPitch(midiPitch);
			 snapNotes.remove(currentNoteIndex);
			 currentNoteIndex = -1;
			 androidBigImageView.setCurrentIndex(currentNoteIndex);
			 androidBigImageView.setDownOnNewNote(false);
			 String ins = "Deleted Note";
			  if(pitch == 0){
				  ins = "Deleted Rest";					  
			  }
			  Toast.makeText(thiscontext,ins, Toast.LENGTH_SHORT).show();
			 androidBigImageView.invalidate();
		  }
	}
		
	/**
	 * Reads the same keys that onSaveInstanceState writes; onCreate has already applied them from
	 * the same bundle.
	 */
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		current_centerX=inState.getInt("centerX");
		current_centerY=inState.getInt("centerY");
		current_scale=inState.getFloat("scale");
		imageSizeX=inState.getInt("sizeX");
		imageSizeY=inState.getInt("sizeY");
	}
	
	/**
	 * Keys must match those read in onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("centerX",current_centerX);
		outState.putInt("centerY",current_centerY);
		outState.putFloat("scale", current_scale);
		outState.putInt("sizeX",imageSizeX);
		outState.putInt("sizeY",imageSizeY);
	}

	/**
	 * onPause clears bitmap and stafflines and cancels the timer, so both are rebuilt here. A new
	 * Animation is created because a TimerTask that was scheduled once cannot be scheduled on
	 * another Timer.
	 */
	@Override
	protected void onResume() {
		// Makes the volume keys control the music stream used by playnote.
		setVolumeControlStream (AudioManager.STREAM_MUSIC);
		
		bitmap = SnapManager.theB;
		stafflines = SnapManager.stafflines;
		
		if(timer == null) {
			timer = new Timer();
			animation = new Animation(handle,current_centerX,current_centerY,current_scale);
			animation.stopProcess();
			animation.setCallBack(animationCallBack);
			timer.scheduleAtFixedRate(animation, 200, 30);		
			
		}
		
		if(androidBigImageView != null) androidBigImageView.setb(bitmap);
		
		super.onResume();
	}

	/**
	 * Hands notes back as a new array sorted by SnapNote's natural ordering, so SnapNote must be
	 * Comparable; the list itself keeps its current order.
	 */
	@Override 
	public void onPause() {	
		// hand the sorted notes back to the manager
		SnapNote[] snparray = new SnapNote[snapNotes.size()];
		snapNotes.toArray(snparray);
		Arrays.sort(snparray);
		SnapManager.snapnotes = snparray;
		
		bitmap = null;
		stafflines = null;
		androidBigImageView.setb(null);
		// timer is set to null so onResume knows to create a new timer and animation.
		timer.cancel();
		timer.purge();
		timer = null;
		
 		// Stops and frees any player left from playnote.
 		if(mediaPlayer != null){	    	
	    	if(mediaPlayer.isPlaying())  mediaPlayer.stop();
	    	mediaPlayer.release();
	    	mediaPlayer = null;
	    }
		super.onPause();
	}
	/**
	 * Checks timer for null because onPause normally cancelled it already.
	 */
	@Override
	public void onDestroy() {	
		bitmap = null;
		androidBigImageView = null;
		stafflines = null;
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer=null;
		}
 		if(mediaPlayer != null){	    	
	    	if(mediaPlayer.isPlaying())  mediaPlayer.stop();
	    	mediaPlayer.release();
	    	mediaPlayer = null;
	    }
 		dialog = null;
 		dialog2 = null;
 		dialog3 = null;
		super.onDestroy();
	}
	
	/**
	 * Applies the length chosen in a dialog, parsing categorycontent[rythmPosition[0]]; for
	 * example "3/8" gives numerator 3 and denominator 8. If no note is selected,
	 * getCurrentSnapNote returns the pending note, which is given the length without a message and
	 * then inserted. Any exception, including a parse error, is swallowed.
	 */
	private void editRythm(){
		try{
			String[] parts = categorycontent[rythmPosition[0]].split("/");
			int thenumerator = Integer.decode(parts[0]);
			int thedenominator = Integer.decode(parts[1]);
			
		  SnapNote currs = getCurrentSnapNote();
		  if((currs.getDenominator() != thedenominator) 
				  || (currs.getNumerator() != thenumerator)){
		       if(thedenominator > 0 && thenumerator > 0){
				  currs.setRythm(thenumerator, thedenominator);
				  int pitch = currs.getPitch(midiPitch);
					  // The update message only appears for an existing note; a pending note gets
					  // the insert message below.
					  if(currentNoteIndex != -1){
						  String ins = "Updated Note Length " + parts[0] + "/" + parts[1];
						  if(pitch == 0){
							  ins = "Updated Rest Length " + parts[0] + "/" + parts[1];					  
						  }
						   Toast.makeText(thiscontext,ins, Toast.LENGTH_SHORT).show();
						 androidBigImageView.invalidate();
					  }
					
			  }
		      // a new note gets inserted once it has a length
		      if(currentNoteIndex == -1 && thedenominator > 0 && thenumerator > 0){
		    	  // Inserts the pending note and selects it, so a later dialog choice edits the
		    	  // inserted note.
		    	  String ins = "Inserted Note";
				  if(newSnapNote.getPitch(midiPitch) == 0){
				     ins = "Inserted Rest";					  
				   }
				  // Moves the stored x left by half the staff height at the note; for example x
				  // 500 with a staff height of 20 is stored as 490.
				  newSnapNote.setX(newSnapNote.getX() - newSnapNote.getStaffHeightAtNote()/ 2);
				  snapNotes.add(newSnapNote);
				  Toast.makeText(thiscontext,ins, Toast.LENGTH_SHORT).show();
				  // A fresh pending note is needed because the old object now belongs to
				  // snapNotes.
				  newSnapNote = new SnapNote();
				  currentNoteIndex = snapNotes.size() -1;
				  androidBigImageView.setCurrentIndex(currentNoteIndex);
				  // Playback failures are ignored so the insertion still stands.
				  try{
				    playnote();
				  }
				  catch(Exception e){}
				 androidBigImageView.invalidate();
		         }
			  }
		}
		catch(Exception e){
		}
	}
	
	
	
	/**
	 * A long press puts the pending note at the last touch-down coordinates, clears the selection
	 * and resets the length to the first entry. Setting DownOnNewNote makes further moves drag the
	 * note.
	 */
	private View.OnLongClickListener longmetroListener = new View.OnLongClickListener (){
		@Override
		public boolean onLongClick (View v)
		{
			DownOnNewNote = true;
			
			androidBigImageView.setDownOnNewNote(DownOnNewNote);		
	      rythmPosition[0] = 0;
		  androidBigImageView.setCurrentIndex(-1);
		  currentNoteIndex = -1;
		  notelengthMenuItem.setIcon(R.drawable.t_c);
		  androidBigImageView.setCurrentIndex(currentNoteIndex);
		  newSnapNote.setX(currentXCoord);
		  newSnapNote.setY(currentYCoord);
		  androidBigImageView.setFloater(newSnapNote);
		  // Guesses the pitch from the staff position under the finger, stores it as the note's
		  // override pitch, and syncs the note dialog position and menu title when the name is in
		  // the list.
		  int overridepitch = getMostProbableNote(currentXCoord,currentYCoord);
		  String pitchname = midiPitch.getTextNote(overridepitch);
		  newSnapNote.setOverridePitch(overridepitch);
		  androidBigImageView.pitchname = pitchname; 
		  if(spinnerNotes.containsKey(pitchname)){
			  int pitchpos = spinnerNotes.get(pitchname);
			  notePosition[0] = pitchpos;
			  noteMenuItem.setTitle(notenames[pitchpos]);
		  }
		  
		  androidBigImageView.invalidate();
		  
			  return false;	      
	    }
	};
	
	
	/**
	 * Handles down, move and up events. Screen points are converted to image pixels: width2show is
	 * the image width visible when the full image height fills the view, for example a 1200 by 400
	 * view and image height 90 give 1200*90/400 = 270. A touch at x 600, y 200 with centerX 1000
	 * then maps to 600*270/1200 + 1000 - 135 = 1000 and 200*90/400 = 45.
	 */
	private View.OnTouchListener metroListener = new View.OnTouchListener()
		     {
		        @Override
		        public boolean onTouch(View v,MotionEvent event){
		        	boolean returnval = true;
		       try{
		    	   if(event.getAction() == MotionEvent.ACTION_MOVE){
		    		 
		    		 // Returns true for these moves, so the view does not also handle them.
		    		 if(DownOnNewNote){
		    				  // drag the new note along with the finger
		    				  int width2show = (int) (androidBigImageView.getWidth() * imageSizeY/ destinationRect.bottom);
		    				  int p2 = (int) ((event.getX() * width2show)/androidBigImageView.getWidth());
		    				  int they = (int) ((event.getY() * imageSizeY)/androidBigImageView.getHeight());
		    				  p2 = p2 + current_centerX - width2show / 2;
		    				  currentXCoord = p2;
		    				  currentYCoord = they;
		    				  currentNoteIndex = -1;
		    				  androidBigImageView.setCurrentIndex(currentNoteIndex);
		    				  int overridepitch = getMostProbableNote(currentXCoord, currentYCoord);
		    				  String pitchname = midiPitch.getTextNote(overridepitch);
		    				  androidBigImageView.pitchname = pitchname; 
		    				  newSnapNote.setOverridePitch(overridepitch);
		    				  if(spinnerNotes.containsKey(pitchname)){
		    					  int pitchpos = spinnerNotes.get(pitchname);	
		    					  noteMenuItem.setTitle(notenames[pitchpos]);
		    					  notePosition[0] = pitchpos;
		    				  }    				
		    				  newSnapNote.setX(currentXCoord);
		    				  newSnapNote.setY(currentYCoord);
		    				  androidBigImageView.invalidate();				  

		    		 }
		    		 else{
		    			 // scroll the staff horizontally
		    			 moveHistorySize = moveHistorySize + 1;
		    				lastTwoXMoves[1] = lastTwoXMoves[0];
		    				lastTwoXMoves[0] = event.getX();
		    				lastTwoYMoves[1] = lastTwoYMoves[0];
		    				lastTwoYMoves[0] = event.getY();
		    				// The first move after a down already scrolls, because ACTION_DOWN
		    				// stored its x in slot 0 and set the count to 1.
		    				if(moveHistorySize >= 2){
		    					// Moving the finger left makes the previous x larger than the
		    					// current one and increases centerX, so the content follows the
		    					// finger. The screen delta is converted to image pixels by
		    					// the visible span width2show over the view width.
		    					current_centerX = current_centerX + (int) ((lastTwoXMoves[1] - lastTwoXMoves[0]) 
		    						     * (androidBigImageView.getWidth() * imageSizeY/ destinationRect.bottom)/ androidBigImageView.getWidth());
		    				    
		    				    updateDisplay();
		    				}       
		    			 // Scroll moves return false so the view keeps processing the gesture.
		    			 returnval = false;
		    		 }
		    	   }
		        	else if(event.getAction() == MotionEvent.ACTION_DOWN){
		    			// A touch stops any running animation; the press counts as a press on the
		    			// pending note if it lies within isClickOnNewNote's distance of it.
		    			animation.stopProcess();					
						lastTwoXMoves[0] = event.getX();
						lastTwoYMoves[0] = event.getY();
						int they = (int) ((event.getY() * imageSizeY)/androidBigImageView.getHeight());
	    				int width2show = (int) (androidBigImageView.getWidth() * imageSizeY/ destinationRect.bottom);
	    				int p2 = (int) ((event.getX() * width2show)/androidBigImageView.getWidth());
	    				p2 = p2 + current_centerX - width2show / 2;
	    				currentXCoord = p2;
						currentYCoord = they;
						downTimer = event.getEventTime();
						moveHistorySize = 1;
			    		DownOnNewNote = isClickOnNewNote(currentXCoord, currentYCoord);
						
						androidBigImageView.setDownOnNewNote(DownOnNewNote);
			    		
						returnval = false;
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_UP && DownOnNewNote){
		        		
		        		// Releasing after a press on the pending note never selects an existing
		        		// note; the pitch name is recomputed for the final position, and the note
		        		// is inserted only when a length is chosen.
		        		DownOnNewNote = false;
		        		
		        		Toast.makeText(thiscontext,"select note length to insert note here", Toast.LENGTH_SHORT).show();
		        		int overridepitch = getMostProbableNote(currentXCoord,currentYCoord);
		      		    String pitchname = midiPitch.getTextNote(overridepitch);
		      		    androidBigImageView.pitchname = pitchname;
		      		    androidBigImageView.setDownOnNewNote(DownOnNewNote);
		      		    updateDisplay();
						  androidBigImageView.invalidate();
						  returnval = false;
		        	}
		        	else if(event.getAction() == MotionEvent.ACTION_UP && moveHistorySize <= 8){
		        		// a tap: select the closest note or place a new one
		        		int noteindex = -1;
		        		// A selection plays the note unless it is a rest, then syncs the note
		        		// dialog position, menu title and length icon from the note.
		        		// getRythmPosition also sets rythmPosition[0], and rests use the rest icon
		        		// set.
		        		if(DownOnNewNote == false){        		
		        		  noteindex = findClosestNote(currentXCoord, currentYCoord);
		        		}
		        		if(noteindex != -1){
		        			    TextBoxEditable = false;
		        			    currentNoteIndex = noteindex;
			        		    androidBigImageView.setCurrentIndex(noteindex);
			        		    try{
				        		  if(snapNotes.get(currentNoteIndex).getPitch(midiPitch) != 0) playnote();
			        		    }
			        		    catch(Exception e){}
			        		    try{
			        		     String notetext= midiPitch.getTextNote(snapNotes.get(noteindex).getPitch(midiPitch));
			        		     if(spinnerNotes.containsKey(notetext)) notePosition[0] = spinnerNotes.get(notetext);
			        		    noteMenuItem.setTitle(notetext);
			        		     
			        			  int nindex = getRythmPosition(snapNotes.get(noteindex).getNumerator(), 
			        					  snapNotes.get(noteindex).getDenominator());	
			        			  if(snapNotes.get(noteindex).getPitch(midiPitch) == 0){
			        				  notelengthMenuItem.setIcon(mThumbIds2[nindex]);
			        			  }
			        			  else{
			        				  notelengthMenuItem.setIcon(mThumbIds[nindex]);			        				 
			        			  }
			        		  
			        		    }
			        		    catch(Exception e){			        		    TextBoxEditable = false;
			        		    }
			        		    updateDisplay();
			        		    androidBigImageView.invalidate();
	      					}
	      					else       					{
							// A tap away from all notes does the same as a long press: it moves
							// the pending note here and clears the selection.
							DownOnNewNote = false;
							androidBigImageView.setDownOnNewNote(DownOnNewNote);
							rythmPosition[0] = 0;
							androidBigImageView.setCurrentIndex(-1);
							currentNoteIndex = -1;
							notelengthMenuItem.setIcon(R.drawable.t_c);
    						androidBigImageView.setCurrentIndex(currentNoteIndex);
							newSnapNote.setX(currentXCoord);
							newSnapNote.setY(currentYCoord);
							androidBigImageView.setFloater(newSnapNote);
							int overridepitch = getMostProbableNote(currentXCoord,currentYCoord);
							String pitchname = midiPitch.getTextNote(overridepitch);
							androidBigImageView.pitchname = pitchname;
							newSnapNote.setOverridePitch(overridepitch);
							if(spinnerNotes.containsKey(pitchname)){
								int pitchpos = spinnerNotes.get(pitchname);
								notePosition[0] = pitchpos;
								noteMenuItem.setTitle(notenames[pitchpos]);
							}
							androidBigImageView.invalidate();
      					} 
			        	
			        	returnval = false;
			        	// Any tap ends a press on the pending note.
			        	DownOnNewNote = false;
		        	}
		        	else{
		        		// Events not matched above, such as an up after more than 8 events, only
		        		// return false.
		        		returnval = false;
		        	}
		       }
		       catch (Exception e)
		       {
		    	   // Any failure while handling a touch clears the selection, so later edits go to
		    	   // the pending note.
		    	   currentNoteIndex = -1;
				    androidBigImageView.setCurrentIndex(currentNoteIndex);
				    	TextBoxEditable = false;
		       }
		        	return returnval;
		     }

		     };	


	/**
	 * Adopts the center and scale reported by the animation and redraws.
	 */
	private AnimationCallBack animationCallBack=new AnimationCallBack(){
		 public void onTimer(int centerX,int centerY,float scale){
			current_centerX=centerX;
			current_centerY=centerY;
			current_scale=scale;
			updateDisplay();
		 }
	};
	
	/**
	 * destinationRect must be set here before any coordinate conversion, since every conversion
	 * divides by its bottom edge.
	 */
	private SizeCallBack sizeCallback = new SizeCallBack(){
		public void onSizeChanged(int w,int h) {
			destinationRect.set(0,0,androidBigImageView.getWidth(),androidBigImageView.getHeight());
			updateDisplay();
		}
	};
	
	
	/**
	 * Maps sourceRect onto the whole view with FILL, so the slice is stretched to the view, and
	 * hands the same matrix to the view through setm.
	 */
	private void updateDisplay(){	
		calculateSourceRect(current_centerX,current_centerY,current_scale);
		matrix.setRectToRect(sourceRect,destinationRect,Matrix.ScaleToFit.FILL);
		androidBigImageView.setImageMatrix(matrix);
		androidBigImageView.setm(matrix);
	}	
	
	
	/**
	 * subvalue is half the visible width in image pixels: half the image height divided by scale,
	 * times the view's aspect ratio. With image height 90, scale 1 and a 1200 by 400 view it is
	 * 45*3 = 135. A center of 100 is raised to 135, and in a 2048-wide image a center of 2000 is
	 * lowered to 2048-135-1 = 1912, giving sourceRect (1777, 0, 2047, 90).
	 */
	private void calculateSourceRect(int centerX, int centerY, float scale) {
		int subvalue = (int) ((imageSizeY/2)/scale);
		subvalue = (int) (subvalue * ((float) androidBigImageView.getWidth() / androidBigImageView.getHeight()));
		
		// keep the visible part inside the image
		if((centerX-subvalue)<0){
			animation.stopProcess();
			centerX=subvalue;
		}
		if((centerX+subvalue)>=(imageSizeX)){
			animation.stopProcess();
			centerX = (imageSizeX)-subvalue-1;
		}
		// The clamped center is written back, so scrolling and animation stop at the image edges.
		current_centerX = centerX;
	    current_centerY = centerY;
	    
	    int width2show = (int) (androidBigImageView.getWidth() * imageSizeY/ destinationRect.bottom);
		int p1, p2; 
		p1 = centerX - width2show/2;
		p2 = centerX  + width2show/2;
		sourceRect.set(p1,0,p2,(2*centerY));
		
	}
	
	/**
	 * Scores each valid note by |x - noteX + staffHeight/2| + |y - noteY| and keeps the lowest; on
	 * ties the earlier index wins. For example a tap at (500, 40), a note at (490, 45) and staff
	 * height 20 give 20 + 5 = 25. A score under 65 returns that index, otherwise -1.
	 */
	private int findClosestNote(int x, int y){
		int returnval = -1;
		// return the closest valid note index if it lies within a fixed distance
		int notedistance = 99999;
		int closestnote = -1;
		for(int i=0; i<snapNotes.size(); i++){
			int dx = x - snapNotes.get(i).getX();	  
			int xdiff = Math.abs(dx + snapNotes.get(i).getStaffHeightAtNote() / 2);
			int ydiff = Math.abs(y - snapNotes.get(i).getY());
			int newdist = xdiff + ydiff;
			if(newdist < notedistance && snapNotes.get(i).isValid()){
				notedistance = newdist;
				closestnote = i;
			}
		}
		
		int mindist = 65;
		if(notedistance < mindist) returnval = closestnote;
		return returnval;
	}
	
	/**
	 * Uses the same sum of x and y distances, against the pending note's unshifted position; for
	 * example (100, 50) against (120, 60) gives 30, which is under 45 and counts as a hit.
	 */
	private boolean isClickOnNewNote(int x, int y){
		boolean returnval = false;
		int mindist = 45;
		int xdiff = Math.abs(x - newSnapNote.getX());
			int ydiff = Math.abs(y - newSnapNote.getY());
			int newdist = xdiff + ydiff;
			if(newdist < mindist){
				returnval = true;
			}
		return returnval;
	}

	/**
	 * pos indexes notenames; the pitch for that name becomes the override pitch of the selected or
	 * pending note. The length icon set follows the new pitch, since pitch 0 switches to rest
	 * icons. Any failure is shown as a toast with the exception text.
	 */
	private void updateNote(int pos){
		try{
			SnapNote currs = getCurrentSnapNote();
			String myNote = notenames[pos];
			int pitch = midiPitch.getMidiPitchViaName(myNote);
			currs.setOverridePitch(pitch);
			int nindex = getRythmPosition(currs.getNumerator(), currs.getDenominator());
			// playnote plays the selected note, so with only a pending note it fails and the error
			// is ignored here.
			try{
				playnote();
			}
			catch(Exception e){}
			if(currentNoteIndex != -1){
				String ins = "Updated Note";
				if(pitch == 0){
					ins = "Updated Rest";
					notelengthMenuItem.setIcon(mThumbIds2[nindex]);
				}
				else{
					notelengthMenuItem.setIcon(mThumbIds[nindex]);
				}
				Toast.makeText(thiscontext,ins, Toast.LENGTH_SHORT).show();
			}
			androidBigImageView.pitchname = SnapManager.midiPitcher.getTextNote(pitch);
			androidBigImageView.invalidate();
		}
		catch(Exception e){
			Toast.makeText(thiscontext,e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finds the pitch of the staff position (line or space, including
	 * three ledger positions above and below) closest to the given point.
	 */
	private int getMostProbableNote(int x, int y){
		// Walks 10 steps of half a staff height from three ledger positions above the staff to
		// three below. Each step checks a position and the one half a staff height above it,
		// numbered from 19 at the top down to 0. With the top line at y 30 and staff height 10,
		// the above loop tests y 0 to 25 as positions 19 to 14, and the first inner gap tests 30
		// (13) and 35 (12); a tap at y 33 gives position 12. Without detected lines position 0 is
		// used, and any exception returns pitch 0.
		int pitch = 0;
		try{
			int closestdistance = 99999;
			int closestline = 0;
			if(stafflines.linesfiguredout){
				int staffheight = stafflines.getDistanceAtX(x);
				int currentline = 18;
				int s;
				// above the staff
				for(s = 3; s > 0; s--){
					int thej = stafflines.getYValueForStaffLine(0, x) - staffheight * s + staffheight / 2;
					if(Math.abs(thej - staffheight / 2 - y) < closestdistance){
						closestdistance = Math.abs(thej - staffheight / 2 - y);
						closestline = currentline + 1;
					}
					if(Math.abs(thej - y) < closestdistance){
						closestdistance = Math.abs(thej - y);
						closestline = currentline;
					}
					currentline -= 2;
				}
				// inside the staff
				for(s = 1; s < 5; s++){
					int sval1 = stafflines.getYValueForStaffLine(s - 1, x);
					int thej = (stafflines.getYValueForStaffLine(s, x) + sval1) / 2;
					if(Math.abs(thej - staffheight / 2 - y) < closestdistance){
						closestdistance = Math.abs(thej - staffheight / 2 - y);
						closestline = currentline + 1;
					}
					if(Math.abs(thej - y) < closestdistance){
						closestdistance = Math.abs(thej - y);
						closestline = currentline;
					}
					currentline -= 2;
				}
				// below the staff
				for(s = 1; s <= 3; s++){
					int thej = stafflines.getYValueForStaffLine(4, x) + staffheight * s - staffheight / 2;
					if(Math.abs(thej - staffheight / 2 - y) < closestdistance){
						closestdistance = Math.abs(thej - staffheight / 2 - y);
						closestline = currentline + 1;
					}
					if(Math.abs(thej - y) < closestdistance){
						closestdistance = Math.abs(thej - y);
						closestline = currentline;
					}
					currentline -= 2;
				}
			}
			// Turns the position index into a MIDI pitch using the clef and key set up in
			// onCreate.
			pitch = midiPitch.getPitchForPosition(closestline, 0, false);
		}
		catch(Exception e){}
		return pitch;
	}

	/**
	 * Each dialog is built once by onCreateDialog; the grids are kept so the menu handler can give
	 * them new adapters before each later showDialog.
	 */
	Dialog dialog = null;
	GridView globalgridview = null;
	Dialog dialog2 = null;
	GridView globalgridview2 = null;
	Dialog dialog3 = null;
	GridView globalgridview3 = null;
	 /**
	  * One-element arrays so the same current selection can be shared with the adapters and the
	  * dialog handlers.
	  */
	 private int[] rythmPosition = new int[1];
	 private int[] notePosition = new int[1];
	
	/**
	 * Note-length icons, indexed by the same position as categorycontent; both hold 28 entries, so
	 * index i picks the icon for categorycontent[i].
	 */
	private  Integer[] mThumbIds = {
            R.drawable.ic_1_1, R.drawable.ic_1_2,                   
            R.drawable.ic_1_4, R.drawable.ic_1_8, R.drawable.ic_1_16,                   
            R.drawable.ic_1_32, R.drawable.ic_1_64, R.drawable.ic_2_1, 
            R.drawable.ic_1_1dot, R.drawable.ic_1_2dot,                   
            R.drawable.ic_1_4dot, R.drawable.ic_1_8dot, R.drawable.ic_1_16dot,                   
            R.drawable.ic_1_32dot, R.drawable.ic_1_64dot, R.drawable.ic_2_1dot, 
            R.drawable.ic_1_1dotdot, R.drawable.ic_1_2dotdot,                   
            R.drawable.ic_1_4dotdot, R.drawable.ic_1_8dotdot, R.drawable.ic_1_16dotdot,                   
            R.drawable.ic_1_32dotdot, R.drawable.ic_1_64dotdot, R.drawable.ic_2_1dotdot,                   
            R.drawable.ic_1_6, R.drawable.ic_1_12, R.drawable.ic_1_24, R.drawable.ic_1_48                   

    };
	
	  /**
	   * Rest icons with the same 28 positions as mThumbIds, used when the note's pitch is 0.
	   */
	  private Integer[] mThumbIds2 = {
	            R.drawable.ic_r_1_1, R.drawable.ic_r_1_2,                   
	            R.drawable.ic_r_1_4, R.drawable.ic_r_1_8, R.drawable.ic_r_1_16,                   
	            R.drawable.ic_r_1_32, R.drawable.ic_r_1_64, R.drawable.ic_r_2_1, 
	            R.drawable.ic_r_1_1dot, R.drawable.ic_r_1_2dot,                   
	            R.drawable.ic_r_1_4dot, R.drawable.ic_r_1_8dot, R.drawable.ic_r_1_16dot,                   
	            R.drawable.ic_r_1_32dot, R.drawable.ic_r_1_64dot, R.drawable.ic_r_2_1dot, 
	            R.drawable.ic_r_1_1dotdot, R.drawable.ic_r_1_2dotdot,                   
	            R.drawable.ic_r_1_4dotdot, R.drawable.ic_r_1_8dotdot, R.drawable.ic_r_1_16dotdot,                   
	            R.drawable.ic_r_1_32dotdot, R.drawable.ic_r_1_64dotdot, R.drawable.ic_r_2_1dotdot,                   
	            R.drawable.ic_r_1_6, R.drawable.ic_r_1_12, R.drawable.ic_r_1_24, R.drawable.ic_r_1_48                   

	    };
	  
	    /**
	     * Lengths as "numerator/denominator" strings, parsed by editRythm and matched by
	     * getRythmPosition; for example index 9 is "3/4".
	     */
	    private  String[] categorycontent={
			  "1/1","1/2","1/4","1/8","1/16","1/32", "1/64", "2/1",
			   "3/2","3/4","3/8","3/16","3/32","3/64", "3/128","6/2","9/4",             
			   "9/8","9/16","9/32","9/64",  "9/128", "9/256", "18/4", "1/3",
			   "1/6","1/12","1/24" 
	};

	 // dialog ids: 0 note lengths, 1 note names, 2 rest lengths
	 @Override
	    protected Dialog onCreateDialog(int dialogId) {
		  // showDialog calls this only the first time each id is shown. Each case inflates its
		  // layout, fills a grid, and on a pick updates the menu, applies the change and
		  // dismisses.
		  Dialog returndialog = null;
 		  switch(dialogId){
	      case 0: {
	       LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       View layout = 
	    			   inflater.inflate(R.layout.notelengthdialog, (ViewGroup) 
				   findViewById(R.id.layout_root));
	         GridView gridview = (GridView) layout.findViewById(R.id.gridview);
	         gridview.setAdapter(new ImageAdapter(EditTheMusicActivity.this, mThumbIds, categorycontent, screenwidth, rythmPosition));
	         gridview.setSelection(rythmPosition[0]);
	         globalgridview = gridview;
	         
	         gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {                  
	                 @Override
	                 public void onItemClick(AdapterView<?> parent, View v, int position, long id){
						 // The icon is set and rythmPosition updated before editRythm, which reads
						 // the position.
						 notelengthMenuItem.setIcon(mThumbIds[position].intValue());
	                	 rythmPosition[0] = position;
	                	 editRythm();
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
	      }
	      case 1: {
	    	  LayoutInflater thenoteinflater = 
		       (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		       View thenotelayout = 
		    			   thenoteinflater.inflate(R.layout.notedialog, (ViewGroup) 
					   findViewById(R.id.layout_root));
		       GridView gridview2 = (GridView) thenotelayout.findViewById(R.id.gridview);
		       
	         gridview2.setAdapter(new NoteListAdapter(this, notenames, screenwidth, notePosition));
	         globalgridview3 = gridview2;
	         globalgridview3.setSelection(notePosition[0]);
	         
	         gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {                  
	                 @Override
	                 public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	                	 // updateNote receives the picked index directly; notePosition is updated
	                	 // afterwards for the next time the dialog opens.
	                	 updateNote(position);
	                	 notePosition[0] = position;
	                	 noteMenuItem.setTitle(notenames[notePosition[0]]);
	                	 if(dialog2 != null) dialog2.dismiss();
	                 }
	         });
	         
	         ImageView close = (ImageView) thenotelayout.findViewById(R.id.close);
	         close.setOnClickListener(new View.OnClickListener() {             
	            @Override
	            public void onClick(View v) {
	            	 dialog2.dismiss();
	            }
	         });
	         AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	         builder2.setView(thenotelayout);
	         dialog2 = builder2.create();
	         
	         returndialog = dialog2;
	         break;
	      }
	      case 2: {
	       LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       
	       View layout2 = 
	    			   inflater2.inflate(R.layout.restlengthdialog, (ViewGroup) 
				   findViewById(R.id.layout_root));
	        GridView gridview = (GridView) layout2.findViewById(R.id.gridview);
	         gridview.setAdapter(new ImageAdapter(EditTheMusicActivity.this,
	        		 mThumbIds2, categorycontent, screenwidth, rythmPosition));
	         gridview.setSelection(rythmPosition[0]);
	         globalgridview2 = gridview;
	        
	         
	         gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {                  
	                 @Override
	                 public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	                	 notelengthMenuItem.setIcon(mThumbIds2[position].intValue());
	                	 rythmPosition[0] = position;
	                	 editRythm();
						 dialog3.dismiss();
	                 }
	         });
	         
	         ImageView close = (ImageView) layout2.findViewById(R.id.close);
	         close.setOnClickListener(new View.OnClickListener() {              
	            @Override
	            public void onClick(View v) {
	            	 dialog3.dismiss();
	            }
	         });

	         AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	         builder2.setView(layout2);
	         dialog3 = builder2.create();
	         returndialog = dialog3;
	         break;
	      }
	      default:
	    	  dialog = null;
	    	  break;
		  }
	        return returndialog;
	    }
	    
	    /**
	     * Builds "numerator/denominator" and searches categorycontent linearly; for example 3 and
	     * 8 give "3/8", index 10. An unknown length returns 0, the "1/1" entry. Also writes the
	     * result to rythmPosition[0], so the length dialogs open on it.
	     */
	    private int getRythmPosition(int numerator, int denominator){
	    	int returnval = 0;
	    	String value = String.valueOf(numerator) + "/" + String.valueOf(denominator);
	    	for(int i=0; i< categorycontent.length; i++){
	    		if(categorycontent[i].equals(value)){
	    			returnval = i;
	    			break;
	    		}  		
	    	}
	    	this.rythmPosition[0] = returnval;
	    	return returnval;	
	    }
		
	/**
	 * PLAY THE NOTE
	 */
	    private void playnote(){
	    	
	        // Releases any previous player first so only one note sounds.
	        if(mediaPlayer != null){	    	
		    	if(mediaPlayer.isPlaying()) {
		    		mediaPlayer.stop();
		    	}
		    	mediaPlayer.release();
		    	mediaPlayer = null;
		    }
	    	
	    	// Requires a valid currentNoteIndex, because the selected note is the one written to
	    	// the file; callers catch the failure otherwise.
	    	createMidiBeforePlay();
   		  mediaPlayer = new MediaPlayer();
   		  mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
   	  		// If opening or preparing fails, the exception is ignored and start is still called.
   	  		try{
   	  			FileInputStream fin = openFileInput("currnote.mid");
				mediaPlayer.setDataSource(fin.getFD());
				mediaPlayer.prepare();
				fin.close();
			} catch (IOException e) {
			}
	    	if(mediaPlayer.isPlaying()) mediaPlayer.stop();
	    	mediaPlayer.start();
	    }
	    
 	    /**
 	     * Writes the selected note alone to the private file currnote.mid, which playnote then
 	     * opens.
 	     */
 	    void createMidiBeforePlay(){      
			String midifilename = "currnote.mid";
			oneNote[0] = snapNotes.get(currentNoteIndex);
	         
			makeMidi(midifilename, oneNote);
 	    }
	    /**
	     * Builds tracks with 120, 4 and 4 plus the key and clef, at 480 ticks per quarter note.
	     * The result goes to the private file filename (currnote.mid from createMidiBeforePlay),
	     * opened with MODE_PRIVATE, which overwrites it.
	     */
	    private void makeMidi(String filename, SnapNote[] snapNotes){
	    	
	    	// Any failure while building or writing the file is swallowed, so playnote may play a
	    	// file left from an earlier note.
	    	try{
	    	   MidiTrack[] tracks = SnapMidi.createMidiTracks(
	    			   snapNotes, 120,
	             4, 4, SnapManager.KEY, SnapManager.CLEF);
	                  MidiFile midi = new MidiFile(480, tracks); 
	            
	    		 FileOutputStream fout = openFileOutput(filename, MODE_PRIVATE);
	    		 try {
						midi.writeToFile(fout);
				    	} catch(IOException e) {
					    	System.err.println(e);
				    	}
	    	}
	    	catch(Exception e){
	    		
	    	}

	    }
	    
	    /**
	     * Returns the live object, not a copy, so setters called on the result change the selected
	     * or pending note directly.
	     */
	    private SnapNote getCurrentSnapNote(){
			  SnapNote currs;
			  // without a selected note the pending new note is edited
			  if (currentNoteIndex == -1){
				currs = newSnapNote;
			  }
			  else
				  currs = snapNotes.get(currentNoteIndex);
			  return currs;
	    }
	    
	    
	/**
	 * Instructions Dialog
	 */
		public void InstructionsDialog() {
			// Shows the help layout; OK and cancel only close the dialog.
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    ad.setTitle("Instructions ...");  
		    ad.setView(LayoutInflater.from(this).inflate(R.layout.noteeditorhelp, null));
		    ad.setPositiveButton("OK", new DialogInterface.OnClickListener(){   
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {  
	      }
      });
		
		    ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {

		}
		});
		    ad.show();
	    }

}
