/*
 * Translates a pitch number into the screen point where it is drawn, using a fixed table of 38
 * coordinates. The constructor fills in the coordinates, stores the starting pitch and then builds
 * NotePointHash, which maps an offset from that pitch (0 to 37) to a one-element list of points.
 * getPoints2Paint moves a pitch that lies outside the window by steps of 12 until it falls inside
 * StartingPitch to StartingPitch+37, subtracts StartingPitch and looks up the offset. A pitch of
 * 0, or an offset that ends up outside 0 to 37, yields an empty list; after construction the
 * lookup only reads state.
 */
package com.talletra.android.instrument;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Each instance holds its own points and map, so objects built with different starting pitches do
 * not affect one another.
 */
public class Bass {
    
    /**
     * The constructor sets these coordinates in place; pos1 to pos38 become the entries for
     * offsets 0 to 37, with posN stored at offset N-1.
     */
    Point pos1 = new Point();
    Point pos2 = new Point();
    Point pos3 = new Point();
    Point pos4 = new Point();
    Point pos5 = new Point();
    Point pos6 = new Point();
    Point pos7 = new Point();
    Point pos8 = new Point();
    Point pos9 = new Point();
    Point pos10 = new Point();
    Point pos11 = new Point();
    Point pos12 = new Point();
    Point pos13 = new Point();
    Point pos14 = new Point();
    Point pos15 = new Point();
    Point pos16 = new Point();
    Point pos17 = new Point();
    Point pos18 = new Point();
    Point pos19 = new Point();
    Point pos20 = new Point();
    Point pos21 = new Point();
    Point pos22 = new Point();
    Point pos23 = new Point();
    Point pos24 = new Point();
    Point pos25 = new Point();
    Point pos26 = new Point();
    Point pos27 = new Point();
    Point pos28 = new Point();
    Point pos29 = new Point();
    Point pos30 = new Point();
    Point pos31 = new Point();
    Point pos32 = new Point();
    Point pos33 = new Point();
    Point pos34 = new Point();
    Point pos35 = new Point();
    Point pos36 = new Point();
    Point pos37 = new Point();
    Point pos38 = new Point();
    Point pos39 = new Point();
    Point pos40 = new Point();
    Point pos41 = new Point();
    Point pos42 = new Point();
    Point pos43 = new Point();
    Point pos44 = new Point();
    Point pos45 = new Point();
    Point pos46 = new Point();
    Point pos47 = new Point();
    
    
    /**
     * Keyed by offset from StartingPitch; each value is a single-point list, and getPoints2Paint
     * hands out these same list objects, so a caller that changes a returned list changes later
     * lookups too.
     */
    HashMap<Integer, ArrayList<Point>> NotePointHash = new HashMap<Integer, ArrayList<Point>>();
    
    /**
     * The pitch that maps to offset 0; the initial 72 is always replaced by the constructor
     * argument.
     */
    private int StartingPitch = 72;
    
    
    /**
     * Any int is accepted as the starting pitch without checks; a negative value changes the
     * pitch-0 case, e.g. with -5, pitch 0 becomes -1 and then offset 4, which is drawn at pos5.
     */
    public Bass(int startingpitch)
    {
        // Initialize all correct x,y positions
        pos1.x = 38;
        // pos1 to pos20 use five x columns (38, 82, 135, 183, 232) in four rows, and each row sits
        // at a smaller y than the one before it.
        pos1.y = 114;
        pos2.x = 82;
        pos2.y = 115;
        pos3.x = 135;
        pos3.y = 116;
        pos4.x = 183;
        pos4.y = 117;
        pos5.x = 232;
        pos5.y = 118;
        pos6.x = 38;
        pos6.y = 102;
        pos7.x = 82;
        pos7.y = 102;
        pos8.x = 135;
        pos8.y = 102;
        pos9.x = 183;
        pos9.y = 102;
        pos10.x = 232;
        pos10.y = 102;
        pos11.x = 38;
        pos11.y = 88;
        pos12.x = 82;
        pos12.y = 87;
        pos13.x = 135;
        pos13.y = 86;
        pos14.x = 183;
        pos14.y = 85;
        pos15.x = 232;
        pos15.y = 84;
        pos16.x = 38;
        pos16.y = 76;
        pos17.x = 82;
        pos17.y = 75;
        pos18.x = 135;
        pos18.y = 72;
        pos19.x = 183;
        pos19.y = 70;
        pos20.x = 232;
        pos20.y = 68;
        // From pos21 on, x grows with each position while y falls slowly, ending with pos38 at
        // (747, 48).
        pos21.x = 278;
        pos21.y = 66;
        pos22.x = 320;
        pos22.y = 65;
        pos23.x = 362;
        pos23.y = 64;
        pos24.x = 400;
        pos24.y = 62;
        pos25.x = 435;
        pos25.y = 60;
        pos26.x = 471;
        pos26.y = 59;
        pos27.x = 502;
        pos27.y = 58;
        pos28.x = 532;
        pos28.y = 57;
        pos29.x = 562;
        pos29.y = 56;
        pos30.x = 590;
        pos30.y = 54;
        pos31.x = 616;
        pos31.y = 53;
        pos32.x = 640;
        pos32.y = 52;
        pos33.x = 662;
        pos33.y = 51;
        pos34.x = 682;
        pos34.y = 50;
        pos35.x = 701;
        pos35.y = 50;
        pos36.x = 718;
        pos36.y = 49;
        pos37.x = 731;
        pos37.y = 49;
        pos38.x = 747;
        pos38.y = 48;
        
        StartingPitch = startingpitch;
        
        // Built last because getPoints2Paint relies on every key from 0 to 37 being present; that
        // is what keeps its in-range lookup from returning null.
        createHashOfPoints();
    }

    /**
     * Creates the hashtable between note Ids and the position of that note
     */
    private void createHashOfPoints() {
        // Key k gets pos(k+1); Arrays.asList wraps the single point and the ArrayList copy makes
        // the list mutable, although the Point inside is the field itself, not a copy.
        NotePointHash.put(Integer.valueOf(0), new ArrayList<Point>(Arrays.asList(pos1)));
        NotePointHash.put(Integer.valueOf(1), new ArrayList<Point>(Arrays.asList(pos2)));
        NotePointHash.put(Integer.valueOf(2), new ArrayList<Point>(Arrays.asList(pos3)));
        NotePointHash.put(Integer.valueOf(3), new ArrayList<Point>(Arrays.asList(pos4)));
        NotePointHash.put(Integer.valueOf(4), new ArrayList<Point>(Arrays.asList(pos5)));
        NotePointHash.put(Integer.valueOf(5), new ArrayList<Point>(Arrays.asList(pos6)));
        NotePointHash.put(Integer.valueOf(6), new ArrayList<Point>(Arrays.asList(pos7)));
        NotePointHash.put(Integer.valueOf(7), new ArrayList<Point>(Arrays.asList(pos8)));
        NotePointHash.put(Integer.valueOf(8), new ArrayList<Point>(Arrays.asList(pos9)));
        NotePointHash.put(Integer.valueOf(9), new ArrayList<Point>(Arrays.asList(pos10)));
        NotePointHash.put(Integer.valueOf(10), new ArrayList<Point>(Arrays.asList(pos11)));
        NotePointHash.put(Integer.valueOf(11), new ArrayList<Point>(Arrays.asList(pos12)));
        NotePointHash.put(Integer.valueOf(12), new ArrayList<Point>(Arrays.asList(pos13)));
        NotePointHash.put(Integer.valueOf(13), new ArrayList<Point>(Arrays.asList(pos14)));
        NotePointHash.put(Integer.valueOf(14), new ArrayList<Point>(Arrays.asList(pos15)));
        NotePointHash.put(Integer.valueOf(15), new ArrayList<Point>(Arrays.asList(pos16)));
        NotePointHash.put(Integer.valueOf(16), new ArrayList<Point>(Arrays.asList(pos17)));
        NotePointHash.put(Integer.valueOf(17), new ArrayList<Point>(Arrays.asList(pos18)));
        NotePointHash.put(Integer.valueOf(18), new ArrayList<Point>(Arrays.asList(pos19)));
        NotePointHash.put(Integer.valueOf(19), new ArrayList<Point>(Arrays.asList(pos20)));
        NotePointHash.put(Integer.valueOf(20), new ArrayList<Point>(Arrays.asList(pos21)));
        NotePointHash.put(Integer.valueOf(21), new ArrayList<Point>(Arrays.asList(pos22)));
        NotePointHash.put(Integer.valueOf(22), new ArrayList<Point>(Arrays.asList(pos23)));
        NotePointHash.put(Integer.valueOf(23), new ArrayList<Point>(Arrays.asList(pos24)));
        NotePointHash.put(Integer.valueOf(24), new ArrayList<Point>(Arrays.asList(pos25)));
        NotePointHash.put(Integer.valueOf(25), new ArrayList<Point>(Arrays.asList(pos26)));
        NotePointHash.put(Integer.valueOf(26), new ArrayList<Point>(Arrays.asList(pos27)));
        NotePointHash.put(Integer.valueOf(27), new ArrayList<Point>(Arrays.asList(pos28)));
        NotePointHash.put(Integer.valueOf(28), new ArrayList<Point>(Arrays.asList(pos29)));
        NotePointHash.put(Integer.valueOf(29), new ArrayList<Point>(Arrays.asList(pos30)));
        NotePointHash.put(Integer.valueOf(30), new ArrayList<Point>(Arrays.asList(pos31)));
        NotePointHash.put(Integer.valueOf(31), new ArrayList<Point>(Arrays.asList(pos32)));
        NotePointHash.put(Integer.valueOf(32), new ArrayList<Point>(Arrays.asList(pos33)));
        NotePointHash.put(Integer.valueOf(33), new ArrayList<Point>(Arrays.asList(pos34)));
        NotePointHash.put(Integer.valueOf(34), new ArrayList<Point>(Arrays.asList(pos35)));
        NotePointHash.put(Integer.valueOf(35), new ArrayList<Point>(Arrays.asList(pos36)));
        NotePointHash.put(Integer.valueOf(36), new ArrayList<Point>(Arrays.asList(pos37)));
        // Key 37 is the last entry, matching the exclusive bound of 38 used in getPoints2Paint.
        NotePointHash.put(Integer.valueOf(37), new ArrayList<Point>(Arrays.asList(pos38)));
        
    }
    
    /** Returns the list of Points where the note with the given pitch will be painted
     */
    public ArrayList<Point> getPoints2Paint(int thepitch)
    {
        //Return the correct pitch (i.e just the noteid)
        if (thepitch == 0)
            thepitch = thepitch -1;
        else if (this.StartingPitch > thepitch)
        {
            // A pitch below the window is raised by 12 until it reaches StartingPitch, so it lands
            // within StartingPitch to StartingPitch+11, always inside the table; e.g. start 40 and
            // pitch 30 gives 42, offset 2, pos3.
            for (;thepitch < this.StartingPitch;thepitch = thepitch + 12);
        }
        else
        {
            // A pitch at or above StartingPitch+38 is lowered by 12 until it drops below that
            // bound; because 38 exceeds 12, the result is at least StartingPitch+26, e.g. start 40
            // and pitch 90 goes 78 then 66, offset 26, pos27.
            if (thepitch >= this.StartingPitch+38)
            {
                for (;thepitch >= this.StartingPitch+38;thepitch=thepitch-12);
            }
        }
        
        // A pitch of 0 was turned into -1 and skipped both adjustments, so with a start of 0 or
        // more the offset here is negative (start 40 gives -41) and the list stays empty.
        thepitch = thepitch - this.StartingPitch; 
        // A new empty list on each call, returned whenever the offset check fails.
        ArrayList<Point> returnlist = new ArrayList<Point>();
        //If the pitch is outside of the bass's range, return a blank list
        if ( thepitch < 38 && thepitch >= 0)
            returnlist = NotePointHash.get(Integer.valueOf(thepitch));
        
        // Either that fresh empty list or the map's own stored list for the offset.
        return returnlist;
    }
}
