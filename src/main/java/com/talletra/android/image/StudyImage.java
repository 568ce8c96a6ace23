package com.talletra.android.image;

import android.graphics.Bitmap;

import com.talletra.android.utils.SnapFile;
import com.talletra.android.utils.SnapManager;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyImage 
{
	private static int avglineheight = 10;
	private static int linesAboveBelow = 4;
	
	/**
	 * FindStaffLines writes marker values into pixels, so the steps after it see the marked array.
	 */
	public static SnapNote[] looky(Bitmap bm)
	{			
		
		SnapManager.midiFileName=null;
	
		int[] dims = {0,0};
		int height = bm.getHeight();
		int width = bm.getWidth();
		dims[0]= width;
		dims[1] = height;
		// Indexed [x][y], width first.
		int[][] pixels =  new int[dims[0]][dims[1]];
		for (int i=0;i<width;i++)
			for (int j=0;j<height;j++)
			{
				pixels[i][j]= bm.getPixel(i,j);
			}
				

		normalizeLighting2Monochrome(width, height, pixels);
		
		if (SnapManager.ANALYZE)
		{
			SnapFile.writeAnalyticFile(pixels);
		}	
			
		StaffLines staffLines = FindStaffLines(pixels,10,width-10,10, height-10,width);
		
		SnapNote[] snreturn = GlyphFinder.traverseLines(staffLines, pixels);
		
		RythmParser.parseRythm(pixels,snreturn);
		
		SnapManager.stafflines = staffLines;
		
		return snreturn;
	}

	
	/**
	 * Each pixel becomes 0 (black) when its R+G+B is at least 38 below the average of its
	 * 60-pixel-wide full-height strip, otherwise -1; with an average of 600, a sum of 562 is black
	 * and 563 white.
	 */
	public static void normalizeLighting2Monochrome(
			int std_width, int std_height, int[][] pixels) {
		int boxIndex;
		int boxsize=60;
		// Width 300 gives 6 slots, of which i/60 reaches only 4.
		int[] boxAverages = new int[std_width/boxsize+1];
		int avg;
		boxIndex = 0;
		for (int width=0; width<std_width; width=width+boxsize) //gives the width that needs to be checked
			{
				
				avg = getSumRGBInBox(width, 0, width+boxsize, std_height, std_width, std_height, pixels);
				boxAverages[boxIndex]=avg;
				boxIndex++;
			}

		for (int i=0;i<std_width;i++) //gives the width that needs to be checked
			for (int j=0;j<std_height;j++)
			{
				int sum = getSumRGB(pixels[i][j]);				
				//if anything is 38 less than the average in the region, set it to black,otherwise set it to white
				if (sum>(boxAverages[i/boxsize]-38))
					pixels[i][j] = -1;
				else
					pixels[i][j] = 0;
			}
	}
	
	/**
	 * Alpha is ignored; the result is 0 to 765.
	 */
	private static int getSumRGB(int pix)
	{
			int r = (pix >> 16) & 0xff;
	        int g = (pix >> 8) & 0xff;
	        int b = pix & 0xff;
	        return (r+g+b);
	}
	

	/**
	 * Only in-range pixels are counted, so a narrow last strip averages over its real width.
	 */
	private static int getSumRGBInBox(int x, int y, int x1, int y1, int width, int height, int[][] pixels) {
		int sum=0;
		int count = 0;
		for (int i=x;i<x1;i++)
			for (int j=y;j<y1;j++)
			{
				if (i>=0 && i<width && j>=0 && j<height)
				{
					sum+=getSumRGB(pixels[i][j]);
					count++;
				}
			}
		return (sum/count);		
	}


	/**
	 * Samples every 20th column; startj alternates between two adjacent rows each column, so both
	 * odd and even rows get scanned at step 2.
	 */
	public static StaffLines FindStaffLines(int[][] pixels,
			int starti, int endi, int startj, int endj, int width) {
		
		int[] dims = {50,width};  
		int[][] linetracks  = new int[dims[0]][dims[1]]; //may have to increase this size
		int[] lastval = new int[50];
		int[] pixbuffer = new int[width*2];//may have to increase this size; 
		int i,j;
		for (i=starti;i<endi;i=i+20)
		{
			if (startj%2==1)
				startj++;
			else
				startj--;
			for (j=startj;j<endj;j=j+2)
				if (pixels[i][j]==0)
				{//follow and record the entire horz line
					removeHorzLine(pixels, i, 20, width-10, j, linetracks, lastval,pixbuffer);
				}				
		}
		//mark every recorded line track in the pixels
		for (i=0;i<lastval.length;i++)
			for (j=0;j<width;j++)
				pixels[j][linetracks[i][j]]=500000000;

		StaffLines staffLines = new StaffLines(linetracks);

		return staffLines;
	}




	/**
	 * xy holds current x, current y and a miss counter. A run of more than 600 columns is stored
	 * into a track; when the run is lost, y is stepped back toward j one row per retry of the same
	 * x.
	 */
	static boolean removeHorzLine(int[][] pixels, int starti,
			int parsewidth, int endi, int j, int[][] linetracks, int[] lastval, int[] pixbuffer) 
		{
			int count = 0; //number of x points for each line...
			HashMap<Integer,Integer> verts = new HashMap<Integer,Integer>();
			int[] xy  = new int[3];
			boolean returnval = false;
			xy[1]=j;//the y value
			xy[2]=0;//the near miss countdown
			
			ArrayList<Integer> points = new ArrayList<Integer>();
			int currptr = starti;
			for (int i=starti;i<endi;i++)
			{
				xy[0]=i;
				if ((i!=endi-1) && hasNeighbor(pixels, 8, 2, xy, endi, pixels[0].length,count))
				{
					count++;
					pixbuffer[i]=xy[1];
				}
				else //no more neighbors found
				{	
					if (count>600)
					{
						returnval = true;
						int x = currptr;
						int thej = pixbuffer[currptr];
						// Tolerance is the line height plus a third: 10 gives 13.
						int theline = whichLineTrack(linetracks, lastval, x, thej, parsewidth,(avglineheight+avglineheight/3));
						// 50 means every track slot is taken, so the run is dropped.
						if (theline<50)
						{
							int optr = currptr;
							while (currptr< optr + count-1)
							{
								x = currptr;
								thej = pixbuffer[currptr++];
								if (linetracks[theline][x]==0)
								{
									linetracks[theline][x] = thej;
									lastval[theline]=x;
								}
								else //record had a value, might be stemmed note, just take the average...
								{
									// Average rounded up: 10 and 13 give 11 + 1 = 12.
									linetracks[theline][x] = (linetracks[theline][x]+thej)/2+(linetracks[theline][x]+thej)%2;
									lastval[theline]=x;
								}
								if (thej<0) thej=0;
								// Overwriting the followed pixel means it no longer reads as black
								// (0) for later scans.
								pixels[x][thej]=1000000000;
							}
							int avgheight = getLineWidth(linetracks, theline,pixels,30);
							// avglineheight is static, so this carries over to later calls.
							if (avgheight>0)
								avglineheight = avgheight;
						}												
						points.clear();
						verts.clear();
						count = 0;						
						xy[1]=j;
					}
					else if(xy[1]>j)
					{
						xy[1]--;
						i--;
					}
					else if(xy[1]<j)
					{
						xy[1]++;
						i--;
					}
					else //didn't get anywhere from previous iteration with a y adder, and no previous
					{
						if ((i-starti)>parsewidth)
							return false; //if this was a regular staffLine, it would have dropped off the read edge by now
						currptr=i+1;
						count=0;
					}
				}
			}

			return returnval;
	}




	/**
	 * Before the last look-ahead column only the current row is checked; at the last one rows
	 * within vertdistance are averaged. y moves one row toward that average only on every third
	 * count and only if the current row was missed. Up to two misses in a row still return true,
	 * bridging small gaps.
	 */
	static boolean hasNeighbor(int[][] pixels, int horzdistance,
			int vertdistance, int[] xy, int width, int height, int count) {
		//return false if nothing found (means we are at the end of a line!!
		int midj = 0;
		int jcount = 0;
		int origj = xy[1];
		boolean origjhit=false;
		for (int i=xy[0];i<xy[0]+horzdistance;i++) //only check in front of this x...
			if (i==xy[0]+horzdistance-1) //only check vertical at the distance....
			{		
				for (int j=xy[1]-vertdistance;j<=xy[1]+vertdistance;j++)
					if (i>=0&&i<width&&j>=0&&j<height)
						if (pixels[i][j]==0)
						{
							midj = midj+j;
							jcount++;
							if (j==origj)
								origjhit=true;
						}
				}
			else 
				if (pixels[i][xy[1]]==0)
				{
					midj++;
					origjhit=true;
					break;
				}
		if (midj>0)
		{
			if (!origjhit&&(count+1)%3==0)
			{
				if (midj/jcount>xy[1])
					xy[1]++;
				else if (midj/jcount<xy[1])
					xy[1]--;
			}
			xy[2]=0;
			return true;
		}
		else
		{
			xy[2]++;
			if (xy[2]<=2)
				return true;
			else
				return false;
		}
			
	}




	/**
	 * Returns the first matching track; otherwise the number of tracks with a nonzero lastval,
	 * which is the next empty slot when tracks are filled in order.
	 */
	static int whichLineTrack(int[][] linetracks, int[] lastval, int firsti,
			int firstj, int parsewidth, int distance) {
		int returnval = 0;
		for (int i=0;i<lastval.length;i++)
		{
			if (lastval[i]==0)
				continue;
			else 
			{
				if (Math.abs(firstj - linetracks[i][lastval[i]])<distance && Math.abs(firsti - lastval[i])<distance)
				{
					return i;
				}
				else
				{
					for (int n=firsti;n<=parsewidth+firsti+50;n++)
					{
						if (Math.abs(firstj-linetracks[i][n])<distance)
							return i;
					}	
					returnval++;
				}
			}
		}
		return returnval;
	}




	/**
	 * Samples every 10th column and counts non-white pixels above and below the track's y; counts
	 * of 0 or at least maxheight are skipped. Counts 3, 4, 5 give 4; no samples gives 0.
	 */
	static int getLineWidth(int[][] linetracks, int track, int[][] pixels, int maxheight) {
		// get the average height of the line to see if we should adjust that...
		int average = 0;
		int height = pixels[0].length;
		int runningblackcount = 0;
		int thecount=0;
		for (int x=0;x<linetracks[track].length;x=x+10)
		{
			int blackcount = 0;
			if (linetracks[track][x]!=0)
			{	
				int n = linetracks[track][x];
				while(pixels[x][n]!=-1)
				{
					blackcount++;
					n--;
					if (n<0||n>=height||blackcount>maxheight)
						break;
				}
				n = linetracks[track][x]+1;
				while (pixels[x][n]!=-1)
				{
					blackcount++;
					n++;
					if (n<0||n>=height||blackcount>maxheight)
						break;
				}
			}
			if (blackcount>0 && blackcount<maxheight)
			{
				runningblackcount=runningblackcount+blackcount;
				thecount++;
			}
		}//round it up/down
		if (thecount>0)
			return (runningblackcount/thecount);
		else
			return average;
	}
	
}
