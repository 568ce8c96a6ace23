package com.talletra.android.image;

/**
 * Called column by column, testing the pixel lookdist ahead. It doubles divider for each
 * qualifying horizontal run.
 */
public class RythmDivider {
	private SnapNote[] snapnotes;
	// Should this class determine the length of the rythm, or should it 
	// call out to glyphs with notehead matcher, dotted note matcher, whole note matcher, broken beam matcher?
	public boolean look = true;
	private int lookblackcount = 0, looknonblackcount = 0, lookconnectioncount = 0;
	private int lookstate = 0;
	private int lookdist = 10;
	int divider = 1;

	private int[][] pixels;
	// lookstate: 0 not started, 1 looking, 2 inside a note
	
	public RythmDivider(int[][] p, SnapNote[] sn, int ld) {
		pixels = p; snapnotes = sn; lookdist = ld;
	}
	
	/**
	 * Returns true only when a white pixel ends a state-1 run that qualified.
	 */
	public boolean divide(int x, int j, SnapNote note) {
		boolean returnval = false;
		
		int atleastblackcount = note.getStaffHeightAtNote() / 3;
		int doublenowhite =  note.getStaffHeightAtNote()*3/4;
		// Black here also covers the cyan, orange and blue markers. Other marker colours fall into
		// the half-weight branch.
		if(SnapUtil.getPixel(pixels, lookdist + x, j)==0  || SnapUtil.getPixel(pixels, lookdist + x, j)==SnapUtil.cyan
				|| SnapUtil.getPixel(pixels, lookdist + x, j)==SnapUtil.orange || SnapUtil.getPixel(pixels, lookdist + x, j) == SnapUtil.blue) { // black
			if(lookstate == 0) { lookblackcount++; lookstate = 1; }
			else if(lookstate == 2) { lookblackcount++; } // just add to the current black count
			else if(isInNote(pixels, lookdist + x, j, note)) lookstate=2;
			else { lookblackcount++;} // we're in a line, count black. 
			if(SnapUtil.isSolidLine(x, j, lookdist + x, j, pixels)) lookconnectioncount++;
		} else if(SnapUtil.getPixel(pixels, lookdist + x, j)!=-1) { // neither black nor white
			if(lookstate == 1) { // we're in a line potentially
				looknonblackcount++;
			} 
		} else if(SnapUtil.getPixel(pixels, lookdist+x, j)==-1) { // white
			if(lookstate == 1) { // We've reached the end of a line (presumably)
				// With a line distance of 24, a connected run needs a weighted count over 8. A
				// count over 18 doubles divider twice.
				if(lookblackcount + looknonblackcount / 2 > atleastblackcount && lookconnectioncount > 0) {
					divider = divider*2;
					// divider is never reset, so it keeps growing over the instance's lifetime.
					if(lookblackcount > doublenowhite) divider= divider*2;
					returnval = true;
				}
				lookblackcount = 0; // reset the count, maybe we're growing a line
				lookstate = 0;
				lookconnectioncount = 0;
				looknonblackcount = 0;
			} else if (lookstate == 2) { // if it isn't, and we're in doubleblack state
				lookblackcount = 0; 
				lookstate = 0;
				lookconnectioncount = 0;
				looknonblackcount = 0;
			}
		}
		
		return returnval;
	}
	

	/**
	 * Returns true only for a filled note near note's x that connects to (x, y). Hollow notes that
	 * are near in x and within 70 rows, but don't match the first test, are marked invalid as a
	 * side effect.
	 */
	private boolean isInNote(int[][] pixels, int x, int y, SnapNote note) {
		boolean returnval = false;
		for(int i=0;i<snapnotes.length;i++) {
			if(snapnotes[i].isValid()) {
				if(Math.abs(snapnotes[i].getX() - note.getX()) < snapnotes[i].getStaffHeightAtNote() *3/2 && Math.abs(snapnotes[i].getY()  - y) < 35) {
					if(!snapnotes[i].isHollow() && SnapUtil.isSolidLine(x, y, snapnotes[i].getX(), snapnotes[i].getY(), pixels)) return true;
				} else if(Math.abs(snapnotes[i].getX() - x )< snapnotes[i].getStaffHeightAtNote() *3/2 && Math.abs(snapnotes[i].getY()  - y) < 70) {
					if(snapnotes[i].isHollow())
						snapnotes[i].setValid(false);
				} 
			}
		}
		return returnval;
	}
	
	public int  getState() {
		return lookstate;
	}
	public int getDivider() {
		return divider;
	}
	public int getConnectionCount() {
		return lookconnectioncount;
	}
	
	public int getBlackCount() {
		// The same weighted count used by divide.
		return lookblackcount + looknonblackcount / 2;
	}
}
