import com.siemens.mp.game.Melody;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class Game extends Canvas implements Runnable {
        private Melody whistleMelody;
        private Melody crowdMelody;
        private int[] ball;
        public int[][] theTeams;
        private int[][][] formations;
        private byte[][] touchMap;
        private int[][] playerSlots;
        private int[] nearestPlayer;
        private byte[] flags;
        private int[] lastTouched;
        private byte[] eventFlags;
        private int intercepted;
        public int rand_index;
        public int[] rand_numbers;
        private int outOfPlay;
        private int throwCount;
        private int goalDelay;
        private int bestDist4;
        private int bestDist3;
        private int bestDist2;
        private int bestDist1;
        private int bestPlayer3;
        private int bestPlayer2;
        private int bestPlayer;
        private int lastPasser;
        private int passTimeout;
        private int shotTimer;
        private int kickOffY;
        private int kickOffX;
        private int menuTicks;
        public int matchTimerMinute;
        private int matchClockBase;
        private int elapsedMinutes;
        private int targetTicks;
        private int targetPlayer;
        private int[] matchStats;
        private int savedIndex;
        private int savedRole;
        private int nextState;
        private int masterState;
        private int pendingPass;
        private int[][] activePlayers;
        private int currentTeam;
        private int prevIndex;
        private int sideOffset;
        private int matchMode;
        private int half;
        private int periodCount;
        private int tickRate;
        private int frameCount;
        private int subPhase;
        private int phase;
        private int ballOwner;
        private int stateTimer;
        public SmallMenuSystem menuSystem;
        private int kickPower;
        private int[] trigTable;
        public Formation formationInst;

        public void startMatch(int side1, byte[] data, int side2, int teamB, byte[] data1, byte[] data2, int device) {
            // Each team record is 339 bytes in the data table; the team index times 339 gives its
            // start offset.
            int base1 = side2 * 339;
            int base2 = teamB * 339;
            int first, second;
            // Device 0 keeps the first team as listed; any other value swaps which record is
            // treated as first.
            if (device == 0) {
                first = base1;
                second = base2;
            } else {
                first = base2;
                second = base1;
            }
            for (int i = 0; i < 12; i++) {
                this.matchStats[i] = 0;
            }
            this.matchMode = side1;
            this.half = 0;
            this.periodCount = 0;
            this.sideOffset = device;
            this.theTeams[0][8] = 0;
            this.theTeams[1][8] = 0;
            byte attributeA = data[base1 + 2];
            byte attributeB = data[base2 + 3];
            int difA = attributeA - attributeB;
            if (difA < 0) {
                difA = -difA;
            }
            // When the two attributes differ by less than 2, the second team's other attribute
            // replaces it before the second comparison.
            if (difA < 2) {
                attributeB = data[base2 + 2];
            }
            int difD = attributeA - attributeB;
            if (difD < 0) {
                difD = -difD;
            }
            if (difD < 2) {
                byte attributeC = data[base1 + 3];
            }

        }

        public Image PNG_SetPalette(byte[] dst, byte[] src, int index, int i) {
            // The first 8 bytes of src hold two little-endian 32-bit ints: the destination offset
            // and the length of one palette.
            int dstOffset = (src[0] & 255) | ((src[1] & 255) << 8) | ((src[2] & 255) << 16) | ((src[3] & 255) << 24);
            int lenPixel = (src[4] & 255) | ((src[5] & 255) << 8) | ((src[6] & 255) << 16) | ((src[7] & 255) << 24);
            // Palette i is copied from offset 8 + length*i, so src must hold at least i+1
            // palettes; the patched bytes are then decoded as an image of the given length.
            System.arraycopy(src, 8 + (lenPixel * i), dst, dstOffset, lenPixel);
            return Image.createImage(dst, 0, index);
        }

        public void calcFormationForMenu(int matchmode) {
            this.theTeams[2][1] = matchmode;
            this.theTeams[2][6] = 0;
            formationInst.GetKickOffPositions(this.theTeams[2], 0, false);
        }

        private void copyStatsToMenu() {
            int i1;
            for (i1 = 0; i1 < 12; i1++) {
                menuSystem.gdMatchStats[i1] = matchStats[i1];
            }
            // Entries 10 and 11 hold raw counts that are turned into percentages; e.g. 30 and 10
            // give 75 and 25.
            int i2 = matchStats[10] + matchStats[11];
            // With both counts zero the division would fail, so both percentages are shown as 0.
            if (i2 != 0) {
                int[] iArr = menuSystem.gdMatchStats;
                int i = matchStats[10] * 100;
                // Integer division truncates, and the other share is taken as 100 minus this one
                // so the two always sum to 100.
                iArr[10] = (int) ((((long) (i / i2)) << 32) >> 32);
                menuSystem.gdMatchStats[11] = 100 - menuSystem.gdMatchStats[10];
                return;
            }
            menuSystem.gdMatchStats[10] = 0;
            menuSystem.gdMatchStats[11] = 0;
        }

        public void setMasterState(int state, boolean isBool) {
            int masterState = state;
            this.menuTicks = 0;
            this.masterState = masterState;
            switch (masterState) {
                case 0:
                    // Timestamp truncated to int; only differences against later truncated
                    // readings are meaningful.
                    this.stateTimer = (int) System.currentTimeMillis();
                    this.nextState = 1;
                    break;
                case 1:
                    this.spritesOff();
                    break;
                case 2:
                    this.spritesOff();
                    this.copyStatsToMenu();
                    this.menuSystem.openMenu(23, 0);
                    break;
                case 3:
                    if (!isBool) {
                        this.Team_ReInit(this.theTeams[0], 0);
                        this.Team_ReInit(this.theTeams[1], 1);
                    } else {
                        this.elapsedMinutes = 0;
                        this.frameCount = 0;
                        // The kicking-off team alternates each half and is also flipped by the
                        // side offset.
                        this.currentTeam = this.half ^ this.sideOffset;
                        this.Team_Init(this.theTeams[0], 0, this.currentTeam ^ 1);
                        this.Team_Init(this.theTeams[1], 1, this.currentTeam);
                        this.Team_SetState(this.theTeams[0], 0);
                        this.Team_SetState(this.theTeams[1], 0);
                        // Ball placed at the centre spot in 16.16 fixed point: (48, 80) pixels.
                        this.ball[0] = 3145728;
                        this.ball[1] = 5242880;
                        this.ball[2] = 0;
                        this.ball[8] = 0;
                        this.ball[9] = 0;
                        this.ball[11] = 0;
                        this.pendingPass = 0;
                        this.ballOwner = -1;
                        this.intercepted = 0;
                        this.bestPlayer = -1;
                        this.bestPlayer2 = -1;
                        this.bestPlayer3 = -1;
                        // Search distances start at a large value so any real distance replaces
                        // them.
                        this.bestDist1 = 40000;
                        this.bestDist2 = 40000;
                        this.bestDist3 = 40000;
                        this.bestDist4 = 40000;
                        this.passTimeout = 1000;
                        this.lastPasser = -1;
                        this.nextState = 1;
                        this.targetPlayer = -1;
                        this.targetTicks = 0;
                        this.shotTimer = this.tickRate * 4;
                        this.kickPower = 49;
                        this.phase = 1;
                        this.subPhase = 0;
                        this.goalDelay = 0;
                        this.throwCount = 0;
                        this.kickOffX = this.formations[this.currentTeam][10][0];
                        this.kickOffY = this.formations[this.currentTeam][10][1];
                        this.playerSlots[0][0] = -1;
                        this.playerSlots[0][1] = -1;
                        this.playerSlots[0][2] = -1;
                        this.playerSlots[0][3] = -1;
                        this.playerSlots[0][4] = -1;
                        this.playerSlots[0][5] = -1;
                        this.playerSlots[0][6] = -1;
                        this.playerSlots[0][7] = -1;
                        this.playerSlots[0][8] = -1;
                        this.playerSlots[0][9] = -1;
                        this.playerSlots[0][10] = -1;
                        this.playerSlots[1][0] = -1;
                        this.playerSlots[1][1] = -1;
                        this.playerSlots[1][2] = -1;
                        this.playerSlots[1][3] = -1;
                        this.playerSlots[1][4] = -1;
                        this.playerSlots[1][5] = -1;
                        this.playerSlots[1][6] = -1;
                        this.playerSlots[1][7] = -1;
                        this.playerSlots[1][8] = -1;
                        this.playerSlots[1][9] = -1;
                        this.playerSlots[1][10] = -1;
                        this.lastTouched[0] = -1;
                        this.nearestPlayer[0] = -1;
                        this.lastTouched[1] = -1;
                        this.nearestPlayer[1] = -1;
                        this.lastTouched[2] = -1;
                        this.nearestPlayer[2] = -1;
                        this.lastTouched[3] = -1;
                        this.nearestPlayer[3] = -1;
                        this.lastTouched[4] = -1;
                        this.nearestPlayer[4] = -1;
                        this.lastTouched[5] = -1;
                        this.nearestPlayer[5] = -1;
                        this.lastTouched[6] = -1;
                        this.nearestPlayer[6] = -1;
                        this.lastTouched[7] = -1;
                        this.nearestPlayer[7] = -1;
                        this.lastTouched[8] = -1;
                        this.nearestPlayer[8] = -1;
                        this.lastTouched[9] = -1;
                        this.nearestPlayer[9] = -1;
                        this.lastTouched[10] = -1;
                        this.nearestPlayer[10] = -1;
                        for (int i5 = 0; i5 < 8; i5++) {
                            this.flags[i5] = 0;
                        }
                        for (int i6 = 0; i6 < 32; i6++) {
                            this.eventFlags[i6] = 0;
                        }
                        for (int i7 = 0; i7 < 384; i7++) {
                            this.touchMap[0][i7] = 0;
                            this.touchMap[1][i7] = 0;
                        }
                    }
                    // Backdating the clock base by the minutes already played lets a resumed match
                    // continue its clock instead of restarting at zero.
                    this.matchClockBase = (int) System.currentTimeMillis() - this.elapsedMinutes * this.matchTimerMinute;
                    break;
                case 4:
                    this.menuSystem.openMenu(22, 0);
                    // The period count rises only when leaving the second half, so it counts
                    // completed halves pairs.
                    if (this.half == 1) {
                        int i9 = this.periodCount;
                        this.periodCount = i9 + 1;
                    }
                    int i10 = this.half;
                    this.half = i10 ^ 1;
                    this.spritesOff();
                    break;
                case 5:
                    this.menuSystem.Menu_FromMatch();
                    this.spritesOff();
                    // The menu is opened from the match, and the state is forced back to 1 rather
                    // than staying at 5.
                    this.masterState = 1;
                    break;
                case 6:
                    this.stateTimer = (int) System.currentTimeMillis();
                    this.nextState = 0;
                    break;
                default:
                    break;
            }
            // Repeated collection after each state change, to free memory between screens on a
            // small device.
            System.gc();
            Runtime.getRuntime().freeMemory();
            System.gc();
            System.gc();

        }

        private void playSound(int sonId) {
            try {
                // Any playing melody is stopped first; ids other than 2 and 3 therefore just
                // silence sound. Failures from the sound API are ignored.
                Melody.stop();
                if (sonId == 2) {
                    this.whistleMelody.play();
                }
                if (sonId == 3) {
                    this.crowdMelody.play();
                }
            } catch (Exception exception) {
            }

        }

        public void Ball_OutOfPlay(int reason) {
            this.outOfPlay = 0;
            releaseBall();
            int oldTeam = this.currentTeam;
            // Reason 1 hands possession to the other team; otherwise reason 2 and anything else
            // pick the end of the pitch by side.
            if (reason == 1) {
                this.currentTeam = oldTeam ^ 1;
                this.Team_SetState(this.theTeams[0], 7);
                this.Team_SetState(this.theTeams[1], 7);
                this.nextState = 9;
            } else {
                int side;
                if (reason == 2) {
                    side = 1;
                } else {
                    side = 0;
                }
                // Side is combined with team 0's direction flag so the same end maps to the right
                // team after changing ends.
                int newTeam = side ^ this.theTeams[0][6];
                this.currentTeam = newTeam;
                int xpos = (this.ball[0] >> 16) - 48;
                // A goal only when the ball crosses within 12 pixels of the centre line and is on
                // the ground (height 0).
                if (xpos > -13 && xpos < 13 && this.ball[2] == 0) {
                    this.ball[11] = 1;
                    if (this.menuSystem.gdSound == 1) {
                        playSound(0);
                    }
                    // Score counted for the team that did not take the resulting restart.
                    this.matchStats[newTeam ^ 1]++;
                    this.theTeams[newTeam ^ 1][8]++;
                    this.prevIndex = this.savedIndex;
                    int scorerState;
                    // Whether the scorer conceded possession decides which celebration state
                    // follows.
                    if (oldTeam == newTeam) {
                        this.nextState = 5;
                        scorerState = 4;
                    } else {
                        this.nextState = 4;
                        scorerState = 3;
                    }
                    this.stateTimer = this.tickRate * 2;
                    this.Team_SetState(this.theTeams[newTeam ^ 1], scorerState);
                    this.Team_SetState(this.theTeams[newTeam], 4);
                } else {
                    int bx;
                    int by;
                    int fx;
                    int fy;
                    // Ball out off the defending team: corner, placed on the side it went out;
                    // otherwise a goal kick from the centre.
                    if (newTeam == oldTeam) {
                        if (this.menuSystem.gdSound == 1) {
                            playSound(1);
                        }
                        // Corners are counted in stats 6 and 7 per team.
                        this.matchStats[6 + (newTeam ^ 1)]++;
                        this.currentTeam = newTeam ^ 1;
                        if (xpos < 0) {
                            bx = 2;
                        } else {
                            bx = 86;
                        }
                        by = 142;
                        fx = 12;
                        fy = 28;
                    } else {
                        fx = 12;
                        fy = 16;
                        bx = 44;
                        by = 137;
                    }
                    // For the other end the y values are mirrored: pitch y over 144, field y over
                    // 32.
                    if (reason == 2) {
                        by = 144 - by;
                        fy = 32 - fy;
                    }
                    // Shift binds after the addition: (bx+4) pixels into 16.16.
                    this.ball[0] = bx + 4 << 16;
                    this.ball[1] = by + 8 << 16;
                    this.ball[2] = 0;
                    this.ball[6] = fx;
                    this.ball[7] = fy;
                    if (newTeam == oldTeam) {
                        this.Team_SetState(this.theTeams[0], 9);
                        this.Team_SetState(this.theTeams[1], 9);
                        this.nextState = 11;
                    } else {
                        this.Team_SetState(this.theTeams[0], 8);
                        this.Team_SetState(this.theTeams[1], 8);
                        this.nextState = 10;
                    }
                }
            }
            if (this.menuSystem.gdSound == 1) {
                playSound(2);
            }

        }

        // Pushes a 16.16 position out of a 24-pixel radius around the ball, rotating until it lies on the pitch.
        private void keepClearOfBall(int[] person, int p_int) {
            int i2 = person[0];
            int i3 = person[1];
            int i4 = 64;
            // For mode 1 the position is first held on the far side of a fixed line (y 38 or 122
            // pixels) depending on which half the ball is in.
            if (p_int == 1) {
                if (this.ball[1] >> 16 < 72) {
                    if (i3 < 2490368) {
                        i3 = 2490368;
                    }
                } else if (i3 > 7995392) {
                    i3 = 7995392;
                }
            } else {
                if (this.ball[0] >> 16 > 48) {
                    i4 = -i4;
                }
                if (this.ball[1] >> 16 > 80) {
                    i4 = -i4;
                }
            }
            // Shift applies after the subtraction, so the differences are whole pixels and the
            // squared distance stays small.
            int dx = i2 - this.ball[0] >> 16;
            int dy = i3 - this.ball[1] >> 16;
            if (dx * dx + dy * dy < 576) {
                // Only reached when the position is within 24 pixels of the ball (24*24 = 576);
                // the angle from the ball to the position seeds the search for a free spot.
                int i6 = atanRout(dx, dy);
                while (true) {
                    // Candidate spot on a 24-pixel circle around the ball; the table is indexed by
                    // a 0..255 angle, and adding 64 gives the quarter-turn partner for the second
                    // axis.
                    i2 = this.trigTable[i6] * 24 + this.ball[0];
                    i3 = this.trigTable[(i6 + 64) & 255] * 24 + this.ball[1];
                    // The loop ends only when the candidate lies strictly inside these 16.16
                    // bounds (x 4..92, y 8..152 pixels); a ball placed so that no angle qualifies
                    // would spin here forever.
                    if (i2 > 262144 && i2 < 6029312 && i3 > 524288 && i3 < 9961472) {
                        break;
                    }
                    // The step is a quarter turn (64 of 256); its sign was chosen from the ball's
                    // quadrant, so the search turns away from the nearer edges first.
                    i6 += i4;
                    if (i6 >= 256) {
                        i6 -= 256;
                    }
                    if (i6 < 0) {
                        i6 += 256;
                    }
                }
            }
            person[0] = i2;
            person[1] = i3;

        }

        private void setupFreeKick(int freeplayer, int[] p_array) {
            // Fouls counted in stats 8 and 9 against the fouling team.
            this.matchStats[8 + (freeplayer ^ 1)]++;
            releaseBall();
            this.currentTeam = freeplayer;
            int xpos = (p_array[0] >> 16) - 48;
            int ypos = (p_array[1] >> 16) - 8;
            // Positions are measured toward the goal the free-kick team attacks, mirrored when the
            // team plays the other way.
            if (this.theTeams[freeplayer][6] == 1) {
                ypos = 144 - ypos;
            }
            if (this.menuSystem.gdSound == 1) {
                playSound(1);
            }
            this.ball[2] = 0;
            int teamState;
            // A foul within 30 pixels of goal and 30 of centre becomes a penalty from a fixed
            // spot.
            if (ypos < 30 && xpos > -30 && xpos < 30) {
                this.ball[0] = 3145728;
                if (this.theTeams[freeplayer][6] == 0) {
                    this.ball[1] = 1835008;
                } else {
                    this.ball[1] = 8650752;
                }
                this.ball[2] = 0;
                this.nextState = 13;
                teamState = 12;
            } else {
                this.nextState = 12;
                teamState = 11;
            }
            // Converts ball pixels to small field coordinates: x scaled by 192/88, y by 256/144,
            // each divided by 8.
            this.ball[6] = ((this.ball[0] >> 16) - 4) * 192 / 88 >> 3;
            this.ball[7] = ((this.ball[1] >> 16) - 8 << 8) / 144 >> 3;
            this.Team_SetState(this.theTeams[0], teamState);
            this.Team_SetState(this.theTeams[1], teamState);

        }

        private void setupThrowIn(int throwerTeam) {
            int i3 = 12;
            int i4 = 16;
            // For a team playing the other way the field y is mirrored over 32.
            if (this.theTeams[throwerTeam][6] == 1) {
                i4 = 32 - i4;
            }
            this.ball[6] = i3;
            this.ball[7] = i4;
            this.Team_SetState(this.theTeams[0], 10);
            this.Team_SetState(this.theTeams[1], 10);
            this.nextState = 8;

        }

        private boolean assignPlayer(int[] player, int side) {
            int[] person = player;
            int side2 = side;
            if (person[11] == 0) {
                // Uses the shared random table of 64 entries, index wrapping with 0x3f.
                int roll = rand_numbers[rand_index] & 0xff;
                rand_index++;
                rand_index &= 0x3f;
                // Player index 0 fails to trap a moving ball 7 times in 8 (roll below 224 of 256)
                // if its speed squared exceeds 10.
                if (roll < 224) {
                    int vx = ball[3] >> 16;
                    int vy = ball[4] >> 16;
                    if (vx * vx + vy * vy > 10) {
                        this.currentTeam = side2;
                        // The ball is set to height 100 after a failed trap and no possession is
                        // taken.
                        ball[2] = 100;
                        return true;
                    }
                }
            }
            // Non-zero side marks the ball as won by the second team.
            if (side2 != 0) {
                this.intercepted = 1;
            }
            this.savedRole = person[32];
            this.savedIndex = person[11];
            this.lastPasser = -1;
            this.currentTeam = side2;
            this.ball[8] = 1;
            this.ball[9] = 0;
            this.ball[3] = 0;
            this.ball[4] = 0;
            this.ball[2] = 0;
            person[13] = 1;
            this.activePlayers[side2] = person;
            // Field 14 zero routes into a throw-in setup before normal control.
            if (person[14] == 0) {
                setupThrowIn(side2);
            } else if (person[15] != 1) {
                steerPlayer(person, this.theTeams[side2], 0, 0, 10);
            }
            return false;

        }

        private void releaseBall() {
            int i3 = this.currentTeam;
            this.ball[3] = 0;
            this.ball[4] = 0;
            // Only a held ball has an owner to clear; the release sets a short pass timeout and
            // remembers who let go.
            if (this.ball[8] == 1) {
                this.ball[8] = 0;
                this.activePlayers[i3][13] = 0;
                this.passTimeout = 5;
                lastPasser = activePlayers[i3][5];
            }

        }

        void DrawSprite(Graphics graphics, Image paramImage, int parInt1, int parInt2, int parInt3, int parInt4,
                        int parInt5) {
            // Sprites with no width or height are skipped; off-screen left or top edges are
            // clipped to the visible part.
            if (parInt4 > 0 && parInt5 > 0) {
                int clipX; // x
                if (parInt2 < 0) {
                    clipX = 0;
                    parInt4 -= 0 - parInt2;
                } else {
                    clipX = parInt2;
                }
                int clipY;
                if (parInt3 < 0) {
                    clipY = 0;
                    parInt5 -= 0 - parInt3;
                } else {
                    clipY = parInt3;
                }
                graphics.setClip(clipX, clipY, parInt4, parInt5);
                // The image is offset up by parInt1 so a strip of a sheet can be drawn through the
                // clip.
                graphics.drawImage(paramImage, parInt2, parInt3 - parInt1, 4 | 16);
            }

        }

        private void chooseTarget(int parInt1, int parInt2, int parInt3) {
            this.targetTicks++;
            // Target selection waits one tick-rate period; until then no target is shown.
            if (this.targetTicks < this.tickRate) {
                this.targetPlayer = -1;
                return;
            }
            if (this.targetTicks == this.tickRate) {
                // First pick: the team mate closest to the current player.
                int cx = this.formations[parInt1][parInt2][0] >> 16;
                int cy = this.formations[parInt1][parInt2][1] >> 16;
                int best = 0;
                int bestDist = Integer.MAX_VALUE;
                for (int i = 0; i < 11; i++) {
                    if (i != parInt2) {
                        int dx = (this.formations[parInt1][i][0] >> 16) - cx;
                        int dy = (this.formations[parInt1][i][1] >> 16) - cy;
                        int dist = dx * dx + dy * dy;
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = i;
                        }
                    }
                }
                this.targetPlayer = best;
                return;
            }
            // No direction pressed keeps the current target.
            if ((parInt3 & 15) == 0) {
                return;
            }
            // Later picks: the nearest team mate lying in the pressed direction from the current target.
            int from = this.targetPlayer;
            int fx = this.formations[parInt1][from][0] >> 16;
            int fy = this.formations[parInt1][from][1] >> 16;
            int signX = 1;
            int signY = 1;
            int shiftX = 0;
            int shiftY = 0;
            int useY = 0;
            if (parInt3 == 1) {
                signX = -1;
                shiftX = 2;
            }
            if (parInt3 == 2) {
                shiftX = 2;
            }
            if (parInt3 == 4) {
                signY = -1;
                shiftY = 2;
                useY = 1;
            }
            if (parInt3 == 8) {
                shiftY = 2;
                useY = 1;
            }
            int best = -1;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < 11; i++) {
                if (i != parInt2 && i != from) {
                    // Along the other axis distances are divided by 4, so mates roughly in line
                    // are preferred.
                    int dx = (this.formations[parInt1][i][0] >> 16) - fx >> shiftX;
                    int dy = (this.formations[parInt1][i][1] >> 16) - fy >> shiftY;
                    int sx = dx * signX;
                    int sy = dy * signY;
                    int ahead;
                    if (useY == 0) {
                        ahead = sx;
                    } else {
                        ahead = sy;
                    }
                    // Only mates strictly ahead in the pressed direction qualify; if none, the
                    // target stays.
                    if (ahead > 0) {
                        int dist = sx * sx + sy * sy;
                        if (dist < bestDist) {
                            best = i;
                            bestDist = dist;
                        }
                    }
                }
            }
            if (best != -1) {
                this.targetPlayer = best;
            }

        }

        private void updatePlayerTarget(int player, int target, int p_int2) {
            int player2 = player;
            int target2 = target;
            if (target2 != -1) {
                // Switching control first steers the old player if flag 22 is clear, then points
                // control at the new one.
                if (this.activePlayers[player2][11] != target2) {
                    if (this.activePlayers[player2][22] == 0) {
                        steerPlayer(this.activePlayers[player2], this.theTeams[player2], 0, 0, 4);
                    }
                    this.activePlayers[player2] = this.formations[player2][target2];
                }
                int i3 = this.activePlayers[player2][9];
                // States 12, 13, 20 and 21 are left alone and not steered.
                if (i3 != 12) {
                    if (i3 != 13) {
                        if (i3 != 20) {
                            if (i3 != 21) {
                                steerPlayer(this.activePlayers[player2], this.theTeams[player2], 0, 0,
                                        p_int2);
                            }
                        }
                    }
                }
            }

        }

    }


}
