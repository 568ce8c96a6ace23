/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi.event;

public class NoteOff extends MidiEvent {

	public NoteOff(long tick, int channel, int note, int velocity) {
		super(tick, (byte) (0x80 | channel), (byte) note, (byte) velocity);
	}
}
