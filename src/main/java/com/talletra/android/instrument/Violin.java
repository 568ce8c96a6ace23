/*
 * Maps a pitch number to a single point to mark, one per semitone across a 46-semitone range above
 * the starting pitch. The constructor places 46 positions, three rows of seven sharing the x
 * values 38 to 320 and then a run of 25, before building a table in which offset n holds pos(n+1).
 * getPoints2Paint folds any pitch by octaves into that range and looks the offset up.
 */
package com.talletra.android.instrument;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Violin 
{
	/**
	 * Position fields are referenced directly by the table, so changing a field's x or y after
	 * construction moves the mark returned for its note.
	 */
	Point pos1=new Point();    Point pos2=new Point();    Point pos3=new Point();  Point pos4=new Point();
	Point pos5=new Point();    Point pos6=new Point();    Point pos7=new Point();  Point pos8=new Point();
	Point pos9=new Point();    Point pos10=new Point();   Point pos11=new Point(); Point pos12=new Point();
	Point pos13=new Point();   Point pos14=new Point();   Point pos15=new Point(); Point pos16=new Point();
	Point pos17=new Point();   Point pos18=new Point();   Point pos19=new Point(); Point pos20=new Point();
	Point pos21=new Point();   Point pos22=new Point();   Point pos23=new Point(); Point pos24=new Point();
	Point pos25=new Point();   Point pos26=new Point();   Point pos27=new Point(); Point pos28=new Point();
	Point pos29=new Point();   Point pos30=new Point();   Point pos31=new Point(); Point pos32=new Point();
	Point pos33=new Point();   Point pos34=new Point();   Point pos35=new Point(); Point pos36=new Point();
	Point pos37=new Point();   Point pos38=new Point();   Point pos39=new Point(); Point pos40=new Point();
	Point pos41=new Point();   Point pos42=new Point();   Point pos43=new Point(); Point pos44=new Point();
	Point pos45=new Point();   Point pos46=new Point();   Point pos47=new Point(); 
	/**
	 * Keys 0 to 45, each a one-element list. Offset 0 gives pos1 and offset 45 gives pos46.
	 */
	HashMap<Integer, ArrayList<Point  >> NotePointHash =new HashMap<Integer, ArrayList<Point>>();
	/**
	 * Pitch that maps to key 0. The constructor always replaces the 72 here with its argument.
	 */
	private int StartingPitch=72;
	
	public Violin(int startingpitch) 
	{
		pos1.x=38;pos1.y=114;  pos2.x=82;pos2.y=115;       pos3.x=135;pos3.y=116;   pos4.x=183;pos4.y=117;
		pos5.x=232;pos5.y=118; pos6.x=278;pos6.y=119;      pos7.x=320;pos7.y=120;   pos8.x=38;pos8.y=102;
		pos9.x=82;pos9.y=102;  pos10.x=135;pos10.y=102;    pos11.x=183;pos11.y=102; pos12.x=232;pos12.y=102;
		pos13.x=278;pos13.y=102;  pos14.x=320;pos14.y=102; pos15.x=38;pos15.y=88;   pos16.x=82;pos16.y=87;
		pos17.x=135;pos17.y=86;   pos18.x=183;pos18.y=85;  pos19.x=232;pos19.y=84;  pos20.x=278;pos20.y=83;
		pos21.x=320;pos21.y=82;   pos22.x=38;pos22.y=76;   pos23.x=82;pos23.y=75;   pos24.x=135;pos24.y=72;
		pos25.x=183;pos25.y=70;   pos26.x=232;pos26.y=68;  pos27.x=278;pos27.y=66;  pos28.x=320;pos28.y=65;
		// From pos28 on, the x step mostly shrinks, from 42 down to about 14, while the y value
		// keeps falling by one or two. Later positions therefore sit closer together than the
		// 42-to-53 spacing of the first rows.
		pos29.x=362;pos29.y=64;   pos30.x=400;pos30.y=62;  pos31.x=435;pos31.y=60;  pos32.x=471;pos32.y=59;
		pos33.x=502;pos33.y=58;   pos34.x=532;pos34.y=57;  pos35.x=562;pos35.y=56;  pos36.x=590;pos36.y=54;
		pos37.x=616;pos37.y=53;   pos38.x=640;pos38.y=52;  pos39.x=662;pos39.y=51;  pos40.x=682;pos40.y=50;
		pos41.x=701;pos41.y=50;   pos42.x=718;pos42.y=49;  pos43.x=731;pos43.y=49;  pos44.x=747;pos44.y=48;
		pos45.x=762;pos45.y=48;   pos46.x=776;pos46.y=47;
		
		// The table built next does not read this value; only getPoints2Paint does.
		StartingPitch=startingpitch;
		createHashOfPoints();
	}

	private void createHashOfPoints() 
	{ // key: semitones above the starting pitch; value: position to mark
		NotePointHash.put(0, new ArrayList<Point>(Arrays.asList(pos1 )));
		NotePointHash.put(1, new ArrayList<Point>(Arrays.asList(pos2 )));
		NotePointHash.put(2, new ArrayList<Point>(Arrays.asList(pos3 )));
		NotePointHash.put(3, new ArrayList<Point>(Arrays.asList(pos4)));
		NotePointHash.put(4, new ArrayList<Point>(Arrays.asList(pos5)));
		NotePointHash.put(5, new ArrayList<Point>(Arrays.asList(pos6 )));
		NotePointHash.put(6, new ArrayList<Point>(Arrays.asList(pos7 )));
		NotePointHash.put(7, new ArrayList<Point>(Arrays.asList(pos8 )));
		NotePointHash.put(8, new ArrayList<Point>(Arrays.asList(pos9 )));
		NotePointHash.put(9, new ArrayList<Point>(Arrays.asList(pos10 )));
		NotePointHash.put(10, new ArrayList<Point>(Arrays.asList(pos11 )));
		NotePointHash.put(11, new ArrayList<Point>(Arrays.asList(pos12 )));
		NotePointHash.put(12, new ArrayList<Point>(Arrays.asList(pos13 )));
		NotePointHash.put(13, new ArrayList<Point>(Arrays.asList(pos14 )));
		NotePointHash.put(14, new ArrayList<Point>(Arrays.asList(pos15)));
		NotePointHash.put(15, new ArrayList<Point>(Arrays.asList(pos16)));
		NotePointHash.put(16, new ArrayList<Point>(Arrays.asList(pos17 )));
		NotePointHash.put(17, new ArrayList<Point>(Arrays.asList(pos18 )));
		NotePointHash.put(18, new ArrayList<Point>(Arrays.asList(pos19 )));
		NotePointHash.put(19, new ArrayList<Point>(Arrays.asList(pos20 )));
		NotePointHash.put(20, new ArrayList<Point>(Arrays.asList(pos21 )));
		NotePointHash.put(21, new ArrayList<Point>(Arrays.asList(pos22 )));
		NotePointHash.put(22, new ArrayList<Point>(Arrays.asList(pos23 )));
		NotePointHash.put(23, new ArrayList<Point>(Arrays.asList(pos24 )));
		NotePointHash.put(24, new ArrayList<Point>(Arrays.asList(pos25 )));
		NotePointHash.put(25, new ArrayList<Point>(Arrays.asList(pos26 )));
		NotePointHash.put(26, new ArrayList<Point>(Arrays.asList(pos27)));
		NotePointHash.put(27, new ArrayList<Point>(Arrays.asList(pos28)));
		NotePointHash.put(28, new ArrayList<Point>(Arrays.asList(pos29 )));
		NotePointHash.put(29, new ArrayList<Point>(Arrays.asList(pos30 )));
		NotePointHash.put(30, new ArrayList<Point>(Arrays.asList(pos31 )));
		NotePointHash.put(31, new ArrayList<Point>(Arrays.asList(pos32 )));
		NotePointHash.put(32, new ArrayList<Point>(Arrays.asList(pos33)));
		NotePointHash.put(33, new ArrayList<Point>(Arrays.asList(pos34)));
		NotePointHash.put(34, new ArrayList<Point>(Arrays.asList(pos35 )));
		NotePointHash.put(35, new ArrayList<Point>(Arrays.asList(pos36 )));
		NotePointHash.put(36, new ArrayList<Point>(Arrays.asList(pos37 )));
		NotePointHash.put(37, new ArrayList<Point>(Arrays.asList(pos38 )));
		NotePointHash.put(38, new ArrayList<Point>(Arrays.asList(pos39 )));
		NotePointHash.put(39, new ArrayList<Point>(Arrays.asList(pos40 )));
		NotePointHash.put(40, new ArrayList<Point>(Arrays.asList(pos41 )));
		NotePointHash.put(41, new ArrayList<Point>(Arrays.asList(pos42 )));
		NotePointHash.put(42, new ArrayList<Point>(Arrays.asList(pos43)));
		NotePointHash.put(43, new ArrayList<Point>(Arrays.asList(pos44)));
		NotePointHash.put(44, new ArrayList<Point>(Arrays.asList(pos45 )));
		NotePointHash.put(45, new ArrayList<Point>(Arrays.asList(pos46 )));
	}
	
	/**
	 * The window here is 46 semitones, so raised pitches end in offsets 0 to 11 and lowered ones
	 * in 34 to 45. With StartingPitch 72, pitch 60 is raised to 72 (offset 0, pos1), and pitch 120
	 * drops once to 108 (offset 36, pos37).
	 */
	public ArrayList<Point  > getPoints2Paint(int thepitch) {
		// pitch 0 gives no points; other pitches are moved by octaves into the playable range
		if (thepitch==0){thepitch--;}
		else if (StartingPitch > thepitch){ for ( ;thepitch<StartingPitch;thepitch=thepitch+12 ) {} } 
		else if (thepitch >= StartingPitch+46 ){ for ( ;thepitch>=StartingPitch+46;thepitch=thepitch-12);};	
		// For a StartingPitch of 0 or more, the -1 left by pitch 0 becomes negative here and falls
		// outside the table.
		thepitch=thepitch-StartingPitch; 
		ArrayList<Point  > returnlist=new ArrayList<Point  >();
		// Returns the table's own one-element list, so a caller that adds to it or clears it
		// changes the mark for that note on every later call. Out-of-range offsets give a new
		// empty list instead.
		if ( (thepitch < 46) && (thepitch >=0 ) ) {returnlist= NotePointHash.get(thepitch);}
		return returnlist;
	}
	
}
