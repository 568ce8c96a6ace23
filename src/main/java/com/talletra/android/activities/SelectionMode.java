/*
 * Two int constants naming a create mode (0) and an open mode (1).
 */
package com.talletra.android.activities;

public class SelectionMode
{
	static public final int MODE_CREATE=0;
	static public final int MODE_OPEN=1;
}
