/*
 * Stand-in for the com.leff.midi library (android-midi-lib), which no package registry serves:
 * a small Standard MIDI File writer with only the members this app calls.
 */
package com.leff.midi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A format 1 Standard MIDI File: the header, then one MTrk chunk per track.
 */
public class MidiFile {

	private final int resolution;
	private final MidiTrack[] tracks;

	/**
	 * resolution is the number of ticks per quarter note.
	 */
	public MidiFile(int resolution, MidiTrack[] tracks) {
		this.resolution = resolution;
		this.tracks = tracks;
	}

	/**
	 * Writes the whole file to out and closes it.
	 */
	public void writeToFile(OutputStream out) throws IOException {
		try {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			header.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1 });
			header.write(tracks.length >> 8);
			header.write(tracks.length);
			header.write(resolution >> 8);
			header.write(resolution);
			header.writeTo(out);
			for (MidiTrack track : tracks) {
				byte[] data = track.getBytes();
				out.write(new byte[] { 'M', 'T', 'r', 'k', (byte) (data.length >> 24),
						(byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
				out.write(data);
			}
		} finally {
			out.close();
		}
	}
}
