/*
 * A horizontal scroll view that treats a short press-and-release as a tap and shows a toast for
 * it. onTouchEvent stores the press position on ACTION_DOWN and compares it with the release
 * position on ACTION_UP. onDraw paints a red circle at a random x each time it runs.
 */
package com.talletra.android.activities.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talletra.android.utils.SnapManager;

import java.util.Random;

public final class EditNoteUnderImageView extends HorizontalScrollView
{
	private SurfaceHolder mSurfaceHolder;
	private ImageView underimage = null;
	private float currentx = 0;
	private float currenty = 0;
	
	private static final int CURRENT_POINT_OPACITY = 160;
	
	private Rect frame;
	
	private Context context;
	private final Paint paint = new Paint();
	
	/**
	 * When the view is inflated this way, underimage stays null.
	 */
	public EditNoteUnderImageView (Context c, AttributeSet attrs)
	{
		super(c,attrs);
		
		getResources();
		context = c;
		frame = new Rect();
	}
	
	public EditNoteUnderImageView (Context c, ImageView image)
	{
		super(c);
		
		underimage = image;
		getResources();
		context = c;
		frame = new Rect();
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		boolean returnval = false;
		float myx = me.getX();
		float myy = me.getY();
		float pressure = me.getPressure();
		// A view inflated from a layout has no image under it.
		if (underimage != null)
		{
			underimage.getWidth();
			underimage.getHeight();
		}
		
		SnapManager.theB.getWidth();
		SnapManager.theB.getHeight();
		
		// A pressure reading above 100 also marks the event as handled, whatever the action.
		if (pressure > 100.0)
		{
			returnval = true;
		}
		
    	// a press and release close together counts as a tap on a note
    	if (me.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		currentx = myx;
    		currenty = myy;
    		// the press is taken, so that its release comes here too
    		returnval = true;
    	}
    	else if (me.getAction() == MotionEvent.ACTION_UP)
    	{
    		// A release counts as a tap when both offsets, truncated to int, are below 15. For
    		// example, a press at (100,200) and a release at (110,190) differ by 10 on each axis,
    		// so the toast shows. An offset of 14.9 truncates to 14 and still counts.
    		if ((int)Math.abs(myx-currentx) < 15 && (int)Math.abs(myy-currenty) < 15)
    		{
    			returnval = true;
    			Toast.makeText(this.context, "foundnote", Toast.LENGTH_LONG).show();
    		}
    		else
    			returnval = false;
    		
    		// The stored press is cleared after each release, so an UP with no DOWN before it is
    		// compared against (0,0).
    		currentx = 0;
    		currenty = 0;
    	}
    	
		
		this.getWidth();
		
		// MOVE and other actions return false unless the pressure exceeded 100.
		return returnval;
	}
	
	@Override
	public void onDraw(Canvas c)
	{
		// Runs on every redraw, so the circle, radius 50 centered at y 50, jumps to a new x from 0
		// to 99 each time.
		Paint p = new Paint();
		p.setColor(Color.RED);
		Random r = new Random();
		float myx = r.nextInt(100);
		c.drawCircle(myx, 50, 50, p);
	}

}
