package com.talletra.android.activities;

import android.os.Handler;

import java.util.TimerTask;

/**
 * A timer task that, while it runs, posts its centre and scale to the callback through the
 * handler on every tick. Once stopped it stays stopped.
 */
public class Animation extends TimerTask
{
	private Handler handle;
	private int centerX, centerY;
	private float scale;
	private AnimationCallBack callBack;
	private volatile boolean running = true;
	
	public Animation(Handler inHandle, int inCenterX, int inCenterY, float inScale)
	{
		handle = inHandle;
		centerX = inCenterX;
		centerY = inCenterY;
		scale = inScale;
	}
	
	public void setCallBack(AnimationCallBack inCallBack)
	{
		callBack = inCallBack;
	}
	
	public void stopProcess()
	{
		running = false;
	}
	
	@Override
	public void run()
	{
		if (running && callBack != null)
		{
			handle.post(new Runnable()
			{
				public void run()
				{
					callBack.onTimer(centerX, centerY, scale);
				}
			});
		}
	}
}
