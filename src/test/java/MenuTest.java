/*
 * Checks menu behaviour through key presses, reading fields of the menus object after each step.
 * selected reads selectedItem, and option reads itemValues[1], which these tests treat as the
 * value being chosen. The tests cover moving, going back, team picking, the option settings, the
 * career and help screens, and exiting with the career written to the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    private int selected() throws Exception {
        return Phone.getInt(phone.menus(), "selectedItem");
    }

    private int option() throws Exception {
        return ((int[]) Phone.get(phone.menus(), "itemValues"))[1];
    }

    @Test
    public void keysMoveSelectAndGoBack() throws Exception {
        phone = Phone.atMenu(3);
        assertEquals(0, selected());
        // RIGHT and LEFT move selectedItem on menu 3; FIRE on item 2 opens menu 4, and its fifth
        // entry, four DOWNs away, returns to menu 3 with item 2 still selected.
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, selected());
        phone.press(Phone.LEFT);
        assertEquals(1, selected());
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(4, phone.menu());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(3, phone.menu());
        assertEquals("the main menu keeps its selection", 2, selected());
    }

    @Test
    public void backKeyOnTheMainMenuDoesNothing() throws Exception {
        phone = Phone.atMenu(3);
        // Two presses of SOFT on menu 3 change neither the menu nor the selection.
        phone.press(Phone.RIGHT, Phone.SOFT, Phone.SOFT);
        assertEquals(3, phone.menu());
        assertEquals(1, selected());
    }

    @Test
    public void pickedTeamIsKeptAsTheCareerTeam() throws Exception {
        phone = Phone.atMenu(3);
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
        assertEquals(0, phone.menu());
        // Three RIGHTs and a LEFT from team 0 give option 2, kept as careerTeam 0x400 | 2 = 1026,
        // and team 2's own formation, 2, is set with it.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(2, option());
        phone.press(Phone.FIRE);
        assertEquals(4, phone.menu());
        assertEquals(0x400 | 2, Phone.getInt(phone.menus(), "careerTeam"));
        assertEquals("the chosen team's own formation", 2, Phone.getInt(phone.menus(), "formation"));
    }

    @Test
    public void firstFriendlyAsksForATeamThenShowsTheMatch() throws Exception {
        phone = Phone.atMenu(3);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.menu());
        // LEFT from team 0 wraps to team 15, which becomes career and home team, and the opponent
        // starts at team 0. On menu 11 the own team is skipped both ways: LEFT from 0 passes 15 to
        // reach 14, RIGHT from 14 passes 15 to reach 0, and one more RIGHT picks team 1.
        phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(10, phone.menu());
        assertEquals(0x400 | 15, Phone.getInt(phone.menus(), "careerTeam"));
        assertEquals(0x400 | 15, Phone.getInt(phone.menus(), "homeTeam"));
        assertEquals("the opponent is never the own team", 0x400 | 0, Phone.getInt(phone.menus(), "awayTeam"));
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(11, phone.menu());
        phone.press(Phone.LEFT);
        assertEquals(14, option());
        phone.press(Phone.RIGHT);
        assertEquals("the own team is passed over", 0, option());
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(10, phone.menu());
        assertEquals(0x400 | 1, Phone.getInt(phone.menus(), "awayTeam"));
        phone.press(Phone.LEFT, Phone.FIRE);
        phone.waitFor("the match", () -> Phone.getInt(phone.game, "masterState") == 3, 5000);
        // Team names are fixed-width byte arrays, so only the first 8 and 9 bytes are decoded and
        // compared.
        byte[][] names = (byte[][]) Phone.get(phone.menus(), "menuTeamNames");
        assertEquals("MAPLETON", new String(names[0], 0, 8, "ISO-8859-1"));
        assertEquals("EASTFIELD", new String(names[1], 0, 9, "ISO-8859-1"));
    }

    @Test
    public void eachOptionChangesItsSetting() throws Exception {
        phone = Phone.atMenu(3);
        Object menus = phone.menus();
        // Menus 5, 6 and 7 each hold one setting: RIGHT sets sound to 0, LEFT sets difficulty to 2
        // and RIGHT sets matchLength to 2. Each confirm moves on, and the last one returns to menu
        // 4.
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.menu());
        assertEquals(1, option());
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(0, Phone.getInt(menus, "gdSound"));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(6, phone.menu());
        phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(2, Phone.getInt(menus, "gdDifficulty"));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(7, phone.menu());
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(2, Phone.getInt(menus, "matchLength"));
        assertEquals(4, phone.menu());
    }

    @Test
    public void careerScreenShowsTheTotals() throws Exception {
        phone = Phone.atMenu(3);
        phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals(19, phone.menu());
        // Each 100 ms sleep lets the screen repaint before it is captured; setting menuRefresh
        // after writing careerTotals[3] must change the drawn pixels.
        Thread.sleep(100);
        int[] none = phone.screen();
        int[] totals = (int[]) Phone.get(phone.menus(), "careerTotals");
        totals[3] = 7;
        Phone.set(phone.menus(), "menuRefresh", true);
        Thread.sleep(100);
        assertFalse("a total of 7 wins is drawn", Arrays.equals(none, phone.screen()));
    }

    @Test
    public void helpTopicIsWrappedToTheScreenAndScrolls() throws Exception {
        phone = Phone.atMenu(3);
        phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.FIRE);
        assertEquals(27, phone.menu());
        Object menus = phone.menus();
        // Help text 61 is wrapped into textLineCount lines whose lengths are in itemValues. There
        // must be more than 3 lines, each under 30 characters, with over 100 characters in all.
        assertEquals(61, Phone.getInt(menus, "helpTextId"));
        int lines = Phone.getInt(menus, "textLineCount");
        assertTrue("wrapped into " + lines + " lines", lines > 3);
        int[] lengths = (int[]) Phone.get(menus, "itemValues");
        int chars = 0;
        for (int i = 0; i < lines; i++) {
            assertTrue(lengths[i] < 30);
            chars += lengths[i];
        }
        assertTrue(chars > 100);
        // Two DOWNs move scrollY off 0, and two UPs bring it back to exactly 0.
        phone.press(Phone.DOWN, Phone.DOWN);
        assertNotEquals(0, Phone.getInt(menus, "scrollY"));
        phone.press(Phone.UP, Phone.UP);
        assertEquals(0, Phone.getInt(menus, "scrollY"));
    }

    @Test
    public void exitSavesTheCareerAndEndsTheMidlet() throws Exception {
        phone = Phone.atMenu(3);
        // roundsPlayed is set to 3 before exiting; once the MIDlet has ended, record 1 must be
        // 1024 bytes long with 3 in byte 827 + 3.
        Phone.set(phone.menus(), "roundsPlayed", 3);
        phone.press(Phone.LEFT, Phone.FIRE);
        phone.waitFor("the end of the MIDlet", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet, 6000);
        byte[] record = javax.microedition.rms.RecordStore.openRecordStore("fifa03", false).getRecord(1);
        assertEquals(1024, record.length);
        assertEquals(3, record[827 + 3]);
    }
}
