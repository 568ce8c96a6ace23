/*
 * Maps a pitch number to the points to mark from a set of three, using a table of 31 semitone
 * offsets above the starting pitch. getPoints2Paint folds the pitch by octaves into that range and
 * returns the stored list. Several offsets hold an empty list, meaning nothing is marked for that
 * note.
 */
package com.talletra.android.instrument;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Trumpet {

	Point hole1=new Point();
    Point hole2=new Point();
    Point hole3=new Point();
	/**
	 * Keys 0 to 30. The same few combinations of the three points repeat up the range, and six
	 * keys (6, 13, 18, 22, 25, 30) hold empty lists.
	 */
	HashMap<Integer, ArrayList<Point  >> NotePointHash =new HashMap<Integer, ArrayList<Point>>();
	private int StartingPitch=72;

	public Trumpet(int startingpitch) {
		hole1.x=274;hole1.y=49;hole2.x=302;hole2.y=49;
		hole3.x=328;hole3.y=49;StartingPitch=startingpitch;
		createHashOfPoints();
	}

	private void createHashOfPoints() { // key: semitones above the starting pitch; value: valves to mark
		NotePointHash.put(0, new ArrayList<Point>(Arrays.asList(hole1,hole2,hole3 )));
		NotePointHash.put(1, new ArrayList<Point>(Arrays.asList(hole1,hole3)));
		NotePointHash.put(2, new ArrayList<Point>(Arrays.asList(hole2,hole3 )));
		NotePointHash.put(3, new ArrayList<Point>(Arrays.asList(hole1,hole2 )));
		NotePointHash.put(4, new ArrayList<Point>(Arrays.asList(hole1)));
		NotePointHash.put(5, new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(6, new ArrayList<Point>());
		NotePointHash.put(7, new ArrayList<Point>(Arrays.asList(hole1,hole2,hole3)));
		NotePointHash.put(8, new ArrayList<Point>(Arrays.asList(hole1,hole3)));
		NotePointHash.put(9, new ArrayList<Point>(Arrays.asList(hole2,hole3)));
		NotePointHash.put(10, new ArrayList<Point>(Arrays.asList(hole1,hole2)));
		NotePointHash.put(11, new ArrayList<Point>(Arrays.asList(hole1)));
		NotePointHash.put(12, new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(13, new ArrayList<Point>());
		NotePointHash.put(14,  new ArrayList<Point>(Arrays.asList(hole2,hole3)));
		NotePointHash.put(15,  new ArrayList<Point>(Arrays.asList(hole1,hole2)));
		NotePointHash.put(16,  new ArrayList<Point>(Arrays.asList(hole1)));
		NotePointHash.put(17,  new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(18,  new ArrayList<Point>());
		NotePointHash.put(19,  new ArrayList<Point>(Arrays.asList(hole1,hole2)));
		NotePointHash.put(20,  new ArrayList<Point>(Arrays.asList(hole1)));
		NotePointHash.put(21,  new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(22,  new ArrayList<Point>());
		NotePointHash.put(23,  new ArrayList<Point>(Arrays.asList(hole1)));
		NotePointHash.put(24,  new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(25,  new ArrayList<Point>());
		NotePointHash.put(26,  new ArrayList<Point>(Arrays.asList(hole2,hole3)));
		NotePointHash.put(27,  new ArrayList<Point>(Arrays.asList(hole1,hole2)));
		NotePointHash.put(28,  new ArrayList<Point>(Arrays.asList(hole1)));
		NotePointHash.put(29,  new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(30,  new ArrayList<Point>());
	}
	/**
	 * Uses the same folding as the other instruments but with a 31-semitone window, so raised
	 * pitches end in offsets 0 to 11 and lowered ones in 19 to 30. For example, with StartingPitch
	 * 72, pitch 104 drops to 92, giving offset 20, which marks hole1 only.
	 */
	public ArrayList<Point  > getPoints2Paint(int thepitch) {
		// pitch 0 gives no points; other pitches are moved by octaves into the playable range
		if (thepitch==0){thepitch--;}
		else if (StartingPitch > thepitch){ for ( ;thepitch<StartingPitch;thepitch=thepitch+12 ) {} } 
		else if (thepitch >= StartingPitch+31 ){ for ( ;thepitch>=StartingPitch+31;thepitch=thepitch-12);};	
		thepitch=thepitch-StartingPitch; 
		ArrayList<Point  > returnlist=new ArrayList<Point  >();
		// Pitch 0 yields a new empty list, and the caller cannot tell it apart from the in-range
		// offsets whose stored list is empty. In-range results are the table's own lists, so
		// editing them alters later lookups.
		if ( (thepitch < 31) && (thepitch >=0 ) ) {returnlist= NotePointHash.get(thepitch);}
		return returnlist;
	}
}
