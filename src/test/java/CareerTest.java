/*
 * Checks that the career survives a restart of the MIDlet under MicroEmulator's file record store.
 * startWithoutCareer deletes the game's record store before it waits for menu 3, so the first test
 * sees only the defaults. The second test changes options, formation and squad, then exits through
 * the menu. It then starts a new Phone on the same store and compares the values read back with
 * those set before the exit. The phone field always holds the latest Phone, so the @After method
 * stops whichever instance is running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class CareerTest {
    private static final int FIRE = Phone.FIRE, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, DOWN = Phone.DOWN;

    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    /** Starts the game with MicroEmulator's file record store and no saved career. */
    private Phone startWithoutCareer() throws Exception {
        Phone started = Phone.start("--rms", "file");
        try {
            // A missing store makes deleteRecordStore throw RecordStoreNotFoundException, and the
            // empty catch treats that as the expected case with no career saved.
            RecordStore.deleteRecordStore("fifa03");
        } catch (Exception none) {
            // nothing saved yet
        }
        started.waitForMenu(3, 15000);
        return started;
    }

    private int value(String name) throws Exception {
        return Phone.getInt(phone.menus(), name);
    }

    @Test
    public void startWithNoRecordStoreTakesTheDefaults() throws Exception {
        phone = startWithoutCareer();
        // -1 stands for no team chosen; once a team is picked it is kept as 0x400 | index, as the
        // second test expects for team 5.
        assertEquals("no team yet", -1, value("careerTeam"));
        assertEquals(1, value("gdSound"));
        assertEquals(0, value("gdDifficulty"));
        assertEquals(1, value("matchLength"));
        assertEquals(0, value("roundsPlayed"));
        phone.press(FIRE);
        assertEquals("the first friendly asks for a team", 1, phone.menu());
    }

    @Test
    public void careerIsSavedAndReadBackAtTheNextStart() throws Exception {
        phone = startWithoutCareer();
        // OPTIONS: team 5, sound off, difficulty hard, match length 7 minutes
        phone.press(RIGHT, RIGHT, FIRE, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        phone.press(DOWN, FIRE, LEFT, FIRE, DOWN, DOWN, FIRE, LEFT, FIRE, DOWN, DOWN, DOWN, FIRE, RIGHT, FIRE);
        phone.press(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(3, phone.menu());
        // CUP: formation 2 in place of team 5's own formation 5, and players 1 and 12 swapped
        phone.press(LEFT, FIRE);
        assertEquals(12, phone.menu());
        phone.press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE, LEFT, LEFT, LEFT, FIRE);
        assertEquals(2, value("formation"));
        phone.press(Phone.LEFT, FIRE);
        assertEquals(15, phone.menu());
        phone.press(DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, Phone.SOFT, Phone.SOFT);
        assertEquals(3, phone.menu());
        // The arrays are cloned while the first MIDlet still runs, so the comparison after the
        // restart is against the values that were live at exit, not against arrays the next start
        // might reuse.
        byte[] squad = ((byte[]) Phone.get(phone.menus(), "squadOrder")).clone();
        byte[] cup = ((byte[]) Phone.get(phone.menus(), "cupData")).clone();
        ((int[]) Phone.get(phone.menus(), "careerTotals"))[3] = 4;
        // Swapping players 1 and 12 leaves 12 in squad slot 1.
        assertEquals(12, squad[1]);
        phone.press(LEFT, LEFT, FIRE);
        // The store is reopened only after MIDletBridge reports a different current MIDlet, so the
        // second start reads what the exit left behind.
        phone.waitFor("the end of the MIDlet", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet, 6000);

        Phone again = Phone.start("--rms", "file");
        // phone is replaced at once so that @After stops the second instance, not the one that
        // already ended.
        phone = again;
        again.waitForMenu(3, 15000);
        // Team 5 with the 0x400 flag, 5 | 1024 = 1029, must come back together with each option
        // and the formation chosen in the first run.
        assertEquals(0x400 | 5, value("careerTeam"));
        assertEquals(0, value("gdSound"));
        assertEquals(2, value("gdDifficulty"));
        assertEquals(2, value("matchLength"));
        assertEquals(2, value("formation"));
        assertEquals(4, ((int[]) Phone.get(phone.menus(), "careerTotals"))[3]);
        assertArrayEquals(squad, (byte[]) Phone.get(phone.menus(), "squadOrder"));
        assertArrayEquals(cup, (byte[]) Phone.get(phone.menus(), "cupData"));
    }
}
