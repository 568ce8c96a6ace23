/*
 * Converts staff positions, note names and MIDI pitch numbers into one another for a chosen clef
 * and key signature. The constructor fills a table of natural pitches, one per diatonic step from
 * C starting at MIDI 12, and picks the clef's lowest staff step. setKeyTones then shifts those
 * pitches by the key's sharps or flats and rebuilds the name tables, so it must run before any
 * name lookup or adapter list. getPitchForPosition reads the shifted table, while the text methods
 * read the name table, which is indexed by MIDI number.
 */
package com.talletra.android.midi;

import java.util.HashMap;

public class MidiPitch {
	private int clef = 0;
	/**
	 * Pitch for each diatonic step; index modulo 7 gives the letter, with 0 as C. After
	 * setKeyTones each entry also carries the key's accidental for that letter.
	 */
	private int[] midipitches = new int[71];

	/*
	 * keyarray is a list of seven ints representing an octave - C,D,E,F,G,A,B - For flat,
	 * use -1, sharp use 1, natural use 0.
	 * It is initialized in this way: keyarray[c d e f g a b]
	 */
	final int C = 0, D = 1, E = 2, F = 3, G = 4, A = 5, B = 6;
	/**
	 * Table index of the clef's lowest staff step, before the extra spaces are subtracted; a clef
	 * other than 0 to 3 keeps 31.
	 */
	private int bottomnote = 31;
	private int spaceabovebelow = 0;
	private int[] keyarray = new int[7];
	/**
	 * Key last passed to setKeyTones; below 8, names are spelled with sharps, otherwise with
	 * flats.
	 */
	private int key = 0;
	private String[] noteNames = new String[134];
	/**
	 * Keyboard slot per MIDI number: white keys count up from A0 (21) at 1, so C1 (24) is 3, and a
	 * black key sits half a slot past the white key below, as C#1 (25) at 3.5; C8 (108) is 52, and
	 * entries outside 21 to 108 are 0.
	 */
	private double[] keyboardPosition = new double[]
		{
		0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,0,
		0,1,1.5,2,3,3.5,4,4.5,5,6,
		6.5,7,7.5,8,8.5,9,10,10.5,11,11.5,
		12,13,13.5,14,14.5,15,15.5,16,17,17.5,
		18,18.5,19,20,20.5,21,21.5,22,22.5,23,
		24,24.5,25,25.5,26,27,27.5,28,28.5,29,
		29.5,30,31,31.5,32,32.5,33,34,34.5,35,
		35.5,36,36.5,37,38,38.5,39,39.5,40,41,
		41.5,42,42.5,43,43.5,44,45,45.5,46,46.5,
		47,48,48.5,49,49.5,50,50.5,51,52,0,
		0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,0,0,
		0,0,0,0,0
		};
	/**
	 * Reverse of noteNames; FillNoteNames adds to it without clearing, so spellings from an
	 * earlier key still resolve.
	 */
	private HashMap<String, Integer> name2NoteHash = new HashMap<String, Integer>();
	public MidiPitch(int cl, int spabv){ //cl is the clef, spabv is the spaces above and below
		midipitches[  0] =  12;midipitches[  1] =  14;midipitches[  2] =  16;midipitches[  3] =  17;
		midipitches[  4] =  19;midipitches[  5] =  21;midipitches[  6] =  23;midipitches[  7] =  24;
		midipitches[  8] =  26;midipitches[  9] =  28;midipitches[ 10] =  29;midipitches[ 11] =  31;
		midipitches[ 12] =  33;midipitches[ 13] =  35;midipitches[ 14] =  36;midipitches[ 15] =  38;
		midipitches[ 16] =  40;midipitches[ 17] =  41;midipitches[ 18] =  43;midipitches[ 19] =  45;
		midipitches[ 20] =  47;midipitches[ 21] =  48;midipitches[ 22] =  50;midipitches[ 23] =  52;
		midipitches[ 24] =  53;midipitches[ 25] =  55;midipitches[ 26] =  57;midipitches[ 27] =  59;
		midipitches[ 28] =  60;midipitches[ 29] =  62;midipitches[ 30] =  64;midipitches[ 31] =  65;
		midipitches[ 32] =  67;midipitches[ 33] =  69;midipitches[ 34] =  71;midipitches[ 35] =  72;
		midipitches[ 36] =  74;midipitches[ 37] =  76;midipitches[ 38] =  77;midipitches[ 39] =  79;
		midipitches[ 40] =  81;midipitches[ 41] =  83;midipitches[ 42] =  84;midipitches[ 43] =  86;
		midipitches[ 44] =  88;midipitches[ 45] =  89;midipitches[ 46] =  91;midipitches[ 47] =  93;
		midipitches[ 48] =  95;midipitches[ 49] =  96;midipitches[ 50] =  98;midipitches[ 51] =  100;
		midipitches[ 52] =  101;midipitches[ 53] =  103;midipitches[ 54] =  105;midipitches[ 55] =  107;
		midipitches[ 56] =  108;midipitches[ 57] =  110;midipitches[ 58] =  112;midipitches[ 59] =  113;
		midipitches[ 60] =  115;midipitches[ 61] =  117;midipitches[ 62] =  119;midipitches[ 63] =  120;
		midipitches[ 64] =  122;midipitches[ 65] =  124;midipitches[ 66] =  125;midipitches[ 67] =  127;
		midipitches[ 68] =  129;midipitches[ 69] =  131;midipitches[ 70] =  132;
		clef = cl;
		spaceabovebelow = spabv;
		if(clef == 0)
			bottomnote = 31;
		if(clef == 1)
			bottomnote = 19;
		if(clef == 2)
			bottomnote = 25;
		if(clef == 3)
			bottomnote = 23;
	}
	/**
	 * Writes 11 octaves of 12 semitones, indices 0 to 131, so the index equals the MIDI number:
	 * i=5, j=0 gives index 60 and "C4", since the octave digit is i-1. The sign follows the digit,
	 * as "C4#" or "D4flt".
	 */
	private void FillNoteNames()
	{
		int index = 0;
		for(int i=0; i < 11; i++)
			{
			for(int j=0; j < 12; j++)
				{
				String NoteString = "";
				// keys 0-7 are named with sharps, keys 8-14 with flats
				if(key < 8)
					{
					if(j % 12 == 0)	{NoteString = "C"+(String.valueOf(i-1));}
					if(j % 12 == 1)	{NoteString = "C"+(String.valueOf(i-1))+"#";}
					if(j % 12 == 2)	{NoteString = "D"+(String.valueOf(i-1));}
					if(j % 12 == 3)	{NoteString = "D"+(String.valueOf(i-1))+"#";}
					if(j % 12 == 4)	{NoteString = "E"+(String.valueOf(i-1));}
					if(j % 12 == 5)	{NoteString = "F"+(String.valueOf(i-1));}
					if(j % 12 == 6)	{NoteString = "F"+(String.valueOf(i-1))+"#";}
					if(j % 12 == 7)	{NoteString = "G"+(String.valueOf(i-1));}
					if(j % 12 == 8)	{NoteString = "G"+(String.valueOf(i-1))+"#";}
					if(j % 12 == 9)	{NoteString = "A"+(String.valueOf(i-1));}
					if(j % 12 == 10){NoteString = "A"+(String.valueOf(i-1))+"#";}
					if(j % 12 == 11){NoteString = "B"+(String.valueOf(i-1));}
					}
				else
					{
					if(j % 12 == 0)	{NoteString = "C"+(String.valueOf(i-1));}
					if(j % 12 == 1)	{NoteString = "D"+(String.valueOf(i-1))+"flt";}
					if(j % 12 == 2)	{NoteString = "D"+(String.valueOf(i-1));}
					if(j % 12 == 3)	{NoteString = "E"+(String.valueOf(i-1))+"flt";}
					if(j % 12 == 4)	{NoteString = "E"+(String.valueOf(i-1));}
					if(j % 12 == 5)	{NoteString = "F"+(String.valueOf(i-1));}
					if(j % 12 == 6)	{NoteString = "G"+(String.valueOf(i-1))+"flt";}
					if(j % 12 == 7)	{NoteString = "G"+(String.valueOf(i-1));}
					if(j % 12 == 8)	{NoteString = "A"+(String.valueOf(i-1))+"flt";}
					if(j % 12 == 9)	{NoteString = "A"+(String.valueOf(i-1));}
					if(j % 12 == 10){NoteString = "B"+(String.valueOf(i-1))+"flt";}
					if(j % 12 == 11){NoteString = "B"+(String.valueOf(i-1));}					
					}
				noteNames[index] = NoteString;
				name2NoteHash.put(NoteString, index);
				index++;
				}
			}
	}
	/**
	 * Unknown names return 0, the same value the text methods show as REST.
	 */
	public int getMidiPitchViaName(String name)
		{
		int returnval = 0;
		if(name2NoteHash.containsKey(name))
			returnval = name2NoteHash.get(name);
		return(returnval);
		}
	/**
	 * Adds pos to the clef's start step, lowered two steps per extra space, and adds notemod to
	 * that step's keyed pitch; isnatural undoes the key's accidental. E.g. clef 0 with 3 spaces
	 * starts at 31-6=25; pos 6 is index 31, F, which is 66 in key 1 and 65 with isnatural.
	 */
	public int getPitchForPosition(int pos, int notemod, boolean isnatural){
		int naturalmod = 0;
		int startposition = bottomnote - (spaceabovebelow*2);
		if(isnatural)
			{
			if(keyarray[((startposition+pos)%7)] == 1)
				naturalmod = -1;
			if(keyarray[((startposition+pos)%7)] == -1)
				naturalmod = 1;
			}
				
		return(
				midipitches[(startposition+pos)] + // the pitch
				notemod +// the note's modifier
				naturalmod // whether it's a natural
				);
		}
 	public String[] GetListForAdapter()
	{
		// Entry 0 is REST; the other 48 are the names from start to stop inclusive.
		String adapternotes[] = new String[49];
		int start = 48;//c3
		int stop = 95;//b6
		
		// Clefs 1, 2 and 3 move the window to start at 24, 43 and 40; any other clef keeps 48 to
		// 95.
		if(clef == 1)
			{
			start = 24;
			stop = 71;
			}
		if(clef == 2)
			{
			start = 43;
			stop = 90;
			}
		if(clef == 3)
			{
			start = 40;
			stop = 87;
			}
		adapternotes[0] = "REST";
		int index = 1;
		for(int i=start;i<=stop;i++)
			{
			adapternotes[index] = noteNames[i];
			index++;
			}
		return adapternotes;
	}
	public void setKeyTones(int thekey)
	{
		// take the previous key's accidentals off, back to the naturals
		for(int i=0;i<midipitches.length;i++)
			midipitches[i]-=keyarray[i%7];
		// Keys 1 to 7 add one sharp each in the order F C G D A E B, and keys 8 to 14 one flat
		// each in the order B E A D G C F. Any other value leaves keyarray as it was, so the table
		// is restored unchanged.
		if(thekey == 0)
			updateKey(0,0,0,0,0,0,0);
		else if(thekey == 1)
			updateKey(0,0,0,1,0,0,0);
		else if(thekey == 2)
			updateKey(1,0,0,1,0,0,0);
		else if(thekey == 3)
			updateKey(1,0,0,1,1,0,0);
		else if(thekey == 4)
			updateKey(1,1,0,1,1,0,0);
		else if(thekey == 5)
			updateKey(1,1,0,1,1,1,0);
		else if(thekey == 6)
			updateKey(1,1,1,1,1,1,0);
		else if (thekey == 7)
			updateKey(1,1,1,1,1,1,1);
		else if (thekey == 8)
			updateKey(0,0,0,0,0,0,-1);
		else if (thekey == 9)
			updateKey(0,0,-1,0,0,0,-1);
		else if(thekey == 10)
			updateKey(0,0,-1,0,0,-1,-1);
		else if(thekey == 11)
			updateKey(0,-1,-1,0,0,-1,-1);
		else if(thekey == 12)
			updateKey(0,-1,-1,0,-1,-1,-1);
		else if(thekey == 13)
			updateKey(-1,-1,-1,0,-1,-1,-1);
		else if(thekey == 14)
			updateKey(-1,-1,-1,-1,-1,-1,-1);
		// Adds the accidentals onto the naturals, so a second call replaces the first.
		for(int i=0;i<midipitches.length;)
			{
			// j and i advance together, so j equals i modulo 7; the bound check stops the last
			// pass at index 70.
			for(int j=0;j<7;j++,i++)
				{
				if(i < midipitches.length)
					midipitches[i]+=keyarray[j];
				}
			}
		key = thekey;
		FillNoteNames();
	}
	private void updateKey(int c,int d,int e,int f,int g,int a,int b)
	{
		keyarray[C] = c;
		keyarray[D] = d;
		keyarray[E] = e;
		keyarray[F] = f;
		keyarray[G] = g;
		keyarray[A] = a;
		keyarray[B] = b;
	}
	/**
	 * Negative pitches clamp to 0 and return REST; pitches past the table return "?".
	 */
	public String getTextNote(int pitch)
		{
		String returnval = "?";
		if(pitch < 0)
			pitch = 0;
			
		if((pitch>=0)&&(pitch < noteNames.length))
			returnval = noteNames[pitch];
		if(pitch == 0)
			returnval = "REST";
		return(returnval);
		}
	/**
	 * Maps key k to its tonic pitch between 35 and 47, e.g. k=1 to 43 (G), adds transpose, then
	 * strips the octave digits. Spelling follows the key given to setKeyTones, not k: k=7 gives
	 * 37, shown as "C#" or "Dflt". An unknown k starts from 0.
	 */
	public String getTextForKey(int k,int transpose)
	{
		int pitchval = 0;
		if(k == 14)
			pitchval = 35;
		else if(k == 0)
			pitchval = 36;
		else if(k == 7)
			pitchval = 37;
		else if(k == 12)
			pitchval = 37;
		else if(k == 2)
			pitchval = 38;
		else if(k == 10)
			pitchval = 39;
		else if(k == 4)
			pitchval = 40;
		else if(k == 8)
			pitchval = 41;
		else if(k == 6)
			pitchval = 42;
		else if(k == 13)
			pitchval = 42;
		else if(k == 1)
			pitchval = 43;
		else if(k == 11)
			pitchval = 44;
		else if(k == 3)
			pitchval = 45;
		else if(k == 9)
			pitchval = 46;
		else if(k == 5)
			pitchval = 47;
		
		pitchval+=(transpose);
		String outstring = getTextNote(pitchval).replaceAll("[0-9]","");
		return(outstring);
	}
	public double getKeyBoardPositionForPitch(int pos)
	{
		if(pos < 0)
			pos = 0;

		return(keyboardPosition[pos]);

	}
	
	
}
