package com.talletra.android.image;

/**
 * A note length kept as numerator and denominator, never reduced: 1/4 after divideRythm(3, 2)
 * reads 3/8, and 6/2 stays 6/2.
 */
public class SnapRythm
{
	private int numerator = 1;
	private int denominator = 1;
	
	/**
	 * Multiplies the length by num/den.
	 */
	public void divideRythm(int num, int den)
	{
		numerator *= num;
		denominator *= den;
	}
	
	public void clear()
	{
		numerator = 1;
		denominator = 1;
	}
	
	public double getRythm()
	{
		return (double) numerator / denominator;
	}
	
	public int getNumerator()
	{
		return numerator;
	}
	
	public int getDenominator()
	{
		return denominator;
	}
}
