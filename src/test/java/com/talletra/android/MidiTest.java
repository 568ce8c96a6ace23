package com.talletra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.leff.midi.MidiFile;
import com.talletra.android.image.SnapNote;
import com.talletra.android.midi.MidiPitch;
import com.talletra.android.midi.SnapMidi;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class MidiTest {

	/**
	 * Notes closer in x than the staff height start together, and the next one follows the
	 * shortest of them; an invalid note is left out.
	 */
	@Test
	public void tracksWrittenThroughTheStandInReadBackWithTheNotesAtTheirTicks() throws Exception {
		SnapNote[] notes = {
				new SnapNote(100, 50, 5, 0, 20, 1, 4),  // E4, a quarter
				new SnapNote(200, 50, 7, 0, 20, 1, 8),  // G4 and B4 together
				new SnapNote(205, 50, 9, 0, 20, 1, 4),
				new SnapNote(250, 50, 9, 0, 20, 1, 4),
				new SnapNote(300, 50, 10, 0, 20, 3, 8), // C5
		};
		notes[3].setValid(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MidiFile(480, SnapMidi.createMidiTracks(notes, 120, 4, 4, 0, 0)).writeToFile(out);

		Sequence seq = MidiSystem.getSequence(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(480, seq.getResolution());
		assertEquals(2, seq.getTracks().length);
		ArrayList<Long> on = new ArrayList<Long>();
		ArrayList<Long> off = new ArrayList<Long>();
		Track track = seq.getTracks()[1];
		for (int i = 0; i < track.size(); i++) {
			MidiEvent e = track.get(i);
			if (e.getMessage() instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) e.getMessage();
				long v = e.getTick() * 1000 + m.getData1();
				if (m.getCommand() == ShortMessage.NOTE_ON)
					on.add(v);
				else if (m.getCommand() == ShortMessage.NOTE_OFF)
					off.add(v);
			}
		}
		// ticks * 1000 + pitch; 480 ticks are a whole note, and a pitch-0 note ends the track
		assertEquals(java.util.Arrays.asList(64L, 120067L, 120071L, 180072L, 360000L), on);
		assertEquals(java.util.Arrays.asList(120064L, 180067L, 240071L, 360072L, 840000L), off);
		assertEquals(500, notes[1].getTimePosition());
		assertEquals(750, notes[4].getTimePosition());

		MetaMessage tempo = (MetaMessage) seq.getTracks()[0].get(1).getMessage();
		assertEquals(0x51, tempo.getType());
		// bpm 120 over 4 sets 30 beats a minute: 2,000,000 microseconds a beat
		assertArrayEquals(new byte[] { 0x1E, (byte) 0x84, (byte) 0x80 }, tempo.getData());
	}

	@Test
	public void aNewKeyReplacesTheAccidentalsOfTheOldOne() {
		MidiPitch mp = new MidiPitch(0, 3);
		mp.setKeyTones(2); // D: F sharp
		assertEquals(66, mp.getPitchForPosition(6, 0, false));
		mp.setKeyTones(0);
		assertEquals(65, mp.getPitchForPosition(6, 0, false));
	}
}
