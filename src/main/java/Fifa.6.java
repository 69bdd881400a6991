import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

	class Game extends Canvas implements Runnable
	{
		private int pending;
		private int lastPlayerIdx;

		private int[] scratchPos;
		private byte[] actionTable;
		private int[] ballData;
		public int[][] theTeams;
		private int[][][] playerStates;
		private byte[][] kickTableA;
		private byte[][] kickTableB;
		private int possessingTeam;
		private int[] actionCounts;
		private int activeFlags;
		private int ballTimer;
		private int ballOwnerMask;
		private int[][] controlledPlayer;
		private int gameFlags;
		private int speedBase;
		private int passSpeed;

		private int[] sinTable;
		private byte[] distTable;

		public SmallMenuSystem menuSystem;
		public Formation formationInst;

		void Team_SetState(int[] ti, int state)
		{
			// Set the team state
			ti[4] = state;
			ti[5] = 0;

			// Get the teams index
			int team = ti[0];

			// What to do now...
			switch (state)
			{
				case 0:
				{
					// Set positions in tunnel and everyone to intro anim
					formationInst.GetTunnelStartPositions(ti);
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, 0, 0, 0);
						setPosition(playerStates[team][i], ti[9 + i * 2 + 0], ti[9 + i * 2 + 1]);
					}
					// Everyone to dest
					formationInst.GetTunnelDestPositions(ti);
					team = ti[0];
					for (int i = 0; i < 11; i++)
						steerTo(playerStates[team][i], ti[9 + i * 2 + 0], ti[9 + i * 2 + 1]);
					// Last player controlled
					formationInst.GetKickOffPositions(ti, possessingTeam, true);
					controlledPlayer[team] = playerStates[team][10];
					break;
				}
				case 1:
				{
					// All to pre-kickoff positions
					formationInst.GetKickOffPositions(ti, possessingTeam, true);
					for (int i = 0; i < 11; i++)
						setPlayerAction(playerStates[team][i], ti, 0, 0, 1);
					controlledPlayer[team] = playerStates[team][10];
					break;
				}
				case 2:
				{
					// Everyone standing
					for (int i = 0; i < 11; i++)
						setPlayerAction(playerStates[team][i], ti, 0, 0, 4);
					// If this team kicks off, set up the kick-off
					if (possessingTeam == team)
					{
						int bestPlayer = 8;
						// Starts at the int maximum so any qualifying player wins; if none has dy
						// above 10, player 8 is kept.
						int bestDistSq = 0x7fffffff;
						// Nearest team mate to player 9 that is more than 10 units away in y
						for (int i = 0; i < 11; i++)
						{
							// Positions are 16.16 fixed point; shifting by 16 leaves whole pitch
							// units before squaring, so the squares stay within int range.
							int dx = (playerStates[team][i][0] - playerStates[team][9][0]) >> 16;
							int dy = (playerStates[team][i][1] - playerStates[team][9][1]) >> 16;
							if (dy < 0)
								dy = -dy;
							int distSq = dx * dx + dy * dy;
							// Only players more than 10 units up or down the pitch from player 9
							// count, so the pass goes forward or back rather than sideways.
							if (distSq < bestDistSq && dy > 10)
							{
								bestPlayer = i;
								bestDistSq = distSq;
							}
						}

						// Player 10 plays to player 9, who plays to the chosen player
						setPlayerAction(playerStates[team][9], ti, 0, 0, 3);
						setPlayerAction(playerStates[team][10], ti, 0, 0, 2);
						// Slot 30 holds the index of the team mate the ball is played to;
						// Player_Tap and Player_Pass read it.
						playerStates[team][9][30] = bestPlayer;
						playerStates[team][10][30] = 9;
					}
					controlledPlayer[team] = playerStates[team][10];
					break;
				}
				case 3:
				{
					int cornerPlayer = lastPlayerIdx;
					// Pick the corner on that player's side of the pitch
					int px = 1;
					// 0x2C0000 is 44 in 16.16 units, half of the 88-unit width that x 1 to 87
					// spans, so it splits the pitch into left and right halves.
					if (playerStates[team][cornerPlayer][0] >= 0x2C0000)
						px = 87;

					int py = 1;
					if (ti[6] == 1)
						py = 144 - py;

					// Converts pitch units to 16.16 fixed point with a 4 by 8 margin, so x 1
					// becomes 5 << 16 and y 1 becomes 9 << 16.
					px = (px + 4) << 16;
					py = (py + 8) << 16;
					setPlayerAction(playerStates[team][cornerPlayer], ti, px, py, 5);
					// Slot 4 is reduced by the player's index, so each player's count runs out at
					// a different moment, one after another.
					playerStates[team][cornerPlayer][4] -= cornerPlayer;
					// send the rest to the same corner
					for (int i = 5; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, px, py, 5);
						playerStates[team][i][4] -= i;
					}
					break;
				}
				case 4:
				{
					// Set all players to standing
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, 0, 0, 4);
					}
					break;
				}
				case 5:
				{
					// Everyone back to the tunnel
					formationInst.GetTunnelStartPositions(ti);
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, ti[9 + i * 2 + 0], ti[9 + i * 2 + 1], 24);
					}
					break;
				}
				case 7:
				{
					// Everyone standing
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, 0, 0, 4);
					}
					// If this team has the ball, send a player to it
					if (possessingTeam == team)
					{
						int bestPlayer = Team_FindPlayer(team, 5);

						pending = 0;
						setPlayerAction(playerStates[team][bestPlayer], ti, ballData[0], ballData[1], 14);
						controlledPlayer[team] = playerStates[team][bestPlayer];
					}
					break;
				}
				case 8:
				{
					// Column picks one of four table entries per player from who has the ball and
					// which team this is, so index i * 4 + column stays within each player's group
					// of four.
					int column = (possessingTeam << 1) + team;
					formationInst.GetKickOffPositions(ti, possessingTeam, false);
					// Everyone but player 0 to their positions
					for (int i = 1; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, ti[9 + i * 2 + 0], ti[9 + i * 2 + 1], 5);
					}
					// If this team has the ball, player 0 goes behind it
					if (possessingTeam == team)
					{
						pending = 0;
						// Slot 28 is +1 or -1 by pitch side, so yOff is 4 units in 16.16 form, and
						// player 0 stands 4 units behind the ball as seen from that side.
						int yOff = playerStates[team][0][28] << 18;
						int ballDestY = ballData[1] - yOff;
						setPlayerAction(playerStates[team][0], ti, ballData[0], ballDestY, 16);
						controlledPlayer[team] = playerStates[team][0];
					}
					break;
				}
				case 9:
				{
					int column = (possessingTeam << 1) + team;
					byte[] arrayX = kickTableA[ballData[6]];
					byte[] arrayY = kickTableB[ballData[7]];
					// Place the team from the set-piece tables, adjusted for the defending side
					for (int i = 0; i < 11; i++)
					{
						// Table bytes are masked to 0..255 before shifting so values above 127 do
						// not turn negative.
						int x = (arrayX[i * 4 + column] & 0xff) << 16;
						int y = (arrayY[i * 4 + column] & 0xff) << 16;
						scratchPos[0] = x;
						scratchPos[1] = y;
						if (possessingTeam != team)
							applyOffset(scratchPos, 0);
						x = scratchPos[0];
						y = scratchPos[1];
						setPlayerAction(playerStates[team][i], ti, x, y, 5);
					}
					if (possessingTeam == team)
					{
						int px = 12;
						if (ballData[0] >= 0x2C0000)
							px = 76;
						int py = 12;
						if (ballData[1] > 0x480000)
							py = 144 - py;

						px = (px + 4) << 16;
						py = (py + 8) << 16;
						int bestPlayer = Team_FindPlayer(team, 5);

						pending = 0;
						// The player after the chosen one is also given a target, so bestPlayer
						// must be at most 9 or this index leaves the 11-player array.
						setPlayerAction(playerStates[team][bestPlayer + 1], ti, px, py, 5);
						setPlayerAction(playerStates[team][bestPlayer], ti, ballData[0], ballData[1], 25);
						controlledPlayer[team] = playerStates[team][bestPlayer];
					}
				break;
				}
				case 10:
				{
					int column = (possessingTeam << 1) + team;
					formationInst.GetKickOffPositions(ti, possessingTeam, false);
					// Everyone but player 0 to their positions
					for (int i = 1; i < 11; i++)
					{
						setPlayerAction(playerStates[team][i], ti, ti[9 + i * 2 + 0], ti[9 + i * 2 + 1], 5);
					}
					// If this team has the ball, player 0 goes to the ball spot
					if (possessingTeam == team)
					{
						int ballDestY = 123;
						if (ti[6] == 1)
							ballDestY = 144 - ballDestY;

						pending = 0;
						// The spot is x 48 and y 123 plus 8, mirrored to 144 - 123 when ti[6] is
						// 1.
						setPlayerAction(playerStates[team][0], ti, (48) << 16, (ballDestY + 8) << 16, 27);
						controlledPlayer[team] = playerStates[team][0];
					}
					break;
				}
				case 11:
				{
					int column = (possessingTeam << 1) + team;
					byte[] arrayX = kickTableA[ballData[6]];
					byte[] arrayY = kickTableB[ballData[7]];
					// Place the team from the set-piece tables, adjusted for the defending side
					for (int i = 0; i < 11; i++)
					{
						int x = (arrayX[i * 4 + column] & 0xff) << 16;
						int y = (arrayY[i * 4 + column] & 0xff) << 16;
						scratchPos[0] = x;
						scratchPos[1] = y;
						if (possessingTeam != team)
							applyOffset(scratchPos, 0);

						x = scratchPos[0];
						y = scratchPos[1];
						setPlayerAction(playerStates[team][i], ti, x, y, 5);
					}
					if (possessingTeam == team)
					{
						int bestPlayer = Team_FindPlayer(team, 5);

						pending = 0;
						setPlayerAction(playerStates[team][bestPlayer], ti, ballData[0], ballData[1], 29);
						controlledPlayer[team] = playerStates[team][bestPlayer];
					}
				break;
				}
				case 12:
				{
					int column = (possessingTeam << 1) + team;
					byte[] arrayX = kickTableA[ballData[6]];
					byte[] arrayY = kickTableB[ballData[7]];
					// Place the team from the set-piece tables
					for (int i = 0; i < 11; i++)
					{
						int x = (arrayX[i * 4 + column] & 0xff) << 16;
						int y = (arrayY[i * 4 + column] & 0xff) << 16;
						scratchPos[0] = x;
						scratchPos[1] = y;
						applyOffset(scratchPos, 1);
						x = scratchPos[0];
						y = scratchPos[1];
						setPlayerAction(playerStates[team][i], ti, x, y, 5);
					}
					if (possessingTeam == team)
					{
						int bestPlayer = Team_FindPlayer(team, 9);
						setPlayerAction(playerStates[team][bestPlayer], ti, ballData[0], ballData[1], 31);
						controlledPlayer[team] = playerStates[team][bestPlayer];
					}
					break;
				}
			}
		}

		void Team_SetKickOffPos(int[] ti)
		{
			formationInst.GetKickOffPositions(ti, possessingTeam, true);
			ti[5] = 0;
			int team = ti[0];
			for (int i = 0; i < 11; i++)
			{
				setPosition(playerStates[team][i], ti[9 + i * 2 + 0], ti[9 + i * 2 + 1]);
				setPlayerAction(playerStates[team][i], ti, 0, 0, 4);
			}
		}

		void Player_Init(int[] pi, int ti[], int slot)
		{
			for (int i = 0; i < 32; i++)
				pi[i] = 0;

			pi[11] = slot;
			pi[17] = ti[6];
			// Each player gets a two-bit-wide slot by position, and the team index shifts it by
			// one, so the 22 players get 22 separate bits. Slot 10 gets bit 0 or 1, slot 0 gets
			// bit 20 or 21.
			pi[5] = (1 << ((10 - slot) * 2)) << ti[0];
			int goal = (pi[17] == 1) ? 0 : 128;
			pi[27] = 0;
			if (pi[17] == 1)
				pi[28] = 1;
			else
				pi[28] = -1;
		}

		private void setPlayerAction(int[] pi, int[] ti, int tx, int ty, int act)
		{
			// Team 0 never takes actions 20 or 21; it is given 12 instead, and -1 means standing
			// (4).
			if (ti[0] == 0 && (act == 20 || act == 21))
				act = 12;
			else if (act == -1)
				act = 4;

			// The action table holds three bytes per action, and they are copied into slots 16, 15
			// and 10.
			int actIndex = act * 3;
			int pid = pi[11];

			pi[9] = act;
			pi[16] = actionTable[actIndex + 0];
			pi[15] = actionTable[actIndex + 1];
			pi[10] = actionTable[actIndex + 2];

			pi[22] = 0;

			switch (act)
			{
				// Move to this player's formation position
				case 1:
				{
					steerTo(pi, ti[9 + pid * 2 + 0], ti[9 + pid * 2 + 1]);
					break;
				}
				case 4:
				{
					// Slot 5 of the team counts players who have reached a stop, such as standing;
					// Team_SetState clears it to 0 first.
					ti[5]++;
					activeFlags &= ~pi[5];
					break;
				}
				case 5:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 9:
				{
					pi[21] = speedBase * 2;
					activeFlags &= ~pi[5];
					break;
				}
				case 10:
				{
					pi[21] = 0;
					pi[31] = 0;
					pi[4] = 40*250;
					pi[30] = -1;
					pi[2] = 0;
					if (ti[0] == 0)
					{
						gameFlags &= ~0x10;
						pi[16] = 0;
						activeFlags &= ~pi[5];
						pi[3] = 0;
					}
					else
					{
						pi[3] = (pi[28]*pi[37])<<9;
						activeFlags |= pi[5];
					}
					pi[25] = 0;
					pi[26] = (pi[28] * 3) << 16;
					if (pi[17] == 0)
					{
						pi[29] = 0x10;
						pi[20] = 4;
					}
					else
					{
						pi[29] = 0;
						pi[20] = 0;
					}
					break;
				}
				case 12:
				{
					// Team 0 stops; the other team runs at the opponent's controlled player
					if (ti[0] == 0)
					{
						pi[4] = 250 * 40;
						gameFlags &= ~0x10;
						pi[16] = 0;
						activeFlags &= ~pi[5];
						pi[2] = 0;
						pi[3] = 0;
						if (pi[17] == 0)
						{
							pi[29] = 0x10;
							pi[20] = 4;
						}
						else
						{
							pi[29] = 0;
							pi[20] = 0;
						}
					}
					else
					{
						int[] currPlayer = controlledPlayer[ti[0] ^ 1];
						int cx;
						int cy;
						// If moving, aim ahead of them
						if ((activeFlags & currPlayer[5]) != 0)
						{
							// Aims 16 frames of velocity ahead of a moving target. Velocity is
							// stored unshifted, so << 4 scales it.
							cx = currPlayer[0] + (currPlayer[2] << 4);
							cy = currPlayer[1] + (currPlayer[3] << 4);
						}
						else
						{
							cx = currPlayer[0];
							cy = currPlayer[1];
						}
						pi[19] = currPlayer[29];
						steerTo(pi, cx, cy);
					}
					break;
				}
				case 13:
				{
					activeFlags &= ~pi[5];
					break;
				}
				case 14:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 15:
				{
					pi[21] = passSpeed;
					activeFlags &= ~pi[5];
					if (pi[0] < 0x2C0000)
						pi[29] = 8;
					else
						pi[29] = 24;
					break;
				}
				case 16:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 17:
				{
					pi[21] = passSpeed;
					activeFlags &= ~pi[5];
					if (pi[17] == 0)
						pi[29] = 16;
					else
						pi[29] = 0;
					break;
				}
				case 18:
				{
					steerTo(pi, ballData[0], ballData[1]);
					break;
				}
				case 19:
				{
					activeFlags &= ~pi[5];
					break;
				}
				case 20:
				{
					int destX;
					int destY;
					if (ballData[8] == 0)
					{
						destX = ballData[0] + (ballData[3]<<2);
						destY = ballData[1] + (ballData[4]<<2);
					}
					else
					{
						destX = ballData[0];
						destY = ballData[1];
					}
					steerTo(pi, destX, destY);
					pi[4] = 100;
					pi[19] = 40000;
					pi[21] = 8;
					break;
				}
				case 21:
				{
					int[] currPlayer = controlledPlayer[ti[0] ^ 1];
					int cx;
					int cy;
					// If moving, aim ahead of them
					if ((activeFlags & currPlayer[5]) != 0)
					{
						cx = currPlayer[0] + (currPlayer[2] << 4);
						cy = currPlayer[1] + (currPlayer[3] << 4);
					}
					else
					{
						cx = currPlayer[0];
						cy = currPlayer[1];
					}
					steerTo(pi, cx, cy);
					pi[4] = 100;
					pi[19] = 40000;
					pi[21] = 8;
					break;
				}
				case 22:
				{
					// Lower difficulty gives a larger subtraction; at difficulty 1 the result is
					// speedBase / 2, and difficulty 0 takes off a further quarter of speedBase.
					pi[22] = (speedBase >> 1) - (((1 - menuSystem.gdDifficulty) * speedBase) >> 2);
					activeFlags &= ~pi[5];
					break;
				}
				case 23:
				{
					pi[22] = (speedBase >> 1) - (((1 - menuSystem.gdDifficulty) * speedBase) >> 2);
					activeFlags &= ~pi[5];
					break;
				}
				case 24:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 25:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 26:
				{
					pi[21] = passSpeed;
					activeFlags &= ~pi[5];
					if (pi[0] < 0x2C0000)
						pi[29] = 8;
					else
						pi[29] = 24;
					break;
				}
				case 27:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 28:
				{
					pi[21] = passSpeed;
					activeFlags &= ~pi[5];
					if (pi[17] == 0)
						pi[29] = 16;
					else
						pi[29] = 0;
					break;
				}
				case 29:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 30:
				{
					pi[21] = passSpeed;
					ti[5]++;
					activeFlags &= ~pi[5];
					break;
				}
				case 31:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 32:
				{
					ti[5]++;
					activeFlags &= ~pi[5];
					if (pi[17] == 0)
						pi[29] = 16;
					else
						pi[29] = 0;
					break;
				}
				case 33:
				{
					activeFlags |= pi[5];
					// Slot 29 is a direction 0..31; << 3 maps it onto the 256-entry sine table,
					// and adding 64 gives the cosine.
					int angle = pi[29] << 3;
					pi[2] = (sinTable[angle]*pi[37])>>8;
					pi[3] = (sinTable[(angle + 64) & 0xff]*pi[37])>>8;
					pi[22] = (pi[4] = (speedBase*3) >> 2);
					break;
				}
				case 34:
				{
					pi[22] = speedBase - (((1 - menuSystem.gdDifficulty) * speedBase) >> 2);
					activeFlags &= ~pi[5];
					break;
				}
			}
		}

		private void setPosition(int[] pi, int tx, int ty)
		{
			pi[0] = tx;
			pi[1] = ty;
		}

		private void steerTo(int[] pi, int tx, int ty)
		{
			int dx = (tx - pi[0])>>16;
			int dy = (ty - pi[1])>>16;
			int distSq = dx * dx + dy * dy;

			// The squared distance is capped at 0x3fff so that distSq >> 3 indexes at most entry
			// 2047 of distTable.
			if (distSq > 0x3fff)
				distSq = 0x3fff;
			int dv = (int)distTable[(distSq) >> 3] & 0xff;
			int angle = atanRout(dx, dy);
			// Slot 38 is 32768 divided by the speed, so slower players get a larger step count
			// from the same distance.
			pi[4] = ((dv * pi[38]))>>8;
			pi[2] = (((sinTable[angle] * pi[37]))>>7);
			pi[3] = (((sinTable[(angle + 64) & 0xff] * pi[37]))>>7);
			// Rounds the 0..255 angle to the nearest of 8 directions, stored as 0, 4 ... 28 in the
			// 32-step scale.
			pi[29] = (((angle + 16) & 0xe0) >> 3);
			activeFlags |= pi[5];
		}

		boolean Player_Shoot(int[] pi, int pp, boolean f)
		{
			int dx;
			int dy;

			// Aims to goal x 48, pushed 10 units further out on the side the player is on.
			dx = 48 - (pi[0] >> 16);
			if (dx > 0)
				dx += 10;
			else
				dx -= 10;

			if (pi[17] == 0)
				dy = 8 - (pi[1] >> 16);
			else
				dy = 152 - (pi[1] >> 16);
			// Get direction to goal
			int angle = atanRout(dx, dy);

			// The angle difference wraps on the 256 circle, so it is at most 128; 48 is about 67
			// degrees.
			int dif = angle - (pi[29] << 3);
			if (dif < 0)
				dif = -dif;

			if (dif > 128)
				dif = 256 - dif;

			if (dif > 48)
			{
				// When f is set, a shot far off the facing direction is refused; otherwise the
				// player shoots straight ahead, and only an on-target shot is counted.
				if (f)
					return false;
				angle = pi[29] << 3;
			}
			else
			{
				actionCounts[4 + pp]++;
			}

			// Power comes from slot 35, the shot stat set in copyPlayerStats.
			ballData[3] = ((sinTable[angle] * pi[35])>>3)/9;
			ballData[4] = ((sinTable[(angle + 64) & 0xff] * pi[35])>>3)/9;
			ballTimer = 5;
			ballOwnerMask = pi[5];
			pi[13] = 0;

			ballData[8] = 0;
			actionCounts[2 + pp]++;
			return true;
		}

		void Player_Kick(int[] pi, int angle)
		{
			ballData[3] = (sinTable[angle] << 4)/9;
			ballData[4] = (sinTable[(angle + 64) & 0xff] << 4)/9;
			ballTimer = 5;
			ballOwnerMask = pi[5];
			pi[13] = 0;
			ballData[8] = 0;
		}

		void Player_Tap(int[] pi, int keeper)
		{
			int[] k = playerStates[keeper][pi[30]];
			int angle = atanRout((k[0] - ballData[0]) >> 16, (k[1] - ballData[1]) >> 16);
			Player_Kick(pi, angle);
			ballData[9] = 1;  // tapped
		}

		void Player_Pass(int[] pi, int keeper, int vel)
		{
			int[] k = playerStates[keeper][pi[30]];
			int angle = atanRout((k[0] - ballData[0]) >> 16, (k[1] - ballData[1]) >> 16);

			ballData[3] = ((sinTable[angle] *vel)>>1)/9;
			ballData[4] = ((sinTable[(angle + 64) & 0xff] * vel)>>1)/9;
			setPlayerAction(k, theTeams[keeper], 0, 0, 9);
			ballTimer = 5;
			ballOwnerMask = pi[5];
			pi[13] = 0;
			ballData[8] = 0;
			ballData[9] = 1;  // tapped
		}

		public void addSprites()
		{
		}

		public void spritesOff()
		{
		}

		public void copyPlayerStats(byte[] posBytes, int teamNo, byte[] posArray, int toWhichTeam, boolean whatThis)
		{
			// Each team record is 339 bytes: a 9-byte header, then 22 bytes per player, with the
			// name in the first 16.
			int offset = teamNo * 339;
			theTeams[toWhichTeam][1] = posBytes[offset + 0];
			theTeams[toWhichTeam][2] = posBytes[offset + 1];

			int dif = 0;
			if (toWhichTeam == 0)
			{
				dif = (menuSystem.gdDifficulty-1) * 8;
			}
			else if(whatThis)
			{
				// Moves team 1's value in slot 2 by the gap between the teams in slot 8, kept
				// within 0..10.
				int teamDif = theTeams[1][8] - theTeams[0][8];
				theTeams[1][2] += teamDif;
				if (theTeams[1][2] < 0) theTeams[1][2] = 0;
				if (theTeams[1][2] > 10) theTeams[1][2] = 10;
			}

			offset += 9;
			int[][] ti = playerStates[toWhichTeam];
			for (int i = 0; i < 11; i++)
			{
				System.arraycopy(posBytes, offset + 22 * posArray[i], menuSystem.menuPlayerNames[toWhichTeam * 11 + i], 0, 16);
				ti[i][32] = toWhichTeam * 11 + i;
				ti[i][33] = posBytes[offset + 22 * posArray[i] + 16];
				ti[i][34] = ((posBytes[offset + 22 * posArray[i] + 18] >> 4) &0xf);
				// Low nibble 0..15 maps to 160..352; the speed stat in slot 37 maps likewise to
				// 128..176 before difficulty and the 8/9 scaling.
				ti[i][35] = 160 + (((posBytes[offset + 22 * posArray[i] + 18]&0xf)<<7)/10);
				ti[i][36] = (((posBytes[offset + 22 * posArray[i] + 19] >> 4)) &0xf);
				ti[i][37] = 128 + (((posBytes[offset + 22 * posArray[i] + 19]&0xf)<<5)/10);
				ti[i][37] -= dif;
				ti[i][35] -= dif;
				ti[i][37] = (ti[i][37]*8)/9;
				// Slot 37 must stay positive, since it is the divisor here.
				ti[i][38] = (32768/ti[i][37]);
				ti[i][39] = 0x40 + (((posBytes[offset + 22 * posArray[i] + 20] >> 4) &0xf)<<7)/10;
				ti[i][40] = posBytes[offset + 22 * posArray[i] + 20]&0xf;
			}
		}
	}
}
