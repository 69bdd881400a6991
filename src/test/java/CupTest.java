/*
 * Plays a whole cup through the menus, with the goals of each match forced by the tests. openCup
 * picks the first team and checks that bytes 20 to 35 of cupData hold each team 0 to 15 once. play
 * forces the score of a match by writing each side's goal counter and statistic after kick-off and
 * letting the half run out. checkResults reads every four-byte entry of cupResults and looks for
 * its winner, and in later stages its loser, in the cupData slots of the next stage. One test wins
 * the final after extra time; the other loses in the first round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class CupTest {
    private static final int FIRE = Phone.FIRE, RIGHT = Phone.RIGHT;

    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    private byte[] cup() throws Exception {
        return (byte[]) Phone.get(phone.menus(), "cupData");
    }

    private int menuInt(String name) throws Exception {
        return Phone.getInt(phone.menus(), name);
    }

    private void openCup() throws Exception {
        phone = Phone.atMenu(3);
        phone.press(RIGHT, FIRE);
        assertEquals("a first cup asks for the team", 2, phone.menu());
        phone.press(FIRE);
        assertEquals(12, phone.menu());
        // The draw is copied before sorting, so the live cupData array keeps its order for the
        // checks that follow.
        byte[] draw = java.util.Arrays.copyOfRange(cup(), 20, 36);
        java.util.Arrays.sort(draw);
        assertEquals("all 16 teams in the draw", "[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]", java.util.Arrays.toString(draw));
    }

    /** Plays the cup match on menu 12 with the given goals; ends on the results menu. */
    private void play(int own, int other) throws Exception {
        phone.press(FIRE);
        phone.kickOff();
        // The score goes into both the team record at index 8 and the statistics array, so the two
        // agree; teams()[0] is the side given the first number.
        phone.teams()[0][8] = own;
        phone.stats()[0] = own;
        phone.teams()[1][8] = other;
        phone.stats()[1] = other;
        phone.passMinutes(45);
        // Menu 22 appears between the halves, and FIRE starts the second half; the caller then
        // waits for menu 21 at full time.
        phone.waitForMenu(22, 15000);
        phone.press(FIRE);
        phone.kickOff();
        phone.passMinutes(45);
    }

    private void toResults() throws Exception {
        phone.waitForMenu(21, 15000);
        phone.press(FIRE);
        assertEquals(25, phone.menu());
    }

    /** Each result of the round in the results table sent its winner on to the given slots. */
    private void checkResults(int stage) throws Exception {
        byte[] results = (byte[]) Phone.get(phone.menus(), "cupResults");
        int count = menuInt("resultCount");
        // Entry counts per stage are 8, 4, 2 and 2: stage 0 winners go to cupData 36 to 43 and
        // stage 1 winners to 44 to 47. Stage 2 winners go to 48 and 49, with losers to 50 and 51.
        // Stage 3 fills the pairs 52/53 and 54/55, winner first, so entry 1 of stage 3 writes
        // slots 54 and 55.
        assertEquals(new int[] {8, 4, 2, 2}[stage], count);
        for (int e = 0; e < count; e++) {
            int home = results[4 * e], homeGoals = results[4 * e + 1], away = results[4 * e + 2], awayGoals = results[4 * e + 3];
            assertNotEquals("a cup match never ends level", homeGoals, awayGoals);
            int winner = homeGoals > awayGoals ? home : away;
            int loser = winner == home ? away : home;
            if (stage < 2) {
                assertEquals(winner, cup()[(stage == 0 ? 36 : 44) + e]);
            } else if (stage == 2) {
                assertEquals(winner, cup()[48 + e]);
                assertEquals(loser, cup()[50 + e]);
            } else {
                assertEquals(winner, cup()[52 + 2 * e]);
                assertEquals(loser, cup()[53 + 2 * e]);
            }
        }
    }

    @Test
    public void cupIsWonThroughExtraTimeInTheFinal() throws Exception {
        openCup();
        // & 255 keeps the team index in the low byte and drops the 0x400 flag above it.
        int team = menuInt("careerTeam") & 255;
        for (int stage = 0; stage < 4; stage++) {
            assertEquals("round name", stage, menuInt("roundNameId"));
            // The opponent is whichever of homeTeam and awayTeam is not the own team, compared
            // after the same & 255.
            int opponent = (menuInt("homeTeam") & 255) == team ? menuInt("awayTeam") & 255 : menuInt("homeTeam") & 255;
            assertNotEquals(team, opponent);
            if (stage < 3) {
                play(1, 0);
            } else {
                // The final is drawn 0-0, so periodType must become 1 and two further 15-minute
                // halves follow, with one own goal forced before they run.
                play(0, 0);
                phone.waitForMenu(22, 15000);
                assertEquals(1, Phone.getInt(phone.game, "periodType"));
                phone.press(FIRE);
                phone.kickOff();
                phone.teams()[0][8] = 1;
                phone.stats()[0] = 1;
                phone.passMinutes(15);
                phone.waitForMenu(22, 15000);
                phone.press(FIRE);
                phone.kickOff();
                phone.passMinutes(15);
            }
            toResults();
            checkResults(stage);
            phone.press(Phone.SOFT);
            assertEquals(12, phone.menu());
        }
        // After the final, cupRound and nextCupRound are equal and the own team sits in slot 52.
        // FIRE then leads through menu 13 to a new cup, with roundsPlayed back at 0 and
        // nextCupRound at 1.
        assertEquals("the cup is settled", menuInt("cupRound"), menuInt("nextCupRound"));
        assertEquals("champions", team, cup()[52]);
        phone.press(FIRE);
        assertEquals(13, phone.menu());
        phone.press(FIRE);
        assertEquals("a new cup", 12, phone.menu());
        assertEquals(0, menuInt("roundsPlayed"));
        assertEquals(1, menuInt("nextCupRound"));
    }

    @Test
    public void knockedOutTeamSeesTheRestOfTheCupSimulated() throws Exception {
        openCup();
        // Losing 0-2 in the first round makes the game play the remaining rounds at once, so
        // roundsPlayed is already 4 when menu 12 returns.
        play(0, 2);
        toResults();
        checkResults(0);
        phone.press(Phone.SOFT);
        assertEquals(12, phone.menu());
        assertEquals("the other rounds are played at once", 4, menuInt("roundsPlayed"));
        int team = menuInt("careerTeam") & 255;
        // No slot from 36 to 55, the places filled by later stages, may hold the knocked-out team.
        for (int slot = 36; slot < 56; slot++) {
            assertNotEquals(team, cup()[slot]);
        }
        java.util.Set<Byte> placed = new java.util.HashSet<>();
        // Slots 52 to 55 must hold four different teams, among them the team in slot 48 and the
        // team in slot 51.
        for (int slot = 52; slot < 56; slot++) {
            placed.add(cup()[slot]);
        }
        assertEquals(4, placed.size());
        assertTrue(placed.contains(cup()[48]) && placed.contains(cup()[51]));
        phone.press(RIGHT, FIRE);
        assertEquals("the bracket", 14, phone.menu());
    }
}
