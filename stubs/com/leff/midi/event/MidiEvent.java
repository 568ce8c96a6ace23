/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi.event;

/**
 * An event at an absolute tick, with the bytes that follow its delta time in the track.
 */
public abstract class MidiEvent {

	private final long tick;
	protected final byte[] data;

	protected MidiEvent(long tick, byte... data) {
		this.tick = tick;
		this.data = data;
	}

	public long getTick() {
		return tick;
	}

	public byte[] getData() {
		return data;
	}
}
