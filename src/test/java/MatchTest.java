/*
 * Drives friendlies through Phone and checks the match engine by reading and writing fields of the
 * game object and calling its methods by name. Most tests start from pausedMatch, set players,
 * ball and team state while paused, then resume and wait until game, iTeam or a player field
 * reaches the expected value. Pitch coordinates are kept shifted left by 16, so a position x is
 * written as x << 16 and read back with >> 16. Other tests step through the menus to set squad,
 * formation, tactic, sound or difficulty, and check what the match then uses. leagueName reads the
 * league data to check which player's name is shown on the pitch.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MatchTest {
    private static final int FIRE = Phone.FIRE, LEFT = Phone.LEFT, RIGHT = Phone.RIGHT, DOWN = Phone.DOWN;

    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    /** A friendly just after its kick-off, paused. */
    private void pausedMatch() throws Exception {
        phone = Phone.atMenu(3);
        phone.startFriendly();
        phone.kickOff();
        phone.pause();
    }

    private int state(String name) throws Exception {
        return Phone.getInt(phone.game, name);
    }

    private void set(String name, Object value) throws Exception {
        Phone.set(phone.game, name, value);
    }

    private Object menus(String name) throws Exception {
        return Phone.get(phone.menus(), name);
    }

    /**
     * Reads the single pixel at (8, 8) of the first image and masks off the alpha byte, so the
     * result can be compared with a plain 0xRRGGBB kit colour.
     */
    private static int colour(Object images) {
        int[] rgb = new int[1];
        ((Image[]) images)[0].getRGB(rgb, 0, 1, 8, 8, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private String playerName(int slot) throws Exception {
        // Names are fixed-width byte arrays; trim removes the padding before comparing them with
        // leagueName.
        return new String((byte[]) ((byte[][]) menus("menuPlayerNames"))[slot], "ISO-8859-1").trim();
    }

    private String leagueName(int team, int player) throws Exception {
        // The resource is read whole, 5424 bytes, which is 16 records of 339 bytes. A name is the
        // 16 bytes at 9 + 22 * player inside a team record, so team 0, player 11 starts at 9 + 242
        // = 251.
        byte[] league = new byte[5424];
        new java.io.DataInputStream(getClass().getResourceAsStream("/league4.bin")).readFully(league);
        return new String(league, team * 339 + 9 + player * 22, 16, "ISO-8859-1").trim();
    }

    @Test
    public void friendlyPlaysBothHalvesToTheStatisticsAndTheCareer() throws Exception {
        phone = Phone.atMenu(3);
        // OPTIONS, MATCH LENGTH: 3 MIN, then back to FRIENDLY
        phone.press(RIGHT, RIGHT, FIRE, DOWN, DOWN, DOWN, FIRE, LEFT, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE, LEFT, LEFT);
        phone.startFriendly();
        // A 3-minute match is 180000 ms spread over 90 match minutes, which gives the 2000 ms per
        // minute expected here.
        assertEquals("3 minutes a match: 2 s a match minute", 2000, state("matchTimerMinute"));
        assertTrue("the team names show at the walk-in", state("teamNamesTimer") > 0);
        assertEquals("home kit: the first team's home strip", 0xc81e1e, colour(Phone.get(phone.game, "playerImages1")));
        assertEquals("away kit: the second team's away strip", 0x96501e, colour(Phone.get(phone.game, "playerImages2")));
        phone.kickOff();
        // passMinutes(45) runs out the first half; FIRE on menu 22 starts the second half once
        // masterState is 3 again.
        phone.passMinutes(45);
        phone.waitForMenu(22, 15000);
        assertEquals(1, state("periodIndex"));
        phone.press(FIRE);
        phone.waitFor("the second half", () -> state("masterState") == 3, 5000);
        phone.kickOff();
        phone.passMinutes(45);
        phone.waitForMenu(21, 15000);
        int[] shown = (int[]) menus("gdMatchStats");
        // Indexes 10 and 11 are the two possession shares in per cent, so they must add to exactly
        // 100.
        assertEquals("possession in per cent", 100, shown[10] + shown[11]);
        int[] totals = (int[]) menus("careerTotals");
        assertEquals("one match played", 1, totals[2]);
        // Totals 3, 4 and 5 count the possible results of a match, so after one match exactly one
        // of them has gone up by 1.
        assertEquals(1, totals[3] + totals[4] + totals[5]);
        phone.press(FIRE);
        assertEquals(3, phone.menu());
    }

    @Test
    public void pauseAndHidingKeepScoreAndClockAndQuitDropsTheMatch() throws Exception {
        phone = Phone.atMenu(3);
        phone.startFriendly();
        phone.kickOff();
        // After 10 minutes the second team's goals are forced to 2; the 200 ms sleep lets the game
        // run before elapsedMinutes is sampled.
        phone.passMinutes(10);
        phone.teams()[1][8] = 2;
        phone.stats()[1] = 2;
        Thread.sleep(200);
        int minute = state("elapsedMinutes");
        phone.pause();
        assertEquals("the statistics so far", 2, ((int[]) menus("gdMatchStats"))[1]);
        // elapsedMinutes must be the same after 3.5 s paused as it was before the pause.
        Thread.sleep(3500);
        phone.resume();
        Thread.sleep(200);
        assertEquals(2, phone.teams()[1][8]);
        assertEquals("paused time does not count", minute, state("elapsedMinutes"));

        // pauseApp is the platform's call when the MIDlet is hidden; it must bring up menu 23 with
        // the forced score kept.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        phone.waitForMenu(23, 3000);
        phone.resume();
        assertEquals(2, phone.teams()[1][8]);

        phone.pause();
        // Quitting from the pause menu returns to menu 3; shortly after, the game must leave
        // masterState 3 and have set its ball field to null.
        phone.press(RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(3, phone.menu());
        Thread.sleep(200);
        assertNotEquals(3, state("masterState"));
        assertNull("the match resources are dropped", Phone.get(phone.game, "ball"));
    }

    @Test
    public void throwInsInARowAreEachTakenByTheOtherTeam() throws Exception {
        pausedMatch();
        // the computer's throw-in, then the player's: each picks its team mate afresh
        for (int thrower = 1; thrower >= 0; thrower--) {
            // The holder's flag at 13 is cleared and his action set to 4, so he no longer holds
            // the ball; iTeam is then set to the team that is not meant to throw.
            int team = state("iTeam");
            int[] holder = ((int[][]) Phone.get(phone.game, "controlled"))[team];
            holder[13] = 0;
            phone.call("setPlayerAction", holder, phone.teams()[team], 0, 0, 4);
            set("iTeam", thrower ^ 1);
            // With the ball at rest on the ground at x 2, y 60 and kickCheck set, resuming must
            // bring game state 9 with iTeam switched to the expected thrower.
            int[] ball = phone.ball();
            ball[8] = 0;
            ball[2] = ball[3] = ball[4] = 0;
            ball[0] = 2 << 16;
            ball[1] = 60 << 16;
            set("kickCheck", 1);
            phone.resume();
            phone.waitFor("the throw-in", () -> state("game") == 9, 2000);
            assertEquals(thrower, state("iTeam"));
            // DOWN and FIRE are pressed until play restarts in state 7 or 20 s pass; the assertion
            // after the loop fails on a timeout.
            long end = System.currentTimeMillis() + 20000;
            while (state("game") != 7 && System.currentTimeMillis() < end) {
                phone.press(DOWN, FIRE);
            }
            assertEquals("the ball is back in play", 7, state("game"));
            phone.pause();
        }
    }

    @Test
    public void goalLineGivesGoalKickCornerOrGoal() throws Exception {
        pausedMatch();
        // reason 2 is the goal line at y 8; the team whose side flag differs from team 0's defends it
        int defender = 1 ^ phone.teams()[0][6];
        int attacker = defender ^ 1;
        int[] ball = phone.ball();

        set("iTeam", attacker);
        // Same goal-line spot, x 20 on the ground, twice: with iTeam the attacker it gives a goal
        // kick (state 10) to the defender. With iTeam the defender it gives a corner (state 11) to
        // the attacker, and stats[6 + attacker] counts it.
        ball[0] = 20 << 16;
        ball[2] = 0;
        phone.call("Ball_OutOfPlay", 2);
        assertEquals("goal kick", 10, state("game"));
        assertEquals(defender, state("iTeam"));

        set("iTeam", defender);
        ball[0] = 20 << 16;
        phone.call("Ball_OutOfPlay", 2);
        assertEquals("corner", 11, state("game"));
        assertEquals(attacker, state("iTeam"));
        assertEquals(1, phone.stats()[6 + attacker]);

        set("iTeam", defender);
        // x 48 lies between the posts, but at height 30 the ball counts as over the bar, so the
        // result is still a corner.
        ball[0] = 48 << 16;
        ball[2] = 30;
        phone.call("Ball_OutOfPlay", 2);
        assertEquals("over the bar: a corner", 11, state("game"));

        set("iTeam", attacker);
        // At x 50 on the ground with iTeam the attacker, the goal is counted in the team record
        // and the statistics. State 4 follows with the defender to kick off, and after resume the
        // ball waits at (48, 80) for the kick-off in state 1.
        ball[0] = 50 << 16;
        ball[2] = 0;
        phone.call("Ball_OutOfPlay", 2);
        assertEquals("between the posts: a goal", 1, phone.teams()[attacker][8]);
        assertEquals(1, phone.stats()[attacker]);
        assertEquals(0, phone.teams()[defender][8]);
        assertEquals(4, state("game"));
        assertEquals("the other team kicks off", defender, state("iTeam"));
        phone.resume();
        phone.waitFor("the kick-off after the goal", () -> state("game") == 1, 5000);
        assertEquals(48, phone.ball()[0] >> 16);
        assertEquals(80, phone.ball()[1] >> 16);
    }

    @Test
    public void foulGivesFreeKickOrPenaltyNearTheGoal() throws Exception {
        pausedMatch();
        // A foul on team 0's player 5 at (30, 80) gives team 0 a free kick, state 12, and stats[9]
        // counts the foul against the other team.
        int[] fouled = phone.players()[0][5];
        fouled[0] = 30 << 16;
        fouled[1] = 80 << 16;
        phone.call("setupFreeKick", 0, fouled);
        assertEquals("free kick", 12, state("game"));
        assertEquals(0, state("iTeam"));
        assertEquals("a foul by the other team", 1, phone.stats()[9]);

        // upward holds when team 0's side flag is 0. The foul is then moved to y 20, or else to y
        // 140, and this turns it into a penalty with the ball at x 48 and y 28 or 132.
        boolean upward = phone.teams()[0][6] == 0;
        fouled[0] = 40 << 16;
        fouled[1] = (upward ? 20 : 140) << 16;
        phone.call("setupFreeKick", 0, fouled);
        assertEquals("penalty", 13, state("game"));
        assertEquals(48, phone.ball()[0] >> 16);
        assertEquals(upward ? 28 : 132, phone.ball()[1] >> 16);
        phone.resume();
        // FIRE is pressed until the penalty is struck and play is back in state 7, or 20 s pass;
        // stats[2] must then show a shot.
        long end = System.currentTimeMillis() + 20000;
        while (state("game") != 7 && System.currentTimeMillis() < end) {
            phone.press(FIRE);
        }
        assertEquals("the penalty is taken", 7, state("game"));
        assertTrue("a shot", phone.stats()[2] > 0);
    }

    /** The computer's given player dribbles from (x, y) up or down the pitch. */
    private int[] computerDribbler(int player, int x, int y) throws Exception {
        // The carrier gets action 10 and flag 13 and becomes team 1's controlled player; the ball
        // is put at his feet with index 8 set to 1, and iTeam 1 gives team 1 the ball.
        int[] carrier = phone.players()[1][player];
        carrier[0] = x << 16;
        carrier[1] = y << 16;
        phone.call("setPlayerAction", carrier, phone.teams()[1], 0, 0, 10);
        carrier[13] = 1;
        ((int[][]) Phone.get(phone.game, "controlled"))[1] = carrier;
        int[] ball = phone.ball();
        ball[0] = carrier[0];
        ball[1] = carrier[1];
        ball[8] = 1;
        set("iTeam", 1);
        return carrier;
    }

    /**
     * Puts team 0's player 5 on top of team 1's player 9 at (48, 80), controlled and in action 33.
     * rand_numbers is filled with one value, so every entry the game reads gives that value; the
     * test uses 0 and 255.
     */
    private int[] slideAtTheBall(int random) throws Exception {
        int[] carrier = computerDribbler(9, 48, 80);
        int[] slider = phone.players()[0][5];
        slider[0] = carrier[0];
        slider[1] = carrier[1];
        ((int[][]) Phone.get(phone.game, "controlled"))[0] = slider;
        phone.call("setPlayerAction", slider, phone.teams()[0], 0, 0, 33);
        java.util.Arrays.fill((int[]) Phone.get(phone.game, "rand_numbers"), random);
        return slider;
    }

    @Test
    public void slideTackleWinsTheBallOrFouls() throws Exception {
        pausedMatch();
        // With 0 the slide wins the ball: iTeam turns to 0, the slider stays team 0's controlled
        // player and the carrier goes to action 34.
        int[] slider = slideAtTheBall(0);
        phone.resume();
        phone.waitFor("the tackle", () -> state("iTeam") == 0, 2000);
        assertSame(slider, ((int[][]) Phone.get(phone.game, "controlled"))[0]);
        assertEquals("the carrier is on the ground", 34, phone.players()[1][9][9]);

        phone.pause();
        // With 255 the same slide is a foul: state 12 or above, team 1 to take it, and stats[8]
        // counts team 0's foul.
        slideAtTheBall(255);
        phone.resume();
        phone.waitFor("the free kick", () -> state("game") >= 12, 2000);
        assertEquals(1, state("iTeam"));
        assertEquals("a foul by the slider's team", 1, phone.stats()[8]);
    }

    @Test
    public void playersOnTheGroundGetUpWhenTheirWaitRunsOut() throws Exception {
        pausedMatch();
        // One player of each team is put in action 34; the test passes once neither is still in it
        // within 3 s.
        int[][] down = {phone.players()[0][4], phone.players()[1][1]};
        for (int team = 0; team < 2; team++) {
            phone.call("setPlayerAction", down[team], phone.teams()[team], 0, 0, 34);
            // busy, so that no move to a formation place gets him up instead
            down[team][15] = 2;
        }
        phone.resume();
        phone.waitFor("both up again", () -> down[0][9] != 34 && down[1][9] != 34, 3000);
    }

    @Test
    public void computerDribblerHeadsForItsPlaceAndAroundAnOpponentAhead() throws Exception {
        pausedMatch();
        // player 10's place lies right of x 40: he turns toward it
        int[] carrier = computerDribbler(10, 40, 100);
        // Facing index 20 is sampled before resuming; the expected new facing is 3 when flag 17 is
        // 0 and 1 otherwise.
        int forward = carrier[20];
        phone.resume();
        phone.waitFor("a turn", () -> carrier[20] != forward, 3000);
        assertEquals("toward his place", carrier[17] == 0 ? 3 : 1, carrier[20]);

        // at x 80 he is on his place, and only an opponent ahead turns him
        phone.pause();
        computerDribbler(10, 80, 100);
        int[] opponent = phone.players()[0][5];
        phone.call("setPlayerAction", opponent, phone.teams()[0], 0, 0, 4);
        opponent[0] = carrier[0];
        // The opponent stands 8 * carrier[28] positions along y from the carrier, shifted like
        // every position, which puts him ahead of the carrier.
        opponent[1] = carrier[1] + (8 * carrier[28] << 16);
        phone.resume();
        phone.waitFor("a turn away from the opponent ahead", () -> carrier[20] != forward, 3000);
    }

    @Test
    public void squadSwapsAndAtMostThreeSubstitutionsAtHalfTime() throws Exception {
        phone = Phone.atMenu(3);
        // squad is the live squadOrder array, so the half-time checks below see later swaps
        // without reading it again. Swapping slots 0 and 11 puts player 11 first; the next pair of
        // picks must leave squad[12] at 12.
        phone.press(FIRE, FIRE);
        assertEquals(10, phone.menu());
        phone.press(RIGHT, RIGHT, FIRE);
        assertEquals(15, phone.menu());
        phone.press(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        byte[] squad = (byte[]) menus("squadOrder");
        assertEquals(11, squad[0]);
        assertEquals(0, squad[11]);
        phone.press(FIRE, DOWN, FIRE);
        assertEquals("two bench players are not swapped", 12, squad[12]);
        phone.press(Phone.SOFT);
        assertEquals(10, phone.menu());
        phone.press(LEFT, LEFT, FIRE);
        phone.waitFor("the match", () -> state("masterState") == 3 && state("game") == 1, 5000);
        // The first name on the pitch must be league player 11 of team 0, matching squad[0].
        assertEquals("the match plays the chosen squad", leagueName(0, 11), playerName(0));

        phone.kickOff();
        phone.passMinutes(45);
        phone.waitForMenu(22, 15000);
        phone.press(RIGHT, RIGHT, FIRE);
        assertEquals(16, phone.menu());
        // Each FIRE, DOWN, FIRE pair swaps neighbouring slots, walking player 11 down from slot 0.
        // [11,1,2,3,4] becomes [1,11,2,3,4], then [1,2,11,3,4], then [1,2,3,11,4]. The fourth
        // swap, which would give [1,2,3,4,11], is refused because substitutions already stands at
        // 3.
        phone.press(FIRE, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, DOWN, FIRE, FIRE, DOWN, FIRE);
        assertEquals(3, Phone.getInt(phone.menus(), "substitutions"));
        assertArrayEquals(new byte[] {1, 2, 3, 11, 4}, java.util.Arrays.copyOf(squad, 5));
        phone.press(Phone.SOFT);
        assertEquals(22, phone.menu());
        phone.press(LEFT, LEFT, FIRE);
        phone.waitFor("the second half", () -> state("masterState") == 3, 5000);
        assertEquals(leagueName(0, 1), playerName(0));
    }

    @Test
    public void chosenFormationAndTacticArePreviewedAndPlayed() throws Exception {
        phone = Phone.atMenu(3);
        // On menu 17, teams()[2] holds the previewed formation; RIGHT sets it to 1 and must change
        // the preview array.
        phone.press(FIRE, FIRE, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(17, phone.menu());
        int[] preview = phone.teams()[2].clone();
        phone.press(RIGHT);
        assertEquals(1, phone.teams()[2][1]);
        assertFalse("the preview shows the new formation", java.util.Arrays.equals(preview, phone.teams()[2]));
        phone.press(FIRE, RIGHT, FIRE);
        assertEquals(18, phone.menu());
        // Six RIGHTs leave the tactic at 10; the match then plays formation 1 and tactic 10 for
        // team 0.
        phone.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals("the slider stops at its end", 10, Phone.getInt(phone.menus(), "tactic"));
        phone.press(LEFT, LEFT, LEFT, LEFT, FIRE);
        phone.waitFor("the match", () -> state("masterState") == 3, 5000);
        assertEquals(1, phone.teams()[0][1]);
        assertEquals(10, phone.teams()[0][2]);

        Object formation = Phone.get(phone.game, "formationInst");
        // CreateGrid is called by reflection twice with the same arguments except the fourth, 10
        // for attack and 0 for defence. Row 16 at column 4 * player is summed over players 1 to
        // 10, and the defence grid's values must be larger in total.
        byte[][] x = new byte[24][44];
        byte[][] attack = new byte[32][44];
        byte[][] defence = new byte[32][44];
        java.lang.reflect.Method grid = formation.getClass().getDeclaredMethod("CreateGrid", byte[][].class, byte[][].class,
                int.class, int.class, int.class, int.class, int.class);
        grid.setAccessible(true);
        grid.invoke(formation, x, attack, 1, 10, 1, 0, 0);
        grid.invoke(formation, x, defence, 1, 0, 1, 0, 0);
        int forward = 0;
        for (int player = 1; player < 11; player++) {
            forward += defence[16][player * 4] - attack[16][player * 4];
        }
        assertTrue("an attacking tactic moves the lines up the pitch", forward > 0);
    }

    @Test
    public void whistleAndPeriodEndSoundOnlyWithSoundOn() throws Exception {
        phone = Phone.atMenu(3);
        phone.startFriendly();
        Object whistle = Phone.get(phone.game, "melody1");
        Class<?> melody = whistle.getClass();
        phone.kickOff();
        // The melody class's static current holds the melody last started: melody1 at kick-off and
        // melody2 when the half ends in state 6.
        assertSame("the kick-off whistle", whistle, Phone.getStatic(melody, "current"));
        phone.passMinutes(45);
        phone.waitFor("the end of the half", () -> state("game") == 6, 3000);
        assertSame(Phone.get(phone.game, "melody2"), Phone.getStatic(melody, "current"));

        phone.waitForMenu(22, 15000);
        phone.press(FIRE);
        phone.waitFor("the second half", () -> state("masterState") == 3, 5000);
        phone.pause();
        // Sound is switched off from the pause menu: gdSound becomes 0 and the menu returns to 23
        // before the match resumes.
        phone.press(RIGHT, RIGHT, FIRE, LEFT, FIRE);
        assertEquals(0, Phone.getInt(phone.menus(), "gdSound"));
        assertEquals(23, phone.menu());
        phone.press(LEFT, LEFT, FIRE);
        phone.waitFor("the match again", () -> state("masterState") == 3, 3000);
        // current is cleared first, so a null at the end of the match means no melody was started
        // with sound off.
        Phone.setStatic(melody, "current", null);
        phone.kickOff();
        phone.passMinutes(45);
        phone.waitFor("the end of the match", () -> state("game") == 6, 3000);
        assertNull("no sound with sound off", Phone.getStatic(melody, "current"));
    }

    @Test
    public void hardDifficultySlowsTheOwnTeam() throws Exception {
        phone = Phone.atMenu(3);
        phone.startFriendly();
        // Player 3's values at 37 and 35 are taken for both teams at the default difficulty;
        // difficulty 2 is then set through the options and a new friendly started.
        int ownSpeed = phone.players()[0][3][37];
        int otherSpeed = phone.players()[1][3][37];
        int ownShot = phone.players()[0][3][35];
        phone.pause();
        phone.press(RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(3, phone.menu());
        phone.press(RIGHT, RIGHT, FIRE, DOWN, DOWN, FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(2, Phone.getInt(phone.menus(), "gdDifficulty"));
        phone.press(DOWN, DOWN, DOWN, DOWN, FIRE, LEFT, LEFT);
        phone.startFriendly();
        // 16 speed points less, times 8/9, is 128/9, about 14.2, hence ownSpeed - 14 within 1.
        // Shot power drops by exactly 16, and the other team's speed is unchanged.
        assertEquals("16 points of speed less, times 8/9", ownSpeed - 14, phone.players()[0][3][37], 1);
        assertEquals(ownShot - 16, phone.players()[0][3][35]);
        assertEquals(otherSpeed, phone.players()[1][3][37]);
    }
}
