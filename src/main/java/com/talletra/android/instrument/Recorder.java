/*
 * Maps a pitch number to the points to mark for one fingering. The constructor sets eleven fixed
 * coordinates and fills a table keyed by semitone offset above the starting pitch. getPoints2Paint
 * folds any pitch by whole octaves into that table's 32-entry range and looks it up. Many table
 * entries share the same Point objects, so changing one coordinate moves that mark in every
 * fingering that uses it.
 */
package com.talletra.android.instrument;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Recorder {

	Point hole1=new Point();
    Point hole2=new Point();
    Point hole3=new Point();
    Point hole4=new Point();
    Point hole5=new Point();
    Point hole6=new Point();
    Point hole7=new Point();
    Point hole8=new Point();
    Point hole9=new Point();
    Point holerear=new Point();
    Point holerearhalf=new Point();
	/**
	 * Keys 0 to 31, one per semitone above StartingPitch. Each list holds references to the hole
	 * fields, not copies of them.
	 */
	HashMap<Integer, ArrayList<Point  >> NotePointHash =new HashMap<Integer, ArrayList<Point>>();
	/**
	 * Pitch that maps to key 0. The constructor always replaces the 72 here with its argument.
	 */
	private int StartingPitch=72;

	public Recorder(int startingpitch) 
	{
		hole1.x=357;hole1.y=128;hole2.x=407; hole2.y=128;
		hole3.x=458;hole3.y=128;hole4.x=508; hole4.y=128;
		hole5.x=562;hole5.y=128;hole6.x=605; hole6.y=124;
		hole7.x=603;hole7.y=134;hole8.x=662; hole8.y=134;
		hole9.x=659;hole9.y=142;StartingPitch=startingpitch;
		holerear.x=357;holerear.y=180;
		// The half-covered rear mark sits 7 units right of holerear at the same y, so the two
		// differ only in x.
		holerearhalf.x=364;holerearhalf.y=180;
		createHashOfPoints();
	}

	private void createHashOfPoints() 
	{ // key: semitones above the starting pitch; value: holes to mark
		NotePointHash.put(0, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole4,hole5,hole6,hole7,hole8,hole9 )));
		NotePointHash.put(1, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole4,hole5,hole6,hole7,hole9 )));
		NotePointHash.put(2, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole4,hole5,hole6,hole7 )));
		NotePointHash.put(3, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole4,hole5,hole7 )));
		NotePointHash.put(4, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole4,hole5)));
		NotePointHash.put(5, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole4,hole6,hole7,hole8,hole9 )));
		NotePointHash.put(6, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3,hole5,hole6,hole7 )));
		NotePointHash.put(7, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole3)));
		NotePointHash.put(8, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2,hole4,hole5,hole7 )));
		NotePointHash.put(9, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole2)));
		NotePointHash.put(10, new ArrayList<Point>(Arrays.asList(holerear,hole1,hole3,hole4)));
		NotePointHash.put(11, new ArrayList<Point>(Arrays.asList(holerear,hole1)));
		NotePointHash.put(12, new ArrayList<Point>(Arrays.asList(holerear,hole2)));
		NotePointHash.put(13, new ArrayList<Point>(Arrays.asList(hole1,hole2)));
		NotePointHash.put(14, new ArrayList<Point>(Arrays.asList(hole2)));
		NotePointHash.put(15, new ArrayList<Point>(Arrays.asList(hole2,hole3,hole4,hole5,hole6,hole7)));
		// rear hole half covered from here on
		NotePointHash.put(16, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole3,hole4,hole5)));
		NotePointHash.put(17, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole3,hole4,hole6,hole7 )));
		NotePointHash.put(18, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole3,hole5)));
		NotePointHash.put(19, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole3)));
		NotePointHash.put(20, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole4)));
		NotePointHash.put(21, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2)));
		NotePointHash.put(22, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole5,hole6,hole7)));
		NotePointHash.put(23, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole4,hole5 )));
		NotePointHash.put(24, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole4,hole5)));
		NotePointHash.put(25, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole3,hole4,hole6,hole7)));
		NotePointHash.put(26, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole3,hole4,hole6,hole7,hole8,hole9 )));
		NotePointHash.put(27, new ArrayList<Point>(Arrays.asList(holerearhalf,hole2,hole3,hole5,hole6,hole7)));
		NotePointHash.put(28, new ArrayList<Point>(Arrays.asList(holerearhalf,hole2,hole3,hole5,hole6,hole7)));
		NotePointHash.put(29, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole4,hole5)));
		NotePointHash.put(30, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole2,hole4,hole5)));
		NotePointHash.put(31, new ArrayList<Point>(Arrays.asList(holerearhalf,hole1,hole4)));
	}
	/**
	 * Returns the table's own list, not a copy, so a caller that edits it changes every later
	 * result for that note. An out-of-range offset gives a new empty list rather than null.
	 */
	public ArrayList<Point  > getPoints2Paint(int thepitch) {
		// pitch 0 gives no points; other pitches are moved by octaves into the playable range
		if (thepitch==0){thepitch--;}
		else if (StartingPitch > thepitch){ for ( ;thepitch<StartingPitch;thepitch=thepitch+12 ) {} } 
		else if (thepitch >= StartingPitch+32 ){ for ( ;thepitch>=StartingPitch+32;thepitch=thepitch-12);};	
		// With StartingPitch 72, pitch 60 is raised to 72 and gives offset 0, while pitch 110 is
		// lowered once to 98 and gives offset 26. Raised pitches always land in offsets 0 to 11,
		// and lowered ones in 20 to 31.
		thepitch=thepitch-StartingPitch; 
		ArrayList<Point  > returnlist=new ArrayList<Point  >();
		// For a StartingPitch of 0 or more, the -1 produced from pitch 0 always fails this test.
		// The folding above keeps every other pitch within 0 to 31.
		if ( (thepitch < 32) && (thepitch >=0 ) ) {returnlist= NotePointHash.get(thepitch);}
		return returnlist;
	}
}
