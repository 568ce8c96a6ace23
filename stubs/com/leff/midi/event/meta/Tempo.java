/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

/**
 * The set-tempo meta event at tick 0: microseconds per quarter note, 500000 (120 bpm) by default.
 */
public class Tempo extends MidiEvent {

	public Tempo() {
		super(0, (byte) 0xFF, (byte) 0x51, (byte) 3, (byte) 0x07, (byte) 0xA1, (byte) 0x20);
	}

	public void setBpm(float bpm) {
		int mpqn = (int) (60000000 / bpm);
		data[3] = (byte) (mpqn >> 16);
		data[4] = (byte) (mpqn >> 8);
		data[5] = (byte) mpqn;
	}
}
