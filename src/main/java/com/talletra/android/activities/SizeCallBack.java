/*
 * Receives EditNoteView size changes, called from a runnable posted to a Handler.
 */
package com.talletra.android.activities;

abstract class SizeCallBack 
{
	abstract void onSizeChanged(int width,int height);
}
