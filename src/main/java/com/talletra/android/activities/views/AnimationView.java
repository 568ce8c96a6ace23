/*
 * Draws detected notes over a scaled music bitmap on a SurfaceView, either as marks on the image
 * itself or as finger positions on an instrument chart chosen by SnapManager.musicView. Callers
 * set sn, snapnoteindex and startsnapnoteindex, then call drawBackGround or drawGlyph. Each of
 * those locks the surface canvas, draws while holding the holder's lock, and posts the canvas.
 * Drawing reads shared static state from SnapManager: the current bitmap, the view mode,
 * TRANSPOSE, the pitch converter and demo flags. doDraw also rebuilds NoteNames and may move
 * startsnapnoteindex forward past invalid notes, and that value carries over into the next frame.
 */
package com.talletra.android.activities.views;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talletra.android.image.SnapNote;
import com.talletra.android.instrument.Bass;
import com.talletra.android.instrument.Guitar;
import com.talletra.android.instrument.Recorder;
import com.talletra.android.instrument.Trumpet;
import com.talletra.android.instrument.Violin;
import com.talletra.android.utils.SnapManager;

import java.util.ArrayList;

public class AnimationView extends SurfaceView implements SurfaceHolder.Callback
{ 
	/**
	 * Notes to draw. Entries from startsnapnoteindex through snapnoteindex inclusive are read, so
	 * both indices must stay inside the array, or the frame ends early in doDraw's catch block.
	 */
	public SnapNote sn[] = null;
	public int snapnoteindex = 0;
	public int imwidth = 0;
	public int imheight = 0;
	public int currx = 0;
	public int startsnapnoteindex = 0;
	/**
	 * Start index used instead of zero when musicView is 0 and SnapManager holds a combined snap
	 * list.
	 */
	public int combinedstartsnapnoteindex = 0;
	/**
	 * Text shown at the top of the view. It is rebuilt on every doDraw as entries of the form
	 * name|numerator/denominator, separated by commas.
	 */
	public String  NoteNames = "";
	
	private static final int CURRENT_POINT_OPACITY = 160;
	private SurfaceHolder mSurfaceHolder;
 
	private Rect frame;
	
	private Context context;
	/**
	 * Each instrument maps a pitch to points on a chart through getPoints2Paint. Viola and cello
	 * reuse the Violin class with other constructor arguments.
	 */
	private Recorder recorder = new Recorder(60);
	private Guitar guitar = new Guitar(40);
	private Violin violin = new Violin(55);
	private Violin viola = new Violin(48);
	private Violin cello = new Violin(36);
	private Bass bass = new Bass(28);
	private Trumpet trumpet = new Trumpet(60-6);
	private final Paint paint = new Paint();
	private final Paint notenamebackgroundpaint = new Paint();
	private final Paint notenamepaint = new Paint();
	
	public AnimationView(Context c) 
	{
		super(c);
		context = c;
		frame = new Rect();
		mSurfaceHolder = getHolder();
		
	}
	
	public AnimationView(Context c, AttributeSet attrs) 
	{
		super(c, attrs);
		context = c;
		frame = new Rect();
		mSurfaceHolder = getHolder();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		
	}
	
	/**
	 * Renders one frame of notes. lockCanvas can return null when the surface is not ready, and
	 * doDraw is still called then. Its first draw call throws, and its catch block ends the frame.
	 * The finally block posts only a canvas that was actually locked.
	 */
	public void drawGlyph()
	{
		 Canvas c = null;
	        try 
	        {
	                c = mSurfaceHolder.lockCanvas(null);
	                synchronized (mSurfaceHolder) 
	                {
	                        doDraw(c);
	                }
	        } 
	        finally 
	        {
	                if (c != null) 
	                {
	                        mSurfaceHolder.unlockCanvasAndPost(c);
	                }
	        }
	}
	
	/**
	 * Paints SnapManager.theB over the whole view. Unlike drawGlyph, it skips drawing when no
	 * canvas could be locked.
	 */
	public void drawBackGround()
	{
		 Canvas c = null;
	        try 
	        {
	                c = mSurfaceHolder.lockCanvas(null);
	                synchronized (mSurfaceHolder)  
	                {
	                        if (c != null) doDrawBackGround(c);
	                }
	        } 
	        finally 
	        {
	                if (c != null) 
	                {
	                        mSurfaceHolder.unlockCanvasAndPost(c);
	                }
	        }
	}
	
	/**
	 * The source rectangle covers the whole bitmap and the destination covers the whole view, so
	 * the image is stretched to fit without keeping its aspect ratio.
	 */
	private void doDrawBackGround(Canvas c) 
    {
			setBackgroundColor(Color.TRANSPARENT);
	        Rect src = new Rect();
	        src.set(0, 0, SnapManager.theB.getWidth(), SnapManager.theB.getHeight());
	        Rect dst = new Rect();
	        dst.set(0, 0, getWidth(), getHeight());

	        c.drawBitmap(SnapManager.theB, src, dst, null);
	        
	    }
	
	private void doDraw(Canvas c) 
    {
		try
		{
	        Bitmap bToUse = SnapManager.getCurrentMusicView();
	        
	        // With no current bitmap nothing is drawn at all, not even the instrument label.
	        if (bToUse != null)
	        {
		        Rect src = new Rect();
		        src.set(0, 0, bToUse.getWidth(), bToUse.getHeight());
		        Rect dst = new Rect();
		        dst.set(0, 0, getWidth(), getHeight());
	
		        c.drawBitmap(bToUse, src, dst, null);
		        
		        // For an imported file in image view (musicView 0), the canvas is tinted light
		        // gray through AvoidXfermode keyed on white in TARGET mode. That mode limits the
		        // tint to pixels that match the key within the given tolerance.
		        if (SnapManager.ImportFileName.equals("") == false && SnapManager.musicView == 0)
		        {
			        Paint xpaint = new Paint();
			        xpaint.setXfermode(new AvoidXfermode(Color.WHITE,
			                255,
			                AvoidXfermode.Mode.TARGET));
			        xpaint.setColor(Color.LTGRAY);
			        c.drawPaint(xpaint);
		        }

		        NoteNames = "";
		        // Names are listed only when snapnoteindex - startsnapnoteindex is below 5. For
		        // example, indices 3 to 7 differ by 4 and are listed, while 3 to 8 are not.
		        if (sn != null && snapnoteindex-startsnapnoteindex<5)
		        {
		        	for (int i = startsnapnoteindex; i <= snapnoteindex; i++)
		        	{
		        		// In demo mode, notes past the middle of the array are not named unless
		        		// the snap file name contains the example name. NoteNames is replaced by a
		        		// fixed message, discarding the names built so far. Every later index is
		        		// also past the middle, so the message is what remains.
		        		if (SnapManager.DEMO && i > (sn.length/2) && !SnapManager.SnapFileName.contains("example1.snp"))
		        		{
		        			NoteNames = "Purchase The Musical FenreTro today!";
		        			continue;
		        		}
		        		
		        		if (sn[i].isValid())
		        		{
			        		int pitch = sn[i].getPitch(SnapManager.midiPitcher);
			        		
			        		// Pitch 0 is named as it is. Any other pitch is shifted by
			        		// SnapManager.TRANSPOSE before naming.
			        		if (pitch == 0)
			        			NoteNames+=SnapManager.midiPitcher.getTextNote(pitch) + "|";
			        		else
			        			NoteNames+=SnapManager.midiPitcher.getTextNote(SnapManager.TRANSPOSE + pitch) + "|";

			        		NoteNames+=String.valueOf(sn[i].getNumerator()) + "/" + String.valueOf(sn[i].getDenominator());
			        		if (i < snapnoteindex)
			        		NoteNames+=", ";
		        		}
		        	}
		        }

		        // In image view, drawing restarts from zero, or from combinedstartsnapnoteindex
		        // when a combined list exists. This reset comes after the name list above, which
		        // used the start left over from the previous frame.
		        if (SnapManager.musicView == 0)
		        	startsnapnoteindex = 0;
		
		        if (SnapManager.musicView == 0 && SnapManager.CombinedSnapList != null)
		        startsnapnoteindex = combinedstartsnapnoteindex;
		        if (sn != null)
		        {
			        for (int i = startsnapnoteindex; i <= snapnoteindex; i++)
			        {
			        	if (sn[i].isValid())
			        	{
			        		// Image coordinates are scaled from bitmap size to view size. For
			        		// example, x 400 on an 800-wide bitmap in a 1200-wide view gives 600.
			        		// Only the keyboard view and the default branch use these values.
			        		int thex = (sn[i].getX() * getWidth()) / bToUse.getWidth();
				        	int they = (sn[i].getY() * getHeight()) / bToUse.getHeight();
				        	RectF frame = new RectF();
				        	
			        		// The transposition rule matches the name list: pitch 0 is kept and
			        		// other pitches are shifted.
			        		int pitch = sn[i].getPitch(SnapManager.midiPitcher);
			        		if (pitch > 0)
			        			pitch+=SnapManager.TRANSPOSE;
			        		
			        		double myval = SnapManager.midiPitcher.getKeyBoardPositionForPitch(pitch);
				        	
				        	
				        	if (SnapManager.musicView == 1)
				        	{
				        		// The keyboard view spreads key positions over 52 slots. Position
				        		// 27 in a 1040-wide view gives 1040*26/52 = 520.
				        		thex = (int) (getWidth()*(myval-1)/52);
				        		int mod = pitch % 12;
				        		// black keys sit higher on the keyboard
				        		if (mod == 1 || mod == 3 || mod == 6 || mod == 8 || mod == 10)
				        			they = getHeight()/2;
				        		else
				        			they = (getHeight()*5)/6;
				        		
				        		frame.set(thex, (float) (they - 10), thex + 20, they + 10);
				        		GetPaint(sn[i], paint);
				        		
				        		// A translucent yellow column 50 pixels wide, from thex-10 to
				        		// thex+40, marks the key behind the 20-pixel oval.
				        		drawGrayRectangle(thex-10, 0, thex+40, getHeight(), c, Color.YELLOW);
				        		
				        		c.drawOval(frame, paint);
				        	}
				        	else if (SnapManager.musicView == 2)
				        	{
				        		if (SnapManager.DEMO && i > (sn.length/2) && !SnapManager.SnapFileName.contains("example1.snp"))
				        		{
				        			NoteNames = "Purchase The Musical FenreTro today!";
				        			continue;
				        		}
				        			// The recorder chart is drawn only for the note at
				        			// startsnapnoteindex; later notes in the range add nothing.
				        			if (i == startsnapnoteindex)
				        			{
					        			ArrayList<Point> points = recorder.getPoints2Paint(pitch);
							        	
					        			for (int pi = 0; pi < points.size(); pi++)
							        	{
							        		// Recorder chart points use an 800 by 250 layout
							        		// scaled to the view. Each oval spans rx-7 to rx+8
							        		// around its point.
							        		int rx = (points.get(pi).x*getWidth())/800;
							        		int ry = (points.get(pi).y*getHeight())/250;
							        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
							        		GetPaint(sn[i], paint);
							        		c.drawOval(frame, paint);
							        	}
				        			}
				        	}
				        	else if (SnapManager.musicView == 3)
				        	{
				        		if (SnapManager.DEMO && i > (sn.length/2) && !SnapManager.SnapFileName.contains("example1.snp"))
				        		{
				        			NoteNames = "Purchase The Musical FenreTro today!";
				        			continue;
				        		}
				        		
				        		// Guitar through trumpet share one drawing scheme. Chart points on
				        		// an 800 by 200 layout are scaled to the view; for example, point
				        		// (400,100) in a 1200 by 600 view lands at (600,300). Each point
				        		// gets a 30-pixel yellow column and an oval, and every note in the
				        		// range is drawn.
				        		ArrayList<Point> points = guitar.getPoints2Paint(pitch);
					        	
				        		for (int pi = 0; pi < points.size(); pi++)
					        	{
					        		int rx = (points.get(pi).x*getWidth())/800;
					        		int ry = (points.get(pi).y*getHeight())/200;
					        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
					        		GetPaint(sn[i], paint);
					        		
					        		
					        		
					        		drawGrayRectangle(rx-15, 0, rx+15, getHeight(), c, Color.YELLOW);
					        		c.drawOval(frame, paint);
					        	}
				        		
				        	}
				        	else if (SnapManager.musicView == 4)
				        	{
				        		if (SnapManager.DEMO && i > (sn.length/2) && !SnapManager.SnapFileName.contains("example1.snp"))
				        		{
				        			NoteNames = "Purchase The Musical FenreTro today!";
				        			continue;
				        		}
				        		
					        	ArrayList<Point> points = violin.getPoints2Paint(pitch);
					        	
					        	for (int pi = 0; pi < points.size(); pi++)
					        	{
					        		int rx = (points.get(pi).x*getWidth())/800;
					        		int ry = (points.get(pi).y*getHeight())/200;
					        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
					        		GetPaint(sn[i], paint);
					        		
					        		drawGrayRectangle(rx-15, 0, rx+15, getHeight(), c, Color.YELLOW);
					        		c.drawOval(frame, paint);
					        	}
				        	}
				        	else if (SnapManager.musicView == 5) //viola
				        	{
				        			ArrayList<Point> points = viola.getPoints2Paint(pitch);
						        	// Here the points are fetched before the demo check, while the
						        	// other instruments check first; a skipped note draws nothing
						        	// either way.
						        	if (SnapManager.DEMO && i > (sn.length/2)&& !SnapManager.SnapFileName.contains("example1.snp"))
					        		{
					        			NoteNames = "Purchase The Musical FenreTro today!";
					        			continue;
					        		}
				        			
						        	
						        	for (int pi = 0; pi < points.size(); pi++)
						        	{
						        		int rx = (points.get(pi).x*getWidth())/800;
						        		int ry = (points.get(pi).y*getHeight())/200;
						        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
						        		GetPaint(sn[i], paint);
						        		
						        		drawGrayRectangle(rx-15, 0, rx+15, getHeight(), c, Color.YELLOW);
						        		c.drawOval(frame, paint);
						        	}
				        	}
				        	else if (SnapManager.musicView == 6) //cello
				        	{
				        		if (SnapManager.DEMO && i > (sn.length/2)&& !SnapManager.SnapFileName.contains("example1.snp"))
				        		{
				        			NoteNames = "Purchase The Musical FenreTro today!";
				        			continue;
				        		}
				        		
				        		ArrayList<Point> points = cello.getPoints2Paint(pitch);
					        	
					        	for (int pi = 0; pi < points.size(); pi++)
					        	{
					        		int rx = (points.get(pi).x*getWidth())/800;
					        		int ry = (points.get(pi).y*getHeight())/200;
					        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
					        		GetPaint(sn[i], paint);
					        		
					        		drawGrayRectangle(rx-15, 0, rx+15, getHeight(), c, Color.YELLOW);
					        		c.drawOval(frame, paint);
					        	}
				        	}
				        	else if (SnapManager.musicView == 7) //bass
				        	{
				        		if (SnapManager.DEMO && i > (sn.length/2)&& !SnapManager.SnapFileName.contains("example1.snp"))
				        		{
				        			NoteNames = "Purchase The Musical FenreTro today!";
				        			continue;
				        		}
				        		
				        		ArrayList<Point> points = bass.getPoints2Paint(pitch);
					        	
					        	for (int pi = 0; pi < points.size(); pi++)
					        	{
					        		int rx = (points.get(pi).x*getWidth())/800;
					        		int ry = (points.get(pi).y*getHeight())/200;
					        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
					        		GetPaint(sn[i], paint);
					        		
					        		drawGrayRectangle(rx-15, 0, rx+15, getHeight(), c, Color.YELLOW);
					        		c.drawOval(frame, paint);
					        	}
				        	}
				        	else if (SnapManager.musicView == 8) //trumpet
				        	{
				        		
				        		if (SnapManager.DEMO && i > (sn.length/2) && !SnapManager.SnapFileName.contains("example1.snp"))
				        		{
				        			NoteNames = "Purchase The Musical FenreTro today!";
				        			continue;
				        		}
				        		
				        		ArrayList<Point> points = trumpet.getPoints2Paint(pitch);
					        	
					        	for (int pi = 0; pi < points.size(); pi++)
					        	{
					        		int rx = (points.get(pi).x*getWidth())/800;
					        		int ry = (points.get(pi).y*getHeight())/200;
					        		frame.set(rx-7, (float) (ry - 7), rx + 8, ry + 8);
					        		GetPaint(sn[i], paint);
					        		
					        		drawGrayRectangle(rx-15, 0, rx+15, getHeight(), c, Color.YELLOW);
					        		c.drawOval(frame, paint);
					        	}
				        	}
				        	else
				        	{
					        	// Any other musicView value draws the note at its scaled image
					        	// position as an oval 20 pixels wide and 20 high.
					        	frame.set(thex, (float) (they - 10), thex + 20, they + 10);
					        	
					        	GetPaint(sn[i], paint);
					        	
					        	c.drawOval(frame, paint);
				        	}
			        	}
			        	else
			        	{
			        		// Invalid notes move the start index forward, so the next frame begins
			        		// after them unless image view resets it first.
			        		this.startsnapnoteindex++;
			        	}
			        }
			        
			        // Image view writes names in yellow directly on the picture. Other views put
			        // blue text on a white 40-pixel strip, but only when the view is taller than
			        // 150 pixels. Otherwise the text keeps the last color set, which is black
			        // after any earlier frame.
			        if (SnapManager.musicView == 0)
			        	notenamepaint.setColor(Color.YELLOW);
			        else
			        {
			        	if (getHeight() > 150)
			        	{
				        	notenamebackgroundpaint.setColor(Color.WHITE);
				        	c.drawRect(0, 0, getWidth(), 40, notenamebackgroundpaint);
				        	notenamepaint.setColor(Color.BLUE);
			        	}
			        }
			        notenamepaint.setTextSize(30);
			        //appears at top of screen
			        c.drawText(NoteNames, 15, 30, notenamepaint);
			    }
		        
		         // The caption at the bottom left is drawn in black in every view. Views 0, 1, 3
		         // and 8, and any other value, draw an empty string.
		         String instrlabel = "";
		         notenamepaint.setColor(Color.BLACK);
			     notenamepaint.setTextSize(30); //left on bottom
			     if (SnapManager.musicView == 2)
			     {
			        instrlabel = "C Recorder";
			     }
			     else if (SnapManager.musicView == 3)
			     {
			        instrlabel = "";
			     }
			     else if (SnapManager.musicView == 4)
			     {
			        instrlabel = "Violin";
			     }
			     else if (SnapManager.musicView == 5)
			     {
			        instrlabel = "Viola";
			     }
			     else if (SnapManager.musicView == 6)
			     {
			        instrlabel = "Cello";
			     }
			     else if (SnapManager.musicView == 7)
			     {
			        instrlabel = "Bass";
			     }
			     
			     c.drawText(instrlabel, 90 , getHeight()-30, notenamepaint);
	        }
		}
		catch(Exception e)
		{
		}
	}
	
	
	
	/**
	 * The surface lifecycle callbacks do nothing; drawing happens only when drawGlyph or
	 * drawBackGround is called.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	/**
	 * Colors an oval by the note's untransposed pitch: magenta for pitch 0, cyan otherwise.
	 * setColor also resets alpha to opaque, so only image view gets the see-through alpha of 120.
	 * The shared paint keeps these settings between calls.
	 */
	private void GetPaint(SnapNote sn, Paint paint) 
	{
		int pitch = sn.getPitch(SnapManager.midiPitcher);
		
    	if (pitch == 0)
    	{
    		paint.setColor(Color.MAGENTA);
    		if (SnapManager.musicView == 0)
    		paint.setAlpha(120);
    	}
    	else
    	{
    		paint.setColor(Color.CYAN);
    		if (SnapManager.musicView == 0)
    		paint.setAlpha(120);
    	}
	}
	
	/**
	 * Draws a column in the given color at alpha 100. Only x is clamped to the canvas; y is passed
	 * through as given.
	 */
	private void drawGrayRectangle(int x1, int y1, int x2, int y2, Canvas c, int thecolor)
	{
		Paint graypaint = new Paint();
		graypaint.setColor(thecolor);
		graypaint.setAlpha(100);
		if (x1 < 0) x1 = 0;
		if (x2 > c.getWidth()) x2 = c.getWidth();
		c.drawRect(x1, y1, x2, y2, graypaint);	
	}

}
