// Stand-in for the phone maker's sound API (com.siemens.mp.game), which no registry serves.
// It holds only what the game calls. A note is a MIDI note number, as Manager.playTone takes it;
// a length of n lasts a whole note (four beats at the set tempo) divided by 2 to the power n.
package com.siemens.mp.game;

public class MelodyComposer {
    private int[] notes = new int[0];
    private int[] millis = new int[0];
    private int bpm = 120;

    public void resetMelody() {
        notes = new int[0];
        millis = new int[0];
    }

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length) {
        int n = notes.length;
        int[] moreNotes = new int[n + 1];
        int[] moreMillis = new int[n + 1];
        System.arraycopy(notes, 0, moreNotes, 0, n);
        System.arraycopy(millis, 0, moreMillis, 0, n);
        moreNotes[n] = note;
        moreMillis[n] = (4 * 60000 / bpm) >> length;
        notes = moreNotes;
        millis = moreMillis;
    }

    public Melody getMelody() {
        return new Melody(notes, millis);
    }
}
