/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi.event;

public class NoteOn extends MidiEvent {

	public NoteOn(long tick, int channel, int note, int velocity) {
		super(tick, (byte) (0x90 | channel), (byte) note, (byte) velocity);
	}
}
