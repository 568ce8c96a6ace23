/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

/**
 * The time-signature meta event at tick 0, 4/4 by default; the denominator is stored as its
 * power of two.
 */
public class TimeSignature extends MidiEvent {

	public TimeSignature() {
		super(0, (byte) 0xFF, (byte) 0x58, (byte) 4, (byte) 4, (byte) 2, (byte) 24, (byte) 8);
	}

	public void setTimeSignature(int numerator, int denominator, int meter, int division) {
		data[3] = (byte) numerator;
		data[4] = (byte) (31 - Integer.numberOfLeadingZeros(denominator));
		data[5] = (byte) meter;
		data[6] = (byte) division;
	}
}
