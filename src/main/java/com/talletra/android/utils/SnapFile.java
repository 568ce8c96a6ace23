/*
 * Saves and restores the current score as one file: a comma-separated text header holding tempo,
 * key, clef, the detected notes and the staff-line geometry, ended by ENDHEADER and followed by
 * the snapped image as JPEG bytes. writeFile reads everything from SnapManager's static fields and
 * readFile puts the parsed results back into them, so the two must agree on line order and field
 * order. A second pair writes and reads a plain grid of integers, and copyfile and close are small
 * stream helpers. I/O errors are caught inside each method instead of being thrown to the caller.
 */
package com.talletra.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talletra.android.image.SnapNote;
import com.talletra.android.image.StaffLines;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class SnapFile 
{
	/**
	 * Returns "" once saved, else what went wrong.
	 */
	public static String writeFile(String filename)
	{
		String comma = ","; 
    	char newline = '\n';
    	// SnapManager.stafflines must be non-null here, outside the try; a null bitmap instead
    	// fails inside the try below and comes back as the returned message.
    	int[] distances = SnapManager.stafflines.getLineDistances();
    	int[][] linetracks = SnapManager.stafflines.getStafflineArray();
    	int[] activelines = SnapManager.stafflines.getActiveLines();
    	Bitmap bm = SnapManager.theB;
    	
    	StringBuilder mystring = new StringBuilder(5000);
    	mystring.append("snapnotes");
    	mystring.append(newline);
    	// Settings line, e.g. 120,0,0, for 120 bpm; the comma after the clef lets the optional
    	// marker follow as a fourth field.
    	mystring.append(SnapManager.bpm);
    	mystring.append(comma);
    	mystring.append(SnapManager.KEY);
    	mystring.append(comma);
    	mystring.append(SnapManager.CLEF);
    	mystring.append(comma);
    	// The word imported is only a marker, not the import file's name; readFile stores this
    	// fourth field back into ImportFileName.
    	if(!SnapManager.ImportFileName.equals(""))
    		mystring.append("imported");
    	mystring.append(newline);
    	//SnapNotes
    	for(int i = 0; i < SnapManager.snapnotes.length; i++)
    	{
    		// One line of ten fields per note, in the exact order readFile parses them: pitch,
    		// rhythm numerator and denominator, line number, x, y, hollow, natural, modifier,
    		// valid.
    		SnapNote currs = SnapManager.snapnotes[i];
    		// The pitch is resolved through midiPitcher at save time, and readFile reloads it as
    		// an override pitch.
    		mystring.append(currs.getPitch(SnapManager.midiPitcher));
    		mystring.append(comma);
    		mystring.append(currs.getNumerator());
    		mystring.append(comma);
    		mystring.append(currs.getDenominator());
    		mystring.append(comma);
    		mystring.append(currs.getLineNumber());
    		mystring.append(comma);
    		mystring.append(currs.getX());
    		mystring.append(comma);
    		mystring.append(currs.getY());
    		mystring.append(comma);
    		mystring.append(currs.isHollow());
    		mystring.append(comma);
    		mystring.append(currs.isNaturalsymbol());
    		mystring.append(comma);
    		mystring.append(currs.getNotemodifier());
    		mystring.append(comma);
    		mystring.append(currs.isValid());
    		mystring.append(newline);
    	}
    	//Stafflines
    	mystring.append("stafflines");
    	mystring.append(newline);
    	//distances;
		for(int i = 0; i < distances.length; i++)
		{
			// Each value is followed by a comma, so the line ends with one; StringTokenizer drops
			// the empty last token when reading.
			mystring.append(distances[i]);
			mystring.append(comma);
		}
		mystring.append(newline);
		//linetracks
		for(int i = 0; i < activelines.length; i++)
		{
			for(int j = 0; j < linetracks[activelines[i]].length; j++)
			{
				mystring.append(linetracks[activelines[i]][j]);
				mystring.append(comma);
			}
			mystring.append(newline);
		}
				
		// Marker that readFile scans for byte by byte to find where the image starts.
		mystring.append("ENDHEADER");
		mystring.append(newline);
		
		// The header holds only digits, commas, true, false and ASCII words, which is why readFile
		// can rebuild it by casting each byte to a char.
		byte[] header = mystring.toString().getBytes();
    
		String returnval = "";
		FileOutputStream fos = null;
        try
        {
        	// The header goes out before the image is compressed, so a failure in compress leaves
        	// a file with a header but no image.
        	fos = new FileOutputStream(filename);
      		fos.write(header);
      		//compress bm into image
      		ByteArrayOutputStream os = new ByteArrayOutputStream();
      		// JPEG at quality 80 is appended straight after the header with no length field; the
      		// reader takes everything after the marker up to the end of the file.
      		bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
      		byte[] array = os.toByteArray();
      		fos.write(array);
      		fos.close();
        } catch (Exception e)
        {
        	// Any failure becomes the exception's text; an empty string means the save succeeded.
        	returnval = e.toString();
        	close(fos);
        }
        return returnval;
	}
	
	public static String readFile(String filename, boolean setbitmaponly)
	{
		String returnval = "";
		
		// A loaded file is always treated as having five staff lines, numbered 0 to 4, matching
		// the five rows of lt below.
		int[] al = {0,1,2,3,4};		
		
    	int[][] lt = null;
    	int ltindex = 0;
    	StaffLines stafflines = new StaffLines();
		
		File myf = new File(filename);
		ArrayList<SnapNote> snapnotes = new ArrayList<SnapNote>();
		
		// Buffer sized to the whole file; a missing file has length 0, which leads to the count
		// check returning File invalid.
		byte[] array = new byte[(int)myf.length()];
		
		int bmoffset = 0;
    	try
    	{
    		FileInputStream fis = new FileInputStream(filename);
    		// Read errors are swallowed, and the parse below works on whatever the buffer holds.
    		fis.read(array);
    		fis.close();
    	} catch (Exception e) {}
    	
    	StringBuilder mystring = new StringBuilder(5000);
    	//read header
    	for(int i = 0; i < array.length; i++)
    	{
    		mystring.append((char)array[i]);
    		// isEndHeader matches on E, N and an H three bytes on, so the first such pattern ends
    		// the header.
    		if(isEndHeader(array, i))
    		{
    			// image data starts right after "ENDHEADER\n"
    			bmoffset = Math.min(i + 10, array.length);
    			break;
    		}
    	}    	
    	
    	// Lines drive a small state machine: -1 until the snapnotes line, 0 for the settings line,
    	// 1 for note lines until stafflines, 2 for the distances line, 3 for every track line
    	// after it.
    	StringTokenizer st = new StringTokenizer(mystring.toString(), "\n");
    		    		
    	int state = -1;
    	int count = 0;
    	
    	while(st.hasMoreTokens())
    	{
    		 String line = st.nextToken();
    		 // Only the very first line is checked for the snapnotes tag; if it fails, returnval
    		 // is set and the install block at the end is skipped.
    		 if(count == 0)
    		 {
	    		 if(!line.equals("snapnotes")) 
	    		 {
	    			 returnval = "File invalid.";
	    		 }
    		 }
    		count++;
    		StringTokenizer st2 = new StringTokenizer(line, ",");
    		ArrayList<String> arrlist = new ArrayList<String>();
    		// Empty fields are dropped by StringTokenizer, so a trailing comma adds no element.
    		while(st2.hasMoreTokens())
    			arrlist.add(st2.nextToken());
    		//data
    		if(state == 0)//settings line: bpm, key, clef and the import marker
    		{
    			// Settings go straight into SnapManager while parsing, whereas notes and staff
    			// lines are installed only after the whole header parsed without error.
    			SnapManager.bpm = Integer.valueOf(arrlist.get(0));
    			SnapManager.KEY = Integer.valueOf(arrlist.get(1));
    			SnapManager.CLEF = Integer.valueOf(arrlist.get(2));
    			// A fourth field exists only when the writer added the imported marker.
    			if(arrlist.size() > 3)
    			{
    				SnapManager.ImportFileName = arrlist.get(3);
    				
    			}
    			state++;
    		}
    		else if(state == 1)
    		{
    			// This branch runs before the marker checks at the bottom, so the stafflines line
    			// itself arrives here and must be skipped rather than parsed as a note.
    			if(!line.equals("stafflines")) 
	    		{
	    			// Non-numeric fields make Integer.valueOf throw NumberFormatException, which
	    			// escapes readFile.
	    			SnapNote currs = new SnapNote();
	    			currs.setOverridePitch(Integer.valueOf(arrlist.get(0)));
	    			currs.setRythm(Integer.valueOf(arrlist.get(1)),Integer.valueOf(arrlist.get(2)));
	    			currs.setLineNumber(Integer.valueOf(arrlist.get(3)));
	    			currs.setX(Integer.valueOf(arrlist.get(4)));
	    			currs.setY(Integer.valueOf(arrlist.get(5)));
	    			currs.setIsHollow(Boolean.valueOf(arrlist.get(6)));
	    			currs.setIsNatural(Boolean.valueOf(arrlist.get(7)));
	    			currs.setNotemodifier(Integer.valueOf(arrlist.get(8)));
	    			currs.setValid(Boolean.valueOf(arrlist.get(9)));
	    			snapnotes.add(currs);
	    		}
    		}
    		else if(state == 2)
    		{
    			int[] ld = new int[arrlist.size()];
    			for(int i = 0; i < arrlist.size(); i++)
    			{
    				ld[i] = Integer.valueOf(arrlist.get(i));
    			}
    			stafflines.setLineDistances(ld);
    			state++;
    			
    		}
    		else if(state == 3)
    		{
    			if(ltindex == 0)
    			{
    				// The width of every row is fixed by the first track line; longer later lines
    				// are cut at that width and shorter ones leave zeros.
    				lt = new int[5][arrlist.size()];
    			}
    			//so we don't overflow if the file has more lines than we store
    			if(ltindex < 5)
    			{
	    			for(int i = 0; i < arrlist.size() && i < lt[ltindex].length; i++)
	    			{
	    				lt[ltindex][i] = Integer.valueOf(arrlist.get(i));
	    			}
    			}
    			ltindex++;
    		}

    		// State advances on the markers after the branch above, so each marker moves parsing
    		// to the next section: snapnotes from -1 to 0, stafflines from 1 to 2.
    		if(line.equals("snapnotes")) 
    		{
    			state++;
    		}
    		else if(line.equals("stafflines")) 
    		{
    			state++;
    		}
    		

    	}
    	// No lines at all, as with an empty or missing file, counts as invalid.
    	if(count == 0)
    		returnval = "File invalid.";
    	if(returnval.equals(""))
    	{
    		
    		stafflines.setActiveLines(al);
        	stafflines.setStafflineArray(lt);
        	//Bitmap
        	int myint = (int)myf.length() - bmoffset;
            // decodeByteArray returns null when the bytes are not a decodable image, leaving theB
            // null.
            SnapManager.theB = BitmapFactory.decodeByteArray(array, bmoffset, myint);
            stafflines.linesfiguredout = true;
            SnapManager.stafflines = stafflines;
            try
	    	{
            	// Each note's staff height comes from the line distance at its x; an exception
            	// stops the loop and is ignored, leaving the remaining notes without a height.
            	for(int i = 0; i < snapnotes.size(); i++)
            		snapnotes.get(i).setStaffHeight(stafflines.getDistanceAtX(snapnotes.get(i).getX()));
	    	} catch(Exception e){}
	    	SnapNote[] snparray = new SnapNote[snapnotes.size()];
	    	snapnotes.toArray(snparray);
	    	// Sorting relies on SnapNote's natural ordering, so SnapManager.snapnotes ends up in
	    	// that order rather than file order.
	    	Arrays.sort(snparray);
	    	SnapManager.snapnotes = snparray;
    	}
    	return returnval;
	}
	
	private static boolean isEndHeader(byte[] array, int i)
	{
		boolean returnval = false;
		// Requires i+3 inside the array, so a marker cut off at the very end is not matched.
		if(i + 3 < array.length && array[i] == 'E' && array[i+1] == 'N' && array[i+3] == 'H'  )
		{
			returnval = true;
		}
		return returnval;
	}
	
	public static void writeAnalyticFile(int[][] pixels)
	{

		String comma = ","; 
    	char newline = '\n';
    	// Each dump gets its own file, named by System.nanoTime with a .pix ending, in a fixed
    	// external-storage directory.
    	String filename = "/mnt/sdcard/FenreTro/" + String.valueOf(System.nanoTime()) + ".pix";
    	StringBuilder mystring = new StringBuilder(pixels.length);
        // First line is rows,cols taken from pixels and pixels[0], so the array needs at least one
        // row, and every row is written at the width of the first.
        mystring.append(String.valueOf(pixels.length) + comma + String.valueOf(pixels[0].length) + newline);
        FileOutputStream fos = null;
        try
        {
        	fos = new FileOutputStream(filename);
      		fos.write(mystring.toString().getBytes());
      		// Each value is followed by a comma, so a 2x3 grid gives 2,3 and then two lines such
      		// as 5,0,7, ending in commas.
      		for(int i = 0; i < pixels.length; i++)
        	{
        		StringBuilder mystring1 = new StringBuilder(pixels.length);
        		for(int j = 0; j < pixels[0].length; j++)
        		{
        			mystring1.append(pixels[i][j]);
        			mystring1.append(comma);
        		}
        		mystring1.append(newline);
        		fos.write(mystring1.toString().getBytes());
        	}
      		fos.close();
      		
        } catch (Exception e)
        {
        	// Errors are dropped after closing the stream; a partly written file may remain.
        	close(fos);
        }
	}
	
	public static int[][] readAnalyticFile(String filename)
	{
		int[][] pixels = null;
				
		
		File myf = new File(filename);
		
		// A missing file has length 0, giving no lines and a null result.
		byte[] array = new byte[(int)myf.length()];
		
    	try
    	{
    		FileInputStream fis = new FileInputStream(filename);
    		fis.read(array);
    		fis.close();
    	} catch (Exception e) {}
    	
    	StringBuilder mystring = new StringBuilder(5000);
    	for(int i = 0; i < array.length; i++)
    		mystring.append((char)array[i]);
    	
    	StringTokenizer st = new StringTokenizer(mystring.toString(), "\n");
    		    		
    	int count = 0;
    	
    	while(st.hasMoreTokens())
    	{
    		 String line = st.nextToken();
    		count++;
    		StringTokenizer st2 = new StringTokenizer(line, ",");
    		ArrayList<String> arrlist = new ArrayList<String>();
    		while(st2.hasMoreTokens())
    			arrlist.add(st2.nextToken());
    		//data
    		if(count == 1)
    		{
    			int rows = Integer.valueOf(arrlist.get(0));
    			int cols = Integer.valueOf(arrlist.get(1));
    			// Every value needs at least one byte, so a 40-byte file claiming 10 rows of 10
    			// returns null; the long product keeps the check from overflowing int.
    			if(rows < 0 || cols < 0 || rows > array.length || cols > array.length
    					|| (long)rows * cols > array.length)
    			{
    				return null;
    			}
    			pixels = new int[rows][cols];
    		}
    		else
    		{
    			if(pixels == null || count - 2 >= pixels.length)
    				break;
    			for(int i = 0; i < arrlist.size() && i < pixels[count - 2].length; i++)
       			{
    				if(!arrlist.get(i).equals(""))
    				{
    					pixels[count - 2][i] = Integer.valueOf(arrlist.get(i));
    				}
       			}
    		}
    		
    	}
		return pixels;
	}
	
	/**
	 * Returns 0 on success, 1 when either file cannot be opened, 2 on any other I/O error during
	 * the copy.
	 */
	public static int copyfile(String srFile,String dtFile){
	    File f1 = new File(srFile);
	    File f2 = new File(dtFile);
	    InputStream in = null;
	    OutputStream out = null;
	    int returnval = 0;
	    try{

	      //For Overwrite the file.
	      in = new FileInputStream(f1);
	      out = new FileOutputStream(f2);

	      byte[] buf = new byte[1024];
	      int len;
	      // Copies up to 1024 bytes at a time until read reports the end of the stream.
	      while ((len = in.read(buf)) > 0){
	        out.write(buf, 0, len);
	      }
	      in.close();
	      out.close();
	      
	      System.out.println("File copied.");
	    }
	    catch(FileNotFoundException ex){
	      returnval = 1;
	      close(in);
	    }
	    catch(IOException e){
	      returnval = 2;
	      close(in);
	      close(out);
	    }
	    return returnval;
	}
	
	/**
	 * Closes quietly: null is ignored and an IOException from close is swallowed, so it suits
	 * streams that may never have opened.
	 */
	private static void close(Closeable c)
	{
		try
		{
			if(c != null)
				c.close();
		} catch(IOException e) {}
	}
	
}
