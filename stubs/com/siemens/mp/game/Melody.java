// Stand-in for the phone maker's sound API (com.siemens.mp.game), which no registry serves.
// It holds only what the game calls: a melody built by MelodyComposer plays its notes, one
// after another on a thread of its own, as tones through MIDP's Manager.playTone.
package com.siemens.mp.game;

import javax.microedition.media.Manager;

public class Melody implements Runnable {
    // The melody that plays, or played last; stop() clears it
    private static Melody current;

    private final int[] notes;
    private final int[] millis;
    private Thread thread;

    Melody(int[] notes, int[] millis) {
        this.notes = notes;
        this.millis = millis;
    }

    public void play() {
        Thread t = new Thread(this);
        synchronized (Melody.class) {
            current = this;
            thread = t;
        }
        t.start();
    }

    // Ends the melody that is playing, if any, before its next note.
    public static void stop() {
        synchronized (Melody.class) {
            current = null;
        }
    }

    public void run() {
        for (int i = 0; i < notes.length && current == this && thread == Thread.currentThread(); i++) {
            try {
                Manager.playTone(notes[i], millis[i], 100);
                Thread.sleep(millis[i]);
            } catch (Exception e) {
                // A host without a sound device stays silent.
            }
        }
    }
}
