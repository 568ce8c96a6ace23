/*
 * Finds note glyphs in a pixel grid indexed [x][y], where 0 is black and -1 is white, around one
 * detected staff. traverseLines samples ten rows at half-spacing positions: three above the staff,
 * four between its lines and three below. Each row is walked right to left and painted blue. Where
 * black lies within five pixels above the sampled point, parseGlyph follows the black run
 * leftward, painting it orange. It classifies the run with findDiamond and BlackWhiteBlackHorz and
 * appends SnapNote objects to the static list. traverseLines then returns the sorted list and
 * empties it.
 */
package com.talletra.android.image;

import com.talletra.android.midi.MidiPitch;

import java.util.ArrayList;
import java.util.Arrays;

public class GlyphFinder {
	
	static final private int linesAboveBelow = 3;
	static final private int cyan = 0xFF00FFFF;
	static final private int magenta = 0xFFFF00FF;
	static final private int blue = 0xFF0000FF;
	static final private int red = 0xFFFF0000;
	static final private int green = 0xFF00FF00;
	static final private int orange = 0xFFFFC800;

	static private MidiPitch midiPitch;
	
	static private int distancesinceblack = 0;
	
	static private ArrayList<SnapNote> snapNotes = new ArrayList<SnapNote>();
	
	static public SnapNote[] traverseLines(StaffLines stflne, int[][] pixels) {
		midiPitch = new MidiPitch(0, linesAboveBelow);
		
		// The position index starts at 3*4+8-2 = 18 and drops by 2 after each sampled row. The
		// rows are therefore tagged 18, 16, 14 above the staff, 12, 10, 8, 6 between its lines and
		// 4, 2, 0 below it.
		int currentline = linesAboveBelow * 4 + 8;
		
		currentline -= 2;

		// Hard coding this at the moment.
		if(stflne.linesfiguredout) {
			// Above the top staff line
			for(int line = linesAboveBelow; line > 0; line--) {
				// Walks from tail toward head, exclusive of head, so glyphs are met from their
				// right edge.
				for(int i=stflne.getTail();i>stflne.getHead();i--)  {
					int thej = stflne.getYValueForStaffLine(0, i) - stflne.getDistanceAtX(i) * line + stflne.getDistanceAtX(i) / 2;

					SnapUtil.setPixel(pixels, i, thej, blue);
					// Rows above the image top are skipped.
					if(thej > 0 ) {
						// look at each turned x for blackness that might signify a glyph
						// check up to 5 pixels above each turned x for black
						if(checkNUpDownIfBlack(i, thej, 5, pixels)) {
							// Subtracting the glyph's consumed width makes the next sample start
							// left of that glyph, so it is not parsed again.
							i -= parseGlyph(i, thej, pixels, stflne, currentline);
							distancesinceblack = 0;
						} else {
							distancesinceblack++;
						}
					}
				}
				currentline -= 2;
			}
		
			// Between the stff lines
			for(int line = 1; line < 5; line++) {
				for(int i=stflne.getTail();i>stflne.getHead();i--)  {
					int upperY = stflne.getYValueForStaffLine(line-1, i);
					// Midpoint between two adjacent staff lines at this x.
					int thej = (stflne.getYValueForStaffLine(line, i) + upperY)/2;
	
					SnapUtil.setPixel(pixels, i, thej, blue);
	
					// look at each turned x for blackness that might signify a glypf
					// check up to 5 pixels above each turned x for black
					if(checkNUpDownIfBlack(i, thej, 5, pixels)) {
						i -= parseGlyph(i, thej, pixels, stflne, currentline);
						distancesinceblack = 0;
					} else {
						distancesinceblack++;
					}
				}
				currentline -= 2;
			}
		
			// Below the bottom staff
			for(int line = 1; line <= linesAboveBelow; line++) {
				for(int i=stflne.getTail();i>stflne.getHead();i--)  {
					int thej = stflne.getYValueForStaffLine(4, i) + stflne.getDistanceAtX(i) * line - stflne.getDistanceAtX(i) / 2;
					SnapUtil.setPixel(pixels, i, thej, blue);
	
					// look at each turned x for blackness that might signify a glypf
					// check up to 5 pixels above each turned x for black
					if(thej < pixels[i].length) {
						if(checkNUpDownIfBlack(i, thej, 5, pixels)) {
							i -= parseGlyph(i, thej, pixels, stflne, currentline);
							distancesinceblack = 0;
						} else {
							distancesinceblack++;
						}
					}
				}
				currentline -= 2;
			}
		}
		
		// The list is static, so it is copied, sorted by SnapNote's own ordering, then cleared,
		// letting the next call start empty.
		SnapNote[] snparray = new SnapNote[snapNotes.size()];
		snapNotes.toArray(snparray);
		Arrays.sort(snparray);
		snapNotes.clear();
		return snparray;
	}
	
	// Look up N pixels for a black pixel.
	static private boolean checkNUpDownIfBlack(int x, int y, int dist, int[][] pixels) {
		// Checks rows y down to y-dist+1, so dist 5 from y 50 tests rows 50 to 46. Negative rows
		// are skipped.
		boolean val = false;
		for(int i=y;i>y-dist;i--) {
			if(i>=0 && SnapUtil.getPixel(pixels, x, i) == 0) { // Black
				val = true;
				break;
			}
		}
		
		return val;
	}
	
	/**
	 * Returns how many columns the caller should skip: the final row's run length plus the white
	 * gap before it, plus a staff height when a flag is found.
	 */
	static private int parseGlyph(int x, int y, int[][] pixels, StaffLines sl, int currentline) {
		
		int lengthofblack = 0;
		int staffheight = sl.getDistanceAtX(x); 
		
		int offsetx = x;
		int itcount = 0;
		int whitespaceahead = 0;
		
		// Climbs at most a quarter staff height of rows, for example 5 rows when the spacing is
		// 20.
		while(itcount < staffheight / 4 ) {
			int i = offsetx;
			int they = y - itcount;
			lengthofblack = 0;
			
			if(they<0)
				break;
			
			whitespaceahead = 0;
			// Finds the run's right end within ten columns. When nothing is found, whitespaceahead
			// reaches 10 and the run length stays 0.
			for(int k=0;k<10;k++) {
				if(SnapUtil.getPixel(pixels, i-k, they) != -1) {
					i = i - k;
					break;
				}
				whitespaceahead++;
			}
			// Painting orange keeps the pixel non-white, and the helpers below count orange as
			// black.
			while(SnapUtil.getPixel(pixels, i, they) != -1) {
				SnapUtil.setPixel(pixels, i, they, orange);
				lengthofblack++;
				i--;
				if(i<0) {//Takes care of a possible error with findDiamond
					i++;
					break;
				}
			}
			
			// Spacing is re-read at the run's left end. A filled head needs a run near one
			// spacing, a diamond centred half a spacing lower, and one of the first four rows.
			staffheight = sl.getDistanceAtX(i);
			// filled noteheads
			if(lengthofblack >= staffheight - 10 && Math.abs(lengthofblack - staffheight) < staffheight *3 / 4
					&& findDiamond((offsetx - i) / 2 + i,staffheight / 2 + they, 2, staffheight,  pixels, staffheight / 7) && itcount < 4) {
				// A run that stays solid for two spacings to the right is not recorded, but
				// scanning still stops.
				if(!SnapUtil.isSolidLine(i+1, they, staffheight * 2 + i, they, pixels)) {
					SnapUtil.setPixel(pixels, i, they, red);
					snapNotes.add(new SnapNote(i, they, currentline, midiPitch.getPitchForPosition(currentline, 0, false), staffheight, 1, 4));
				} 
				
				break;
			} else if(lengthofblack >= 3 && Math.abs(lengthofblack - staffheight) < staffheight / 2 
					&& (findDiamond(i + (offsetx - i) * 2 / 3, they, 2, staffheight * 5 / 6,  pixels, 3) ||
						findDiamond(i + (offsetx - i) / 2, they, 2, staffheight * 5 / 6,  pixels, 3) ||
						findDiamond(i + (offsetx - i) * 4 / 5, they, 2, staffheight * 5 / 6,  pixels, 3) ||
						findDiamond(i + (offsetx-i) / 3, they, 2, staffheight * 5 / 6,  pixels, 3) ||
						findDiamond(i + (offsetx-i) / 5, they, 2, staffheight * 5 / 6,  pixels, 3) ||
						findDiamond(i,they, 2, staffheight * 5 / 6,  pixels, 3))) {
				// check for double hollowed open noteheads
				if(!SnapUtil.isSolidLine(i+1, they, staffheight * 2 + i, they, pixels)) {
					SnapUtil.setPixel(pixels, i, they, magenta);
					// A hollow head is tagged one position higher and placed a third of a spacing
					// up, for example 7 pixels when the spacing is 21.
					snapNotes.add(new SnapNote(i, they - (staffheight)/3 , currentline + 1, midiPitch.getPitchForPosition(currentline+1, 0, false), staffheight, 1, 4));
				} 
				
				break; 
			// This writes values for flags and stems
			} else if(lengthofblack >= staffheight / 10 &&  Math.abs(lengthofblack - staffheight) < staffheight) {
					// check for hooks -- these exceed the normal length of a black pixel line.
					if(BlackWhiteBlackHorz(offsetx, they - staffheight / 4, pixels, staffheight, 1, staffheight / 3, staffheight / 2)) {
						// den doubles when lookForLine reports a line next to the stem. num stays
						// 1.
						int num = 1;
						int den = 1;
						if(SnapUtil.lookForLine(offsetx, they, pixels, staffheight * 5 / 3, staffheight, -1, offsetx - 10, 20)
								|| SnapUtil.lookForLine(offsetx, they, pixels, staffheight * 5 / 3, staffheight, 1, offsetx - staffheight - 20, 30)) {
							den = den * 2;
						}
						SnapUtil.setPixel(pixels, offsetx - staffheight, they, red);
						snapNotes.add(new SnapNote(offsetx - staffheight, they, currentline, midiPitch.getPitchForPosition(currentline, 0, false), staffheight, num, den, true));
						// Widens the returned skip so the flag's extent is passed over too.
						lengthofblack = lengthofblack + staffheight;
						break;
					} else if(BlackWhiteBlackHorz(offsetx, they - staffheight / 4, pixels, staffheight, 1, staffheight / 7, staffheight / 3)) {
						int num = 1;
						int den = 1;
						if(SnapUtil.lookForLine(offsetx, they, pixels, staffheight * 5 / 3, staffheight, -1, offsetx - 10, 30)
								|| SnapUtil.lookForLine(offsetx, they, pixels, staffheight * 5 / 3, staffheight, 1, offsetx - staffheight - 10, 20)) {
							den = den * 2;
						}
						SnapUtil.setPixel(pixels, offsetx - staffheight * 3 / 4, they, green);
						snapNotes.add(new SnapNote(offsetx - staffheight * 3 / 4, they - staffheight/3, currentline + 1, midiPitch.getPitchForPosition(currentline + 1, 0, false), staffheight, num, den, true));
						lengthofblack = lengthofblack + staffheight;
						break;
					}
				
			} else if(lengthofblack > staffheight * 2) {
				// Runs longer than two spacings end the climb without a note.
				break;
			}
			itcount++;	
		}
			return (lengthofblack + whitespaceahead);

			
		
	}
	
	/**
	 * Counts rows, stepping incrementor from y, whose leftward scan shows black, a white gap, then
	 * black. It returns true only if that count exceeds completedneeded. State goes 0 (nothing), 1
	 * (first black), 2 (gap), 3 (second black).
	 */
	static private boolean BlackWhiteBlackHorz(int x, int y, int[][] pixels, int staffheight, int incrementor, int completedneeded, int numberofiterations) {
		boolean returnval = false;
		int blackwhitestatecompletecount = 0;
		int j = y;
		int origstaffheight = staffheight;
		int i = x - 20;
		// From here staffheight is enlarged by 20, widening the scan and every threshold below
		// except the parallel-line check.
		staffheight = staffheight + 20;
		// With incrementor 1 and 6 iterations, rows y through y+5 are examined unless a row
		// rejects early.
		while(j != y + (incrementor * numberofiterations)) {
			int blackwhitestate = 0;
			int innerwhitecount = 0; 
			int blackcount = 0;
			int currentblackcount = 0;
			int verttolerance = 4; // we want this to find the front of a note, not an extended length of staff. But should also be ok to grab the top of an angled note.
			int vertfailedcount = 0;
			boolean vertlook = true;
			for(i=x;i>x-staffheight;i--) {
				if(SnapUtil.getPixel(pixels, i, j) == 0 ||
						SnapUtil.getPixel(pixels, i, j) == orange) {
					// Inside the gap, currentblackcount is not reset by white pixels, so the third
					// black pixel seen after entering the gap moves to state 3.
					if(!(blackwhitestate == 2 && currentblackcount > 1)) {
						if(blackwhitestate == 0) 
							blackwhitestate = 1;
						blackcount++;	
						currentblackcount++;
					} else {
						blackwhitestate = 3;
						break;
					}
				} else if(SnapUtil.getPixel(pixels, i, j) == -1) { // white
					if(blackwhitestate == 2) {
						innerwhitecount++;
						//make sure we're not looking at parallel lines.
						if(!lookUpLookDownForBlack(i,j,pixels, origstaffheight - 5)) {
							vertfailedcount++;
							if(vertfailedcount >= verttolerance) {
								vertlook = false;
								break;
							}
						}
						
					} else
					if(blackwhitestate == 1) {
							// The gap opens only if the first black run was shorter than half the
							// enlarged width.
							if(currentblackcount < staffheight / 2) {
								blackwhitestate = 2; // white state
								innerwhitecount++;
								currentblackcount = 0;
							} 
					} 
					
				}
			}
			// Any of these outcomes ends the row loop. A rejection also zeroes the count.
			if(blackwhitestate == 1 && blackcount < staffheight / 4) {
				blackwhitestatecompletecount = 0;
				break;
			}
			if(!vertlook) {
				blackwhitestatecompletecount = 0;
				break;
			}
			if(blackwhitestate == 0) {
				blackwhitestatecompletecount = 0;
				break;
			}
			if(blackwhitestate == 2 && blackcount < staffheight / 2) {
				blackwhitestatecompletecount = 0;
				break;
			}
			if(blackwhitestate == 2 && blackcount > staffheight / 2) break;
			if(blackwhitestate ==1 && blackcount > staffheight / 2) break;
			// A row counts only when it reached state 3 with a gap wider than 7 but under three
			// quarters of the enlarged width.
			if(blackwhitestate == 3 && innerwhitecount < staffheight * 3 / 4 && innerwhitecount > 7) {
				blackwhitestatecompletecount++;
			}
			j = j + incrementor;
			
		}
	
		
		if(blackwhitestatecompletecount > completedneeded) {
			returnval = true;
		}
		
		return returnval;
	}
	
	// with noteheads
	// the x and y positions are the middle left of the note
	// the basesize is the top and bottom width
	static private boolean findDiamond(int x, int y, int baselength, int midlength,  int[][] pixels, int range) {
		// For each start row from y+range down to y-range, the check grows a shape upward from
		// that row. It succeeds at the first start where no pixel in the shape is white or out of
		// bounds. With baselength 2 and midlength 10, rows i to i-8 are tested with widths
		// 2,4,6,8,10,8,6,4,2.
		boolean returnval = false;
		int origbaselength = baselength;
		int origy = y;
		int origx = x;
		boolean foundwhite = true;
		for(int i=origy+range;i>=origy-range;i--) {
			returnval=false;
			// An out-of-range start row leaves foundwhite true from before, so it can never
			// succeed.
			if(i >= 0 && i < pixels[0].length) {
				foundwhite = false;
				int width = origbaselength;
				int startx = origx - (width/2);
				int diamrad = (midlength - width) / 2;
				boolean waxing = true;
				for(int j=i;j>=i-diamrad*2;j--) {
					for(int px=startx;px<startx+width;px++) {
						if(px < 0 || j < 0) {
							foundwhite = true;
							break;
						}
						if(px >= pixels.length || j >= pixels[0].length) {
							foundwhite = true;
							break;
						}
						if(SnapUtil.getPixel(pixels, px, j) == -1) {
							foundwhite = true;
							break;
						}
					}
					if(foundwhite) break;
					if(width + 2 > midlength) waxing = false;
					if(waxing) {
						width += 2;
						startx--;
					} else {
						width -= 2;
						startx++;
					}
				}
			}
			
			
			if(!foundwhite) {
				returnval = true;
				break;
			}
			
		}
		
		return returnval;
	}
	
	/**
	 * Looks up from y and then down from y+1 for black or orange. Both searches share one
	 * lookcount, so together they cover fewer than maxheight rows.
	 */
	static private boolean lookUpLookDownForBlack(int x, int y, int pixels[][], int maxheight) {
		boolean returnval = false;
		boolean lookup = false, lookdown = false;
		int lookcount = 0;
		int j = y;
		while(lookcount < maxheight) {
			if(SnapUtil.getPixel(pixels,x,j) == 0 ||
					SnapUtil.getPixel(pixels,x,j) == orange) {
				lookup = true;
				break;
			} else j--;
			lookcount++;
		}
		j = y+1;
		if(lookup) {
		while(lookcount < maxheight) {
			if(SnapUtil.getPixel(pixels,x,j) == 0 ||
					SnapUtil.getPixel(pixels,x,j) == orange) {
				lookdown = true;
				break;
			} else j++;
			lookcount++;
		}
		}
		
		if(lookup && lookdown) {
			returnval = true;
		}
		
		return returnval;
	}
}
