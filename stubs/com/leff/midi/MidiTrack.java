/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Keeps its events in tick order; events at the same tick keep the order they were inserted in.
 */
public class MidiTrack {

	private final ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();

	public void insertEvent(MidiEvent event) {
		int i = events.size();
		while (i > 0 && events.get(i - 1).getTick() > event.getTick())
			i--;
		events.add(i, event);
	}

	/**
	 * The track chunk's data: each event after its delta time, then the end-of-track event.
	 */
	byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long last = 0;
		for (MidiEvent event : events) {
			writeVariableLength(out, event.getTick() - last);
			byte[] data = event.getData();
			out.write(data, 0, data.length);
			last = event.getTick();
		}
		out.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 }, 0, 4);
		return out.toByteArray();
	}

	/**
	 * Seven bits a byte, most significant first, the high bit set on all but the last.
	 */
	private static void writeVariableLength(ByteArrayOutputStream out, long value) {
		int shift = 28;
		while (shift > 0 && (value >> shift) == 0)
			shift -= 7;
		for (; shift > 0; shift -= 7)
			out.write((int) ((value >> shift) & 0x7F) | 0x80);
		out.write((int) (value & 0x7F));
	}
}
