/*
 * Translates a pitch number into the screen point where it is drawn, using a fixed table of 47
 * coordinates. The constructor sets every coordinate, stores the starting pitch, and then builds
 * NotePointHash from offsets 0 to 46 to one-element point lists. getPoints2Paint moves the pitch
 * by steps of 12 until it lies in the 47-pitch window beginning at StartingPitch, turns it into an
 * offset and looks that up. Pitch 0, or an offset outside 0 to 46, produces an empty list. Once
 * built, the map and points are only read.
 */
package com.talletra.android.instrument;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Each instance keeps its own points, map and starting pitch, so several can exist with different
 * windows.
 */
public class Guitar {
    
    /**
     * All 47 fields receive coordinates in the constructor and are mapped in order, posN at offset
     * N-1.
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
     * Offset from StartingPitch to a single-point list; getPoints2Paint returns these stored lists
     * directly, so a caller that alters one changes what later calls see.
     */
    HashMap<Integer, ArrayList<Point>> NotePointHash = new HashMap<Integer, ArrayList<Point>>();
    
    /**
     * The pitch drawn at offset 0; the initial 72 never survives construction because the argument
     * overwrites it.
     */
    private int StartingPitch = 72;
    
    
    /**
     * The starting pitch is taken as given; with a negative value, pitch 0 can map into the table,
     * e.g. start -10 turns 0 into -1 and then offset 9, drawn at pos10.
     */
    public Guitar(int startingpitch)
    {
        // Initialize all correct x,y positions
        pos1.x = 27;
        // pos1 to pos29 form six rows sharing the x columns 27, 90, 144, 196 and 241, each row at
        // a smaller y; the fourth row, pos16 to pos19, has only four points and no 241 column.
        pos1.y = 139;
        pos2.x = 90;
        pos2.y = 139;
        pos3.x = 144;
        pos3.y = 139;
        pos4.x = 196;
        pos4.y = 140;
        pos5.x = 241;
        pos5.y = 141;
        pos6.x = 27;
        pos6.y = 119;
        pos7.x = 90;
        pos7.y = 121;
        pos8.x = 144;
        pos8.y = 120;
        pos9.x = 196;
        pos9.y = 121;
        pos10.x = 241;
        pos10.y = 122;
        pos11.x = 27;
        pos11.y = 104;
        pos12.x = 90;
        pos12.y = 104;
        pos13.x = 144;
        pos13.y = 104;
        pos14.x = 196;
        pos14.y = 104;
        pos15.x = 241;
        pos15.y = 104;
        pos16.x = 27;
        pos16.y = 88;
        pos17.x = 90;
        pos17.y = 87;
        pos18.x = 144;
        pos18.y = 86;
        pos19.x = 196;
        pos19.y = 86;
        pos20.x = 27;
        pos20.y = 71;
        pos21.x = 90;
        pos21.y = 70;
        pos22.x = 144;
        pos22.y = 69;
        pos23.x = 196;
        pos23.y = 68;
        pos24.x = 241;
        pos24.y = 67;
        pos25.x = 27;
        pos25.y = 56;
        pos26.x = 90;
        pos26.y = 55;
        pos27.x = 144;
        pos27.y = 54;
        pos28.x = 196;
        pos28.y = 52;
        pos29.x = 241;
        pos29.y = 50;
        // From pos30 on, x keeps increasing and y creeps down, ending at pos47 (779, 40).
        pos30.x = 289;
        pos30.y = 50;
        pos31.x = 333;
        pos31.y = 50;
        pos32.x = 376;
        pos32.y = 48;
        pos33.x = 415;
        pos33.y = 48;
        pos34.x = 454;
        pos34.y = 47;
        pos35.x = 486;
        pos35.y = 46;
        pos36.x = 522;
        pos36.y = 46;
        pos37.x = 552;
        pos37.y = 45;
        pos38.x = 582;
        pos38.y = 44;
        pos39.x = 610;
        pos39.y = 44;
        pos40.x = 637;
        pos40.y = 43;
        pos41.x = 662;
        pos41.y = 43;
        pos42.x = 684;
        pos42.y = 42;
        pos43.x = 708;
        pos43.y = 42;
        pos44.x = 727;
        pos44.y = 42;
        pos45.x = 745;
        pos45.y = 41;
        pos46.x = 762;
        pos46.y = 40;
        pos47.x = 779;
        pos47.y = 40;
        
        // Storing the pitch before building the map is not required, since createHashOfPoints uses
        // only the point fields.
        StartingPitch = startingpitch;
        
        // Must run before any lookup; getPoints2Paint assumes keys 0 to 46 all exist, which is why
        // an in-range offset never returns null.
        createHashOfPoints();
    }

    /**
     * Creates the hashtable between note Ids and the position of that note
     */
    private void createHashOfPoints() {
        // Key k maps to pos(k+1) inside a new mutable list; the Point object is the field itself,
        // so the map and the fields share it.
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
        NotePointHash.put(Integer.valueOf(37), new ArrayList<Point>(Arrays.asList(pos38)));
        NotePointHash.put(Integer.valueOf(38), new ArrayList<Point>(Arrays.asList(pos39)));
        NotePointHash.put(Integer.valueOf(39), new ArrayList<Point>(Arrays.asList(pos40)));
        NotePointHash.put(Integer.valueOf(40), new ArrayList<Point>(Arrays.asList(pos41)));
        NotePointHash.put(Integer.valueOf(41), new ArrayList<Point>(Arrays.asList(pos42)));
        NotePointHash.put(Integer.valueOf(42), new ArrayList<Point>(Arrays.asList(pos43)));
        NotePointHash.put(Integer.valueOf(43), new ArrayList<Point>(Arrays.asList(pos44)));
        NotePointHash.put(Integer.valueOf(44), new ArrayList<Point>(Arrays.asList(pos45)));
        NotePointHash.put(Integer.valueOf(45), new ArrayList<Point>(Arrays.asList(pos46)));
        // Key 46 is the last entry, matching the exclusive bound of 47 checked in getPoints2Paint.
        NotePointHash.put(Integer.valueOf(46), new ArrayList<Point>(Arrays.asList(pos47)));
        
    }
    
    /** Returns the list of Points where the note with the given pitch will be painted
     */
    public ArrayList<Point> getPoints2Paint(int thepitch)
    {
        // Pitch 0 becomes -1 and skips both adjustments, so with a starting pitch of 0 or more the
        // offset is negative and the result is empty; e.g. start 40 gives -41.
        if (thepitch == 0)
            thepitch = thepitch -1;
        else if (this.StartingPitch > thepitch)
        {
            // A pitch below the window is raised by 12 until it reaches StartingPitch, which
            // places it within the first 12 offsets; e.g. start 40 and pitch 30 gives 42, offset
            // 2, drawn at pos3 (144, 139).
            for (;thepitch < this.StartingPitch;thepitch = thepitch + 12);
        }
        else
        {
            // A pitch at or above StartingPitch+47 is lowered by 12 until it is below that bound;
            // it ends at offset 35 or more, e.g. start 40 and pitch 100 goes 88 then 76, offset
            // 36, drawn at pos37 (552, 45).
            if (thepitch >= this.StartingPitch+47)
            {
                for (;thepitch >=  this.StartingPitch+47;thepitch=thepitch-12);
            }
        }
        // After the adjustments, any nonzero pitch gives an offset between 0 and 46; only pitch 0,
        // or a value whose adjustment overflows int, can fall outside.
        thepitch = thepitch - this.StartingPitch;
        // A fresh empty list on every call, which is what comes back when the range check fails.
        ArrayList<Point> returnlist = new ArrayList<Point>();
        //If the pitch is outside of the guitars range, return a blank list
        if ( thepitch < 47 && thepitch >= 0)
        {
            returnlist = NotePointHash.get(Integer.valueOf(thepitch));
        }
        // Either that fresh empty list or the stored list from NotePointHash, which the map keeps
        // sharing with the caller.
        return returnlist;
    }
}
