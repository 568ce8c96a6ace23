/*
 * Pixel helpers over an image stored column-major as pixels[x][y], where -1 (opaque white in ARGB)
 * is background and other colours are ink or markers. getPixel and setPixel bound-check every
 * access, so tracing can run off the edges and read white. lookForLine and getLineHeight follow a
 * roughly vertical stroke row by row, sliding one column sideways at gaps. isSolidLine walks a
 * straight segment, and the rectangle tests probe squares around a point. Blue counts as
 * background in isSolidLine and isRectangleWhite, but as ink in isRectangleBlack.
 */
package com.talletra.android.image;

public class SnapUtil {

	public static final int green = 0xFF00FF00;
	public static final int red = 0xFFFF0000;
	public static final int cyan = 0xFF00FFFF;
	public static final int orange = 0xFFFFC800;
	public static final int magenta = 0xFFFF00FF;
	public static final int blue = 0xFF0000FF;
	
	// Out-of-bounds coordinates read as white (-1)
	public static int getPixel(int[][] pixels, int x, int y)
	{
		int returnval = -1;
		
		if (x >= 0 && y >= 0 && x < pixels.length && y < pixels[0].length )
		{
			returnval = pixels[x][y];
		}
		
		return returnval;
	}
	
	/**
	 * Writes outside the grid are ignored.
	 */
	public static void setPixel(int[][] pixels, int x, int y, int val)
	{
		
		
		if (x >= 0 && y >= 0 && x < pixels.length && y < pixels[0].length )
		{
			pixels[x][y] = val;
			
		}
		
	}
	
	/**
	 * Returns true when any column from startx to startx+horzspan yields a trace of at least
	 * lineheight ink steps. Unlike the tracer in RythmParser, it stops at the first gap where both
	 * diagonals are white or blue, and it records no path.
	 */
	public static boolean lookForLine(int x, int they, int[][] pixels, int lineheight, int staffheight, int incrementor, int startx, int horzspan)
	{
		boolean returnval = false;
		int i, vertcount, j, xshift;
		
		for (i = startx; i <= startx + horzspan; i++)
		{
			vertcount = 0;
			j = they;
			xshift = 0;
			
			if (incrementor == -1)
			{
				while (j > (incrementor * staffheight) + they)
				{
					if (getPixel(pixels, i, j) == -1 || getPixel(pixels, i, j) == blue)
					{
						j += incrementor;
					}
					else
					{
						break;
					}
				}
			}
			
			// This bound only limits tracing toward larger y. Toward smaller y, rows above 0 read
			// white, so the gap check ends the trace.
			for ( ; j <= pixels[0].length; j += incrementor)
			{
				if (getPixel(pixels, i + xshift, j) == -1)
				{
					if (getPixel(pixels, i + xshift + 1,j + incrementor) == -1 || getPixel(pixels, i + xshift + 1,j + incrementor) == blue)
					{
						if (getPixel(pixels, i + xshift - 1,j + incrementor) == -1 || getPixel(pixels, i + xshift - 1,j + incrementor) == blue)
						{
							//Check to make sure pixels are still connected
							break;
						}
						else
						{
								xshift--;
								j += incrementor;
								vertcount++;
						}
					}
					else
					{
						xshift++;
						j += incrementor;
						vertcount++;
					}
				}
				else
				{
					vertcount++;
				}
				
				
				if (Math.abs(xshift) >= staffheight)
					break;
			}
			
			if (vertcount >= lineheight)
			{
				
				
				returnval = true;
			}
		}
		
		return returnval;
	}
	
	/**
	 * Traces from row they in each column from startx leftward to startx-horzspan and returns the
	 * longest trace; startx 100 with horzspan 8 tries columns 100 to 92. Only -1 counts as white
	 * here, and a sideways drift of staffheight/2 stops a trace.
	 */
	public static int getLineHeight(int x, int they, int[][] pixels, int lineheight, int staffheight, int incrementor, int startx, int horzspan)
	{
		int i, vertcount, j, xshift;
		int maxvertcount = 0;
		
		for (i = startx; i >= startx - horzspan; i--)
		{
			vertcount = 0;
			j = they;
			xshift = 0;
			for ( ; j <= pixels[0].length; j += incrementor)
			{
				if (getPixel(pixels, i + xshift, j) == -1)
				{
					if (getPixel(pixels, i + xshift + 1,j + incrementor) == -1)
					{
						if (getPixel(pixels, i + xshift - 1,j + incrementor) == -1)
						{
							//Check to make sure pixels are still connected
							break;
						}
						else
						{
								xshift--;
								j += incrementor;
								vertcount++;
						}
					}
					else
					{
						xshift++;
						j += incrementor;
						vertcount++;
					}
				}
				else
				{
					vertcount++;
				}
								
				if (Math.abs(xshift) >= (staffheight) / 2)
					break;
			}
			
			if (vertcount > maxvertcount)
			{
				maxvertcount =  vertcount;
			}
		}
		
		return maxvertcount;
	}
	
	/**
	 * Walks the segment with Bresenham's method, swapping x and y for steep segments so the loop
	 * steps along the longer axis. Each pixel is read before it is painted cyan. The first white
	 * or blue pixel returns false, leaving every visited pixel, that one included, cyan.
	 */
	public static boolean isSolidLine(int x0, int y0, int x1, int y1, int[][] pixels)
	{
		boolean returnval = true;
		
		boolean steep;
		if (Math.abs(y1 - y0) > Math.abs(x1 - x0) )
		{
			steep = true;
		}
		else
			steep = false;
		
		if (steep)
		{
			int tmp;
			
			tmp = x0;
			x0 = y0;
			y0 = tmp;
			
			tmp = x1;
			x1 = y1;
			y1 = tmp;
		}
		
		if (x0 > x1)
		{
			int tmp;
			
			tmp = x0;
			x0 = x1;
			x1 = tmp;
			
			tmp = y0;
			y0 = y1;
			y1 = tmp;
		}
		
		int deltax = x1 - x0;
		int deltay = Math.abs(y1 - y0);
		// Each step subtracts the minor span from error, and y moves one row when error goes
		// negative. For example, (0,0) to (4,2) visits (0,0), (1,0), (2,1), (3,1) and (4,2).
		int error = deltax / 2;
		int y = y0;
		int ystep;
		
		if (y0 < y1)
			ystep = 1;
		else
			ystep = -1;
		
		int x = x0;
		int pix;
		
		// Walk the line (Bresenham), marking visited pixels cyan
		for (x = x0; x <= x1; x++)
		{
			if (steep)
			{
				pix = getPixel(pixels, y, x);
				setPixel(pixels, y, x, SnapUtil.cyan);
			}
			else
			{
				pix = getPixel(pixels, x, y);
				setPixel(pixels, x, y, SnapUtil.cyan);
			}
			if (pix == -1 || pix == SnapUtil.blue)
			{
				returnval = false;
				break;
			}
			
			error -= deltay;
			if (error < 0)
			{
				y = y + ystep;
				error = error + deltax;
			}
		}
		
		return returnval;
	}
	
	/**
	 * Euclidean distance truncated toward zero: (0,0) to (3,5) gives sqrt(34) ≈ 5.83, returned as
	 * 5.
	 */
	public static int getDistance(int x0, int y0, int x1, int y1)
	{
		int returnval;
		
		int val1 = (x0 - x1) * (x0 - x1);
		int val2 = (y0 - y1) * (y0 - y1);
		int val3 = val1 + val2;
		
		returnval = (int)Math.sqrt(val3);
		
		return returnval;
	}
	
	/**
	 * Checks only the border of the square [x-radius, x+radius) on both axes: the full first and
	 * last columns, plus the top and bottom rows of the inner columns. White and blue pass, and
	 * the result is false once more than 3 other pixels are seen.
	 */
	public static boolean isRectangleWhite(int[][] pixels, int x, int y, int radius)
	{
		boolean returnval = true;
		int i, j;
		
		int tolerance = 3;
		
		int nonwhitecount = 0;
		
		for (i = x - radius; i < x + radius; i++)
		{
			//i == x - radius OR i == x + radius - 1
			if (i == x - radius || i == x + radius - 1)
			{
				for (j = y - radius; j < y + radius; j++)
				{
					if (getPixel(pixels, i, j) != -1 && getPixel(pixels, i, j) != blue)
					{
						nonwhitecount++;

						
						if (nonwhitecount - tolerance > 0)
						{
							returnval = false;
							break;
						}
					}
				}
			}
			else
			{
				// Inner columns do not break at once; the check after both rows ends the loop.
				if (getPixel(pixels, i, y-radius) != -1 && getPixel(pixels, i, y-radius) != blue)
				{
					nonwhitecount++;

					if (nonwhitecount - tolerance > 0)
					{
						returnval = false;
					}
				}
				if (getPixel(pixels, i, y+radius - 1) != -1 && getPixel(pixels, i, y+radius - 1) != blue)
				{
					nonwhitecount++;
					
					//Tollerance of 3
					if (nonwhitecount - tolerance > 0)
					{
						returnval = false;
					}
				}
			}
			
			if (!returnval)
				break;
		
		}
		
		return returnval;
	}
	
	/**
	 * Every pixel of the 2·radius square must be 0, orange or blue; radius 1 covers x-1..x and
	 * y-1..y. Out-of-bounds reads give -1, so such a square fails.
	 */
	public static boolean isRectangleBlack(int[][] pixels, int x, int y, int radius)
	{
		boolean returnval = true;
		int i, j;
		
		for (i = x - radius; i < x + radius; i++)
		{
			for (j = y - radius; j < y + radius; j++)
			{
				if (getPixel(pixels, i, j) != 0 && getPixel(pixels, i, j) != orange && getPixel(pixels, i, j) != blue)
				{
					returnval = false;
					break;
				}
			}
			
			if (!returnval)
				break;
		
		}
		
		return returnval;
	}
}
