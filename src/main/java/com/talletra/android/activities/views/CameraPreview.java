package com.talletra.android.activities.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView
{
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private String TAG = "camera preview";
	private Paint rectPaint;
	public CameraPreview(Context context) 
	{
	  super(context);
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
	    // mirror the preview horizontally about its middle
	    Matrix m = new Matrix();
	    m.preScale(-1,1, canvas.getWidth() / 2f, 0);
	    // concat adds this flip to the canvas's existing transform.
	    canvas.concat(m);
	    super.onDraw(canvas);
	}
	
}
