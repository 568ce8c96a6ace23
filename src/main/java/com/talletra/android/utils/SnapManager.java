/*
 * Holds the application's shared state as public static fields, such as tempo, key, clef, the
 * detected notes, staff lines, the snapped bitmap and option flags, which other classes read and
 * write directly; SnapFile saves from and loads into them. init stores the Activity and creates
 * the single instance once, and get returns it, or null before init. getAvailableDirectory chooses
 * and creates the storage folders and sets DataPath and BaseDir, which the image-path and logging
 * helpers build on, so it should run before them. The remaining helpers check storage state,
 * switch between two music views and append timestamped log lines.
 */
package com.talletra.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.actionbarsherlock.view.MenuItem;
import com.talletra.android.image.SnapNote;
import com.talletra.android.image.StaffLines;
import com.talletra.android.midi.MidiPitch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class SnapManager 
{
	private static SnapManager instance;
	/**
	 * 0 shows the snapped image and 1 the instrument bitmap; toggleMusicView keeps it within 0..1.
	 */
	public static int musicView = 0;
	public static int bpm = 120;
	public static SnapNote[] snapnotes;
	/**
	 * Base folder with a trailing separator once external storage is usable, -1 when internal
	 * space is also short, otherwise empty.
	 */
	public static String DataPath = "";
	public static MidiPitch midiPitcher;
	public static Activity context;
	public static StaffLines stafflines;
	public static int CLEF = 0;
	public static int KEY = 0;
	public static Bitmap theB;
	public static String midiFileName = null;
	public static boolean DEMO = false;
	public static boolean TRIAL = false;
	public static int PLATFORM = 1;
	public static boolean ANALYZE = false; 
	public static String BaseDir = "";
	public static MenuItem clefMenu = null;
	public static MenuItem keyMenu = null;
	public static String SnapFileName = "";
	public static boolean REVERSEIMAGE = false;
	public static int CameraIndex = 0;
	public static boolean restartSnapthemusic = false;
	public static int TRANSPOSE = 0;
	public static ArrayList<String> CombinedSnapList = null;
	public static ArrayList<Integer> SnapListImageShifts = null;
	public static ArrayList<Bitmap> BitmapArray = null;
	public static String currentFileDialogPath = "";
	public static boolean ImportImage = false;
	/**
	 * Any non-empty value makes SnapFile.writeFile save the imported marker, and SnapFile.readFile
	 * sets it to that marker when present.
	 */
	public static String ImportFileName = "";
	public static boolean ExportMidi = false;
	public static int DIVIDERYTHM = 1;
	public static boolean LOG = false;
	public static int INSTRUMENT = 1;
	public static Bitmap instrumentBitmap;
	
	public static File mImageCaptureUri;
	
	private static final int PICK_FROM_CAMERA = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_FILE = 3;
	
	/**
	 * The context is replaced on every call, but the instance is created only on the first.
	 */
	public static void init(Activity c) {
		
		context = c;
		if (instance == null) {
			instance = new SnapManager(c);
		}
	}
	
	public static SnapManager get() {
		
		return instance;
	}
	
	private SnapManager(Activity context1) {
		
		context = context1;
	}
	
	public static String getAvailableDirectory()
	{
		
        // Free space is blocks times block size divided by 1048576, in whole megabytes; e.g. 2000
        // free blocks of 4096 bytes give 7.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        @SuppressWarnings("deprecation")
		long dataAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576; 
        String state = Environment.getExternalStorageState();
        stat = new StatFs(Environment.getDataDirectory().getPath());
        @SuppressWarnings("deprecation")
		long available = (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1048576;
        // External storage is used only when mounted with more than 3 MB free; the base folder and
        // its SnapFiles and ExportMIDI subfolders are then created if absent.
        if (Environment.MEDIA_MOUNTED.equals(state) && dataAvailable > 3)
        {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "FenreTro");
            BaseDir = mediaStorageDir.getAbsolutePath();
            File mediaStorageDir1 = new File(Environment.getExternalStorageDirectory(), "FenreTro/SnapFiles");
            File mediaStorageDir2 = new File(Environment.getExternalStorageDirectory(), "FenreTro/ExportMIDI");
            if (!mediaStorageDir.exists())
            {
            	mediaStorageDir.mkdirs();
            }
            if (!mediaStorageDir1.exists())
            {
            	mediaStorageDir1.mkdirs();
            }
            if (!mediaStorageDir2.exists())
            {
            	mediaStorageDir2.mkdirs();
            }
            DataPath = mediaStorageDir.getAbsolutePath() + File.separator;
    		String content = " ";
            // In trial mode a hidden marker file holding a single space is created once in
            // DataPath.
            if(TRIAL)
            {
            	File file = new File(DataPath + ".xvfb");
            	try
            	{
            		if (!file.exists())
            		{
            			file.createNewFile();
            		    FileWriter fw = new FileWriter(file.getAbsoluteFile());
            		    BufferedWriter bw = new BufferedWriter(fw);
            		    bw.write(content);
            		    bw.close();
            		}
                } catch (Exception e){}
            }
        }
        else if(available < 3)
        {
        	// Without usable external storage, -1 flags that internal storage also has under 3 MB
        	// free; otherwise DataPath becomes empty.
        	DataPath = "-1";
        }
        else
        {
        	DataPath = "";
        }
        return DataPath;
	}
	
	public static Uri getOutputMediaFileUri(int MEDIA_TYPE_IMAGE)
	{
		return Uri.fromFile(getOutputMediaFile(MEDIA_TYPE_IMAGE));
	}
	
	public static File getOutputMediaFile(int MEDIA_TYPE_IMAGE)
	{

		// The path depends only on DataPath, so every call names the same file and
		// getAvailableDirectory must have set DataPath first.
		File mediaFile = new File(DataPath + "IMG.png");
	    
	    return mediaFile;
	}
	
	public static boolean isExternalMounted()
	{
		boolean returnval = true;
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
			returnval = false;
		return returnval;
	}
	
	public static void toggleMusicView()
	{
		// Alternates between 0 and 1: from 1 the value becomes 2 and wraps to 0.
		musicView++;
		musicView %= 2;
	}
	/**
	 * Returns the bitmap for the current music view: the snapped
	 * image or the instrument bitmap.
	 */
	public static Bitmap getCurrentMusicView()
	{
	  if(musicView == 0)
	    return SnapManager.theB;
	  else
	    return instrumentBitmap;
	}
	
	public static void DoLog(String mystring)
	{
		// Writing happens only while LOG is set.
		if(LOG)
			Append2LogFile(mystring);
	}
	
	public static void Append2LogFile(String logString)
	{
		
		String datetimestamp;
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		datetimestamp = dateFormat.format(cal.getTime());
		try
		{
			// Opened in append mode inside BaseDir, so lines accumulate across calls; BaseDir is
			// set by getAvailableDirectory.
			FileWriter fstream = new FileWriter(BaseDir + "/snaplog.txt", true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(datetimestamp + ":  " + logString + "\n");
			out.close();
		}
		catch (Exception e)
		{
			try
			{
				// The rebuilt exception is caught at once, so no write failure reaches the caller.
				throw new Exception(e.toString());
			}
			catch (Exception e1){}
		}
	}
	

}
