/*
 * Holds one note head found in the image: its pixel position, line number and staff height, plus
 * the duration, accidental, hollow and validity flags that the image parser fills in. The duration
 * lives in a SnapRythm and changes only through its clear and divideRythm calls. Pitch comes from
 * a MidiPitch lookup unless an override is set. compareTo orders notes left to right, with a
 * line-number rule for near-vertical neighbours.
 */
package com.talletra.android.image;

import com.talletra.android.midi.MidiPitch;

public class SnapNote implements Comparable<SnapNote>
{
	private int xpos = 0;
	private int ypos = 0;
	private int line = 0;
	private int pitch = 0;
	private long relativeTimePosition = 0;
	private boolean isvalid = true;
	private boolean ishollow = false;
	private boolean naturalsymbol = false;
	private int notemodifier = 0; // >0 = sharp, <0 = flat
	
	private int staffheight;
	
	/**
	 * Any value above -1 replaces the MidiPitch lookup in getPitch(MidiPitch).
	 */
	private int overridepitch = -1;
	
	
	private SnapRythm sryth;
	
	public SnapNote()
	{
		xpos = 50;
		ypos = 50;
		line = 1;
		pitch = 0;
		staffheight = 36;
		sryth = new SnapRythm();
		sryth.divideRythm(9999, 9999);
	}
	
	/**
	 * This constructor makes no divideRythm call, so the SnapRythm stays as its own constructor
	 * left it.
	 */
	public SnapNote(int x, int y, int ln, int p, int sh)
	{
		xpos = x;
		ypos = y;
		line = ln;
		pitch = p;
		staffheight = sh;
		
		sryth = new SnapRythm();
	}
	
	public SnapNote(int x, int y, int ln, int p, int sh, int num, int den)
	{
		xpos = x;
		ypos = y;
		line = ln;
		pitch = p;
		staffheight = sh;
		
		sryth = new SnapRythm();
		
		sryth.divideRythm(num, den);
	}
	
	public SnapNote(int x, int y, int ln, int p, int sh, int num, int den, boolean ho)
	{
		xpos = x;
		ypos = y;
		line = ln;
		pitch = p;
		staffheight = sh;
		
		sryth = new SnapRythm();
		
		sryth.divideRythm(num, den);
		
		ishollow = ho;
	}
	
	public void setStaffHeight (int sh)
	{
		staffheight = sh;
	}
	
	public void setX (int x)
	{
		xpos = x;
	}
	
	public void setY (int y)
	{
		ypos = y;
	}
	
	
	public void setOverridePitch(int ov)
	{
		overridepitch = ov;
	}
	
	/**
	 * Returns the pitch given at construction and ignores overridepitch and the accidental flags;
	 * getPitch(MidiPitch) applies both.
	 */
	public int getPitch()
	{
		return pitch;
		
	}
	
	/**
	 * The lookup reads the line number, notemodifier and natural flag at call time, so it reflects
	 * whatever accidentals have been set by then.
	 */
	public int getPitch(MidiPitch mp)
	{
		int returnval;
		
		if (overridepitch > -1)
			returnval = overridepitch;
		else
			returnval = mp.getPitchForPosition(this.getLineNumber(), this.getNotemodifier(), this.isNaturalsymbol());
		
		return returnval;
	}

	/**
	 * Notes within 15 px in x on different lines are ordered by line: 1 when this line is lower,
	 * else -1. Otherwise the larger x gives 1, the smaller -1 and an equal x 0.
	 */
	@Override
	public int compareTo(SnapNote o) 
	{
		int i = -1;
		
		if ( Math.abs( xpos - o.xpos ) < 15 && line != o.line )
		{
			if (line < o.line)
				i = 1;
		}
		else if (xpos >= o.xpos)
		{	
			i = 0;
			if (xpos > o.xpos)
				i = 1;
		}
		
		return i;
	}
	
	/**
	 * Unlike divideRythm, this first clears the accumulated rhythm, so earlier dot or stem
	 * divisions are dropped.
	 */
	public void setRythm(int num, int den)
	{
		sryth.clear();
		sryth.divideRythm(num, den);
	}
		
	public double getRythm()
	{
		return sryth.getRythm();
	}
	
	public void divideRythm(int num, int den)
	{
		sryth.divideRythm(num, den);
	}
	
	public int getX()
	{
		return xpos;
	}
	
	public int getY()
	{
		return ypos;
	}
	
	public int getStaffHeightAtNote()
	{
		return staffheight;
	}
	
	public boolean isHollow()
	{
		return ishollow;
	}
	
	public boolean isValid()
	{
		return isvalid;
	}
	
	public void setValid(boolean v)
	{
		isvalid = v;
	}
	
	public void setTimePosition(long t)
	{
		relativeTimePosition = t;
	}
	
	public long getTimePosition()
	{
		return relativeTimePosition;
	}
	
	public int getLineNumber()
	{
		return line;
	}

	public boolean isNaturalsymbol() 
	{
		return naturalsymbol;
	}

	public void setNaturalsymbol(boolean naturalsymbol) 
	{
		this.naturalsymbol = naturalsymbol;
	}

	public int getNotemodifier() 
	{
		return notemodifier;
	}

	public void setNotemodifier(int notemodifier) 
	{
		this.notemodifier = notemodifier;
	}

	public void setLineNumber(int n)
	{
		line = n;
	}

	public int getNumerator()
	{
		return sryth.getNumerator();
	}
	
	public int getDenominator()
	{
		return sryth.getDenominator();
	}

	public void setIsHollow(boolean ih)
	{
		ishollow = ih;
	}
	
	/**
	 * Writes the same field as setNaturalsymbol.
	 */
	public void setIsNatural(boolean in)
	{
		naturalsymbol = in;
	}
}
