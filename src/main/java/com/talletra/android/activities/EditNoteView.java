/*
 * Custom ImageView that paints a bitmap through a supplied matrix and overlays note markers on it.
 * Callers must set the bitmap, matrix and note list before the first draw, because onDraw uses all
 * three without null checks. Each note's image coordinates are mapped to screen space by the
 * matrix and drawn as a colored circle with fraction and pitch labels. A separate floating note is
 * drawn only while no note is selected. Size changes are stored and reported to a SizeCallBack by
 * posting a runnable to a Handler.
 */
package com.talletra.android.activities;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talletra.android.image.SnapNote;
import com.talletra.android.utils.SnapManager;

import java.util.ArrayList;

public class EditNoteView extends ImageView{
	private SnapNote floatingSnapNote;
	private ArrayList<SnapNote>  snapNotes;
	/**
	 * Base alpha for every marker; each paint uses it minus 40, which gives 120 of 255.
	 */
	private final int CURRENT_POINT_OPACITY=160;
	private Paint notepaint=new Paint();
	/**
	 * Reused buffers for Matrix.mapPoints: src holds one image-space x,y pair and dst receives the
	 * screen point, so no arrays are allocated per note.
	 */
	private float[] src = new float[2];
	private float[] dst = new float[2];
	private Matrix matrix;
	private Bitmap bitmap;
	/**
	 * Index into snapNotes of the highlighted note; -1 means none, and only then is the floating
	 * note drawn.
	 */
	private int currentindex=-1;
	private int width,height;
	private Handler handle;
	private SizeCallBack callBack;
	private boolean DownOnNewNote=false;
	public String pitchname=null;
	/**
	 * Posted to the handler, so the callback runs on the handler's thread and reads width and
	 * height when it runs, not when it was posted.
	 */
	private Runnable cbkAction=new Runnable()
	{
		public void run()
		{
			if (callBack!=null){ 
				callBack.onSizeChanged(width, height);
			}
		}
	};
	public EditNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditNoteView(Context context) {
		super(context);
	}

	public void setSnapNotes(ArrayList<SnapNote> inSnapNotes)
	{
		snapNotes=inSnapNotes;
	}
	
	public void setFloater(SnapNote inFloater)
	{
		floatingSnapNote=inFloater;
	}
	
	public void setDownOnNewNote(boolean downNewNote){
		DownOnNewNote=downNewNote;
	}

    @Override
    public void onDraw(Canvas canvas) {
        notepaint.setColor(Color.CYAN);
        notepaint.setAlpha(CURRENT_POINT_OPACITY-40);
        canvas.drawBitmap(bitmap,matrix, null);
        // When an import file name is set, a light-gray paint is applied across the canvas through
        // an AvoidXfermode keyed on white.
        if(!SnapManager.ImportFileName.equals("")){
	        Paint xpaint = new Paint();
	        xpaint.setXfermode(new AvoidXfermode(Color.WHITE, 255, AvoidXfermode.Mode.TARGET));
	        xpaint.setColor(Color.LTGRAY);
	        canvas.drawPaint(xpaint); 
        }
        
        //paint from array list
        for(int i=0; i<snapNotes.size(); i++)
        {
            SnapNote sn=snapNotes.get(i);
            src[0]=sn.getX();
            src[1]=sn.getY();
            matrix.mapPoints(dst, src);
            // Invalid notes are still mapped but nothing is drawn for them.
            if(sn.isValid())
            {
                if (currentindex==i)
                {
                    notepaint.setColor(Color.YELLOW);
                    notepaint.setAlpha(CURRENT_POINT_OPACITY-40);
                }
                else
                {
                        	notepaint.setColor(Color.CYAN);
                        	notepaint.setAlpha(CURRENT_POINT_OPACITY-40);
                        	// notes with pitch 0 are drawn in magenta
                        	if(SnapManager.midiPitcher!=null)
                        	{
                        		int  p=sn.getPitch(SnapManager.midiPitcher);
                        		if(p==0)
                        		{
                        			notepaint.setColor(Color.MAGENTA);
                                	notepaint.setAlpha(CURRENT_POINT_OPACITY-40);
                        			
                        		}
                        	}

                }

                // The circle's diameter equals the staff height, and it is shifted right by one
                // radius so its left edge sits at the mapped x; e.g. staff height 20 at x 100
                // gives center 110 and radius 10.
                canvas.drawCircle(dst[0]+((sn.getStaffHeightAtNote()/2)), dst[1], sn.getStaffHeightAtNote()/2.0f, notepaint);

                
                
                Paint blackpaint = new Paint();
                blackpaint.setColor(Color.YELLOW);
                blackpaint.setTextSize(20);
                // If midiPitcher is null, calling getTextNote on it throws after the fraction is
                // drawn, so the pitch label is skipped and the loop moves on to the next note.
                try
                {
                	String l1=sn.getNumerator()+"/"+sn.getDenominator();
                	canvas.drawText(l1, dst[0]+5, dst[1], blackpaint);
                	
                	String notetext=SnapManager.midiPitcher.getTextNote(sn.getPitch(SnapManager.midiPitcher));
                	canvas.drawText(notetext, dst[0]+5, dst[1]+20, blackpaint);
                }
                catch(Exception e)
                {
                }
                
                
                
                
                
                
            }
        }


		if(currentindex==-1&&floatingSnapNote!=null)
		{
			int divider=2;
			int multiplyer=1;
			Paint blackpaint = new Paint();
			blackpaint.setColor(Color.YELLOW);
			Paint blackboxpaint = new Paint();
			blackboxpaint.setColor(Color.BLACK);

			src[0]=floatingSnapNote.getX();
			src[1]=floatingSnapNote.getY();
			matrix.mapPoints(dst, src);	

			// While the new note is held down the marker grows: the radius becomes 2 × staff
			// height instead of half of it (staff height 10 gives 20 instead of 5), and a
			// black-boxed label is drawn above and to the left.
			if(DownOnNewNote)
			{
				float lx1=0f;
				float lx2=0f;
				float ly1=0f;
				float ly2=0f;
				float lx3=0f;
				float ly3=0f;

				divider=1;
				multiplyer=2;
				try
				{
					//Draw Highlighted Text
					lx1=dst[0]-75;
					lx2=dst[0]-25;
					ly1=dst[1]-95;
					ly2=dst[1]-65;
					lx3=dst[0]-70;
					ly3=dst[1]-70;

					//check in screen
					if (lx1<0)
					{
						// Near the left edge the box is moved to the right of the point; e.g. dst
						// x 50 makes lx1 -25, so the box is placed between x 75 and 125 instead.
						lx1=dst[0]+75;
						lx2=dst[0]+25;
						lx3=dst[0]+35;
					}

					if (ly1<0)
					{
						// Likewise, near the top the box moves below the point, between 65 and 95
						// pixels down.
						ly1=dst[1]+95;
						ly2=dst[1]+65;
						ly3=dst[1]+85;
					}
					blackpaint.setTextSize(20);
					canvas.drawRect(lx1, ly1, lx2, ly2, blackboxpaint);
					canvas.drawText(pitchname, lx3, ly3, blackpaint);		
				}
				catch(Exception ee)
				{
				}
			}


			notepaint.setColor(Color.RED);
			notepaint.setAlpha(CURRENT_POINT_OPACITY-40);
			canvas.drawCircle(dst[0], dst[1], ((float)multiplyer*floatingSnapNote.getStaffHeightAtNote())/divider, notepaint);
			blackpaint.setColor(Color.YELLOW);
			blackpaint.setTextSize(20);
			try
			{
				String notetext=pitchname;
				canvas.drawText(notetext, dst[0], dst[1]+12, blackpaint);
			}
			catch(Exception ee)
			{
			}
		}
    }

	public void setCurrentIndex(int inCurrentIndex)
	{
		currentindex=inCurrentIndex;
	}

	public void setm(Matrix imageMatrix)
	{
		matrix=imageMatrix;
	}
	
	public void setb(Bitmap inBitmap)
	{
		bitmap=inBitmap;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.width=w;
		this.height=h;
		// Without a handler the new size is still stored, but the callback is never called.
		if (handle!=null)
			handle.post(cbkAction);
	}
	
	public void setCallBack(SizeCallBack inCallBack)
	{
		callBack=inCallBack;
	}

	public void setHandle(Handler inHandle) {
		handle = inHandle;
		
	}
}
