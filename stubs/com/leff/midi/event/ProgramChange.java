/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi.event;

public class ProgramChange extends MidiEvent {

	public ProgramChange(long tick, int channel, int program) {
		super(tick, (byte) (0xC0 | channel), (byte) program);
	}
}
