package com.talletra.android.activities;

/**
 * Override the onTimer method when using this
 *   in a class.
 */
abstract class AnimationCallBack {
	/**
	 * Receives each timer tick's x and y coordinates and sizeX.
	 */
	abstract void onTimer(int xcoord, int ycoord, float sizeX);
}
