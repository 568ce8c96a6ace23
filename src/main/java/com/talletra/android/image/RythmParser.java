/*
 * Reads stem-based rhythm, augmentation dots and accidentals for each SnapNote from a score image
 * indexed pixels[x][y], where -1 is white. parseRythm keeps the note array in a static field, so
 * lookForFlatSharpNatural can inspect earlier notes and parseRythmState can hand the array to
 * RythmDivider. Notes are handled in array order: first the stem trace, then the dot search, then
 * the accidental search for notes still valid. Stems are traced column by column, and the x path
 * of the longest trace is walked by a left and a right RythmDivider. The dot search paints red
 * into the pixel array itself, so later scans see those pixels as ink.
 */
package com.talletra.android.image;

public class RythmParser 
{
	/**
	 * Shared with the helpers for the length of a parseRythm call; each call replaces it.
	 */
	private static SnapNote[] snapnotes;
	
	public static void parseRythm(int[][] pixels, SnapNote[] thenotes)
	{
		snapnotes = thenotes;
		for (int i = 0; i < snapnotes.length; i++)
		{
			getSnapNoteRythm(pixels, snapnotes[i]);
			
			//Look For Dot On Right
			if ( findDot(pixels, snapnotes[i].getX() + (snapnotes[i].getStaffHeightAtNote() * 5)/4, snapnotes[i].getY(), snapnotes[i]) )
			{
				// The dot search starts 5/4 staff heights right of the head (x 100 with staff
				// height 20 gives 125), and then one staff height toward smaller y; a hit passes
				// 3,2 to divideRythm.
				snapnotes[i].divideRythm(3,2);
			}
			
			// Only notes still marked valid get an accidental search. This search can mark earlier
			// notes invalid, but those have already been handled by this loop.
			if (snapnotes[i].isValid())
				lookForFlatSharpNatural(pixels, snapnotes[i], i);
		}
	}
	
	/**
	 * Scans leftward from 10 px left of the head over two staff heights, in 8 px steps. At each
	 * step it measures the vertical stroke through the note's y and counts strokes as long or
	 * short, then chooses a sharp (1), flat (-1) or natural (2).
	 */
	private static void lookForFlatSharpNatural(int[][] pixels, SnapNote snapNote, int noteindex)
	{
		int startx = snapNote.getX() - 10;
		
		int shortcount = 0;
		int longcount = 0;
		int notemodifier = 0;
		
		int lh1 = 0;
		int lh2 = 0;
		int lh = 0;
		
		
		boolean foundlong = false;
		int lastfound = 0;	
		
		for (int i = startx; i > startx - (snapNote.getStaffHeightAtNote() * 2); i-=8)
		{
			lh1 = SnapUtil.getLineHeight(i, snapNote.getY(), pixels, snapNote.getStaffHeightAtNote() * 2 + 5, snapNote.getStaffHeightAtNote(), 1, i, 8);
			lh2 = SnapUtil.getLineHeight(i, snapNote.getY(), pixels, snapNote.getStaffHeightAtNote() * 2 + 5, snapNote.getStaffHeightAtNote(), -1, i, 8);
			// lh1 traces toward larger y and lh2 toward smaller y, each the best of the 9 columns
			// i..i-8, so the two halves may come from different columns.
			lh = lh1 + lh2;
			
			// A stroke longer than three staff heights ends the scan with foundlong set, and then
			// no accidental is assigned.
			if (lh > snapNote.getStaffHeightAtNote() * 3)
			{
				//Find the long line
				//Look left
					i-=12;
					foundlong = true;
					break;
			}
			else if (lh > snapNote.getStaffHeightAtNote() * 3 / 2 && lh < snapNote.getStaffHeightAtNote() * 3)
			{
				// Skips a further 12 px beyond the loop's own 8, which is 20 px in all before the
				// next measurement.
				i-=12;
				// For staff height 20, a long stroke needs 50 ≤ lh < 60 with both halves above 20,
				// and a short stroke needs 30 ≤ lh < 50.
				if (lh >= snapNote.getStaffHeightAtNote() * 5 / 2 && lh < snapNote.getStaffHeightAtNote() * 3)
				{			
					if (lh2 > snapNote.getStaffHeightAtNote() / 2 + 10 && lh1 > snapNote.getStaffHeightAtNote() / 2 + 10)
						longcount++;
				
				}
				else if (lh >= snapNote.getStaffHeightAtNote() * 3 / 2 && lh < snapNote.getStaffHeightAtNote() * 5 / 2)
					shortcount++;
				
				// lastfound is the x after the 12 px skip, which is 12 px left of the stroke
				// column.
				lastfound = i;
			}
			if (longcount == 2)
				break;
		}
		
		
		// The counts are tested in this order. Two long strokes, or one of each kind, give 1. A
		// single long or single short stroke gives -1, but only when the last stroke lies more
		// than 20 px from startx. Two short strokes give 2.
		if (!foundlong)
		{
			if (longcount == 2)
			{
				notemodifier = 1;
			}
			else if (shortcount == 1 && longcount == 1)
			{
				notemodifier = 1;
			}
			else if (shortcount == 1 || longcount == 1)
			{
				if (Math.abs(lastfound - startx) > 20)
				{
					notemodifier = -1;
				}
			}
			else if (shortcount == 2)
			{
				notemodifier = 2;
			}
		}
		 
		if (notemodifier != 0)
		{
			boolean isclose2black = false;
			// Looks back at up to three preceding notes in array order, stopping at index 0.
			for (int i = noteindex - 1; i > noteindex - 4 && i >= 0; i--)
			{
				if (snapnotes[i].getLineNumber() == snapNote.getLineNumber())
				{
					// A hollow note on the same line, lying within two staff heights left of
					// startx, sits in the region just scanned for strokes and is marked invalid.
					if (startx - snapnotes[i].getX() > 0 && startx - snapnotes[i].getX() <= snapNote.getStaffHeightAtNote() * 2)
					{
						if (snapnotes[i].isHollow())
							snapnotes[i].setValid(false);
					}				
				}
				if ( Math.abs(snapnotes[i].getLineNumber() - snapNote.getLineNumber()) <= 2)
				{
					// A filled note within two line numbers that sits up to one staff height left
					// of lastfound sets isclose2black, and then nothing is stored on this note.
					if (lastfound - snapnotes[i].getX() > 0 && lastfound - snapnotes[i].getX() <= snapNote.getStaffHeightAtNote())
					{
						if (!snapnotes[i].isHollow())
							isclose2black = true;
					}			
				}
				
			}
			if (!isclose2black)
			{
				// Modifier 2 is stored as the natural flag rather than as notemodifier.
				if (notemodifier == 2)
					snapNote.setNaturalsymbol(true);
				else
					snapNote.setNotemodifier(notemodifier);
			}
		}
	}
		
	/**
	 * Only filled heads are traced. The first try runs toward larger y, from half a staff height
	 * left of the head across stfh columns. If that trace does not reach two staff heights, the
	 * second try runs toward smaller y, from half a staff height right across stfh+10 columns.
	 */
	private static void getSnapNoteRythm(int[][] pixels, SnapNote note)
	{
		int stfh = note.getStaffHeightAtNote();
		
		if (!note.isHollow())
		{
			if ( !lookForRythm(note.getX(), note.getY(), pixels, stfh * 2, stfh, note, 1, note.getX() - (stfh/2), stfh) )
			{
				lookForRythm(note.getX(), note.getY(), pixels, stfh * 2, stfh, note, -1, note.getX() + (stfh/2), stfh + 10);
			}
		}
	}
	
	/**
	 * Traces a stem from each column in [startx, startx+horzspan] and keeps the column with the
	 * highest count of ink steps. Its x path goes to parseRythmState, and the method returns true
	 * when that count reaches lineheight.
	 */
	private static boolean lookForRythm(int x, int they, int[][] pixels, int lineheight, int staffheight, SnapNote note, int incrementor, int startx, int horzspan)
	{
		boolean returnval = false;
		int i, vertcount, j, thej, xshift, whitecount, traveled;
		// pixels[0].length is the image height, because the grid is indexed [x][y].
		int[] ilist = new int[pixels[0].length + 1000];
		int[] maxlist = new int[pixels[0].length + 1000];
		
		int maxvertcount = 0;
		int maxjstart = 0;
		int maxtraveled = 0;
		
		int distbeyond = 20;
		
		for (i = startx; i <= startx + horzspan; i++)
		{
			vertcount = 0;
			j = they;
			xshift = 0;
			
			// Toward smaller y, the trace first skips up to staffheight white or blue rows, so it
			// starts on the first ink.
			if (incrementor == -1)
			{
				while (j > (incrementor * staffheight) + they)
				{
					if (SnapUtil.getPixel(pixels, i, j) == -1 || SnapUtil.getPixel(pixels, i, j) == SnapUtil.blue)
					{
						j += incrementor;
					}
					else
					{
						break;
					}
				}
			}
			
			thej = j;
			traveled = 0;
			whitecount = 0;
			// At a white pixel, the trace takes an extra diagonal row step to the right if that
			// pixel is ink, otherwise to the left, and counts it as a step. When both diagonals
			// are white or blue, up to 10 such gaps are tolerated before the trace stops.
			for (j = thej; j <= pixels[0].length; j += incrementor)
			{
				if (SnapUtil.getPixel(pixels, i + xshift, j) == -1)
				{
					if (SnapUtil.getPixel(pixels, i + xshift + 1,j + incrementor) == -1 || SnapUtil.getPixel(pixels, i + xshift + 1,j + incrementor) == SnapUtil.blue)
					{
						if (SnapUtil.getPixel(pixels, i + xshift - 1,j + incrementor) == -1 || SnapUtil.getPixel(pixels, i + xshift - 1,j + incrementor) == SnapUtil.blue)
						{
							//Check to make sure pixels are still connected
							if (whitecount > 9)
								break;
							else
								whitecount++;
						}
						else
						{
								xshift--;
								j += incrementor;
								vertcount++;
						}
					}
					else
					{
						xshift++;
						j += incrementor;
						vertcount++;
					}
				}
				else
				{
					vertcount++;
				}
				
				// Path x positions are recorded only once the trace is more than staffheight rows
				// from thej.
				if ( (Math.abs(thej - j) > staffheight ) )
				{
						ilist[traveled] = i + xshift;
						traveled++;
				}
				
				// A sideways drift of staffheight columns or more ends the trace.
				if (Math.abs(xshift) >= staffheight)
					break;
			}
			
			if (vertcount >= lineheight)
			{
				// Pads 21 copies of the last x so parseRythmState can read distbeyond entries past
				// the path; the lists hold 1000 more entries than the image has rows.
				for (int k = traveled; k <= traveled + distbeyond; k++)
				{
					ilist[k] = ilist[traveled-1];
				}
				
				//Only want the max distance from note head
				//If the vertical line is found
				if (vertcount > maxvertcount)
				{
					
					// Copies traveled+20 entries, padding included, so that maxlist covers exactly
					// the distance that parseRythmState later walks.
					for (int t = 0; t < (traveled + distbeyond); t++)
					{
						maxlist[t] = ilist[t];
					}
					
					maxjstart = thej;
					
					maxtraveled = traveled;
					
					maxvertcount = vertcount;
				}
			}
		}	
		
		if (maxvertcount >= lineheight)
		{
			returnval = true;
			// The walk starts one staff height past thej in the trace direction, close to where
			// recording into ilist began. The result of parseRythmState is passed as the second
			// argument to divideRythm, with 1 as the first.
			note.divideRythm(1, parseRythmState( (incrementor * staffheight) + maxjstart, pixels, incrementor, maxtraveled + distbeyond, note, maxlist));
		}
		
		return returnval;
	}
	
	/**
	 * Walks one row per path entry from y and offers each (x, j) to a left and a right
	 * RythmDivider. The first divider whose divide returns true stops the other side from being
	 * examined. The result starts as that side's divider, or the left one when neither fired, and
	 * is doubled or quadrupled when the conditions below hold.
	 */
	private static int parseRythmState(int y, int[][] pixels, int incrementer, int distance, SnapNote note, int[] ilist)
	{
		int returnval = 1;
			
		int x = 0;
		boolean lookleft = true;
		boolean lookright = true;
		int blackcount = 10;
		int j = y;
		
		// Both dividers read the shared snapnotes array; their last constructor arguments differ
		// only in sign.
		RythmDivider rightdivider = new RythmDivider(pixels, snapnotes, 10);
		RythmDivider leftdivider = new RythmDivider(pixels, snapnotes, -10);
		
		for (int distancetravelled = 0; distancetravelled < distance; distancetravelled++)
		{
			x = ilist[distancetravelled];
			
			// Left is tried first at each step, so when both would fire on the same row the left
			// side wins.
			if (lookleft)		
				if (leftdivider.divide(x, j, note))
					lookright = false;

			if (lookright)
				if (rightdivider.divide(x, j, note))
					lookleft = false;
			
			j += incrementer;
		}
		
		//RETURN Divider----------------
		
		if (lookleft)
			returnval = returnval * leftdivider.getDivider();
		else if (lookright)
			returnval = returnval * rightdivider.getDivider();
		
		
		
		//INDICATE DOUBLE HASH
		
		if ( (lookright && rightdivider.getState() == 1) && rightdivider.getBlackCount() > blackcount && rightdivider.getConnectionCount() > 0 && lookright )
		{	//DOUBLE HASH
			// For example, if the right side is still active with state 1, black count 40 and a
			// connection count above 0, the divider is multiplied by 2 and then by 2 again.
			returnval *= 2;
			
			if (rightdivider.getBlackCount() > 35)
			{
				returnval *= 2;
			}
		}
		else if ( (lookleft && leftdivider.getState() == 1) && leftdivider.getBlackCount() > blackcount && leftdivider.getConnectionCount() > 0 && lookleft )
		{	//DOUBLE HASH
				returnval *= 2;
				if (leftdivider.getBlackCount() > 35)
				{
					returnval *= 2;
				}
		}
			
		return returnval;
	}
	
	/**
	 * Tries the given point first, then the point one staff height toward smaller y.
	 */
	private static boolean findDot(int[][] pixels, int x, int y, SnapNote sn)
	{
		boolean returnval = false;

		if (findDotAtposition(pixels, x, y, sn))
		{
			returnval = true;
		}
		else if (findDotAtposition(pixels, x, y - sn.getStaffHeightAtNote(), sn))
		{
			returnval = true;
		}
		
		return returnval;
	}
	
	private static boolean findDotAtposition(int[][] pixels, int x, int y, SnapNote sn)
	{
		boolean returnval = false;
		int j;
		
		// Searches a window one staff height wide and 31 rows high. At the first match it paints
		// x..x+9 on the matching row red and stops.
		for (int i = x; i < sn.getStaffHeightAtNote() + x; i++)
		{	
			for (j = y - 15; j <= y + 15; j++)
			{
				if (useRectangleToFindDot(pixels, i, j, sn))
				{
					returnval = true;
					for (int r = x; r < x + 10; r++)
					{
						SnapUtil.setPixel(pixels, r,j, SnapUtil.red);
					}
					break;
				}
			}
			if (returnval)
				break;
		}
		
		return returnval;
	}
	
	/**
	 * A point counts as a dot when its 2x2 and 4x4 squares are all black in isRectangleBlack's
	 * sense. The border of the square with half-side staffheight/4+2 must also have at most 3
	 * non-white pixels; staff height 20 gives a 14x14 border.
	 */
	private static boolean useRectangleToFindDot(int[][] pixels, int x, int y, SnapNote sn)
	{
		boolean returnval = true;
		
		int i;
		
		int blackstartradius = 1;
		int blackendradius = 3;
				
		int whitestartradius = sn.getStaffHeightAtNote() / 4 + 2;
		int whiteendradius = whitestartradius + 1;
		
		
		for (i = blackstartradius; i < blackendradius; i++)
		{
			if (!SnapUtil.isRectangleBlack(pixels, x, y, i))
			{
				returnval = false;
				break;
			}
		}
		
		if (returnval)
		{
			for (i = whitestartradius; i < whiteendradius; i++)
			{
				if (!SnapUtil.isRectangleWhite(pixels, x, y, i))
				{
					returnval = false;
					break;
				}		
			}
		}
		
		return returnval;
	}
}
