import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {
  class Game extends Canvas implements Runnable {
    private static final int SND_GAME = 2;
    private static final int SND_HALFTIME = 3;
    private static final int BALL_BOUNCE = 125;
                                                // States of game
    private static final int GAME_INIT_END = 1;
    private static final int GAME_INIT_START = 2;
    private static final int GAME_RESET = 4;
    private static final int GAME_RESET_END = 5;
    private static final int GAME_ENDSND = 6;
    private static final int GAME_PLAY = 7;
    private static final int GAME_INJURE = 8;
                                                // Sprites
    private byte[] bgMap;
    private Image[] bg;             // Background objects
    private Image[] team1;          // Team 1 sprites
    private Image[] team2;          // Team 2 sprites
    private Image selectedIcon;     // Selected icon
    private Image ballImage;        // Ball sprite
                                                // Game variables
    private int[] ball;
    public int[][] theTeams;
    private int[][][] players;
    private byte[][] colXTable;
    private byte[][] colYTable;
    private byte[][] playersByBox;              // Players per box, per team
    private int[][] playerBox;                  // Box of each player, per team
    private int[] playerSector;
    private byte[] sectorCount;
    private int[] playerDirSlot;
    private byte[] dirSlotCount;
    private int iTeam;
    private byte[] colMaskX;
    private byte[] colMaskY;
    private int[] matchStats;
    private int passTarget;
    private int pNextPlayer;
    private int scanGroup;
    private int movingMask;
    private int game;
    private int gameCounter;
    private int ownerTimer;
    private int lastToucher;
    private int[][] controlled;
    private int nearestOwn;
    private int nearestFacing;
    private int nearestOther;
    private int minOwnDist;
    private int minEnemyDist;
    private int minFacingDist;
    private int minOtherDist;
    private int sticky;
    private int camPosX, camPosY;
    private int xOffset, yOffset;       // Camera offsets
    private int pressedKeys;
    private int crowdWeight;
    private byte[] sectorWeight;
    private byte[] scanRanges;
    private int animCounter;
    public int[] rand_numbers;
    public int rand_index;
    private int kickCheck;
    private int refereeEvent;
    private int toKick;
    private int elapsedMinutes;
    private int matchStartTime;
    public int matchTimerMinute;
    private int periodType;
    private int periodIndex;
    private int matchResultFlag;
    private int teamNamesTimer;
    private int refereeTimer;
    private boolean refereeShown;
    private int fps;
    private int selectedPlayer;
    private int selectTimer;
    private int[] sinTable;
    private byte[] keyMap;
    private int frameCount;
    public SmallMenuSystem menuSystem;

    // Main game update
    public void gameUpdate(Graphics gr) {
        if ((pressedKeys & 0x40) != 0) {
            Object unusedA = null;
            Object unusedB = null;
            Object unusedC = null;
            Object unusedD = null;
            Object unusedE = null;
            bg = null;
            bgMap = null;
            menuSystem.loadMenuSystem(false);
            setMasterState(2, false);
            return;
        }

        int marked = -1;
        boolean ballFree = false;
        int viewX;
        int viewY;
        if (game >= GAME_PLAY) {
            if (game == GAME_PLAY) {
                matchStats[10 + iTeam]++;
            }

            if (ownerTimer-- <= 0) {
                ownerTimer = 1000;
                lastToucher = -1;
            }

            // Update ball
            if (ball[8] == 0) {
                // The velocity is scaled by 125/128 on each free frame as friction; for example
                // 128 becomes 125, then 122.
                ball[3] = ball[3] * BALL_BOUNCE >> 7;
                ball[4] = ball[4] * BALL_BOUNCE >> 7;
                ball[0] += ball[3];
                ball[1] += ball[4];
                if (ball[2] > 0) {
                    ball[2]--;
                }

                // Check for goal post hit
                int postY = (ball[1] >> 16) - 8;
                if (postY < 0 || postY > 144) {
                    int postX = (ball[0] >> 16) - 48;
                    if (postX <= -13 && postX > -15 || postX < 15 && postX >= 13) {
                        if (postY < 0) {
                            ball[1] = 524288;
                        } else {
                            ball[1] = 9895936;
                        }
                        ball[4] = -ball[4];
                    }
                }
            }

            // Check owner coordinates
            if (ball[1] > 5242880) {
                ball[10] = theTeams[0][6];
            } else {
                ball[10] = theTeams[0][6] ^ 1;
            }

            int boxX;
            int boxY;
            if (game != GAME_INJURE && game != 10 && game != 11) {
                // The ball position is mapped onto a 24 by 32 box grid; out-of-range values are
                // clamped below, and which edge was crossed is noted in outSide.
                boxX = ((ball[0] >> 16) - 4) * 192 / 88 >> 3;
                boxY = ((ball[1] >> 16) - 8 << 8) / 144 >> 3;
            } else {
                boxX = ball[6];
                boxY = ball[7];
            }

            int outSide = 0;
            if (boxX < 0) {
                boxX = 0;
                outSide = 1;
            }
            if (boxX > 23) {
                boxX = 23;
                outSide = 1;
            }
            if (boxY < 0) {
                boxY = 0;
                outSide = 2;
            }
            if (boxY > 31) {
                boxY = 31;
                outSide = 3;
            }

            // An out-of-play check runs only after the ball has been seen inside the field once
            // (kickCheck), so a restart taken from outside does not trigger at once.
            if (kickCheck == 1) {
                if (outSide != 0) {
                    // Out !!!
                    Ball_OutOfPlay(outSide);
                }
            } else if (outSide == 0) {
                kickCheck = 1;
            }

            int blockMask = colMaskX[boxX] | colMaskY[boxY];
            byte[] targetsX = colXTable[boxX];
            byte[] targetsY = colYTable[boxY];
            int boxKey = (boxY << 8) + boxX;

            if (game != 11 && game != 12 && game != 13 && game != 10 && game != GAME_INJURE) {
                // Send the next player of each team to his place for this ball box
                int slot = (pNextPlayer << 2) + (iTeam << 1);
                int[] pa = players[0][pNextPlayer];
                // pa[6] caches the last target key, so Player_SetState is called only when the
                // ball box changes.
                if (pa[15] == 0 && pa[6] != boxKey) {
                    pa[6] = boxKey;
                    Player_SetState(pa, theTeams[0], (targetsX[slot] & 0xff) << 16, (targetsY[slot] & 0xff) << 16, 5);
                }
                slot++;

                int[] pb = players[1][pNextPlayer];
                if (pb[15] == 0 && pb[6] != boxKey) {
                    pb[6] = boxKey;
                    Player_SetState(pb, theTeams[1], (targetsX[slot] & 0xff) << 16, (targetsY[slot] & 0xff) << 16, 5);
                }
                pNextPlayer++;
                if (pNextPlayer > 10) {
                    pNextPlayer = 1;
                }
            }

            // Goalkeeper of the side the ball is on
            int keeperTeam = ball[10];
            int[] keeper = players[keeperTeam][0];
            if (keeper[15] == 0) {
                if (game == 13) {
                    int key = 4194304;
                    if (keeper[6] != key) {
                        keeper[6] = key;
                        int targetX = 3145728;
                        int targetY;
                        if (theTeams[keeperTeam][6] == 1) {
                            targetY = 524288;
                        } else {
                            targetY = 9961472;
                        }
                        Player_SetState(keeper, theTeams[keeperTeam], targetX, targetY, 5);
                        if (keeper[17] == 0) {
                            keeper[29] = 16;
                        } else {
                            keeper[29] = 0;
                        }
                    }
                } else {
                    int opponentTeam = keeperTeam ^ 1;
                    int tackled = 0;
                    if (controlled[opponentTeam][13] == 1) {
                        int dx = keeper[0] - controlled[opponentTeam][0] >> 16;
                        int dy = keeper[1] - controlled[opponentTeam][1] >> 16;
                        // The cheap dx<3 and dy<3 check comes first; only then is the squared
                        // distance tested against 3 px.
                        if (dx < 3 && dy < 3 && dx * dx + dy * dy < 9) {
                            controlled[opponentTeam][13] = 0;
                            Player_SetState(controlled[opponentTeam], theTeams[opponentTeam], 0, 0, 4);
                            Player_Tackle(keeper, keeperTeam);
                            tackled = 1;
                        }
                    }

                    if (tackled == 0) {
                        int goalX = 48;
                        int goalY;
                        if (theTeams[keeperTeam][6] == 1) {
                            goalY = 8;
                        } else {
                            goalY = 152;
                        }

                        if (ball[8] == 0) {
                            // Move along the goal line towards where the ball will cross it
                            int lineY;
                            if (theTeams[keeperTeam][6] == 1) {
                                lineY = goalY + 4;
                            } else {
                                lineY = goalY - 4;
                            }
                            int distY = ball[1] - (lineY << 16);
                            int steps;
                            if (ball[4] != 0) {
                                // The number of frames until the ball reaches the keeper line is
                                // the distance divided by the Y speed. With zero Y speed, steps is
                                // 0 and the current X is used.
                                steps = distY / ball[4];
                            } else {
                                steps = 0;
                            }
                            if (steps < 0) {
                                steps = -steps;
                            }
                            int crossX = ball[0] + ball[3] * steps >> 16;
                            // The keeper is kept between X 35 and 61, which is the goal mouth of
                            // 48 ±13 px.
                            if (crossX > 61) {
                                crossX = 61;
                            }
                            if (crossX < 35) {
                                crossX = 35;
                            }
                            int crossY = lineY;
                            int key = (crossY << 8) + crossX;
                            if (keeper[6] != key) {
                                keeper[6] = key;
                                Player_SetState(keeper, theTeams[keeperTeam], crossX << 16, crossY << 16, 5);
                            }
                        } else {
                            int dx = (ball[0] >> 16) - goalX;
                            int dy = (ball[1] >> 16) - goalY;
                            // 324 is 18 px squared; inside this radius the keeper runs straight at
                            // the ball.
                            if (dx * dx + dy * dy < 324) {
                                // Ball nearby, go for it
                                int bx = ball[0] >> 16;
                                int by = ball[1] >> 16;
                                int key = (by << 8) + bx;
                                if (keeper[6] != key) {
                                    keeper[6] = key;
                                    Player_SetState(keeper, theTeams[keeperTeam], bx << 16, by << 16, 5);
                                }
                            } else {
                                // Stay between the ball and the goal
                                int angle = atanRout(dx, dy);
                                // Bit 0x800000 keeps this angle key apart from coordinate keys, so
                                // a change between modes always retargets.
                                int key = 0x800000 | angle << 8;
                                if (keeper[6] != key) {
                                    keeper[6] = key;
                                    // The keeper stands 13 units out from the goal centre along
                                    // the ball angle; adding 64 to the angle gives the cosine from
                                    // the same sine table.
                                    int targetX = sinTable[angle] * 13 + (goalX << 16);
                                    int targetY = sinTable[angle + 64 & 0xff] * 13 + (goalY << 16);
                                    Player_SetState(keeper, theTeams[keeperTeam], targetX, targetY, 5);
                                    // Rounds the angle to one of 8 directions, then scales by 4
                                    // for the sprite facing.
                                    keeper[29] = (angle + 16 & 0xe0) >> 3;
                                }
                            }
                        }
                    }
                }
            }

            // Disable tapping
            if (iTeam != 0) {
                if ((pressedKeys & 0x10) != 0) {
                    sticky = 1;
                }
                pressedKeys &= ~0x10;
            } else {
                sticky = 0;
            }

            // Process controlled players
            int kickAngle = 0;
            int passer = -1;
            int passFreedom = 1000;
            for (int team = 0; team < 2; team++) {
                int newState = -1;
                int[] pa = controlled[team];
                switch (pa[9]) {
                    case 2:
                        Player_Tap(pa, team);
                        // Control moves to the pass receiver, but newState is still applied to the
                        // old player held in pa.
                        controlled[team] = players[team][pa[30]];
                        newState = pa[10];
                        break;

                    case 3:
                        if (pa[13] == 1) {
                            Player_Pass(pa, team, 40);
                            controlled[team] = players[team][pa[30]];
                            newState = pa[10];
                            break;
                        }
                        if (ball[8] != 0) {
                            newState = 4;
                        }
                        break;

                    case 9:
                        // pa[21] counts down a wait; once it has run out, ball[9] is cleared and
                        // the player chases the ball.
                        if (pa[21]-- < 0) {
                            ball[9] = 0;
                            newState = 20;
                            break;
                        }
                        if (pa[13] == 1) {
                            newState = 10;
                            break;
                        }
                        if (ball[8] != 0) {
                            newState = 4;
                        }
                        break;

                    case 10:
                        if (team == 0) {
                            // Human dribbling
                            marked = pa[11];
                            if ((pressedKeys & 0xf) != 0) {
                                byte dir = keyMap[pressedKeys & 0xf];
                                pa[4] = 10000;
                                if ((movingMask & pa[5]) == 0 || dir != pa[20]) {
                                    pa[16] = 1;
                                    movingMask |= pa[5];
                                    pa[20] = dir;
                                    pa[29] = dir << 2;
                                    // pa[37] scales the unit direction speed; pa[25] and pa[26]
                                    // place the ball 3 units ahead of the feet.
                                    pa[2] = sinTable[dir << 5] * pa[37] >> 7;
                                    pa[3] = sinTable[(dir << 5) + 64 & 0xff] * pa[37] >> 7;
                                    pa[25] = sinTable[dir << 5] * 3;
                                    pa[26] = sinTable[(dir << 5) + 64 & 0xff] * 3;
                                }
                            }

                            pa[31]++;
                            // A pass or kick is allowed only after 4 frames of possession, which
                            // stops an instant rebound.
                            if (pa[31] > 4) {
                                passer = pa[11];
                            }
                            passFreedom = 0;

                            if ((pressedKeys & 0x10) != 0) {
                                if (pa[30] != -1) {
                                    Player_Pass(pa, team, 46);
                                    controlled[team] = players[team][pa[30]];
                                    newState = 4;
                                } else if (pa[31] > 4) {
                                    Player_Kick(pa, pa[29] << 3);
                                    newState = 20;
                                }
                                pressedKeys &= ~0x10;
                            } else if ((pressedKeys & 0x20) != 0) {
                                Player_Shoot(pa, team, false);
                                newState = 4;
                            }
                        } else {
                            // AI dribbling
                            if (pa[21] > 0) {
                                pa[21]--;
                            }

                            int pressure = crowdWeight;
                            if (blockMask != 0) {
                                pressure += 100;
                            }
                            int stamina = pa[18];
                            if (stamina < 100) {
                                pressure += 100 - stamina;
                                // Pressure is capped at 256 only when stamina is low, so
                                // passFreedom is never negative in that case.
                                if (pressure > 256) {
                                    pressure = 256;
                                }
                            }
                            passFreedom = 256 - pressure;

                            int targetSlot;
                            if (team == 0) {
                                targetSlot = (pa[11] << 2) + 0;
                            } else {
                                targetSlot = (pa[11] << 2) + 3;
                            }

                            int distToGoal;
                            // pa[17] tells which end the team attacks; distToGoal is measured
                            // toward that goal line.
                            if (pa[17] == 0) {
                                distToGoal = pa[1] >> 16;
                            } else {
                                distToGoal = 144 - (pa[1] >> 16);
                            }

                            int offsetX;
                            if (distToGoal > 25) {
                                offsetX = pa[0] - targetsX[targetSlot] >> 16;
                            } else {
                                offsetX = (pa[0] >> 16) - 44;
                            }

                            int goalDir;
                            if (pa[17] == 0) {
                                if (offsetX > -13 && offsetX < 13) {
                                    goalDir = 4;
                                } else if (offsetX < 0) {
                                    goalDir = 3;
                                } else {
                                    goalDir = 5;
                                }
                            } else if (offsetX > -13 && offsetX < 13) {
                                goalDir = 0;
                            } else if (offsetX < 0) {
                                goalDir = 1;
                            } else {
                                goalDir = 7;
                            }

                            int centerDist = (pa[0] >> 16) - 44;
                            if (centerDist < 0) {
                                centerDist = -centerDist;
                            }

                            pa[31]++;
                            if (pa[31] > 4) {
                                passer = pa[11];
                                if (centerDist < 20 && distToGoal < 30) {
                                    if (Player_Shoot(pa, team, true)) {
                                        newState = 4;
                                    }
                                } else if (pa[30] != -1) {
                                    Player_Pass(pa, team, 46);
                                    controlled[team] = players[team][pa[30]];
                                    newState = 4;
                                } else if (stamina < 144 && pa[21] == 0) {
                                    // Current direction blocked: look for a free one
                                    int dir = pa[20];
                                    int forwardDir;
                                    if (pa[17] == 0) {
                                        forwardDir = 4;
                                    } else {
                                        forwardDir = 0;
                                    }
                                    // A blocked path makes the AI try the goal direction, then
                                    // forward, then ±1 and ±2 turns, and finally a reverse;
                                    // pa[21]=8 then holds the new direction for 8 frames.
                                    if (sectorCount[dir] != 0 || (blockMask & 1 << dir) != 0) {
                                        int newDir;
                                        if (sectorCount[goalDir] == 0 && (blockMask & 1 << goalDir) == 0) {
                                            newDir = goalDir;
                                        } else if (sectorCount[forwardDir] == 0 && (blockMask & 1 << forwardDir) == 0) {
                                            newDir = forwardDir;
                                        } else {
                                            int tryDir = dir + 1 & 7;
                                            if (sectorCount[tryDir] == 0 && (blockMask & 1 << tryDir) == 0) {
                                                newDir = tryDir;
                                            } else {
                                                int tryDir2 = dir - 1 & 7;
                                                if (sectorCount[tryDir2] == 0 && (blockMask & 1 << tryDir2) == 0) {
                                                    newDir = tryDir2;
                                                } else {
                                                    int tryDir3 = dir + 2 & 7;
                                                    if (sectorCount[tryDir3] == 0 && (blockMask & 1 << tryDir3) == 0) {
                                                        newDir = tryDir3;
                                                    } else {
                                                        int tryDir4 = dir - 2 & 7;
                                                        if (sectorCount[tryDir4] == 0 && (blockMask & 1 << tryDir4) == 0) {
                                                            newDir = tryDir4;
                                                        } else {
                                                            newDir = dir + 4 & 7;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        pa[21] = 8;
                                        pa[20] = newDir;
                                        pa[29] = newDir << 2;
                                        pa[2] = sinTable[newDir << 5] * pa[37] >> 7;
                                        pa[3] = sinTable[(newDir << 5) + 64 & 0xff] * pa[37] >> 7;
                                        pa[25] = sinTable[newDir << 5] * 3;
                                        pa[26] = sinTable[(newDir << 5) + 64 & 0xff] * 3;
                                    }
                                } else if (pa[20] != goalDir && sectorCount[goalDir] == 0 && (blockMask & 1 << goalDir) == 0 && pa[21] == 0) {
                                    pa[21] = 8;
                                    pa[20] = goalDir;
                                    pa[29] = goalDir << 2;
                                    pa[2] = sinTable[goalDir << 5] * pa[37] >> 7;
                                    pa[3] = sinTable[(goalDir << 5) + 64 & 0xff] * pa[37] >> 7;
                                    pa[25] = sinTable[goalDir << 5] * 3;
                                    pa[26] = sinTable[(goalDir << 5) + 64 & 0xff] * 3;
                                }
                            }
                        }
                        // Ball stays at the feet
                        kickAngle = pa[29] << 3;
                        ball[0] = pa[0] + pa[25];
                        ball[1] = pa[1] + pa[26];
                        ball[2] = 0;
                        break;

                    case 12:
                        {
                            int[] opp = controlled[team ^ 1];
                            int dx = pa[0] - opp[0] >> 16;
                            int dy = pa[1] - opp[1] >> 16;
                            int dist = dx * dx + dy * dy;
                            if (team == 0) {
                                marked = pa[11];
                                if ((pressedKeys & 0xf) != 0) {
                                    byte dir = keyMap[pressedKeys & 0xf];
                                    pa[4] = 10000;
                                    if ((movingMask & pa[5]) == 0 || dir != pa[20]) {
                                        pa[16] = 1;
                                        movingMask |= pa[5];
                                        pa[20] = dir;
                                        pa[29] = dir << 2;
                                        pa[2] = sinTable[dir << 5] * pa[37] >> 7;
                                        pa[3] = sinTable[(dir << 5) + 64 & 0xff] * pa[37] >> 7;
                                    }
                                }

                                // The human defender is kept within the pitch margins, from -30 px
                                // to 118/174 px in 16.16.
                                if (pa[0] < -1966080) {
                                    pa[0] = -1966080;
                                }
                                if (pa[0] > 7733248) {
                                    pa[0] = 7733248;
                                }
                                if (pa[1] < -1966080) {
                                    pa[1] = -1966080;
                                }
                                if (pa[1] > 11403264) {
                                    pa[1] = 11403264;
                                }

                                int tackleRange;
                                if (menuSystem.gdDifficulty == 2) {
                                    tackleRange = 9;
                                } else {
                                    tackleRange = 25;
                                }

                                if ((pressedKeys & 0x20) != 0) {
                                    newState = 33;
                                    pressedKeys &= ~0x20;
                                    break;
                                }

                                if (dist < tackleRange && opp[13] == 1) {
                                    // Has ball
                                    if ((rand_numbers[rand_index] & 0xff) < pa[39]) {
                                        opp[13] = 0;
                                        Player_SetState(opp, theTeams[team ^ 1], 0, 0, 23);
                                        Player_Tackle(pa, team);
                                    }
                                    rand_index++;
                                    rand_index &= 0x3f;
                                }
                                break;
                            }

                            // pa[28] flips the axis so that a positive dy always means the
                            // defender is goal side of the attacker.
                            if (pa[28] > 0) {
                                dy = -dy;
                            }
                            if (opp[13] == 0) {
                                newState = 20;
                                break;
                            }
                            if (dy < 0) {
                                newState = 21;
                                break;
                            }

                            // A far chaser retargets only when the opponent has turned, and aims
                            // 16 frames ahead along the opponent's velocity.
                            if (dist > 144 && pa[19] != opp[29]) {
                                int targetX;
                                int targetY;
                                if ((movingMask & opp[5]) != 0) {
                                    targetX = opp[0] + (opp[2] << 4);
                                    targetY = opp[1] + (opp[3] << 4);
                                } else {
                                    targetX = opp[0];
                                    targetY = opp[1];
                                }
                                pa[19] = opp[29];
                                Player_MoveTo(pa, targetX, targetY);
                                break;
                            }

                            if (dist < 9) {
                                // Can we tackle ?
                                int diff = theTeams[team ^ 1][8] - theTeams[team][8];
                                if (diff < 0) {
                                    diff = 0;
                                }
                                // A leading team gets a larger chance to miss; each goal of
                                // difference adds 32 out of 256.
                                if ((rand_numbers[rand_index] & 0xff) < (diff << 5) + 48) {
                                    newState = 33;
                                } else {
                                    opp[13] = 0;
                                    Player_SetState(opp, theTeams[team ^ 1], 0, 0, 23);
                                    Player_Tackle(pa, team);
                                }
                                rand_index++;
                                rand_index &= 0x3f;
                            }
                            break;
                        }

                    case 13:
                        {
                            int[] opp = controlled[team ^ 1];
                            int dx = pa[0] - opp[0] >> 16;
                            int dy = pa[1] - opp[1] >> 16;
                            int dist = dx * dx + dy * dy;
                            if (pa[28] > 0) {
                                dy = -dy;
                            }
                            if (dy >= 0 && opp[13] != 0) {
                                if (dist < 9) {
                                    opp[13] = 0;
                                    Player_SetState(opp, theTeams[team ^ 1], 0, 0, 23);
                                    Player_Tackle(pa, team);
                                    break;
                                }
                                if (dist > 144 && pa[19] != opp[29]) {
                                    newState = 12;
                                }
                                break;
                            }
                            newState = 4;
                            break;
                        }

                    case 15:
                        if (!refereeShown) {
                            int target = -1;
                            if (team == 0) {
                                marked = pa[11];
                                handleInput(0, marked, pressedKeys);
                                // If the human does not pick a target within 3 minutes of match
                                // time, the current selection is used.
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                handleInput(1, pa[11], 0);
                                target = selectedPlayer;
                            }
                            if (target >= 0) {
                                pa[30] = target;
                                Player_Pass(pa, team, 46);
                                controlled[team] = players[team][pa[30]];
                                newState = 4;
                                game = GAME_PLAY;
                                selectedPlayer = -1;
                            }
                        }
                        break;

                    case 17:
                        if (!refereeShown) {
                            int target = -1;
                            if (team == 0) {
                                marked = pa[11];
                                handleInput(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                handleInput(1, pa[11], 0);
                                if (theTeams[0][5] + theTeams[1][5] >= 20) {
                                    target = selectedPlayer;
                                }
                            }
                            if (target >= 0) {
                                passTarget = target;
                                selectedPlayer = -1;
                                newState = 18;
                            }
                        }
                        break;

                    case 19:
                        pa[30] = passTarget;
                        Player_Pass(pa, team, 48);
                        controlled[team] = players[team][pa[30]];
                        newState = 4;
                        kickCheck = 1;
                        game = GAME_PLAY;
                        break;

                    case 20:
                        {
                            int dx = pa[0] - ball[0] >> 16;
                            int dy = pa[1] - ball[1] >> 16;
                            int dist = dx * dx + dy * dy;
                            if (ball[8] != 0) {
                                if (pa[28] > 0) {
                                    dy = -dy;
                                }
                                if (team == iTeam) {
                                    newState = 4;
                                    break;
                                }
                                if (dy > 0) {
                                    newState = 12;
                                    break;
                                }
                                newState = 21;
                                break;
                            }
                            // Run to where the ball is going
                            if (pa[21]-- <= 0 || dist > pa[19]) {
                                Player_MoveTo(pa, ball[0] + (ball[3] << 2), ball[1] + (ball[4] << 2));
                                pa[21] = 8;
                            }
                            pa[19] = dist;
                            break;
                        }

                    case 21:
                        {
                            int[] opp = controlled[team ^ 1];
                            int dx = pa[0] - opp[0] >> 16;
                            int dy = pa[1] - opp[1] >> 16;
                            int dist = dx * dx + dy * dy;
                            if (ball[8] == 0) {
                                newState = 20;
                                break;
                            }
                            if (pa[28] > 0) {
                                dy = -dy;
                            }
                            if (team == iTeam) {
                                newState = 4;
                            } else if (dy > 0) {
                                newState = 12;
                            } else {
                                if (pa[21]-- <= 0 || dist > pa[19]) {
                                    Player_MoveTo(pa, ball[0] + (ball[3] << 2), ball[1] + (ball[4] << 2));
                                    pa[21] = 8;
                                }
                                if (dist < 9) {
                                    // Can we tackle ?
                                    int diff = theTeams[team ^ 1][8] - theTeams[team][8];
                                    if (diff < 0) {
                                        diff = 0;
                                    }
                                    int chance = (diff << 5) + 32;
                                    // A ball carrier who is standing still is always dispossessed;
                                    // a moving one is only challenged by chance.
                                    if ((movingMask & opp[5]) == 0) {
                                        opp[13] = 0;
                                        Player_SetState(opp, theTeams[team ^ 1], 0, 0, 23);
                                        Player_Tackle(pa, team);
                                    } else if ((rand_numbers[rand_index] & 0xff) < chance) {
                                        newState = 33;
                                    }
                                }
                            }
                            pa[19] = dist;
                            break;
                        }

                    case 26:
                        if (!refereeShown) {
                            int target = -1;
                            if (team == 0) {
                                marked = pa[11];
                                handleInput(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                handleInput(1, pa[11], 0);
                                if (theTeams[team][5] >= 10) {
                                    target = selectedPlayer;
                                }
                            }
                            if (target >= 0) {
                                pa[30] = target;
                                Player_Pass(pa, team, 48);
                                controlled[team] = players[team][pa[30]];
                                newState = 4;
                                game = GAME_PLAY;
                                selectedPlayer = -1;
                            }
                        }
                        break;

                    case 27:
                        ball[0] = pa[0];
                        ball[1] = pa[1];
                        ball[2] = 0;
                        break;

                    case 28:
                        if (!refereeShown) {
                            int target = -1;
                            if (team == 0) {
                                marked = pa[11];
                                handleInput(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                handleInput(1, pa[11], 0);
                                if (theTeams[0][5] + theTeams[1][5] >= 20) {
                                    target = selectedPlayer;
                                }
                            }
                            if (target >= 0) {
                                passTarget = target;
                                selectedPlayer = -1;
                                newState = 19;
                            }
                        }
                        break;

                    case 30:
                        if (!refereeShown) {
                            int target = -1;
                            if (team == 0) {
                                marked = pa[11];
                                handleInput(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                handleInput(1, pa[11], 0);
                                if (theTeams[0][5] + theTeams[1][5] >= 20) {
                                    target = selectedPlayer;
                                }
                            }
                            if (target >= 0) {
                                pa[30] = target;
                                Player_Pass(pa, team, 46);
                                controlled[team] = players[team][pa[30]];
                                newState = 4;
                                game = GAME_PLAY;
                                selectedPlayer = -1;
                            }
                        }
                        break;

                    case 32:
                        if (!refereeShown) {
                            int shoot = 0;
                            if (team == 0) {
                                marked = pa[11];
                                if ((pressedKeys & 0x10) != 0) {
                                    shoot = 1;
                                }
                            } else if (theTeams[0][5] + theTeams[1][5] >= 22) {
                                shoot = 1;
                            }
                            if (shoot == 1) {
                                Player_Shoot(pa, team, false);
                                newState = 4;
                                game = GAME_PLAY;
                            }
                        }
                        break;

                    case 33:
                        {
                            // Challenge for the ball
                            int dx = pa[0] - ball[0] >> 16;
                            int dy = pa[1] - ball[1] >> 16;
                            if (dx * dx + dy * dy < 36 && controlled[team ^ 1][13] == 1) {
                                if ((rand_numbers[rand_index] & 0xff) < 220) {
                                    controlled[team ^ 1][13] = 0;
                                    Player_SetState(controlled[team ^ 1], theTeams[team ^ 1], 0, 0, 34);
                                    Player_Tackle(pa, team);
                                } else {
                                    Player_Challenge(iTeam, controlled[team ^ 1]);
                                }
                                rand_index++;
                                rand_index &= 0x3f;
                            }
                            break;
                        }

                    default:
                        break;
                }

                if (newState != -1) {
                    Player_SetState(pa, theTeams[team], 0, 0, newState);
                }
            }

            // Scan one group of players per frame
            int minOwn = minOwnDist;
            int minEnemy = minEnemyDist;
            int minFacing = minFacingDist;
            int minOther = minOtherDist;
            int ballX = ball[0];
            int ballY = ball[1];
            int idx = scanRanges[scanGroup];
            byte lastIdx = scanRanges[scanGroup + 4];
            // Indices run downward from the first entry for this group to the entry four slots
            // later in scanRanges; both bounds are inclusive.
            for (; idx >= lastIdx; idx--) {
                int own = iTeam;
                int[] pa = players[own][idx];
                int px = pa[0];
                int py = pa[1];
                int oldBox;
                // The player's old box count is removed before the new one is added, so
                // playersByBox always holds one count per player; -1 marks a player who is off the
                // grid.
                if ((oldBox = playerBox[own][idx]) >= 0) {
                    playersByBox[own][oldBox]--;
                }
                int box;
                if (px >= 0 && py >= 0) {
                    // With 16.16 coordinates, a shift by 19 gives pixel position divided by 8, and
                    // rows are 16 boxes wide; for example (40,100) px gives box 12*16+5 = 197.
                    // Boxes of 384 or more are clamped to 383.
                    box = (py >> 19 << 4) + (px >> 19);
                    if (box >= 384) {
                        box = 383;
                    }
                    playersByBox[own][box]++;
                } else {
                    box = -1;
                }
                playerBox[own][idx] = box;

                int dx = px - ballX >> 16;
                int dy = py - ballY >> 16;
                int dist = dx * dx + dy * dy;
                if (passer >= 0) {
                    // Look for a free team mate in the kick direction
                    if (passer != idx && dist < 900) {
                        int angle = atanRout(dx, dy);
                        int diff = angle - kickAngle;
                        if (diff < 0) {
                            diff = -diff;
                        }
                        if (diff > 128) {
                            diff = 256 - diff;
                        }
                        if (diff < 48) {
                            int slot = angle + 4 >> 3 & 0x1f;
                            int bx = (pa[0] >> 16) - 4 >> 3;
                            int by = (pa[1] >> 16) - 4 >> 3;
                            if (bx >= 0 && by >= 0) {
                                // cell+17 is read as well, so this lookup relies on bx and by
                                // staying inside the box grid.
                                int cell = (by << 4) + bx;
                                int other = own ^ 1;
                                // Four cells around the mate give up to 4 opponents; each free
                                // cell adds 64, and the sum must beat passFreedom. The direction
                                // slot and both of its neighbours must also be empty of opponents.
                                if (4 - (playersByBox[other][cell] + playersByBox[other][cell + 1] + playersByBox[other][cell + 16]
                                        + playersByBox[other][cell + 17]) << 6 > passFreedom && dirSlotCount[slot] == 0
                                        && dirSlotCount[slot + 1 & 0x1f] == 0 && dirSlotCount[slot - 1 & 0x1f] == 0) {
                                    controlled[own][30] = idx;
                                }
                            }
                        }
                    }
                } else if (idx != 0 && pa[22] == 0 && dist < minOwn) {
                    minOwn = dist;
                    nearestOwn = idx;
                }

                int enemy = own ^ 1;
                int[] opp = players[enemy][idx];
                int ox = opp[0];
                int oy = opp[1];
                int oldOppBox;
                if ((oldOppBox = playerBox[enemy][idx]) >= 0) {
                    playersByBox[enemy][oldOppBox]--;
                }
                int oppBox;
                if (ox >= 0 && oy >= 0) {
                    oppBox = (oy >> 19 << 4) + (ox >> 19);
                    if (oppBox >= 384) {
                        oppBox = 383;
                    }
                    playersByBox[enemy][oppBox]++;
                } else {
                    oppBox = -1;
                }
                playerBox[enemy][idx] = oppBox;

                int odx = ox - ballX >> 16;
                int ody = oy - ballY >> 16;
                int odist = odx * odx + ody * ody;
                if (odist < minEnemy) {
                    minEnemy = odist;
                }
                if (idx != 0 && opp[22] == 0) {
                    // An opponent counts as facing when his vertical offset to the ball has the
                    // opposite sign to his direction pa[28]; all others go to the "other" pool.
                    if (ody * opp[28] < 0) {
                        if (odist < minFacing) {
                            minFacing = odist;
                            nearestFacing = idx;
                        }
                    } else if (odist < minOther) {
                        minOther = odist;
                        nearestOther = idx;
                    }
                }

                // Sector and direction slot counts are also undone before they are recounted, so
                // crowdWeight and sectorCount stay in step with the player positions.
                int oldSector;
                if ((oldSector = playerSector[idx]) >= 0) {
                    playerSector[idx] = -1;
                    crowdWeight -= sectorWeight[oldSector];
                    sectorCount[oldSector]--;
                }
                int oldSlot;
                if ((oldSlot = playerDirSlot[idx]) >= 0) {
                    playerDirSlot[idx] = -1;
                    dirSlotCount[oldSlot]--;
                }
                if (odist < 900) {
                    // The angle is on a 256 step circle; adding 4 and shifting by 3 rounds it to
                    // one of 32 slots, so an angle of 61 gives slot 8.
                    int slot = atanRout(odx, ody) + 4 >> 3 & 0x1f;
                    dirSlotCount[slot]++;
                    playerDirSlot[idx] = slot;
                    if (odist < 144) {
                        // Only opponents within 12 px (odist < 144) land in one of 8 sectors, and
                        // each adds its sectorWeight to crowdWeight.
                        int sector = odx + 2 >> 2 & 7;
                        crowdWeight += sectorWeight[sector];
                        sectorCount[sector]++;
                        playerSector[idx] = sector;
                    }
                }
            }

            // Only one group of players is rescanned per frame, so the nearest-player results and
            // the per-box counts are complete every fourth frame, when scanGroup wraps back to 0.
            scanGroup = scanGroup + 1 & 3;
            // A scan cycle has just finished, so the minimum distances gathered over four frames
            // are final; they are used here and then reset to 40000 for the next cycle.
            if (scanGroup == 0) {
                if (game == GAME_PLAY) {
                    int targetState;
                    int target;
                    if (ball[8] == 0) {
                        targetState = 20;
                        if (minFacing < minOther) {
                            target = nearestFacing;
                        } else {
                            target = nearestOther;
                        }
                        if (ball[9] == 0) {
                            Team_SetTarget(iTeam, nearestOwn, targetState);
                        }
                    } else {
                        if (controlled[iTeam][17] == 0) {
                            targetState = controlled[iTeam][1] >> 16;
                        } else {
                            targetState = 144 - (controlled[iTeam][1] >> 16);
                        }
                        target = -1;
                        if (targetState < 40) {
                            target = nearestFacing;
                            targetState = 12;
                        }
                        if (target == -1) {
                            if (minOther < minFacing >> 2) {
                                targetState = 21;
                                target = nearestOther;
                            } else {
                                targetState = 12;
                                target = nearestFacing;
                            }
                        }
                    }
                    if (iTeam == 0 || sticky != 0) {
                        Team_SetTarget(iTeam ^ 1, target, targetState);
                    }
                    sticky = 0;
                }
                nearestFacing = -1;
                nearestOther = -1;
                nearestOwn = -1;
                controlled[iTeam][18] = minEnemy;
                minFacing = 40000;
                minOther = 40000;
                minEnemy = 40000;
                minOwn = 40000;
            }
            minEnemyDist = minEnemy;
            minOwnDist = minOwn;
            minFacingDist = minFacing;
            minOtherDist = minOther;

            // Deal with game cycle
            elapsedMinutes = ((int) System.currentTimeMillis() - matchStartTime) / matchTimerMinute;
            int periodLength;
            if (periodType == 0) {
                periodLength = 45;
            } else {
                periodLength = 15;
            }
            if (elapsedMinutes >= periodLength) {
                if (menuSystem.gdSound == 1) {
                    playSound(SND_HALFTIME);
                }
                gameCounter = fps * 6;
                Team_SetState(theTeams[0], 5);
                Team_SetState(theTeams[1], 5);
                game = GAME_ENDSND;
            }

            // Game view pos
            int focusX = ball[0];
            int focusY = ball[1];
            if (game < 9 && game != GAME_INJURE) {
                xOffset = 0;
                if (theTeams[iTeam][6] == 1) {
                    yOffset = 393216;
                } else {
                    yOffset = -393216;
                }
            } else if (game == 13) {
                xOffset = 0;
                if (theTeams[iTeam][6] == 1) {
                    yOffset = 1048576;
                } else {
                    yOffset = -1048576;
                }
            } else if (iTeam == 0 && selectedPlayer != -1 && selectTimer >= fps) {
                focusX = players[0][selectedPlayer][0];
                focusY = players[0][selectedPlayer][1];
            }
            viewX = focusX + xOffset;
            viewY = focusY + yOffset;
            ballFree = ball[8] == 0;
        } else {
            int[] pa = players[iTeam][10];
            if (game == GAME_INIT_END) {
                // Wait for a key
                if (pressedKeys != 0) {
                    teamNamesTimer = 0;
                    Team_SetKickOffPos(theTeams[0]);
                    Team_SetKickOffPos(theTeams[1]);
                }
                if (theTeams[0][5] == 11 && theTeams[1][5] == 11) {
                    gameCounter = 10;
                    game = GAME_INIT_START;
                }
            } else if (game == GAME_INIT_START) {
                gameCounter--;
                if (gameCounter < 0) {
                    // Run game mode
                    kickCheck = 1;
                    Team_SetState(theTeams[0], 2);
                    Team_SetState(theTeams[1], 2);
                    game = GAME_PLAY;
                    // This preserves elapsedMinutes across the reset by moving the start time
                    // back.
                    matchStartTime = (int) System.currentTimeMillis() - elapsedMinutes * matchTimerMinute;
                    if (menuSystem.gdSound == 1) {
                        playSound(SND_GAME);
                    }
                }
            } else if (game == GAME_RESET) {
                pa = players[iTeam ^ 1][toKick];
                gameCounter--;
                if (gameCounter < 0) {
                    game = GAME_RESET_END;
                }
            } else if (game == GAME_RESET_END) {
                gameCounter--;
                if (gameCounter < 0) {
                    ball[0] = 3145728;
                    ball[1] = 5242880;
                    ball[2] = 0;
                    ball[11] = 0;
                    // From periodType 2 on, a goal that breaks a tie ends the match at once.
                    if (periodType > 1 && theTeams[0][8] != theTeams[1][8]) {
                        if (menuSystem.gdSound == 1) {
                            playSound(SND_HALFTIME);
                        }
                        gameCounter = fps * 6;
                        Team_SetState(theTeams[0], 5);
                        Team_SetState(theTeams[1], 5);
                        game = GAME_ENDSND;
                    } else {
                        Team_SetState(theTeams[0], 1);
                        Team_SetState(theTeams[1], 1);
                        game = GAME_INIT_END;
                    }
                }
            } else if (game == GAME_ENDSND) {
                gameCounter--;
                if (gameCounter < 0) {
                    storeMatchResult();
                    Object unusedA = null;
                    Object unusedB = null;
                    Object unusedC = null;
                    Object unusedD = null;
                    Object unusedE = null;
                    unloadGame();
                    menuSystem.loadMenuSystem(true);
                    if (periodIndex == 1 && (matchResultFlag == 0 || matchResultFlag == 1 && theTeams[0][8] != theTeams[1][8])
                            || periodType > 1 && theTeams[0][8] != theTeams[1][8]) {
                        setMasterState(5, false);
                    } else {
                        setMasterState(4, false);
                    }
                    return;
                }
            }
            viewX = pa[0];
            viewY = pa[1];
        }

        // Smooth camera
        int smoothX = camPosX += viewX - camPosX >> 2;
        int smoothY = camPosY += viewY - camPosY >> 2;
        // Positions are 16.16 fixed point, so shifting by 15 gives twice the pixel value; the 50
        // and 40 then centre the view on the focus point.
        int scrollX = (smoothX >> 15) - 50;
        int scrollY = (smoothY >> 15) - 40;
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollX > 91) {
            scrollX = 91;
        }
        if (scrollY > 240) {
            scrollY = 240;
        }

        // Draw ground
        tiledBackgroundSetPos(scrollX, scrollY);
        tiledBackgroundDraw(gr);

        int originX = scrollX << 15;
        int originY = scrollY << 15;
        int ballScreenX = (ball[0] - originX >> 15) - 4;
        int ballScreenY = (ball[1] - originY >> 15) - 4;
        // The 8 px margin, combined with the unsigned shift, makes off-screen sprites wrap to
        // large values, so a single upper bound check culls them.
        int left = originX - 262144;
        int top = originY - 262144;

        if (marked != -1) {
            int[] pa = players[0][marked];
            int sx;
            int sy;
            if ((movingMask & pa[5]) != 0) {
                sx = pa[0] + pa[2] - left >>> 15;
                sy = pa[1] + pa[3] - top >>> 15;
            } else {
                sx = pa[0] - left >>> 15;
                sy = pa[1] - top >>> 15;
            }
            if (sx < 117 && sy < 96) {
                DrawSprite(gr, selectedIcon, 0, sx - 16, sy - 16, 16, 16);
            }
        }

        if (iTeam == 0 && selectedPlayer != -1) {
            int[] pa = players[0][selectedPlayer];
            int sx;
            int sy;
            if ((movingMask & pa[5]) != 0) {
                sx = pa[0] + pa[2] - left >>> 15;
                sy = pa[1] + pa[3] - top >>> 15;
            } else {
                sx = pa[0] - left >>> 15;
                sy = pa[1] - top >>> 15;
            }
            if (sx < 117 && sy < 96) {
                DrawSprite(gr, selectedIcon, 16, sx - 16, sy - 16, 16, 16);
            }
        }

        if (ball[11] == 0) {
            DrawSprite(gr, ballImage, 0, ballScreenX, ballScreenY, 8, 8);
        }

        animCounter++;
        if (animCounter > 15) {
            animCounter = 0;
        }
        int animFrame = animCounter >> 2;
        int drawn1 = 0;
        int drawn2 = 0;
        // movingMask interleaves the teams: bit 2n is team 0 and bit 2n+1 is team 1, taken from
        // the low bits as n counts down from 10.
        int mask = movingMask;

        // Move and draw players of both teams
        for (int n = 10; n >= 0; n--) {
            int[] pa = players[0][n];
            if ((mask & 1) != 0) {
                pa[0] += pa[2];
                pa[1] += pa[3];
                if (pa[4]-- <= 0) {
                    Player_SetState(pa, theTeams[0], 0, 0, pa[10]);
                }
            } else if (pa[22] > 0 && pa[22]-- <= 0) {
                Player_SetState(pa, theTeams[0], 0, 0, pa[10]);
            }
            int sx = pa[0] - left >>> 15;
            int sy = pa[1] - top >>> 15;
            if (sx < 117 && sy < 96) {
                int frame = pa[16];
                if (frame == 1) {
                    frame = animFrame;
                }
                int sprite;
                if (frame >= 32) {
                    sprite = (pa[29] >> 1) + frame;
                } else {
                    sprite = pa[29] + frame;
                }
                DrawSprite(gr, team1[sprite >> 3], (sprite & 7) * 16, sx - 16, sy - 16, 16, 16);
                drawn1++;
                if (ballFree) {
                    int dx = sx - ballScreenX;
                    int dy = sy - ballScreenY;
                    // Only a player touching the ball sprite on the ground can take it, and never
                    // the player who touched it last.
                    if (dx > 8 && dx < 16 && dy > 8 && dy < 16 && game == GAME_PLAY && pa[5] != lastToucher && ball[2] == 0) {
                        ballFree = Player_Tackle(pa, 0);
                    }
                }
            }

            int nextMask = mask >> 1;
            int[] pb = players[1][n];
            if ((nextMask & 1) != 0) {
                pb[0] += pb[2];
                pb[1] += pb[3];
                if (pb[4]-- <= 0) {
                    Player_SetState(pb, theTeams[1], 0, 0, pb[10]);
                }
            } else if (pb[22] > 0 && pb[22]-- <= 0) {
                Player_SetState(pb, theTeams[1], 0, 0, pb[10]);
            }
            int sx2 = pb[0] - left >>> 15;
            int sy2 = pb[1] - top >>> 15;
            if (sx2 < 117 && sy2 < 96) {
                int frame = pb[16];
                if (frame == 1) {
                    frame = animFrame;
                }
                int sprite;
                if (frame >= 32) {
                    sprite = (pb[29] >> 1) + frame;
                } else {
                    sprite = pb[29] + frame;
                }
                DrawSprite(gr, team2[sprite >> 3], (sprite & 7) * 16, sx2 - 16, sy2 - 16, 16, 16);
                drawn2++;
                if (ballFree) {
                    int dx = sx2 - ballScreenX;
                    int dy = sy2 - ballScreenY;
                    if (dx > 8 && dx < 16 && dy > 8 && dy < 16 && game == GAME_PLAY && pb[5] != lastToucher && ball[2] == 0) {
                        ballFree = Player_Tackle(pb, 1);
                    }
                }
            }
            mask = nextMask >> 1;
        }

        gr.setClip(0, 0, 101, 80);

        // Draw game time
        int minute;
        if (periodType == 0) {
            minute = elapsedMinutes + periodIndex * 45;
        } else {
            minute = elapsedMinutes + periodIndex * 15;
        }
        drawNDigitNumber(gr, 2, 1, minute, 2);
        drawPeriodLabel(gr, 18, 1);

        if (teamNamesTimer > 0) {
            teamNamesTimer--;
            menuSystem.drawTeamNames(gr, periodIndex, periodType);
        }

        if (game == GAME_ENDSND) {
            menuSystem.drawEndPeriod(gr, periodIndex, periodType);
        }

        refereeShown = false;
        if (game != GAME_RESET && game != GAME_RESET_END && game < 9) {
            refereeTimer = 0;
        } else {
            refereeTimer++;
            // The referee is shown from half a second to two seconds after a stoppage begins.
            if (refereeTimer > fps >> 1 && refereeTimer < fps << 1) {
                refereeShown = true;
                menuSystem.drawReferee(gr, game, refereeEvent);
            }
        }

        if (!refereeShown) {
            menuSystem.drawPlayerName(gr, controlled[0][32]);
        }

        frameCount++;
    }
  }
}
