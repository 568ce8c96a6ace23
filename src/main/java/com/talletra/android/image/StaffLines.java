package com.talletra.android.image;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Picks five evenly spaced staff lines out of linetracks, where each row is a track, each column
 * an x value, each entry that column's y and 0 means no y recorded.
 */
public class StaffLines {

	/**
	 * Holds track indices (rows of linetracks), not y values, ordered top to bottom.
	 */
	private int[] activelines = new int[5];
	private int head = 0;
	private int tail = 0;
	private int foundFiveSpot=0;
	
	public boolean linesfiguredout = false;
	private int[] linedistances;
	private int[][] linetracks;
	HashMap<Integer,Integer> AllTracksHash = new HashMap<Integer,Integer>();
	private Object[] sortedYValueKeys;
	
	public StaffLines()
	{
		
	}
	
	/**
	 * Tries sample columns at 1/10 to 9/10 of the width and stops at the first one where five
	 * consistently spaced lines are found; with 1000 columns it tries x = 100, 200, ... 900.
	 */
	StaffLines(int[][] lineTracks) {
		linetracks = lineTracks;
		int trackLength = linetracks[0].length;
		linedistances = new int[trackLength];
		int trackCount = linetracks.length;
		for (int d=1;d<10;d++)
		{
			foundFiveSpot = d*trackLength/10;//sample column moves along the row in steps of 1/10 of its length
			for (int i=0;i<trackCount;i++)
			{
				// Keyed by y, so when two tracks share a y here only the later track index is
				// kept.
				if (linetracks[i][foundFiveSpot]>0)
					AllTracksHash.put(linetracks[i][foundFiveSpot], i);
			}
			sortedYValueKeys = AllTracksHash.keySet().toArray();
			// The map is not cleared on this path, so the next sample column adds to the keys
			// already collected.
			if (sortedYValueKeys.length<5) //fewer than five Value Keys, keep looking
				continue;
			Arrays.sort(sortedYValueKeys);
			int currv = (Integer)sortedYValueKeys[0];
			for (int i=1;i<sortedYValueKeys.length;i++)
			{
				// the 0s shifted in by a combine stand for no key
				if ((Integer)sortedYValueKeys[i]!=0 && Math.abs((Integer)sortedYValueKeys[i]-currv)<=2)
				{ //y values within 2 of each other, combine track lines
					combineTrackLines(AllTracksHash.get((Integer)sortedYValueKeys[i]), AllTracksHash.get(currv));
					//remove the key that was combined, shifts everything to the right of it one step back
					for (int j=i;j<sortedYValueKeys.length;j++)
					{
							if (j+1!=sortedYValueKeys.length)
								sortedYValueKeys[j]=sortedYValueKeys[j+1];
							else
								sortedYValueKeys[j]=0;	//clear the last entry after shifting it all back one						
					}					
				}
				currv = (Integer)sortedYValueKeys[i];
			}
			if (figureOutLines()) //verify that they are consistently spaced.
				{
					linesfiguredout=true;
					break;
				}
			else {
				AllTracksHash.clear();
				sortedYValueKeys = null;
			}
		}
		sortedYValueKeys = null;
		AllTracksHash = null;
	}

	private void combineTrackLines(int thei, int theotheri) {
		for (int x=0;x<linetracks[0].length;x++)
		{
			if (linetracks[thei][x]==0)
				linetracks[thei][x] = linetracks[theotheri][x];
			if (linetracks[theotheri][x]==0)
				linetracks[theotheri][x] = linetracks[thei][x];
		}
	}

	/**
	 * Slides a window of five consecutive sorted y keys downward and accepts the first window that
	 * isConsistent approves; stops at a key the map doesn't hold, such as the 0 left by a combine.
	 */
	private boolean figureOutLines()
	{
		boolean figuredout = false;
		for (int i=0;i<sortedYValueKeys.length;i++)
		{
			if (i<5)
			{
				if (!AllTracksHash.containsKey((Integer)sortedYValueKeys[i]))
					break;
				activelines[i] = AllTracksHash.get((Integer)sortedYValueKeys[i]);
				if (i==4)
				{
					if (isConsistent())
					{
						figuredout=true;
						break;
					}
				}
			}
			else
			{
				activelines[0] = activelines[1];
				activelines[1] = activelines[2];
				activelines[2] = activelines[3];
				activelines[3] = activelines[4];
				
				if (AllTracksHash.containsKey((Integer)sortedYValueKeys[i]))
					activelines[4] = AllTracksHash.get((Integer)sortedYValueKeys[i]);
				else
					break;
				if (isConsistent())
				{
					figuredout = true;
					break;
				}
			}
		}
		// Gaps must be filled before head and tail are searched, since those need all five lines
		// to have a y in the same column.
		if (figuredout)
		{
			interpolateMissingLineTracks();
			findHead();
			findTail();
		}
		return (figuredout);
	}
	
	public int getHead()
	{
		return head;
	}
	public int getTail()
	{
		return tail;
	}
	/**
	 * Stays 0 if no column in the left half has all five lines.
	 */
	private void findHead()
	{
		for (int i=0;i<linetracks[0].length/2;i++)
			if (allLinesHaveValue(i))
			{
				head = i;
				break;
			}
	}
	/**
	 * Stays 0 if no column in the right half has all five lines.
	 */
	private void findTail()
	{
		for (int i=linetracks[0].length-1;i>=linetracks[0].length/2;i--)
			if (allLinesHaveValue(i))
			{
				tail = i;
				break;
			}
	}
	
	private boolean allLinesHaveValue(int i)
	{
		return (getYValueForStaffLine(0,i)>0 && 
				getYValueForStaffLine(1,i)>0 &&
				getYValueForStaffLine(2,i)>0 &&
				getYValueForStaffLine(3,i)>0 && 
				getYValueForStaffLine(4,i)>0);
	}
	
	private void interpolateMissingLineTracks()
	{
		//fill gaps in the five active lines and record the line spacing per column
		for (int i=10;i<linetracks[0].length;i++)
		{
			linedistances[i]  =	fixTheDistance(i, linetracks);			
		}
	}

	private int fixTheDistance(int i, int[][] vals) {
		int firstval=0,secondval=0,distance=0,possiblenext=0;
		int divisor = 1;
		for (int track=0;track<5;track++)
		{
			if (linetracks[activelines[track]][i]>0)
			{				
				if (firstval==0)
				{
					firstval = linetracks[activelines[track]][i];
					divisor = 0;
				}
				else if (secondval==0)
				{
					secondval = linetracks[activelines[track]][i]; 
					distance = (secondval-firstval)/divisor;
				}
				else
				{
					possiblenext = linetracks[activelines[track]][i]+distance;
				}
			}
			else //have a zero present
			{								
				if (possiblenext!=0)
				{										
					linetracks[activelines[track]][i] = possiblenext; 
					possiblenext = possiblenext + distance;
				}
			}
			divisor++;
		}
		if (possiblenext > 0)
			for (int track=4;track>=0;track--)
			{
			if (linetracks[activelines[track]][i]>0)
				possiblenext = linetracks[activelines[track]][i]-distance;
			else
			{								
				linetracks[activelines[track]][i] = possiblenext; 
				possiblenext = linetracks[activelines[track]][i]-distance;
		
			}
			}
		return distance;
	}
	
	public int getDistanceAtX(int x)
	{
		return linedistances[x];
	}
	
	
	/**
	 * Consistent when gaps two to four each differ from the first by at most 6 at foundFiveSpot;
	 * gaps 12,14,10,17 pass, 12,14,10,19 fail.
	 */
	private boolean isConsistent()
	{
		boolean consistent = false;
		int [] distances = new int[4];
		int curry = getYValueForStaffLine(0,foundFiveSpot);
		for (int i=1;i<5;i++)
		{
			distances[i-1]=getYValueForStaffLine(i,foundFiveSpot)-curry;
			curry=getYValueForStaffLine(i,foundFiveSpot);
		}
		
		int currdist = distances[0];
		for (int i=1;i<4;i++)
		{
			if (Math.abs(distances[i]-currdist)>6)
			{
				consistent = false;
				break;
			}
			consistent = true;
		}
		
		return consistent;
	}

	public int[] getLineDistances() {
		return linedistances;
	}

	public int[][] getStafflineArray() {
		return linetracks;
	}

	public int[] getActiveLines() {
		return activelines;
	}

	public void setLineDistances(int[] lineDistances) {
		linedistances = lineDistances;
	}

	public void setStafflineArray(int[][] lineTracks) {
		linetracks = lineTracks;		
	}

	public void setActiveLines(int[] lines) {
		activelines = lines;
		
	}
	/**
	 * sl is 0 to 4, an index into activelines.
	 */
	public int getYValueForStaffLine(int sl, int xval)
	{
		return linetracks[activelines[sl]][xval];
	}
}
