/*
 * Turns an array of recognized notes into two MIDI tracks, track 0 with time signature and tempo,
 * track 1 with the notes. createMidiTracks sets up a MidiPitch for the clef and key and stores it
 * in SnapManager.midiPitcher. It then passes the notes to loopThroughSnapNotes, which gathers
 * horizontally close notes into one step and writes each through insertNoteIntoTrack.
 */
package com.talletra.android.midi;

import com.leff.midi.MidiTrack;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.ProgramChange;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;
import com.talletra.android.image.SnapNote;
import com.talletra.android.utils.SnapManager;

public class SnapMidi {
	
	
	public static MidiTrack[] createMidiTracks(SnapNote[] snapNotes,
			int bpm, int top,
			int bottom, int key, int clef) {
		
		MidiPitch mp = new MidiPitch(clef , 3);// clef, and 3 spaces above and below
		mp.setKeyTones(key);
		SnapManager.midiPitcher = mp;
		
		MidiTrack[] tracks = new MidiTrack[2];
		tracks[0] = new MidiTrack();
		tracks[1] = new MidiTrack();

		TimeSignature ts = new TimeSignature();
		// 24 MIDI clocks per click and 8 thirty-second notes per quarter, the usual values in a
		// time signature event.
		ts.setTimeSignature(top, bottom, 24, 8);

		Tempo t = new Tempo();
		// Integer division: bpm 120 with bottom 4 gives 30.
		t.setBpm(bpm/bottom);

		tracks[0].insertEvent(ts);
		tracks[0].insertEvent(t);
		
		// Ticks for a rhythm value of 1, e.g. 120*4 = 480.
		int ryth_mult =  bpm * bottom;
		long tick = 0;
		
		tick = SnapMidi.loopThroughSnapNotes(
			snapNotes, mp, ryth_mult,tracks,bpm, tick);

		// A pitch-0 note of ryth_mult ticks at the final tick, so track 1 runs one unit past the
		// last step.
		NoteOn on = new NoteOn(tick, 0, 0, 100);
		NoteOff off = new NoteOff(tick + ryth_mult, 0, 0, 0);

		tracks[1].insertEvent(on);
		tracks[1].insertEvent(off);

		return tracks;
	}
	
	private static long loopThroughSnapNotes(
			SnapNote[] snapNotes, 
			MidiPitch mp, 
			int ryth_mult,
			MidiTrack[] tracks, 
			int bpm, 
			long tick){
		// Shortest length among the notes starting at the current tick;
		// the tick advances by it after each step.
		long shortesttickadder = 0;
		for (int i = 0; i < snapNotes.length; i++) {

			SnapNote currs = snapNotes[i];
			if (currs.isValid()) {

				int transpose = SnapManager.TRANSPOSE;
				// Pitch 0 is left untransposed so it stays 0.
				if (currs.getPitch(mp) == 0) {
					transpose = 0;
				}

				MidiTrack track = tracks[1];
				int pitch = currs.getPitch(mp) + transpose;
				double rythm = currs.getRythm();
				SnapMidi.insertNoteIntoTrack (
						track, 
						tick, 
						0, 
						pitch, 
						100, 
						SnapManager.DIVIDERYTHM * rythm, 
						ryth_mult);


				// Starts the step's length at this note's duration; grouped notes may only shorten
				// it.
				shortesttickadder = (long) (ryth_mult
						* currs.getRythm() * SnapManager.DIVIDERYTHM);

				// Start in milliseconds: (tick/bpm)*(60/bpm)*1000, e.g. tick 480 at bpm 120 gives
				// 4*0.5*1000 = 2000.
				currs.setTimePosition((long) ((tick / (float) bpm)
						* ((float) (60.0 / bpm)) * 1000.0F));

				// Following valid notes closer in x than the staff height
				// start at the same tick; invalid notes in between are skipped.
				for (int newi = i + 1; newi != snapNotes.length; newi++) {
					if (!snapNotes[newi].isValid()) {
						i = newi;
						continue;
					}
					// Each candidate is compared with the last grouped note, so a chain of close
					// notes can span more than one staff height.
					if (Math.abs(currs.getX() - snapNotes[newi].getX()) < currs
							.getStaffHeightAtNote()) {
						currs = snapNotes[newi];
						i = newi;

						transpose = SnapManager.TRANSPOSE;
						if (currs.getPitch(mp) == 0) {
							transpose = 0;
						}

						MidiTrack track1 = tracks[1];
						int pitch1 = currs.getPitch(mp) + transpose;
						double rythm1 = currs.getRythm();
						SnapMidi.insertNoteIntoTrack(
								track1, 
								tick, 
								0, 
								pitch1, 
								100, 
								SnapManager.DIVIDERYTHM * rythm1, 
								ryth_mult);
						
						
						if ((long) (ryth_mult * currs.getRythm() 
								* SnapManager.DIVIDERYTHM) < shortesttickadder) 
						
							shortesttickadder = (long) (ryth_mult
									* currs.getRythm() * SnapManager.DIVIDERYTHM);
						
						
						currs.setTimePosition((long) ((tick / (float) bpm)
								* ((float) (60.0 / bpm)) * 1000.0F));

					} else
						break;
				}
			}
			// i now points at the group's last note, so the outer loop resumes after the whole
			// group.
			tick += shortesttickadder;
		}
		
		return tick;
	}
	
	
	private static void insertNoteIntoTrack(MidiTrack track, long tick, 
			int channel, 
			int pitch, 
			int velocity, 
			double ryth, 
			int ryth_mult) {
		// Notes are represented by these event pairs (on and off).
		NoteOn on = new NoteOn(tick, 
				channel, 
				pitch, 
				velocity);
		// End tick is truncated: ryth_mult 480 with ryth 0.5 ends 240 ticks after the start.
		long noteticklength = (long) (tick + 
				ryth_mult *
				ryth);
		NoteOff off = new NoteOff(noteticklength, channel, pitch, 0);

		// A program change at tick 0 selecting SnapManager.INSTRUMENT is inserted with every note.
		ProgramChange pc = new ProgramChange(0, channel, SnapManager.INSTRUMENT);
		track.insertEvent(pc);
		track.insertEvent(on);
		track.insertEvent(off);
	}
}
