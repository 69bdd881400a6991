import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Fifa extends MIDlet {

	class Game
			extends Canvas
			implements Runnable {
		private volatile Thread gameThread;
		public boolean goIntoPause;
		private byte[] mainData;

		private Image[] i_stadiums;
		private Image[] formPitches;
		private Image[] i_weather;
		private byte[] f_data1;
		private byte[] f_data2;
		private byte[] f_data3;
		private byte[] f_data4;
		private byte[] dataBlock2;
	}
	
	class SmallMenuSystem
	{
		private Font tempFont;
		private Font menuFont;
		private boolean menuActive;
		public byte[][] menuPlayerNames;
		public byte[][] menuRefInfoNames;
		public byte[][] menuTeamNames;
		public byte[][] menuPeriodNames;
		public byte[][] menuEndPeriodNames;

		private byte[] teamData;
		private byte[] seasonBlock;
		private byte[] nameBlock;
		private int[] seasonTotals; //8
		private int userTeam;
		private int careerValue1;
		private int careerValue2;
		private int careerValue3;
		private int careerValue4;
		private int careerValue5;
		private int careerValue6;
		public int gdSound;
	    public int gdDifficulty;
		private byte[] scoreBuffer;
		public int[] gdMatchStats;
		private int teamSlot1;
		private int teamSlot2;
		private int nextRound;
		private int matchMode;
		private Game game;
		private int[][] teamRatings;

		/**
		 * Totals slots: 2 matches played, 3 wins, 4 draws, 5 losses, 6 goals for, 7 goals against,
		 * with gdMatchStats[0] as the user's goals. Slot 0 is a score of 100 per point plus 25 per
		 * goal scored; 2 wins, 1 draw and 5 goals give (6 + 1) * 100 + 125 = 825.
		 */
		private void updateSeasonTotals() {
			this.seasonTotals[2]++;
			if (gdMatchStats[0] > gdMatchStats[1]) {
				this.seasonTotals[3]++;
			}
			if (gdMatchStats[0] == gdMatchStats[1]) {
				this.seasonTotals[4]++;
			}
			if (gdMatchStats[0] < gdMatchStats[1]) {
				this.seasonTotals[5]++;
			}
			this.seasonTotals[6] += gdMatchStats[0];
			this.seasonTotals[7] += gdMatchStats[1];
			this.seasonTotals[0] = (3 * this.seasonTotals[3] + this.seasonTotals[4]) * 100 + 25 * this.seasonTotals[6];
		}

		private int readInt(byte[] data, int offset) {
			// Reads a big-endian int from four bytes at offset; the caller needs offset + 3 inside
			// data. The lowest byte is masked with 0xFF twice, so it always adds 0 to 255 and is
			// never sign-extended.
			return (data[(offset + 0)] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | (data[(offset + 3)] << 0 & 0xFF) << 0 & 0xFF;
		}

		/**
		 * Stores num as four big-endian bytes, the reverse of readInt; writing 0x01020304 gives
		 * bytes 1, 2, 3, 4.
		 */
		private void writeInt(byte[] data, int offset, int num) {
			data[(offset + 0)] = ((byte) (num >> 24 & 0xFF));
			data[(offset + 1)] = ((byte) (num >> 16 & 0xFF));
			data[(offset + 2)] = ((byte) (num >> 8 & 0xFF));
			data[(offset + 3)] = ((byte) (num >> 0 & 0xFF));
		}

		/**
		 * Returns 1 when the store opened, even if reading a record then failed, and 0 when it
		 * could not be opened. On a partial read the fields before the failure already hold the
		 * stored values.
		 */
		private int loadCareer() {
			RecordStore rs = null;
			boolean success = false;
			try {
				// Passing false means a missing store throws, so rs stays null and the method
				// returns 0.
				rs = RecordStore.openRecordStore("fifa03", false);
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				byte[] buf = game.tempDataBuff;
				int offset;

				// The career block starts at 704 in the record and takes 15 + 56 + 32 + 36 = 139
				// bytes, ending at 843, inside the 1024 bytes that saveCareer writes. Keep these
				// offsets in step with saveCareer.
				offset = 704;
				// Only the first record is read; saveCareer deletes the store before adding, so it
				// holds a single record.
				rs.getRecord(re.nextRecordId(), buf, 0);

				System.arraycopy(buf, offset, this.nameBlock, 0, 15);
				offset += 15;
				System.arraycopy(buf, offset, this.seasonBlock, 0, 56);
				offset += 56;
				for (int k = 0; k < 8; k++) {
					this.seasonTotals[k] = readInt(buf, offset + (k << 2));
				}
				// Eight totals of four bytes each move the offset past the 32-byte totals block.
				offset += 8 * 4;
				this.userTeam = readInt(buf, offset + 0);
				this.careerValue1 = readInt(buf, offset + 4);
				this.careerValue2 = readInt(buf, offset + 8);
				this.careerValue3 = readInt(buf, offset + 12);
				this.careerValue4 = readInt(buf, offset + 16);
				this.careerValue5 = readInt(buf, offset + 20);
				this.careerValue6 = readInt(buf, offset + 24);
				this.gdSound = readInt(buf, offset + 28);
				this.gdDifficulty = readInt(buf, offset + 32);
			} catch (Exception ignored) { }
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception localException2) {
				}
				success = true;
			}
			return success ? 1 : 0;
		}

		// Writes the career data into the shared buffer from offset 704 on
		// and stores the first 1024 bytes of that buffer in the RecordStore.
		private void saveCareer() {
			RecordStore rs = null;
			// Frees memory before the store is deleted and written again.
			System.gc();
			byte[] buf = game.tempDataBuff;
			int offset;

			offset = 704;
			System.arraycopy(this.nameBlock, 0, buf, offset, 15);
			offset += 15;
			System.arraycopy(this.seasonBlock, 0, buf, offset, 56);
			offset += 56;
			for (int k = 0; k < 8; k++) {
				writeInt(buf, offset + (k << 2), this.seasonTotals[k]);
			}
			offset += 8 * 4;
			writeInt(buf, offset + 0, this.userTeam);
			writeInt(buf, offset + 4, this.careerValue1);
			writeInt(buf, offset + 8, this.careerValue2);
			writeInt(buf, offset + 12, this.careerValue3);
			writeInt(buf, offset + 16, this.careerValue4);
			writeInt(buf, offset + 20, this.careerValue5);
			writeInt(buf, offset + 24, this.careerValue6);
			writeInt(buf, offset + 28, this.gdSound);
			writeInt(buf, offset + 32, this.gdDifficulty);

			// Deleting first leaves a single record in the new store; a failure here, such as the
			// store not existing yet, is ignored.
			try {
				RecordStore.deleteRecordStore("fifa03");
			} catch (Exception localException1) {
			}
			try {
				rs = RecordStore.openRecordStore("fifa03", true);
				// Bytes 0 to 703 of the shared buffer are stored as they are, so they hold
				// whatever game.tempDataBuff contains at this moment.
				rs.addRecord(buf, 0, 1024);
			} catch (Exception localException2) {
			}
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Totals are updated before the save, so the match just played goes into the stored
		 * career.
		 */
		public void Menu_FromMatch() {
			this.menuActive = false;
			updateSeasonTotals();
			if (this.matchMode == 1) {
				if (compareRatings(this.careerValue2, this.nextRound) > 0) {
					setStatusMessage(21, 25);
				} else {
					setStatusMessage(21, 12);
				}
				// The round is advanced only in mode 1, after the status message has compared the
				// old round value with the new one.
				this.careerValue2 = this.nextRound;
				this.careerValue5 += 1;
			} else {
				setStatusMessage(21, 3);
			}
			saveCareer();
		}

		/**
		 * Writes four bytes at offset: home team, home goals, away team, away goals. Each team's
		 * record in teamData is 339 bytes long, and bytes 4 to 8 hold its five line ratings.
		 */
		private void simulateMatch(int homeTeam, int awayTeam, int offset) {
			int score = 0;
			scoreBuffer[offset + 0] = (byte) homeTeam;
			scoreBuffer[offset + 1] = 0x0;
			scoreBuffer[offset + 2] = (byte) awayTeam;
			scoreBuffer[offset + 3] = 0x0;
			for (int i = 0; i < 5; i++)
            {
				teamRatings[0][i] = this.teamData[(homeTeam * 339 + 4 + i)];
				teamRatings[1][i] = this.teamData[(awayTeam * 339 + 4 + i)];
			}
			// The number of attack steps per half is 7 to 14. rand_index wraps at 64, so
			// rand_numbers needs at least 64 entries.
			int limit = 7 + (this.game.rand_numbers[this.game.rand_index] & 0x7);
			this.game.rand_index = (this.game.rand_index + 1 & 0x3F);

			// Two halves, and in each one the side with index attackSide has the ball first,
			// starting from the middle line.
			for (int attackSide = 0; attackSide < 2; attackSide++) {
				int defSide = attackSide;
				int pos = 2;     //поле из положения центра

				for (int i = 0; i < limit; i++) {
					// The attacker's rating at line pos plus 2 plus a random 0 to 7 is set against
					// the defender's mirrored line 4 - pos plus a random 0 to 7. A tie goes to the
					// attacker.
					int attackVal = (this.game.rand_numbers[this.game.rand_index] >> 7 & 0x7) + this.teamRatings[defSide][pos] + 2;
					this.game.rand_index = (this.game.rand_index + 1 & 0x3F);

					int defVal = (this.game.rand_numbers[this.game.rand_index] & 0x7) + this.teamRatings[(defSide ^ 0x1)][(4 - pos)];
					this.game.rand_index = (this.game.rand_index + 1 & 0x3F);
					if (attackVal >= defVal) {
						if (++pos == 5) // достигли ворот
                        {
							// At the goal, a shot scores when bits 9 to 16 of the random number
							// are above 64. After a goal the other side restarts from the centre;
							// after a miss it starts from line 1.
							if (((this.game.rand_numbers[this.game.rand_index] >> 9) & 0xFF) > 64) {
								scoreBuffer[offset + (defSide << 1) + 1]++;     // гол
								defSide ^= 0x1;
								pos = 2;
							} else
                            {
								defSide ^= 0x1;
								pos = 1;
							}
							this.game.rand_index = (this.game.rand_index + 1 & 0x3F);
						}
					} else
                    	{
						defSide ^= 0x1;
						// On a lost duel the ball changes sides and the position is mirrored,
						// never going below line 1; losing at line 3 gives the defender line 1.
						pos = 4 - pos;
						if (pos <= 0) {
							pos = 1;
						}
					}
				}
			}
			// ничья: победителя решают рейтинги последней линии
			if (this.scoreBuffer[(offset + 1)] == this.scoreBuffer[(offset + 3)]) {
				// A draw is always broken, so a simulated match never ends level. The home side
				// gets the goal only when its total is strictly higher; an even total goes to the
				// away side.
				score = (this.teamRatings[0][4] + (this.game.rand_numbers[this.game.rand_index] >> 7 & 7));
				score -= (this.teamRatings[1][4] + (this.game.rand_numbers[this.game.rand_index] & 7));
				this.game.rand_index = (this.game.rand_index + 1 & 0x3F);
				if (score > 0) {
					scoreBuffer[(offset + 1)]++;
				} else {
					scoreBuffer[(offset + 3)]++;
				}
			}
		}

		/**
		 * The team slots picked by teamSide only decide whether the user's team is on top.
		 * Afterwards the first line is menuTeamNames[0] when that slot is the user's team,
		 * otherwise menuTeamNames[1].
		 */
		public void drawTeamNames(Graphics g, int teamSide, int period) {
			int teamIdx1;
			int teamIdx2;
			if (teamSide == 0) {
				teamIdx1 = this.teamSlot1;
				teamIdx2 = this.teamSlot2;
			} else {
				teamIdx1 = this.teamSlot2;
				teamIdx2 = this.teamSlot1;
			}
			if (teamIdx1 == this.userTeam) {
				teamIdx1 = 0;
				teamIdx2 = 1;
			} else {
				teamIdx1 = 1;
				teamIdx2 = 0;
			}
			int lineHeight = 2 + this.menuFont.getHeight();
			int y = 40 - (lineHeight * 3 >> 1);
			g.setFont(this.menuFont);
			g.setColor(12845056);
			// Period 0 draws no period line, and any period above 2 uses the last name.
			if (period > 0) {
				if (period > 2) {
					period = 2;
				}
				drawText(g, this.menuPeriodNames[(period - 1)], 0, 32, 50, y, 17, true);
			}
			g.setColor(16777215);

			y += lineHeight;
			drawText(g, this.menuTeamNames[teamIdx1], 0, 32, 50, y, 17, true);

			y += lineHeight;
			drawText(g, this.menuTeamNames[teamIdx2], 0, 32, 50, y, 17, true);
		}

		public void drawReferee(Graphics g, int refType, int phase) {
			// Types 9 and up map to indexes 0 upward; types below 9 map to refType + 1, so type 4
			// becomes 5. Index 5 and up also draws the player name for phase.
			if (refType >= 9) {
				refType -= 9;
			} else {
				refType = refType - 4 + 5;
			}
			g.setColor(16776960);
			g.setFont(this.menuFont);

			int contentWidth = 82;
			int contentHeight = 64 - 11 - 5;

			int title1XPosition = (101 - contentWidth) / 2;
			int title1YPosition = (80 - contentHeight) / 2;
			if (refType < 5) {
				title1YPosition += contentHeight / 2 + 3;
			} else {
				drawText(g, this.menuPlayerNames[phase], 0, 20, 50, title1YPosition + contentHeight / 2 + 3, 17, true);
				title1YPosition += 3;
			}
			drawText(g, this.menuRefInfoNames[refType], 0, 32, 50, title1YPosition, 17, true);
		}

		public void drawEndPeriod(Graphics g, int teamSide, int no) {
			if (no == 0) {
				int y = 40;
				g.setFont(this.menuFont);
				g.setColor(16777215);
				drawText(g, this.menuEndPeriodNames[teamSide], 0, 32, 50, y, 17, true);
			}
		}

		public void drawPlayerName(Graphics g, int teamSide) {
			g.setColor(16711422);
			g.setFont(this.tempFont);
			drawText(g, this.menuPlayerNames[teamSide], 0, 20, 2, 80 - this.tempFont.getHeight(), 20, true);
		}
	}
	class Formation {
		private byte[] formationData;
		private int[][] colPositions;
		private int[][] rowPositions;

		Formation(Game paramGame) {
			this.formationData = paramGame.ReadByteArray("forms.bin", 385);
			this.colPositions = new int[3][11];
			this.rowPositions = new int[4][11];
		}

		/**
		 * Each formation has 5 records of 11 bytes: a count, then up to 5 pairs of (player number
		 * starting at 1, value). The output index is the player number minus one.
		 */
		void GetPositions(int group, byte[] outBuffer) {
			int offset = group * 5;
			outBuffer[0] = 0;
			for (int ind = 0; ind < 5; ind++) {
				int recordStart = (offset + ind) * 11;
				byte playerCount = this.formationData[(recordStart + 0)];
				for (int j = 0; j < playerCount; j++) {
					outBuffer[(this.formationData[(recordStart + j * 2 + 1)] - 1)] =
							             this.formationData[(recordStart + j * 2 + 2)]; //idx : value
				}
			}
		}

		void SetPlayerPP(int[] matchParams, int[][] players) {
			int offset = matchParams[1] * 5;
			players[0][14] = 0;
			for (int ind = 0; ind < 5; ind++) {
				int recordStart = (offset + ind) * 11;
				byte playerCount = this.formationData[(recordStart + 0)];
				for (int j = 0; j < playerCount; j++) {
					int num = this.formationData[(recordStart + j * 2 + 1)] - 1;
					byte b2 = this.formationData[(recordStart + j * 2 + 2)];
					players[num][14] = b2;
				}
			}
		}

		/**
		 * Fills lane positions 0 to 3 down the pitch and 0 to 2 across it, then writes 4 columns
		 * per player starting at startColumn. The column index goes up to startColumn + 43, so the
		 * output arrays must be wide enough.
		 */
		void CreateGrid(byte[][] xOut, byte[][] yOut, int formation,
					    int depth, int attacking, int side, int startColumn) {
			int[] laneBase = new int[4];
			int[] lineOffsets = new int[5];
			int[][] colPos = this.colPositions;
			int[][] rowPos = this.rowPositions;
			int formationStart = formation * 5;
			int cellWidth;
			if (attacking == 1) {
				cellWidth = 8;
				laneBase[0] = 6;
				laneBase[1] = 12;
				laneBase[2] = 20;
				laneBase[3] = 27;
			} else {
				cellWidth = 6;
				laneBase[0] = 8;
				laneBase[1] = 15;
				laneBase[2] = 23;
				laneBase[3] = 29;
			}
			byte maxPlayerCount = 0;
			for (int k = 0; k < 5; k++) {
				int recordStart = (formationStart + k) * 11;
				if (this.formationData[(recordStart + 0)] > maxPlayerCount) {
					maxPlayerCount = this.formationData[(recordStart + 0)];
				}
			}
			int offsetX;
			// Wide lines with more than 4 players get a smaller sideways spread between lanes.
			if (maxPlayerCount > 4) {
				offsetX = 2;
			} else {
				if (maxPlayerCount < 4) {
					offsetX = 4;
				} else {
					offsetX = 3;
				}
			}
			lineOffsets[0] = 8;
			lineOffsets[1] = 4;
			lineOffsets[2] = 0;
			lineOffsets[3] = -2;
			lineOffsets[4] = -5;

			for (int lane = 0; lane < 4; lane++) {
				switch (lane) {
					case 0:
					case 1:
						break;
					case 2:
						lineOffsets[0] = 5;
						lineOffsets[1] = 2;
						lineOffsets[2] = 0;
						lineOffsets[3] = -2;
						lineOffsets[4] = -5;
						break;
					default:
						lineOffsets[0] = 2;
						lineOffsets[1] = 1;
						lineOffsets[2] = 0;
						lineOffsets[3] = -2;
						lineOffsets[4] = -5;
						break;
				}
				// Lane 0 gives (32 - 3) * 144 / 32 = 130; side 1 mirrors this to 14.
				int scaledColumn = (32 - (3 - lane)) * 144 / 32; //scaled 0-31 to 0-143
				if (side == 1) {
					scaledColumn = 144 - scaledColumn;
				}
				rowPos[lane][0] = (scaledColumn + 8);
				for (int k = 0; k < 5; k++) {
					int recordStart = (formationStart + k) * 11;
					byte playerCount = this.formationData[(recordStart + 0)];
					for (int j = 0; j < playerCount; j++) {
						int num = this.formationData[(recordStart + j * 2 + 1)] - 1;
						byte playerRating = this.formationData[(recordStart + j * 2 + 2)];
						int row =
								laneBase[lane] + lineOffsets[k];
						if (attacking == 1) {

							if ((playerRating == 1) || (playerRating == 3)) {
								row -= 2;
							} else {
								if ((playerRating == 4) || (playerRating == 6)) {
									row--;
								}
							}
						}
						// A depth of 5 leaves the rows unchanged; every 2 steps above it pulls
						// them back one row, before the row is clamped to 2 to 31.
						row -= ((depth - 5) >> 1);
						if (row < 2) {
							row = 2;
						}
						if (row > 31) {
							row = 31;
						}
						row = row * 144 / 32; //scaled 0-31 to 0-143
						if (side == 1) {
							row = 144 - row;
						}
						rowPos[lane][num] = (8 + row);
					}
				}
			}

			for (int lane = 0; lane < 3; lane++) {
				int cell = (12 * 88 / 24);
				colPos[lane][0] = (cell + 8);
				for (int k = 0; k < 5; k++) {
					int recordStart = (formationStart + k) * 11;
					byte playerCount = this.formationData[(recordStart + 0)];
					for (int j = 0; j < playerCount; j++) {
						int num = this.formationData[(recordStart + j * 2 + 1)] - 1;
						byte encodedPos = this.formationData[(recordStart + j * 2 + 2)];
						int slot;
						if (side == 1) {
							slot = playerCount - 1 - j;
						} else {
							slot = j;
						}
						int y;
						if ((playerCount & 0x1) == 0) {
							// Players are centred on cell 12; 4 players with a width of 8 give 12
							// + 4 - 16 = 0, then 8, 16 and 24, before clamping to 1 to 22.
							y = (24 / 2 + cellWidth / 2 - playerCount / 2 * cellWidth + slot * cellWidth);
						} else {
							y = (24 / 2 - (playerCount - 1) / 2 * cellWidth + slot * cellWidth);
						}
						if (lane == 0) {
							y -= offsetX;
						}
						if (lane == 2) {
							y += offsetX;
						}
						if (y < 1) {
							y = 1;
						}
						if (y > 22) {
							y = 22;
						}
						y = y * 88 / 24; //scaled 0-23 to 0-87
						colPos[lane][num] = (8 + y);
					}
				}
			}

			// interpolate every player's lane positions into the x/y tables, 4 columns per player
			int column = startColumn;
			int xIndex;
			// Each player fills 36 y rows, from 0 up to 35 on side 0 or from 31 down to -4 on side
			// 1, and 32 x rows. The yOut rows used on side 1 must exist for that range.
			for (int player = 0; (player < 11); player++) {
				xIndex = 0;
				int yStep;
				int yIndex;
				if (side == 0) {
					yIndex = 0;
					yStep = 1;
				} else {
					yIndex = 31;
					yStep = -1;
				}
				int v1 = colPos[0][player];
				int v2 = colPos[0][player];
				int y1 = rowPos[0][player];
				int y2 = rowPos[0][player];
				for (int j = 4; j < 8; j++) {
					xOut[xIndex][column] = ((byte) ((v1 * (8 - j) + v2 * j) >> 3));
					yOut[yIndex][column] = ((byte) ((y1 * (8 - j) + y2 * j) >> 3));
					xIndex++;
					yIndex += yStep;
				}
				int v3 = colPos[0][player];
				int v4 = colPos[1][player];
				int y3 = rowPos[0][player];
				int y4 = rowPos[1][player];
				for (int j = 0; j < 8; j++) {
					xOut[xIndex][column] = ((byte) ((v3 * (8 - j) + v4 * j) >> 3));
					yOut[yIndex][column] = ((byte) ((y3 * (8 - j) + y4 * j) >> 3));
					xIndex++;
					yIndex += yStep;
				}
				v1 = colPos[1][player];
				v2 = colPos[2][player];
				y1 = rowPos[1][player];
				y2 = rowPos[2][player];
				for (int step = 0; step < 8; step++) {
					xOut[xIndex][column] = ((byte) ((v1 * (8 - step) + v2 * step) >> 3));
					yOut[yIndex][column] = ((byte) ((y1 * (8 - step) + y2 * step) >> 3));
					xIndex++;
					yIndex += yStep;
				}
				y1 = rowPos[2][player];
				y2 = rowPos[3][player];
				for (int step = 0; step < 8; step++) {
					yOut[yIndex][column] = ((byte) ((y1 * (8 - step) + y2 * step) >> 3));
					yIndex += yStep;
				}
				v1 = colPos[2][player];
				v2 = colPos[2][player];
				y1 = rowPos[3][player];
				y2 = rowPos[3][player];
				for (int step = 0; step < 4; step++) {
					xOut[xIndex][column] = ((byte) ((v1 * (8 - step) + v2 * step) >> 3));
					yOut[yIndex][column] = ((byte) ((y1 * (8 - step) + y2 * step) >> 3));
					xIndex++;
					yIndex += yStep;
				}
				column += 4;
			}
		}

		/**
		 * The attacking grid is written at column 0 or 3 and the defending grid at 2 or 1,
		 * depending on matchParams[0]. This interleaves the two grids in the same column space.
		 */
		void Create(int[] matchParams, byte[][] xOut, byte[][] yOut) {
			int attackStart;
			int defendStart;
			if (matchParams[0] == 0) {
				attackStart = 0;
				defendStart = 2;
			} else {
				attackStart = 3;
				defendStart = 1;
			}
			CreateGrid(xOut, yOut, matchParams[1], matchParams[2], 1, matchParams[6], attackStart);
			CreateGrid(xOut, yOut, matchParams[1], matchParams[2], 0, matchParams[6], defendStart);
		}

		void GetTunnelStartPositions(int[] matchParams) {
			for (int idx = 0; idx < 11; idx++) {
				int localIndex = idx * 10;
				int xPos = -5 - localIndex;
				int yPos = 86;

				if (matchParams[6] == 1) {
					yPos = 160 - yPos;
				}
				// Positions are 16.16 fixed point, and matchParams slots from 9 upward hold an x,
				// y pair for each player.
				matchParams[(9 + idx * 2 + 0)] = xPos << 16;
				matchParams[(9 + idx * 2 + 1)] = yPos << 16;
			}
		}

		void GetTunnelDestPositions(int[] matchParams) {
			for (int idx = 0; idx < 11; idx++) {
				int xPos = 13;
				int yPos = 86;
				if (matchParams[6] == 1) {
					yPos = 160 - yPos;
				}
				matchParams[(9 + idx * 2 + 0)] = xPos << 16;
				matchParams[(9 + idx * 2 + 1)] = yPos << 16;
			}
		}

		void GetKickOffPositions(int[] matchParams, int number, boolean typeOfKikOf) {
			int spacing = 5;
			int cell = 31;
			int xPos = 12 * 96 / 24; //scaled 0-23 to 0-95
			int yPos = cell * 160 / 32; //scaled 0-31 to 0-159
			if (matchParams[6] == 1) {
				yPos = 160 - yPos;
			}
			matchParams[9] = xPos << 16;
			matchParams[10] = yPos << 16;

			int offset = matchParams[1] * 5;
			for (int ind = 0; ind < 5; ind++) {
				int recordStart = (offset + ind) * 11;
				byte playerCount = this.formationData[(recordStart + 0)];
				for (int i = 0; i < playerCount; i++) {
					int position;
					if (matchParams[6] == 1) {
						position = playerCount - 1 - i;
					} else {
						position = i;
					}
					int num = this.formationData[(recordStart + i * 2 + 1)] - 1;
					int y;
					// With typeOfKikOf set, players 10 and 11 (num 9 and 10) get fixed spots at
					// the centre spot or beside it, depending on whether their side kicks off.
					if (((num == 9) || (num == 10)) && (typeOfKikOf)) {
						if (matchParams[0] == number) {
							if (num == 10) {
								xPos = 49;
								yPos = 80;
							} else {
								xPos = 43;
								yPos = 83;
							}
						} else {     //для не дающей офен стороны
							if (num == 9) {
								xPos = 26;
								yPos = 84;
							} else {
								xPos = 70;
								yPos = 84;
							}
						}
					} else {
						if ((playerCount & 0x1) == 0) {
							y = (24 / 2 + spacing / 2 - playerCount / 2 * spacing + position * spacing);
						} else {
							y = (24 / 2 - (playerCount - 1) / 2 * spacing + position * spacing);
						}
						int xpos;
						if (typeOfKikOf) {
							xpos = 29 - ind * 3;
						} else {
							xpos = 23 - ind * 2;
						}
						// Line 4 of the side not kicking off is pushed out to x cell 4 or 20,
						// depending on which half of the width it is in.
						if ((ind == 5 - 1) && (matchParams[0] != number)) {
							if (y > 12) {
								y = 20;
							} else {
								y = 4;
							}
						}
						xPos = y * 96 / 24; //scaled 0-23 to 0-95
						yPos = xpos * 160 / 32; //scaled 0-31 to 0-159
					}
					if (matchParams[6] == 1) {
						yPos = 160 - yPos;
					}
					matchParams[(9 + num * 2 + 0)] = xPos << 16;
					matchParams[(9 + num * 2 + 1)] = yPos << 16;
				}
			}
		}
	}
}
