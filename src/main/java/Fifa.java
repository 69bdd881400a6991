import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Fifa extends MIDlet {
	// Master game state constants
	protected static final int GAME_STATE_MENU         = 1;
	protected static final int GAME_STATE_READY_TO_RUN = 2;

	// Main game state (master state)
	protected static final byte GAME_STATE_GLOBAL_FADE_IN      = 0x00;
	protected static final byte GAME_STATE_GLOBAL_IN_GAME      = 0x03;
	protected static final byte GAME_STATE_GLOBAL_EXIT         = 0x06;

   private Game gameCanvas = new Game();
   Display display = Display.getDisplay(this);

   public void startApp() {
      Display.getDisplay(this).setCurrent(this.gameCanvas);
      this.gameCanvas.start();
   }

   public void pauseApp() {
      this.gameCanvas.goIntoPause = true;
   }

   public void destroyApp(boolean unconditional) {
   }

   // Loads the menu data, lays out the menu items and draws them.
   class SmallMenuSystem {
      private Font captionFont;
      private Font plainFont;
      private Font boldFont;
      private Random random;
      private Image logoImage;
      private Image unusedImage1;
      private Image backgroundImage;
      private Image unusedImage2;
      private Image cupImage;
      private Image unusedImage3;
      private Image[] itemImages;
      private byte[] menuData;
      private byte[] textBuffer;
      private byte[] digitBuffer;
      private char[] charBuffer;
      private int[] itemY;
      private int[] itemValues;
      private int[] formatPos;
      private int textLineCount;
      private int currentMenu;
      private int scrollX;
      private int scrollXRange;
      private int scrollY;
      private int listHeight;
      private int thumbHeight;
      private int visibleHeight;
      private int cursorRow;
      private int firstCursorRow;
      private int selectedItem;
      private int unusedInt;
      private int screenWidth;
      private int screenHeight;
      private int helpTextId;
      private int selectableCount;
      public boolean menuRefresh;
      private int matchRequest;
      private boolean keepReturnMenu;
      public int menuReturnMenu;
      private int backItem;
      public int menuRefCount;
      public byte[][] menuPlayerNames;
      public byte[][] menuRefInfoNames;
      public byte[][] menuTeamNames;
      public byte[][] menuPeriodNames;
      public byte[][] menuEndPeriodNames;
      private String statsFormat;
      private String squadFormat;
      private String bracketFormat;
      private String recordFormat;
      private String resultsFormat;
      private boolean reloadRequest;
      private boolean fullyLoaded;
      private byte[] leagueData;
      private byte[] cupData;
      private byte[] squadOrder;
      private int[] unusedTable;
      private int[] careerTotals;
      private int careerTeam;
      private int teamCount;
      private int cupRound;
      private int formation;
      private int tactic;
      private int roundsPlayed;
      private int matchLength;
      public int gdSound;
      public int gdDifficulty;
      private byte[] cupResults;
      private int[] bracketBoxes;
      public int[] gdMatchStats;
      private int homeTeam;
      private int awayTeam;
      private int nextCupRound;
      private int roundNameId;
      private int markedSlot;
      private int cupMatch;
      private int resultCount;
      private byte[] squadPositions;
      private Game game;
      private int[][] lineRatings;
      private byte[] opponentSquadOrder;
      private int defaultTeam;
      private int substitutions;
      private int unusedMatchCount;
      private final Fifa midlet;
        // Constants
        private static final int ALIGN_HCENTER = 0x11;       // Graphics.TOP | Graphics.HCENTER


      private void unloadMenuSystem() {
         this.leagueData = null;
         this.menuData = null;
         this.itemImages[0] = null;
         this.itemImages[1] = null;
         this.itemImages = null;
         this.logoImage = this.unusedImage1 = this.backgroundImage = this.cupImage = this.unusedImage2 = null;
         this.lineRatings = null;
         this.squadPositions = null;
         this.cupResults = null;
         this.formatPos = null;
         this.itemY = null;
         this.itemValues = null;
         this.bracketBoxes = null;
         // Collecting twice with a freeMemory call between gives the VM a second chance to free
         // the images and tables set to null above.
         System.gc();
         Runtime.getRuntime().freeMemory();
         System.gc();
         this.fullyLoaded = false;
      }

      public void loadMenuSystem(boolean fullLoad) {
         this.fullyLoaded = fullLoad;

         try {
            this.logoImage = Image.createImage("/menulogo.png");
            this.leagueData = this.midlet.gameCanvas.ReadByteArray("league4.bin", 5424);
            this.menuData = this.midlet.gameCanvas.ReadByteArray("menu.bin", 6704);
            this.itemImages = new Image[2];
            this.itemImages[0] = Image.createImage("/globes.png");
            if (fullLoad) {
               this.backgroundImage = Image.createImage("/bg.png");
               // Loaded only on a full load. Any failure is swallowed, so fields can stay null.
               this.cupImage = Image.createImage("/cup.png");
            }
         } catch (Exception e) {
         }

         this.lineRatings = new int[2][5];
         this.squadPositions = new byte[15];
         this.cupResults = new byte[128];
         this.formatPos = new int[9];
         this.itemY = new int[100];
         this.itemValues = new int[100];
         this.bracketBoxes = new int[32];
         System.gc();
         Runtime.getRuntime().freeMemory();
         System.gc();
      }

      public SmallMenuSystem(Game g) {
         this.midlet = Fifa.this;
         this.statsFormat = "x8xxxxx8x";
         this.squadFormat = "xxxxxxxxxxxxxxxGKxx88x88x88x88x88x88x";
         this.bracketFormat = "xxxxxxxxxxxxxx8";
         this.recordFormat = "xxxxxxxxxx88888i";
         this.resultsFormat = "xxxxxxxxxxxxx88x";
         this.defaultTeam = 1024;
         this.game = g;

         try {
            this.cupData = new byte[56];

            this.cupData[0] = 4; // Number of rounds
            this.cupData[1] = 0;
            this.cupData[2] = 0;
            this.cupData[3] = 0;

            int pairsBefore;
            int i;
            for (pairsBefore = 0, i = 0; i < 4; i++) {
               // Stores 8, 16, 24 and 32 in the first byte of each four-byte round entry, which
               // starts at offset 4.
               this.cupData[(i << 2) + 4 + 0] = (byte)((i + 1) << 3);
               // The high nibble holds the number of matches in the round: 8, 4, 2, 2
               if (i == 0) {
                  // 0x80 as a signed byte; findNextCupMatch and playCupRounds read the high nibble as 8 matches.
                  this.cupData[(i << 2) + 4 + 1] = -128;
               } else if (i == 1) {
                  this.cupData[(i << 2) + 4 + 1] = 0x40;
               } else {
                  this.cupData[(i << 2) + 4 + 1] = 0x20;
               }

               // Offset of the round's team pairs
               this.cupData[(i << 2) + 4 + 2] = (byte)(20 + pairsBefore * 2);
               this.cupData[(i << 2) + 4 + 3] = 0;
               // Accumulates the match count of each round, so the next round's pair offset starts
               // after the previous pairs: rounds 1 to 4 start at 20, 36, 44 and 48.
               pairsBefore += (this.cupData[(i << 2) + 4 + 1] & 255) >> 4;
            }

            this.randomCupDraw();
         } catch (Exception e) {
         }

         this.plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         this.boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
         this.captionFont = this.plainFont;
         this.screenWidth = 101;
         this.screenHeight = 80;
         this.charBuffer = new char[128];
         this.textBuffer = new byte[32];
         this.digitBuffer = new byte[16];
         this.squadOrder = new byte[15];
         this.opponentSquadOrder = new byte[15];
         this.careerTotals = new int[8];
         this.gdMatchStats = new int[12];
         this.menuPlayerNames = new byte[22][20];
         this.menuRefInfoNames = new byte[7][32];
         this.menuTeamNames = new byte[2][32];
         this.menuPeriodNames = new byte[2][32];
         this.menuEndPeriodNames = new byte[2][32];
         this.scrollY = 0;
         this.cursorRow = 0;

         for (int i = 0; i < 15; i++) {
            this.squadOrder[i] = (byte)i;
            this.opponentSquadOrder[i] = (byte)i;
         }

         this.cupRound = 0;
         this.roundsPlayed = 0;
         this.gdSound = 1;
         this.gdDifficulty = 0;
         this.matchLength = 1;
         this.careerTeam = -1;
         this.awayTeam = -1;
         this.reloadRequest = false;
         this.matchRequest = 0;
         this.keepReturnMenu = false;
         // Runs before loadMenuSystem, so it cannot depend on the menu data, images or the arrays
         // allocated there.
         this.loadCareer();
         this.loadMenuSystem(true);
         // Needs menu.bin loaded and itemY/itemValues allocated; if loading failed, menuData is null and
         // this call throws.
         this.openMenu(3, 0);
      }

      // Switches to the given menu, remembering the selection of the menu it came from.
      private void openMenu(int id, int returnMenu) {
         int returnOffset = this.entryOffset(returnMenu, 2);
         // Saves the current selection into the menu being left, so openMenu can restore it on
         // return.
         this.menuData[returnOffset + 4] = (byte)this.selectedItem;
         this.currentMenu = id;
         this.cursorRow = 0;
         this.firstCursorRow = 0;
         this.scrollY = 0;
         this.scrollX = 0;
         this.scrollXRange = 0;
         this.menuRefresh = true;
         this.menuRefCount = 0;

         int menuOffset;
         for (menuOffset = 0; menuOffset < 100; menuOffset++) {
            this.itemValues[menuOffset] = 0;
         }

         menuOffset = this.entryOffset(id, 2);
         // A set keepReturnMenu keeps the menu's stored return target. It is cleared at the end, so this
         // applies for one switch only.
         if (!this.keepReturnMenu) {
            this.menuData[menuOffset + 3] = (byte)returnMenu;
         }

         this.menuReturnMenu = this.menuData[menuOffset + 3];
         this.onMenuEvent(id, 2);
         this.layoutMenu(id);
         byte numItems = this.menuData[menuOffset + 0];
         byte objType = this.menuData[menuOffset + 2];
         // A first item of type 2 followed by one of type 16 makes the menu start at the second
         // item.
         if (numItems > 1 && this.menuData[menuOffset + 6 + 0] == 2 && this.menuData[menuOffset + 6 + 4] == 16) {
            this.firstCursorRow = 1;
            this.cursorRow = 1;
         }

         int selectableMask;
         if (objType == 0) {
            selectableMask = 1;
         } else {
            selectableMask = 29;
         }

         int savedItem = this.menuData[menuOffset + 4] & 255;
         // The saved selection is reused only in type 0 menus and only if the saved item is
         // selectable. Otherwise the first selectable item is chosen, or item 0 if there is none.
         if (objType == 0 && (this.menuData[menuOffset + 6 + (savedItem << 2)] & selectableMask) != 0) {
            this.selectedItem = savedItem;
         } else {
            int selectedNow = 0;
            for (int i = 0; i < numItems; i++) {
               if ((this.menuData[menuOffset + 6 + (i << 2)] & 0x80) == 0
                        && (this.menuData[menuOffset + 6 + (i << 2)] & selectableMask) != 0) {
                  selectedNow = i;
                  break;
               }
            }

            this.selectedItem = selectedNow;
         }

         this.keepReturnMenu = false;
      }

      // Stores the pixel offset of each segment of the format string that isn't an 'x'.
      void Menu_CalcStringFormatPos(Font f, String text) {
         boolean inSegment = false;
         int point = 0;

         for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != 'x') {
               if (!inSegment) {
                  // Each run of characters other than 'x' stores the width of the text before it.
                  // formatPos has 9 slots, so at most 9 runs fit.
                  this.formatPos[point++] = f.substringWidth(text, 0, i);
                  inSegment = true;
               }
            } else {
               inSegment = false;
            }
         }

      }

      private int readCupInt(int ofs) {
         return this.cupData[ofs] & 255 | (this.cupData[ofs + 1] & 255) << 8 | (this.cupData[ofs + 2] & 255) << 16
                  | (this.cupData[ofs + 3] & 255) << 24;
      }

      private int readCupShort(int ofs) {
         return this.cupData[ofs] & 255 | (this.cupData[ofs + 1] & 255) << 8;
      }

      // Finds the round after the given one in which the selected team plays and stores its opponents.
      private int findNextCupMatch(int currentGroup) {
         int foundGroup = currentGroup;
         int numGroups = this.readCupInt(0);
         this.roundNameId = this.roundsPlayed;

         for (int i = 0; i < numGroups; i++) {
            int nextGroup = i + 1;
            if (nextGroup == currentGroup + 1) {
               // The pair offset is the low 16 bits of the round entry's third and fourth bytes,
               // little-endian.
               int pairPos = this.readCupShort((i << 2) + 6);
               // Counts matches, not teams: each step of the loop below reads one two-byte pair.
               int teamsInGroup = this.cupData[5 + (i << 2)] >> 4 & 15;
               boolean bFound = false;

               for (int j = 0; j < teamsInGroup; j++) {
                  // Only the low byte of careerTeam is a team number; the high bits are carried into
                  // homeTeam and awayTeam unchanged.
                  if (this.cupData[pairPos + 0] == (this.careerTeam & 255) || this.cupData[pairPos + 1] == (this.careerTeam & 255)) {
                     this.homeTeam = this.cupData[pairPos + 0] & 255 | this.careerTeam & -256;
                     this.awayTeam = this.cupData[pairPos + 1] & 255 | this.careerTeam & -256;
                     // After three rounds, each match found after the round's first pair adds one to roundNameId.
                     if (this.roundsPlayed == 3 && j != 0) {
                        this.roundNameId++;
                     }

                     bFound = true;
                  }

                  pairPos += 2;
               }

               if (bFound) {
                  // Only a round numbered currentGroup + 1 is searched, so this returns
                  // currentGroup + 1 or, when the team has no pair there, currentGroup unchanged.
                  foundGroup = nextGroup;
                  break;
               }
            }
         }

         this.nextCupRound = foundGroup;
         return foundGroup;
      }

      private int finalPlace() {
         if (this.roundsPlayed == 4) {
            int base = 52;

            for (int i = 0; i < 4; i++) {
               // Checks the four bytes at 52 to 55 and returns the team's slot there, or -1
               // before all four rounds are played.
               if ((this.careerTeam & 255) == this.cupData[base + i]) {
                  return i;
               }
            }
         }

         return -1;
      }

      // Plays the matches of the rounds after i up to j and writes each winner into the next stage.
      private int playCupRounds(int i, int j) {
         int qualifiedTeamsPos;
         switch (this.roundsPlayed) {
            case 1:
               qualifiedTeamsPos = 44;
               break;
            case 2:
               qualifiedTeamsPos = 48;
               break;
            case 3:
               qualifiedTeamsPos = 52;
               break;
            default:
               qualifiedTeamsPos = 36;
         }

         this.resultCount = 0;
         int groupNumber = this.readCupInt(0);

         for (int currGroupIndex = 0; currGroupIndex < groupNumber; currGroupIndex++) {
            int currentGroup = currGroupIndex + 1;
            // Plays only rounds numbered above i and up to j; each match adds one four-byte result
            // to cupResults, counted in resultCount.
            if (currentGroup > i && currentGroup <= j) {
               int groupStartPos = this.readCupShort((currGroupIndex << 2) + 6);
               int numTeamsInGroup = this.cupData[5 + (currGroupIndex << 2)] >> 4 & 15;

               for (int i1 = 0; i1 < numTeamsInGroup; i1++) {
                  // The selected team's match takes its score from gdMatchStats; the others are
                  // settled by simulateMatch.
                  boolean useRealScores = this.cupData[groupStartPos + 0] == (this.careerTeam & 255)
                           || this.cupData[groupStartPos + 1] == (this.careerTeam & 255);
                  int entrySize = this.resultCount << 2;
                  if (useRealScores) {
                     this.cupResults[entrySize + 0] = this.cupData[groupStartPos + 0];
                     this.cupResults[entrySize + 2] = this.cupData[groupStartPos + 1];
                     // When the selected team is the second of the pair, its stats go in the
                     // second score slot so that each score stays next to its team.
                     boolean swapped = this.cupData[groupStartPos + 0] == (this.careerTeam & 255) ? false : true;
                     this.cupResults[entrySize + 1] = (byte)this.gdMatchStats[swapped ? 1 : 0];
                     this.cupResults[entrySize + 3] = (byte)this.gdMatchStats[swapped ? 0 : 1];
                  } else {
                     this.simulateMatch(this.cupData[groupStartPos + 0], this.cupData[groupStartPos + 1], entrySize);
                  }

                  // Both values are unused below.
                  int qualifiedTeams = this.cupData[groupStartPos + 0] << 3;
                  int awayTeams = this.cupData[groupStartPos + 1] << 3;
                  // A draw writes no winner, but the slot still advances, so any value left there
                  // from before stays.
                  if (this.cupResults[entrySize + 1] > this.cupResults[entrySize + 3]) {
                     this.cupData[qualifiedTeamsPos] = this.cupResults[entrySize + 0];
                     if (this.roundsPlayed == 3) {
                        // After three rounds, both teams of the match are written next to each other,
                        // winner first, so each match uses two slots.
                        this.cupData[++qualifiedTeamsPos] = this.cupResults[entrySize + 2];
                     }

                     if (this.roundsPlayed == 2) {
                        // After two rounds, the loser goes two slots past the winner.
                        this.cupData[qualifiedTeamsPos + 2] = this.cupResults[entrySize + 2];
                     }
                  } else if (this.cupResults[entrySize + 1] < this.cupResults[entrySize + 3]) {
                     this.cupData[qualifiedTeamsPos] = this.cupResults[entrySize + 2];
                     if (this.roundsPlayed == 3) {
                        this.cupData[++qualifiedTeamsPos] = this.cupResults[entrySize + 0];
                     }

                     if (this.roundsPlayed == 2) {
                        this.cupData[qualifiedTeamsPos + 2] = this.cupResults[entrySize + 0];
                     }
                  }

                  qualifiedTeamsPos++;
                  this.resultCount++;
                  groupStartPos += 2;
               }
            }
         }

         return this.resultCount;
      }

      private int readMenuInt(int ofs) {
         return this.menuData[ofs] & 255 | (this.menuData[ofs + 1] & 255) << 8 | (this.menuData[ofs + 2] & 255) << 16
                  | (this.menuData[ofs + 3] & 255) << 24;
      }

      // Looks up the offset of a record in the menu data by its id.
      private int findRecord(int id) {
         int recordCount = this.readMenuInt(0);
         int ofs = 4;

         // The index table has eight bytes per entry, a four-byte id and then a four-byte offset,
         // both little-endian. It starts after the four-byte count.
         for (int i = 0; i < recordCount; i++) {
            if (this.readMenuInt(ofs) == id) {
               return this.readMenuInt(ofs + 4);
            }

            ofs += 8;
         }

         // Callers add this -1 to offsets without checking, so an unknown id leads to reading from
         // the wrong place.
         return -1;
      }

      private int entryOffset(int itemIndex, int recordId) {
         int recordOffset = this.findRecord(recordId);
         // A record starts with a four-byte item count followed by one four-byte offset per item;
         // an index past the count gives -1.
         if (itemIndex < this.readMenuInt(recordOffset + 0)) {
            int ofs = this.readMenuInt(recordOffset + (itemIndex << 2) + 4);
            return ofs;
         } else {
            return -1;
         }
      }

      private int tableTextOffset(int menuId, int itemIndex) {
         int recordOffset = this.entryOffset(menuId, 1);
         if (itemIndex < this.readMenuInt(recordOffset + 0)) {
            int offset = this.readMenuInt(recordOffset + (itemIndex << 2) + 4);
            return offset;
         } else {
            return -1;
         }
      }

      private int tableSize(int menuId) {
         return this.readMenuInt(this.entryOffset(menuId, 1) + 0);
      }

      // Copies a length-prefixed string into the text buffer and terminates it with 0.
      private int appendText(byte[] source, int sourceOffset, int destOffset, boolean appendSpace) {
         // Strings are stored as a two-byte little-endian length followed by the characters,
         // without a terminator.
         int length = source[sourceOffset + 0] & 255;
         length |= (source[sourceOffset + 1] & 255) << 8;
         sourceOffset += 2;

         // textBuffer holds 32 bytes, so length + destOffset plus any space and the 0 must stay within
         // 32 or the copy throws.
         for (int i = 0; i < length; i++) {
            this.textBuffer[destOffset] = source[sourceOffset];
            destOffset++;
            sourceOffset++;
         }

         if (appendSpace) {
            this.textBuffer[destOffset++] = 32;
         }

         this.textBuffer[destOffset] = 0;
         // Returns the position of the terminating 0, so the next append overwrites it and the
         // text stays in one piece.
         return destOffset;
      }

      // Writes a number as text into the text buffer; leading zeros are kept only if asked for.
      private int appendNumber(int value, int destOffset, int padToDigits, boolean appendSpace, boolean keepLeadingZeros) {
         // Integer.MIN_VALUE stays negative after negation, so its digits come out wrong.
         if (value < 0) {
            this.textBuffer[destOffset++] = 45;
            value = -value;
         }

         // Only the lowest padToDigits digits are kept; for example 1234 with 3 digits gives
         // "234".
         for (int i = 0; i < padToDigits; i++) {
            this.digitBuffer[padToDigits - 1 - i] = (byte)(value % 10);
            value /= 10;
         }

         for (int cnt = 0; cnt < padToDigits; cnt++) {
            // The last digit is always written, so 0 gives "0". Once the first nonzero digit is
            // written, later zeros are kept.
            if (keepLeadingZeros || this.digitBuffer[cnt] > 0 || cnt == padToDigits - 1) {
               this.textBuffer[destOffset++] = (byte)(this.digitBuffer[cnt] + 48);
               keepLeadingZeros = true;
            }
         }

         if (appendSpace) {
            this.textBuffer[destOffset++] = 32;
         }

         this.textBuffer[destOffset] = 0;
         return destOffset;
      }

      // Computes the vertical position of each item of the menu and the scroll bar size.
      private void layoutMenu(int menuId) {
         int height = this.screenHeight;
         int recordOffset = this.entryOffset(menuId, 2);
         byte itemCount = this.menuData[recordOffset + 0];
         int lineHeight = this.boldFont.getHeight() + 1;
         // Space for one bold line plus 4 pixels is taken off the height for the menu's header.
         height -= (this.boldFont.getHeight() + 4);
         if (this.scrollXRange > 0) {
            // With screenWidth at 101, a nonzero scrollXRange takes off 101 / 32 + 1 = 4 more pixels.
            height -= (this.screenWidth >> 5) + 1;
         }

         this.visibleHeight = height;
         int selectableCount = 0;
         int yPos = 0;
         this.backItem = -1;

         for (int z = 0; z < itemCount; z++) {
            this.itemY[z] = yPos;
            byte objType = this.menuData[recordOffset + 6 + (z << 2)];
            byte arg = this.menuData[recordOffset + 7 + (z << 2)];
            switch (objType) {
               case 1:
               case 16:
                  // Falls through on purpose: types 1 and 16 count as selectable and then take one
                  // line, like type 2.
                  ++selectableCount;
               case 2:
                  yPos += lineHeight;
                  break;
               case 4:
               case 8:
                  ++selectableCount;
                  yPos += lineHeight * 2 + 2;
                  break;
               case 32:
                  // arg indexes itemImages, which holds two images; unloadMenuSystem sets the array to null, so
                  // this needs loadMenuSystem first.
                  yPos += this.itemImages[arg].getHeight();
                  break;
               default:
                  break;
            }

            // Items with the top bit set take no gap, and openMenu never picks them as the first
            // selection.
            if ((objType & 0x80) == 0) {
               ++yPos;
               if (objType == 1 && this.menuData[recordOffset + 5 + (z << 2)] == 16) {
                  this.backItem = z;
               }
            }
         }

         this.selectableCount = selectableCount;
         // The entry after the last item holds the total height, so itemY needs itemCount + 1
         // slots out of 100.
         this.itemY[itemCount] = yPos;
         this.listHeight = yPos;
         if (this.listHeight < this.visibleHeight) {
            // -1 marks a menu that fits on screen without a scroll bar.
            this.listHeight = -1;
         } else {
            // Scroll thumb size is ceil((visible - 6) * visible / total). For example, with a
            // visible height of 60 and a total of 120: (54*60 + 119) / 120 = 27.
            this.thumbHeight = ((this.visibleHeight - 6) * this.visibleHeight + (this.listHeight - 1)) / this.listHeight;
         }

      }

      // Draws up to count characters of a 0-terminated byte string.
      private void drawText(Graphics g, byte[] buffer, int bufOffset, int count, int x, int y, int anchor,
               boolean boldStyle) {
         int length = 0;

         for (int i = 0; i < count; i++) {
            // Stops at the first 0 or after count characters, whichever comes first.
            if (buffer[bufOffset] == 0) {
               length = i;
               break;
            }

            this.charBuffer[i] = (char)(buffer[bufOffset] & 255);
            ++bufOffset;
            ++length;
         }

         if (length > 0) {
            g.drawChars(this.charBuffer, 0, length, x, y, anchor);
         }

      }

      private void drawMenuText(Graphics g, int textOffset, int x, int y, int anchor, boolean boldStyle) {
         int textLen = this.menuData[textOffset + 0] & 255;
         textLen |= (this.menuData[textOffset + 1] & 255) << 8;
         this.drawText(g, this.menuData, textOffset + 2, textLen, x, y, anchor, boldStyle);
      }

      private int menuTextWidth(Font f, int textOffset) {
         int length = this.menuData[textOffset + 0] & 255;
         length |= (this.menuData[textOffset + 1] & 255) << 8;
         textOffset += 2;
         int cnt = 0;

         for (int i = 0; i < length; i++) {
            if (this.menuData[textOffset] == 0) {
               cnt = i;
               break;
            }

            this.charBuffer[i] = (char)(this.menuData[textOffset] & 255);
            ++textOffset;
            ++cnt;
         }

         return f.charsWidth(this.charBuffer, 0, cnt);
      }

      // Splits a menu string into lines that fit the text width; a newline is stored as a -1 entry.
      private void wrapText(Font f, int textOffset) {
         int length = this.menuData[textOffset + 0] & 255;
         length |= (this.menuData[textOffset + 1] & 255) << 8;
         textOffset += 2;
         // Line width limit in pixels.
         int maxWidth = 97;
         int lineStart = 0;
         int lastSpace = -1;
         boolean finishLine = false;

         int line = 0;
         int i = 0;

         while (i < length) {
            char c = (char)(this.menuData[textOffset + i] & 255);
            // The last character triggers a line break only if the text so far is already too
            // wide.
            if (i == length - 1) {
               if (f.charsWidth(this.charBuffer, 0, i - lineStart) >= maxWidth) {
                  finishLine = true;
               }
            } else if (c == 32) {
               if (f.charsWidth(this.charBuffer, 0, i - lineStart) < maxWidth) {
                  lastSpace = i;
               } else {
                  finishLine = true;
               }
            }

            // A newline writes the line length and then a -1 marker, so readers of itemValues must skip
            // -1 entries.
            if (c == 10) {
               this.itemValues[line++] = i - lineStart;
               this.itemValues[line++] = -1;
               lastSpace = -1;
               lineStart = i + 1;
            } else {
               this.charBuffer[i - lineStart] = c;
               if (finishLine) {
                  // If there is no space to break at, it steps back until the line fits and then
                  // breaks mid-word.
                  if (lastSpace == -1) {
                     while (f.charsWidth(this.charBuffer, 0, i - lineStart + 1) >= maxWidth) {
                        --i;
                     }

                     lastSpace = i;
                  }

                  this.itemValues[line++] = lastSpace - lineStart + 1;
                  // Restarts just after the break, so the space is dropped and the next line is
                  // rebuilt in charBuffer from index 0.
                  i = lastSpace + 1;
                  lineStart = lastSpace + 1;
                  lastSpace = -1;
                  finishLine = false;
                  continue;
               }
            }

            ++i;
         }

         if (length - lineStart > 0) {
            this.itemValues[line++] = length - lineStart;
         }

         this.textLineCount = line;
      }

      private void drawArrow(Graphics g, int x, int y, int height, int x_adjust) {
         // Draws a triangle of vertical lines: each column is 2 pixels shorter and starts 1 pixel
         // lower. x_adjust sets the direction it points.
         while (height > 0) {
            g.drawLine(x, y, x, y + height - 1);
            x += x_adjust;
            ++y;
            height -= 2;
         }

      }

      private void drawShadowBox(Graphics g, int x, int y, int width, int height) {
         g.drawRoundRect(x, y, width, height, 4, 4);
         g.drawLine(x + 3, y + height, x + (width - 3), y + height);
         g.drawLine(x + width, y + 3, x + width, y + height - 3);
         g.drawLine(x + (width - 3), y + height, x + width, y + height - 3);
      }

      public void Menu_DrawItem(Graphics g, int menu, int menuOffset, int itemIndex, int x, int y) {
         byte nextMenu = this.menuData[menuOffset + 5 + (itemIndex << 2)];
         byte objType = this.menuData[menuOffset + 6 + (itemIndex << 2)];
         byte arg = this.menuData[menuOffset + 7 + (itemIndex << 2)];

         int ofs;
         if ((objType & 0x80) == 0) {
            ofs = this.entryOffset(nextMenu, 0);
            g.setFont(this.boldFont);

            int drawn;
            drawn = this.menuData[menuOffset + 8 + (itemIndex << 2)] & 255;
            if (drawn != 0) {
               drawn = this.drawCustomItem(g, menu, drawn, ofs, x, y, true);
            } else {
               drawn = 0;
            }

            // Falls back to the item's own label when nothing else was drawn
            if (drawn == 0) {
               this.drawMenuText(g, ofs, x, y, ALIGN_HCENTER, false);
            }
         }
      }


        // Functions

        // Draw the Menu for the current menu state & chosen menu item
        public void Menu_Draw(Graphics g)
        {
            if (menuRefresh)
            {
                // Prepare for redraw
                menuRefresh = false;
                // Counts down once per real redraw. Nothing is drawn unless menuRefresh is set.
                menuRefCount --;

                // More Variables
                int selectedMenu = currentMenu;
                int menuDataOffset = entryOffset( selectedMenu, 2 );
                byte itemCount = menuData[ menuDataOffset + 0 ];
                byte name = menuData[ menuDataOffset + 1 ];
                byte drawMode = menuData[ menuDataOffset + 2 ];
                int nameOffset = entryOffset( name, 0 );
                int width = screenWidth;
                int height = screenHeight;
                // Rows are 3 pixels taller than the title font.
                int rowHeight = boldFont.getHeight() + 3;
                int fontHeight = boldFont.getHeight();

                // Fill background with white
                g.setGrayScale( 255 );
                g.fillRect( 0, 0, width, height );
                g.setFont( boldFont );

                int listTop;
                if ( drawMode == 0 )
                {
                    int singleItems = 0;
                    for ( int i = 0, dataOffset = ( menuDataOffset + 6 ); i < itemCount; i++, dataOffset += 4 )
                        if ( menuData[ dataOffset ] != 1 )
                            singleItems++;

                    // With no single items, every item is selectable and the alternate image is
                    // shown.
                    if ( singleItems == 0 )
                    {
                        g.drawImage( logoImage, 50, 3, ALIGN_HCENTER );
                    }
                    else
                    {
                        if (selectedMenu == 12 && finalPlace() == 0)
                            g.drawImage( cupImage, width >> 1, ((height - cupImage.getHeight()) >> 2), ALIGN_HCENTER );
                        else if ( backgroundImage != null )
                            g.drawImage( backgroundImage, (width >> 1), 0, ALIGN_HCENTER );
                    }
                    listTop = fontHeight + 2;
                }
                else
                {
                    // Background and title bar
                    if ( backgroundImage != null )
                        g.drawImage( backgroundImage, (width >> 1), 0, ALIGN_HCENTER );
                    g.setColor( 0xC4C4C4 );
                    g.fillRect( 0, 0, width, fontHeight + 1 );
                    listTop = fontHeight + 2;
                    g.setColor( 0xFFFFFF );
                    drawMenuText( g, nameOffset, 2, 1, Graphics.TOP | Graphics.LEFT, false );
                }

                // Go through current menu
                g.setColor( 0x164597 );
                if ( drawMode == 0 ) 
                {
                    int itemsTotal = 0;
                    int itemFirst = 0x100;
                    int itemLast = 0;

                    // 1) Determine first item/last item for this menu
                    for ( int i = 0, dataOffset = ( menuDataOffset + 6 ); i < itemCount; i++, dataOffset += 4 )
                    {
                        if ( menuData[ dataOffset ] != 1 )
                            itemsTotal++;
                        else 
                        {
                            if ( i < itemFirst )
                                itemFirst = i;
                            if ( i > itemLast )
                                itemLast = i;
                        }
                        
                    }
                    // 2)  Draw Main Menu First
                    int y = 0;
                    if ( itemsTotal > 1 ) y = 5;
                    else y = fontHeight + 4;

                    // Left/right arrows beside the selected item unless exactly one item is selectable
                    boolean drawHorizontalSelectArrows = ( itemCount - itemsTotal ) != 1;          
                    for ( int i = 0; i < itemCount; i++ )
                    {
                        int w = 0;
                        byte val = menuData[ menuDataOffset + 5 + ( i << 2 ) ];                      // Text id
                        byte menuFlags = menuData[ menuDataOffset + 6 + ( i << 2 ) ];                // Item type
                        byte data = menuData[ menuDataOffset + 7 + ( i << 2 ) ];                     // Type specific data

                        g.setFont( plainFont );
                        if ( menuFlags == 0x02 )
                        {
                            int offset = entryOffset( val, 0 );
                            int teamNo = menuData[ menuDataOffset + 8 + ( i << 2 ) ] & 0xff;
                            int ok = 0;
                            
                            // Team number 0 means the row has no team drawing, so the plain text
                            // is drawn.
                            if ( teamNo != 0 )
                                ok = drawCustomItem( g, selectedMenu, teamNo, offset, width >> 1, y, false );
                            if ( ok == 0 )
                                drawMenuText( g, offset, width >> 1, y, ALIGN_HCENTER, false );
                            y += fontHeight + 1;
                        }
                        else if ( menuFlags == 0x04 )
                        {
                            // Options with left/right arrows next to them
                            int offset = tableTextOffset( data, itemValues[ i ] );
                            w = menuTextWidth( plainFont, offset );
                            drawMenuText( g, offset, (width >> 1), y, ALIGN_HCENTER, false );
                        }
                        else if ( menuFlags == 0x08 )
                        {
                            // Slider
                            int teamNo = menuData[ menuDataOffset + 8 + ( i << 2 ) ] & 0xff;

                            if (teamNo != 0)
                                drawCustomItem( g, selectedMenu, teamNo, val, width >> 1, y - rowHeight, false );

                            int sliderX = width >> 1;
                            // Spreads the slider's data-1 steps over half the screen width. A
                            // slider needs data of at least 2. With width 176 and data 5, the step
                            // is 88/4 = 22 and the slider is 90 pixels wide.
                            int sliderXSt = (width >> 1) / (data - 1);
                            int sliderW = sliderXSt * (data - 1) + 2;

                            // Draw the outline
                            g.drawRect( sliderX - ( sliderW >> 1 ), y + 4, sliderW, 2 );

                            // Draw the knob
                            g.fillRect( ( sliderX - ( sliderW >> 1 ) ) + ( itemValues[ i ] * sliderXSt ), y + 2, 3, 7 );
                            // Leaves 22 pixels each side of the slider for its arrows.
                            w = (sliderW + 44);
                        }
                        else if ( menuFlags == 0x20 )
                        {
                            g.drawImage( itemImages[ data ], width >> 1, y, ALIGN_HCENTER );
                        }

                        // Options and sliders take extra height. Their arrows sit half the drawn
                        // width either side of the centre.
                        if ( menuFlags == 0x04 || menuFlags == 0x08 )
                        {
                            w >>= 1;
                            int arrowY = y + ( ( fontHeight >> 1 ) - 3 );
                            drawArrow( g, ( width >> 1 ) - w - 3, arrowY, 7, -1 );
                            drawArrow( g, ( width >> 1 ) + w + 2, arrowY, 7, 1 );
                            y += rowHeight + 2;
                        }
                    }

                    // Draw information string for selected menu item
                    byte menuValue = menuData[ menuDataOffset + 5 + ( selectedItem << 2 ) ];   // Value, flags and data for the selected menu item
                    byte menuFlags = menuData[ menuDataOffset + 6 + ( selectedItem << 2 ) ];
                    byte menuData2 = menuData[ menuDataOffset + 7 + ( selectedItem << 2 ) ];
                    // Items with flag 0x80 have no information line.
                    if ( ( menuFlags & 0x80 ) == 0 )
                    {
                        int textYCoord = height - rowHeight;
                        int nameOffset2 = entryOffset( menuValue, 0 );                               // Text of the selected menu item
                        int ok = 0;
                        g.setFont( boldFont );
                        g.setColor( 0 );
                        int tag = menuData[ menuDataOffset + 8 + ( selectedItem << 2 ) ] & 0xff;
                        if ( tag != 0 )
                            ok = drawCustomItem( g, selectedMenu, tag, nameOffset2, ( width >> 1 ), textYCoord, true );
                        if ( ok == 0 )
                            drawMenuText( g, nameOffset2, (width >> 1), textYCoord, ALIGN_HCENTER, false );

                        // Draws left/(selected)/right arrows
                        drawShadowBox( g, 2, textYCoord - 2, width - 4, rowHeight );                            
                        if (drawHorizontalSelectArrows)
                        {
                            int y2 = textYCoord + ((rowHeight >> 1) - 5);
                            drawArrow( g, 7, y2, 7, -1 );
                            drawArrow( g, width - 8, y2, 7, 1 );
                        }
                    }
                }                
                
            /*-------------------------------------------
             *  List menus
             *------------------------------------------*/
        
                else
                {
                    // vertical scrollbar
                    int barWidth = width >> 5;
                    // A negative range means the list fits, so no scrollbar is drawn.
                    if ( listHeight >= 0 ) {
                        int x4 = width - barWidth;
                        g.setColor( 0xC4C4C4 );
                        g.fillRect( x4, listTop - 1, barWidth, height );
                        g.setColor( 0 );
                        g.drawLine( x4, listTop + 1, ( x4 + barWidth ) - 1, listTop + 1 );
                        g.drawLine( x4 + 1, listTop, ( x4 + barWidth ) - 2, listTop );
                        int endy = height - 2;
                        g.drawLine( x4, endy - 1, ( x4 + barWidth ) - 1, endy - 1 );
                        g.drawLine( x4 + 1, endy, ( x4 + barWidth ) - 2, endy );
                        // Places the thumb in proportion to the scroll position, rounded up by
                        // adding range-1 before dividing. The clamp below keeps the thumb above
                        // the bottom cap.
                        int y2 = ( ( ( ( visibleHeight - 6 ) * scrollY ) + ( listHeight - 1 ) ) / listHeight ) + listTop + 3;
                        if ( ( y2 + thumbHeight ) > ( height - 4 ) )
                            y2 = ( height - 4 ) - thumbHeight;
                        g.setColor( 0xC40000 );
                        g.fillRect( x4, y2, barWidth, thumbHeight );
                    }
                    // horizontal scrollbar
                    
                    if ( scrollXRange > 0 )
                    {
                        int y2 = height - barWidth;
                        g.setColor( 0xC4C4C4 );
                        g.fillRect( 0, y2, width - barWidth, barWidth );
                        g.setColor( 0 );
                        g.drawLine( 0, y2 + 1, 0, ( y2 + barWidth ) - 2 );
                        g.drawLine( 1, y2, 1, y2 + barWidth );
                        int x2 = ( width - ( barWidth + 2 ) );
                        g.drawLine( x2, y2 + 1, x2, ( y2 + barWidth ) - 2 );
                        g.drawLine( x2 - 1, y2, x2 - 1, y2 + barWidth );
                        g.setColor( 0xC40000 );
                        // The horizontal thumb width is the visible width over visible-plus-range,
                        // scaled to the track, rounded up.
                        int barw = ( ( ( ( ( width - 6 ) - 5 ) * ( width - 4 ) ) + ( scrollXRange - 1 ) ) / ( scrollXRange + ( width - 4 ) ) );
                        // The thumb offset uses the same scale as its width. The next check keeps
                        // it inside the right cap.
                        int barx = ( ( ( ( ( width - 6 ) - 5 ) * scrollX ) + ( scrollXRange - 1 ) ) / ( scrollXRange + ( width - 4 ) ) );
                        if ( ( ( barx + 3 + barw ) > ( ( width - 7 ) ) ) )
                            barx = ( ( width - 7 ) - 3 ) - barw;
                        g.fillRect( barx + 3, y2, barw, barWidth );
                    }
                    // The clip leaves room for the scrollbar on the right, and at the bottom when
                    // a horizontal bar exists.
                    if ( scrollXRange > 0 )
                        g.setClip( 0, listTop, ( width - ( barWidth + 1 ) ), ( height - listTop ) - ( barWidth + 1 ) );
                    else
                        g.setClip( 0, listTop, ( width - ( barWidth + 1 ) ), height - listTop );
                    listTop += 2;

                    g.setColor( 0x164597 );
                    g.setFont( plainFont );
                    // Draws any menu-specific extra content at the current horizontal scroll,
                    // before the rows.
                    drawCustomItem( g, selectedMenu, -1, 0, 2 - scrollX, listTop, false );

                    // (flags & 0x80) - row is not drawn
                    // (flags & 0x0c) - draw left/right arrows

                    for ( int i = 0; i < itemCount; i++)
                    {
                        // Row positions come from itemY minus the scroll offset. Only rows that
                        // start inside the list area are drawn.
                        int y4 = ( itemY[ i ] + listTop ) - scrollY;
                        if ( y4 >= listTop && y4 < height )
                        {
                            byte menuFlags = menuData[ menuDataOffset + 6 + ( i << 2 ) ];
                            if ( ( menuFlags & 0x80 ) == 0 )
                            {
                                byte menuData3 = menuData[ menuDataOffset + 7 + ( i << 2 ) ];
                                boolean highlighted = selectedItem == i;
                                int offset2 = entryOffset( menuData[ menuDataOffset + 5 + ( i << 2 ) ], 0 );
                                int xc;
                                if ( drawMode == ALIGN_HCENTER ) 
                                    xc = ( width - 4 ) >> 1;
                                else 
                                    xc = 2 - scrollX;
                                
                                // Rows whose type has bit 1 or 4 set use the item font. All others
                                // use the title font.
                                if ( ( menuFlags & 0x12 ) != 0 )
                                    g.setFont( plainFont );
                                else
                                    g.setFont( boldFont );

                                if ( highlighted )
                                    g.setColor( 0xC40000 );
                                else
                                    g.setColor( 0x164597 );

                                int ok = 0;
                                int teamNo = menuData[ menuDataOffset + 8 + ( i << 2 ) ] & 0xff;
                                if (teamNo != 0)
                                    ok = drawCustomItem( g, selectedMenu, teamNo, offset2, xc,  y4, highlighted );

                                int x6 = 0;
                                if ( ok == 0 ) {
                                    drawMenuText( g, offset2, xc, y4, drawMode, false ); 
                                    x6 = ( width - 11 ) - 4;
                                }
                                else {
                                    // When drawCustomItem drew the row it returns a width, which is used
                                    // instead of the default.
                                    x6 = ok + 4;
                                }
                                
                                //  Draw Options with left/right arrows next to them
                                int w = 0;
                                if ( menuFlags == 0x04 )
                                {
                                    int offset3 = tableTextOffset( menuData3, itemValues[ i ] );
                                    w = menuTextWidth( boldFont, offset2 );
                                    
                                    // Option text one row below the name
                                    g.setFont( plainFont );
                                    // The option's current value is drawn one row below its name.
                                    drawMenuText(  g, offset3, xc, y4 + rowHeight, drawMode, false );
                                }
                                else if ( menuFlags == 0x08 )
                                {
                                    // Slider
                                    w = menuTextWidth( boldFont, offset2 );
                                    int xst = ( width >> 1 ) / ( menuData3 - 1 );
                                    int sliderW = xst * ( menuData3 - 1 ) + 2;
                                    g.drawRect( xc - ( sliderW >> 1 ), y4 + rowHeight + 3, sliderW, 2 );
                                    g.fillRect( ( xc - ( sliderW >> 1 ) ) + ( itemValues[ i ] * xst ), y4 + rowHeight + 1, 3, 7 );
                                }
                                else if ( menuFlags == 0x20 )
                                {
                                    g.drawImage( itemImages[ menuData3 ], xc, y4, drawMode );
                                }
                                if ( highlighted )
                                {
                                    int xx;
                                    if ( drawMode == ALIGN_HCENTER )
                                        xx = xc - ( ( x6 >> 1 ) + 1 );
                                    else
                                        xx = 0;
                                }
                                // Option and slider rows get arrows on both sides of the name
                                // width.
                                if ( ( menuFlags & 0x0c ) != 0 )
                                {
                                    int y5 = y4 + ( ( rowHeight >> 1 ) - 4 );
                                    drawArrow( g, ( ( ( width - 6 ) >> 1 ) - (w / 2) ) - 4, y5 - 4, 11, -1 );
                                    drawArrow( g, ( ( ( width - 6 ) >> 1 ) + (w / 2) ) + 4, y5 - 4, 11, 1 );
                                }
                            }
                        }
                    }
                }
            }
        }

        // Draws the menu, handles the keys and performs any pending reload or match start
        public void Menu_Update( Graphics g, int KeyMask )
        {
            Menu_Draw( g );
            Menu_HandleJoystick(KeyMask);
            
            // A pending reload runs before any match start, so the match below uses the reloaded
            // menu data.
            if (reloadRequest)
            {
                unloadMenuSystem();
                game.unloadGame();
                loadMenuSystem(true);
                reloadRequest = false;
            }

            // Start or resume a match
            if ( matchRequest != 0 )
            {
                // Clears screen white
                g.setColor( 0xFFFFFF );
                g.setClip( 0, 0, screenWidth, screenHeight );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                int offset;
                
                // Store the first two bytes of the team record
                int dataIndex = (( careerTeam & 0xff) * 339);
                leagueData[ dataIndex + 0 ] = ( byte )formation;
                leagueData[ dataIndex + 1 ] = ( byte )tactic;
                // Converts the match length setting to a timer value. Setting s gives 2s+3
                // minutes, scaled by 60/90 in 8-bit fixed point. For example, s=0 gives
                // 3*60*256/90 = 512, times 1000 and shifted right by 8, which is 2000. s=1 gives
                // 76800/90 = 853 after integer division, which ends as 3332.
                game.matchTimerMinute = ((( matchLength << 1 ) + 3) * 60 * 256) / 90 * 1000 >> 0x08;        

                boolean careerTeamFirst = true;
            
                // Order the two teams so that the team record in careerTeam comes first
                int menuIndexA;
                int menuIndexB;
                // When homeTeam is the current team record it goes first and careerTeamFirst stays true.
                // Otherwise the sides are swapped and startMatch is told side 1.
                if ( homeTeam == careerTeam )
                {
                    careerTeamFirst = true;
                    menuIndexA = homeTeam & 0xff;
                    menuIndexB = awayTeam & 0xff;
                }
                else
                { 
                    careerTeamFirst = false;
                    menuIndexA = awayTeam & 0xff;
                    menuIndexB = homeTeam & 0xff;
                }

                boolean newPeriod = true;

                // Only action 1 starts a new match and resets substitutions and unusedMatchCount. Action 2 keeps
                // newPeriod true, and other actions set it false.
                if ( matchRequest == 1)
                {
                    substitutions = 0;
                    unusedMatchCount = 0;
                    game.startMatch( cupMatch, leagueData, menuIndexA, menuIndexB,
                            squadOrder, opponentSquadOrder, careerTeamFirst?0:1);
                }
                else if ( matchRequest == 2) {
                    newPeriod = true;
                }
                else {
                    newPeriod = false;
                }
                offset = tableTextOffset( 15, 0 );
                // Each text entry starts with a little-endian 16-bit length followed by that many
                // bytes. The target array must hold len+1 bytes for the zero terminator.
                int len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( menuData, offset + 2, menuPeriodNames[ 0 ], 0, len );
                menuPeriodNames[ 0 ][ len ] = 0;
                offset = tableTextOffset( 15, 1 );
                len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( menuData, offset + 2, menuPeriodNames[ 1 ], 0, len );
                menuPeriodNames[ 1 ][ len ] = 0;
                offset = tableTextOffset( 16, 0 );
                len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( menuData, offset + 2, menuEndPeriodNames[ 0 ], 0, len );
                menuEndPeriodNames[ 0 ][ len ] = 0;
                offset = tableTextOffset( 16, 1 );
                len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( menuData, offset + 2, menuEndPeriodNames[ 1 ], 0, len );
                menuEndPeriodNames[ 1 ][ len ] = 0;
                
                for ( int i = 0; i < 7; i++ )
                {
                    offset = tableTextOffset( 14, i );
                    len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                    System.arraycopy(menuData, offset + 2, menuRefInfoNames[ i ], 0, len);
                    menuRefInfoNames[ i ][ len ] = 0;
                }
                // The high byte of careerTeam selects the text table that holds the team names.
                int nameTable = careerTeam >> 8;
                offset = tableTextOffset( nameTable, menuIndexA & 0xff );
                len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( menuData, offset + 2, menuTeamNames[ 0 ], 0, len );
                menuTeamNames[ 0 ][ len ] = 0;
                offset = tableTextOffset( nameTable, menuIndexB & 0xff);
                len = ( menuData[ offset + 0 ] & 0xff ) | ( ( menuData[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( menuData, offset + 2, menuTeamNames[ 1 ], 0, len );
                menuTeamNames[ 1 ][ len ] = 0;
                game.copyPlayerStats(leagueData, menuIndexA, squadOrder, 0, newPeriod);
                game.copyPlayerStats(leagueData, menuIndexB, opponentSquadOrder, 1, newPeriod);
            
                offset = ((menuIndexA) * 339);
                int awayOffset = ((menuIndexB) * 339);
                byte homeStrip = leagueData[ offset + 2 ];
                byte awayStrip = leagueData[ awayOffset + 3 ];
                // If the two teams share a strip, the away side first tries its other strip. If
                // that still clashes, the home side switches.
                if ( homeStrip == awayStrip )
                    awayStrip = leagueData[ awayOffset + 2 ];
                if ( homeStrip == awayStrip )
                    homeStrip = leagueData[ offset + 3 ];
                unloadMenuSystem();
                // Actions 1 and 2 load the game with the chosen strips. Higher actions resume a
                // paused game.
                if ( matchRequest < 3 )
                    game.loadGame(homeStrip, awayStrip);
                else
                    game.loadGameUnpause();
            
                game.setMasterState(GAME_STATE_GLOBAL_IN_GAME, newPeriod);
                // Cleared so the match start runs only once per request.
                matchRequest = 0;
            }
        }

        // Index of the item of the menu whose data byte equals val, or -1
        private int findItemByTag( int menu, int val )
        {
            int offy = entryOffset( menu, 2 );
            // The item count is a signed byte, so a menu holds at most 127 items.
            byte c = menuData[ offy + 0 ];
            for ( int i = 0; i < c; i++, offy += 4 )
                if ( ( menuData[ offy + 8 ] & 255 ) == val )
                    return i;
            return -1;
        }
        
        void Menu_ChangeMenuData( int menu, int val, int field, int newData )
        {
            int index = findItemByTag( menu, val );
            if ( index != -1 )
            {
                int offy = entryOffset( menu, 2 );
                // field picks the part of the item: 0 text, 1 type, 2 data, 3 tag.
                menuData[ offy + 5 + field + ( index << 2 ) ] = (byte) newData;
                // Resets the item's current value after its data changes.
                itemValues[ index ] = 0;
            }
        }
        
        public void Menu_HandleJoystick( int input )
        {
            int selectedMenu = currentMenu;             // Determine Current Selected Menu + Menu offset in data
            int menuOffset = entryOffset( selectedMenu, 2 );

            // Key 0x40 selects the item in backItem directly
            if ( (( input & 0x40) != 0) && (backItem >= 0) ) {
                selectedItem = backItem;
                // Turns the direct selection into a fire press, so the item is handled like a
                // normal selection.
                input = 16;
            }
            
            // Each item is 4 bytes starting at menu offset +5: text id, type, type data, then a
            // team or tag byte used for actions and lookups.
            int itemTag = menuData[ menuOffset + 6 + ( selectedItem << 2 ) ];
            int itemData = menuData[ menuOffset + 8 + ( selectedItem << 2 ) ] & 0xff;

            // Items of type 0x01 and 0x10 act when fire is pressed
            if ( ( itemTag == 0x01 || itemTag == 0x10 ) && ( input & 0x10 ) != 0 )
            {
                // Every fire action first goes through onItemAction with the menu and the item's tag
                // byte.
                onItemAction( selectedMenu, itemData, 0, 0 );
                if ( itemTag == 0x01 )
                {
                    onMenuEvent( selectedMenu, 3 );
                    openMenu( menuData[ menuOffset + 7 + ( selectedItem << 2 ) ], selectedMenu );
                }
                else {
                    menuRefresh = true;
                }
            }
            // Main/generic menu screen
            else if ( menuData[ menuOffset + 2 ] == 0 )
            {
                // Only item 1 is checked for an option or slider. The left/right keys then change
                // that item's value instead of moving the selection.
                byte itemTypeFlag = menuData[ menuOffset + 6 + ( 1 << 2 ) ];
                int key = -1;
                if ( itemTypeFlag != 0x04 && itemTypeFlag != 0x08 )
                {
                    // Step through the items that have flag bit 1 set
                    int step = 0;
                    if ( ( input & 0x01 ) != 0 )
                        step = -1;
                    if ( ( input & 0x02 ) != 0 )
                        step = 1;
                    if ( step != 0 )
                    {
                        menuRefresh = true;
                        byte noItems = menuData[ menuOffset + 0 ];
                        // Wraps around in either direction until it reaches an item whose type has
                        // bit 0 set. The menu must hold at least one such item, or this loop never
                        // ends.
                        do
                        {
                            selectedItem += step;
                            if ( selectedItem < 0 )
                                selectedItem = noItems - 1;
                            if ( selectedItem >= noItems )
                                selectedItem = 0;
                        }
                        while ( ( menuData[ menuOffset + 6 + ( selectedItem << 2 ) ] & 1 ) == 0 );
                    }
                }
                else
                {
                    if ( ( input & 0x01 ) != 0 )
                    {
                        key = 1;
                        itemValues[ 1 ]--;
                        menuRefresh = true;
                    }
                    if ( ( input & 0x02 ) != 0 )
                    {
                        key = 4;
                        itemValues[ 1 ]++;
                        menuRefresh = true;
                    }
                    int i;
                    // For Options With < > Keys
                    if ( itemTypeFlag == 0x04 )
                    {
                        // Option values wrap around within the number of entries in the option's
                        // text table.
                        i = readMenuInt( entryOffset( menuData[ menuOffset + 7 + ( 1 << 2 ) ], 1 ) + 0 );
                        if ( itemValues[ 1 ] < 0 ) itemValues[ 1 ] = i - 1;
                        if ( itemValues[ 1 ] == i ) itemValues[ 1 ] = 0;
                    }
                    else // For options with slider
                    {
                        // Slider values stop at 0 and data-1 instead of wrapping.
                        i = menuData[ menuOffset + 7 + ( 1 << 2 ) ];
                        if ( itemValues[ 1 ] < 0 ) itemValues[ 1 ] = 0;
                        if ( itemValues[ 1 ] == i ) itemValues[ 1 ] = i - 1;
                    }
                    itemData = menuData[ menuOffset + 8 + ( 1 << 2 ) ] & 0xff;
                    // Passes 1 for left and 4 for right so the handler knows which key changed the
                    // value.
                    if ( key != -1 )
                        onItemAction( selectedMenu, itemData, key, itemValues[ 1 ] );
                }
            }
            // List menus
            else
            {
                byte rowType = menuData[ menuOffset + 6 + ( cursorRow << 2 ) ];   // Flags of the row under the cursor
                // Sideways scrolling is blocked on option and slider rows, because left and right
                // change their value there.
                if ( rowType != 0x04 && rowType != 0x08 && scrollXRange > 0 )      
                {
                    if ( ( input & 0x02 ) != 0 )
                    {
                        // Scrolls sideways 26 pixels per key press, clamped to 0..range.
                        scrollX += 26;
                        if ( scrollX > scrollXRange )
                            scrollX = scrollXRange;
                        menuRefresh = true;
                    }
                    if ( ( input & 0x01 ) != 0 )
                    {
                        scrollX -= 26;
                        if ( scrollX < 0 )
                            scrollX = 0;
                        menuRefresh = true;
                    }
                }
                byte maxItems = menuData[ menuOffset + 0 ];
                
                // Scroll the list row by row
                if ( selectableCount <= 1 )
                {
                    if ( ( input & 0x04) != 0 && cursorRow > 0 )
                    {
                        menuRefresh = true;
                        cursorRow--;
                    }
                    // itemY holds one more entry than there are items: the end position of the
                    // last row. Moving down is only allowed while content remains below the
                    // visible height.
                    if ( ( input & 0x08) != 0 && itemY[ maxItems ] - scrollY > visibleHeight )
                    {
                        menuRefresh = true;
                        cursorRow++;
                    }
                    // In row-by-row mode the list top always lines up with the cursor row.
                    scrollY = itemY[ cursorRow ];
                }
                // Move the cursor, skipping hidden rows
                else
                {
                    if ( ( input & 0x04 ) != 0 )
                    {
                        cursorRow--;
                        // Moving up skips rows with flag 0x80, stopping at row 0.
                        while ( cursorRow > 0 && ( menuData[ menuOffset + 6 + ( cursorRow << 2 ) ] & 0x80 ) != 0 )
                            cursorRow--;
                        menuRefresh = true;
                    }
                    if ( ( input & 0x08 ) != 0 )
                    {
                        int from = cursorRow;
                        cursorRow++;
                        // Moving down skips hidden rows; with only hidden rows below, the cursor
                        // stays where it was.
                        while ( cursorRow < maxItems && ( menuData[ menuOffset + 6 + ( cursorRow << 2 )] & 0x80 ) != 0 )
                            cursorRow++;
                        if ( cursorRow >= maxItems )
                            cursorRow = from;
                        menuRefresh = true;
                    }
                    if ( cursorRow < 0 )
                        cursorRow = 0;
                    if ( cursorRow >= maxItems )
                        cursorRow = maxItems - 1;
                    if ( itemY[ cursorRow ] < scrollY )
                        scrollY = itemY[ cursorRow ];
                    // Scrolls just far enough that the bottom of the cursor row fits, then snaps
                    // to the first row starting at or after that offset so no row is cut at the
                    // top.
                    if ( itemY[ cursorRow + 1 ] - scrollY > visibleHeight )
                    {
                        scrollY += ( ( itemY[ cursorRow + 1 ] - scrollY ) - visibleHeight );
                        for ( int i = 0; i < maxItems; i++ )
                            if ( itemY[ i ] >= scrollY )
                            {
                                scrollY = itemY[ i ];
                                break;
                            }
                    }
                    
                    // Rows above firstCursorRow cannot take the cursor.
                    if ( cursorRow < firstCursorRow ) 
                    {
                        cursorRow = firstCursorRow;
                    }
                    // Type 2 rows can take the cursor but never become the selected item.
                    if ( menuData[ menuOffset + 6 + (cursorRow << 2) ] != 2 ) // Type 2 rows cannot be selected
                        selectedItem = cursorRow;
                }
            }
        }

        // Fills the 16 bracket slots with a random permutation of the values 0..15.
        private void randomCupDraw() {
            for (int slot = 0; slot < 16; slot++) {
                // Only the low four bits are kept, so every candidate lies in 0..15.
                int value = game.rand_numbers[game.rand_index] & 0xf;
                // The random table is read as a ring of 64 entries; masking with 0x3f wraps index
                // 63 back to 0.
                game.rand_index = game.rand_index + 1 & 0x3f;
                // The candidate is bumped by one (mod 16) until it matches no earlier slot; with
                // 16 slots and 16 values a free value always exists, so the loop ends.
                int clash = 1;
                while (clash == 1) {
                    clash = 0;
                    for (int prev = 0; prev < slot; prev++) {
                        // Earlier slots are compared unsigned, matching the masked 0..15 values
                        // stored below.
                        if ((cupData[20 + prev] & 0xff) == value) {
                            clash = 1;
                        }
                    }
                    if (clash == 1) {
                        value = value + 1 & 0xf;
                    }
                }
                cupData[20 + slot] = (byte) value;
            }
        }

        /**
         * Reacts to a menu event; event 2 fills the menu's option values from game data before
         * display, event 3 copies the chosen values back.
         */
        private void onMenuEvent(int menu, int event) {
            switch (menu) {
                case 0:
                case 1:
                case 2:
                    if (event == 2) {
                        // A negative selection means none has been made yet, so the default is
                        // taken before it is split into high and low bytes.
                        if (careerTeam < 0) {
                            careerTeam = defaultTeam;
                        }
                        // The high byte of the default selection picks the data set for item 1's
                        // choices; the low byte is the current choice.
                        Menu_ChangeMenuData(menu, 1, 2, defaultTeam >> 8);
                        itemValues[findItemByTag(menu, 1)] = careerTeam & 0xff;
                    }
                    if (event == 3) {
                        awayTeam = -1;
                        // The new selection keeps the high bits of the default and takes the
                        // chosen option as its low byte.
                        int selection = defaultTeam | itemValues[findItemByTag(menu, 1)];
                        // Derived values are read from the new selection.
                        teamCount = tableSize(selection >> 8);
                        // Each record in the team data is 339 bytes long; team 2 starts at offset
                        // 678. Its first two bytes supply the formation and the second value read
                        // here.
                        int recordOffset = (selection & 0xff) * 339;
                        formation = leagueData[recordOffset + 0];
                        tactic = leagueData[recordOffset + 1];
                        careerTeam = selection;
                        // A fresh bracket is drawn whenever a selection is confirmed, and the
                        // round counters restart at zero.
                        randomCupDraw();
                        cupRound = 0;
                        roundsPlayed = 0;
                        saveCareer();
                    }
                    break;
                case 5:
                    if (event == 2) {
                        itemValues[findItemByTag(menu, 4)] = gdSound;
                    }
                    if (event == 3) {
                        gdSound = itemValues[findItemByTag(menu, 4)];
                    }
                    break;
                case 6:
                    if (event == 2) {
                        itemValues[findItemByTag(menu, 5)] = gdDifficulty;
                    }
                    if (event == 3) {
                        gdDifficulty = itemValues[findItemByTag(menu, 5)];
                    }
                    break;
                case 7:
                    if (event == 2) {
                        itemValues[findItemByTag(menu, 6)] = matchLength;
                    }
                    if (event == 3) {
                        matchLength = itemValues[findItemByTag(menu, 6)];
                    }
                    break;
                case 10:
                    if (event == 2) {
                        homeTeam = careerTeam;
                        cupMatch = 0;
                        // The opponent is picked only once; the same value is kept on later visits
                        // until something resets it to -1.
                        if (awayTeam < 0) {
                            awayTeam = careerTeam & 0xff00;
                            // If the opponent would equal the player's own entry, the next one is
                            // used so a side never meets itself; both values share the high byte.
                            if ((awayTeam & 0xff) == (careerTeam & 0xff)) {
                                awayTeam++;
                            }
                        }
                    }
                    break;
                case 11:
                    if (event == 2) {
                        Menu_ChangeMenuData(menu, 1, 2, defaultTeam >> 8);
                        itemValues[findItemByTag(menu, 1)] = awayTeam & 0xff;
                    }
                    if (event == 3) {
                        // The opponent keeps the high byte of the player's selection, so both
                        // always come from the same data set.
                        awayTeam = careerTeam & 0xff00 | itemValues[findItemByTag(menu, 1)];
                        nextCupRound = 0;
                    }
                    break;
                case 12:
                    if (event == 2) {
                        findNextCupMatch(cupRound);
                        // When the current match is settled and fewer than four rounds are done,
                        // the remaining rounds are advanced at once up to four.
                        if (cupRound == nextCupRound && roundsPlayed < 4) {
                            while (roundsPlayed < 4) {
                                nextCupRound++;
                                playCupRounds(cupRound, nextCupRound);
                                cupRound = nextCupRound;
                                roundsPlayed++;
                            }
                            saveCareer();
                        }
                        // A settled match sends item 13 to menu 58; otherwise it leads to menu 15.
                        if (cupRound == nextCupRound) {
                            Menu_ChangeMenuData(menu, 13, 0, 58);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 13, 0, 15);
                    }
                    break;
                case 14:
                    if (event == 2) {
                        layoutMenu(menu);
                        int rowHeight = boldFont.getHeight() + 2;
                        int boxIndex = 0;
                        // Build the bracket boxes: vertical extents, round and string index of each pairing.
                        for (int slot = 0; slot < 16; slot++) {
                            int round = 0;
                            int item = 0;
                            int extent = 0;
                            // Second-column boxes sit at slots 1, 5, 9 and 13, so (slot - 1) >> 1
                            // gives 0, 2, 4, 6 and items 36..42 step by two.
                            if (slot == 1 || slot == 5 || slot == 9 || slot == 13) {
                                round = 1;
                                item = 36 + (slot - 1 >> 1);
                                extent = rowHeight >> 1;
                            }
                            // Third-column boxes sit at slots 3 and 11, giving items 44 and 46.
                            if (slot == 3 || slot == 11) {
                                round = 2;
                                item = 44 + (slot - 3 >> 2);
                                extent = rowHeight << 1;
                            }
                            if (slot == 7) {
                                round = 3;
                                item = 48;
                                // The final box reaches five row heights past its pair, enough to
                                // join the two semifinal boxes.
                                extent = (rowHeight << 2) + rowHeight;
                            }
                            if (round > 0) {
                                // Boxes are centred on the row height of the slot pair they join,
                                // half a row below that pair's first line.
                                int centerY = itemY[(slot >> 1) * 3 + 1] + (rowHeight >> 1);
                                // Each box has four ints: top, bottom, round and string index.
                                // Seven match boxes and the winner box fill all 32 entries read by
                                // the drawing loop.
                                bracketBoxes[boxIndex + 0] = centerY - 1 - extent;
                                bracketBoxes[boxIndex + 1] = centerY - 1 + (rowHeight << 1) + extent;
                                bracketBoxes[boxIndex + 2] = round;
                                bracketBoxes[boxIndex + 3] = item;
                                boxIndex += 4;
                            }
                        }
                        // The last entry is the winner box: three rows tall, round 4.
                        bracketBoxes[boxIndex + 0] = itemY[10];
                        bracketBoxes[boxIndex + 1] = itemY[10] + rowHeight * 3;
                        bracketBoxes[boxIndex + 2] = 4;
                        bracketBoxes[boxIndex + 3] = 52;
                        Menu_CalcStringFormatPos(plainFont, bracketFormat);
                        // The horizontal scroll limit is six columns minus the visible width less
                        // a 10 pixel margin, clamped at zero when everything fits.
                        scrollXRange = formatPos[0] * 6 - (screenWidth - 10);
                        if (scrollXRange < 0) {
                            scrollXRange = 0;
                        }
                    }
                    break;
                case 15:
                case 16:
                    if (event == 2) {
                        // All 15 positions are cleared to 10 first, so squad players that the
                        // formation does not place keep that value.
                        for (int k = 0; k < 15; k++) {
                            squadPositions[k] = 10;
                        }
                        game.formationInst.GetPositions(formation, squadPositions);
                        markedSlot = -1;
                        scrollXRange = plainFont.stringWidth(squadFormat) - (screenWidth - 10);
                        if (scrollXRange < 0) {
                            scrollXRange = 0;
                        }
                        Menu_CalcStringFormatPos(plainFont, squadFormat);
                    }
                    break;
                case 17:
                    if (event == 2) {
                        itemValues[findItemByTag(menu, 48)] = formation;
                        game.calcFormationForMenu(formation);
                    }
                    if (event == 3) {
                        formation = itemValues[findItemByTag(menu, 48)];
                    }
                    break;
                case 18:
                    if (event == 2) {
                        itemValues[findItemByTag(menu, 50)] = tactic;
                        game.calcFormationForMenu(formation);
                    }
                    if (event == 3) {
                        tactic = itemValues[findItemByTag(menu, 50)];
                    }
                    break;
                case 19:
                    if (event == 2) {
                        Menu_CalcStringFormatPos(plainFont, recordFormat);
                    }
                    break;
                case 20:
                case 21:
                    if (event == 2) {
                        Menu_CalcStringFormatPos(plainFont, statsFormat);
                    }
                    break;
                case 25:
                    if (event == 2) {
                        int itemBase = entryOffset(menu, 2);
                        // Three rows per line count are shown; every row up to index 95 beyond
                        // that is hidden with bit 7 of the item flag byte.
                        for (int k = 0; k < resultCount * 3; k++) {
                            menuData[itemBase + 6 + (k << 2)] &= ~0x80;
                        }
                        for (int k = resultCount * 3; k < 96; k++) {
                            menuData[itemBase + 6 + (k << 2)] |= 0x80;
                        }
                        scrollXRange = plainFont.stringWidth(resultsFormat) - (screenWidth - 10);
                        if (scrollXRange < 0) {
                            scrollXRange = 0;
                        }
                        Menu_CalcStringFormatPos(plainFont, resultsFormat);
                    }
                    break;
                case 27:
                case 28:
                    if (event == 2) {
                        wrapText(plainFont, entryOffset(helpTextId, 0));
                        int itemBase = entryOffset(menu, 2);
                        int shift = 0;
                        // Menu 28 has one extra leading item, so its rows are moved down by one.
                        if (menu == 28) {
                            shift = 1;
                        }
                        // Hide the entries beyond the current line count.
                        for (int k = 0; k < 64; k++) {
                            // Setting bit 7 hides an item; clearing it shows the item again.
                            if (k >= textLineCount) {
                                menuData[itemBase + 6 + (k + shift << 2)] |= 0x80;
                            } else {
                                menuData[itemBase + 6 + (k + shift << 2)] &= ~0x80;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void onItemAction(int menu, int item, int key, int value) {
            // Items 131..139 pick menus 61..69 when pressed.
            if (item >= 131 && item <= 139 && key == 0) {
                helpTextId = 61 + (item - 131);
            }
            // Squad items: the first selection marks a player, the second swaps the two.
            if (item >= 32 && item <= 46 && (menu != 16 || substitutions < 3)) {
                int playerSlot = item - 32;
                if (markedSlot == playerSlot) {
                    markedSlot = -1;
                } else if (markedSlot == -1) {
                    markedSlot = playerSlot;
                } else if (playerSlot < 11 || markedSlot < 11) {
                    byte tmp = squadOrder[playerSlot];
                    squadOrder[playerSlot] = squadOrder[markedSlot];
                    squadOrder[markedSlot] = tmp;
                    markedSlot = -1;
                    if (menu == 16) {
                        substitutions++;
                    }
                }
            }
            switch (item) {
                case 1:
                    if (menu == 11 && value == (careerTeam & 0xff)) {
                        int dataIndex = findItemByTag(menu, 1);
                        if (key == 1) {
                            // Left and right step through the options and wrap at both ends, so
                            // with 5 options, -1 becomes 4 and 5 becomes 0.
                            itemValues[dataIndex]--;
                        }
                        if (key == 4) {
                            itemValues[dataIndex]++;
                        }
                        int itemBase = entryOffset(menu, 2);
                        int optionCount = readMenuInt(entryOffset(menuData[itemBase + 7 + (dataIndex << 2)], 1) + 0);
                        if (itemValues[dataIndex] < 0) {
                            itemValues[dataIndex] = optionCount - 1;
                        }
                        if (itemValues[dataIndex] == optionCount) {
                            itemValues[dataIndex] = 0;
                        }
                    }
                    break;
                case 2:
                    if (key == 0) {
                        awayTeam = -1;
                        // Without a prior selection the default is taken and the item leads to
                        // menu 1; otherwise it goes to menu 10.
                        if (careerTeam < 0) {
                            careerTeam = defaultTeam;
                            Menu_ChangeMenuData(menu, 2, 2, 1);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 2, 2, 10);
                    }
                    break;
                case 3:
                    if (key == 0) {
                        if (careerTeam < 0) {
                            careerTeam = defaultTeam;
                            Menu_ChangeMenuData(menu, 3, 2, 2);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 3, 2, 12);
                    }
                    break;
                case 7:
                    if (key == 0) {
                        saveCareer();
                        game.setMasterState(GAME_STATE_GLOBAL_EXIT, false);
                    }
                    break;
                case 10:
                    if (key == 0) {
                        matchRequest = 1;
                    }
                    break;
                case 13:
                    if (key == 0) {
                        cupMatch = 1;
                        if (cupRound == nextCupRound) {
                            Menu_ChangeMenuData(menu, 13, 2, 13);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 13, 2, 12);
                        matchRequest = 1;
                    }
                    break;
                case 14:
                    if (key == 0) {
                        randomCupDraw();
                        cupRound = 0;
                        roundsPlayed = 0;
                    }
                    break;
                case 47:
                    // A return menu of -1 means there is nowhere to go back to, so the item does
                    // nothing.
                    if (key == 0 && menuReturnMenu != -1) {
                        keepReturnMenu = true;
                        Menu_ChangeMenuData(menu, 47, 2, menuReturnMenu);
                    }
                    break;
                case 48:
                    // Only left and right change the formation; other keys are ignored.
                    if (key != 1 && key != 4) {
                        break;
                    }
                    game.calcFormationForMenu(value);
                    break;
                case 64:
                    if (key == 0) {
                        matchRequest = 2;
                    }
                    break;
                case 65:
                    if (key == 0) {
                        matchRequest = 3;
                    }
                    break;
                case 66:
                    // This request is raised only when the other flag is clear.
                    if (key == 0 && !fullyLoaded) {
                        reloadRequest = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Draws a row of column headings followed by an underline.
        private void drawColumnHeadings(Graphics graphics, int x, int y, int textId, int count) {
            int anchor = Graphics.TOP | Graphics.LEFT;
            int columnX = x;
            graphics.setFont(captionFont);
            for (int col = 0; col < count; col++) {
                drawMenuText(graphics, tableTextOffset(textId, col), columnX, y, anchor, false);
                columnX = x + formatPos[col];
            }
            int lineY = y + (captionFont.getHeight() - 1);
            graphics.drawLine(0, lineY, screenWidth, lineY);
        }

        /**
         * Draws the custom part of one menu item and returns a width for the item (or 1 as a
         * marker); 0 means nothing extra was drawn.
         */
        private int drawCustomItem(Graphics graphics, int menu, int item, int textId, int x, int y, boolean highlighted) {
            int result = 0;
            // Tournament bracket background.
            if (item == -1 && menu == 14) {
                graphics.setColor(1459607);
                int boxWidth = formatPos[0] - 12;
                int rowHeight = boldFont.getHeight() + 2;
                for (int k = 0; k < 32; k += 4) {
                    // Only boxes that overlap the visible window are drawn; the window starts at
                    // the scroll offset and spans the view height.
                    if (scrollY < bracketBoxes[k + 1] && scrollY + visibleHeight >= bracketBoxes[k + 0]) {
                        int round = bracketBoxes[k + 2];
                        int pairBase = bracketBoxes[k + 3];
                        int boxX = x + formatPos[0] * round;
                        if (round == 4) {
                            graphics.setGrayScale(0);
                            int rowY = y + bracketBoxes[k + 0] - scrollY;
                            for (int line = 0; line < 3; line++) {
                                int stringId = appendText(menuData, tableTextOffset(6, line), 0, true);
                                // Team names appear in a box only after the rounds leading up to
                                // it have been played.
                                if (roundsPlayed >= round) {
                                    int teamString = tableTextOffset(careerTeam >> 8, cupData[pairBase + line]);
                                    stringId = appendText(menuData, teamString, stringId, true);
                                }
                                drawText(graphics, textBuffer, 0, stringId, boxX, rowY, Graphics.TOP | Graphics.LEFT, false);
                                rowY += rowHeight;
                            }
                        } else {
                            int stem;
                            if (round == 1) {
                                stem = rowHeight >> 1;
                            } else if (round == 2) {
                                stem = rowHeight << 1;
                            } else {
                                stem = (rowHeight << 2) + rowHeight;
                            }
                            // The stored top includes the stem height, so it is added back here to
                            // find where the filled box starts.
                            int boxY = y + bracketBoxes[k + 0] + 1 + stem - scrollY;
                            graphics.fillRect(boxX - 2, boxY - 1, boxWidth + 2, rowHeight);
                            graphics.fillRect(boxX - 2, boxY - 1 + rowHeight, boxWidth + 2, rowHeight);
                            graphics.setGrayScale(0);
                            graphics.drawLine(boxX + (boxWidth >> 1), boxY - 1, boxX + (boxWidth >> 1), boxY - 1 - stem);
                            graphics.drawLine(boxX + (boxWidth >> 1), boxY - 1 + (rowHeight << 1), boxX + (boxWidth >> 1),
                                    boxY - 1 + (rowHeight << 1) + stem);
                            // The final round has no link line to a later column.
                            if (round < 3) {
                                graphics.drawLine(boxX - 2 + boxWidth, boxY - 1 + rowHeight, boxX + (formatPos[0] + (boxWidth >> 1)),
                                        boxY - 1 + rowHeight);
                            }
                            graphics.setGrayScale(255);
                            graphics.drawLine(boxX - 1, boxY - 1 + rowHeight, boxX + boxWidth - 2, boxY - 1 + rowHeight);
                            if (roundsPlayed >= round) {
                                drawMenuText(graphics, tableTextOffset(careerTeam >> 8, cupData[pairBase + 0] & 0xff), boxX, boxY, Graphics.TOP | Graphics.LEFT, false);
                                drawMenuText(graphics, tableTextOffset(careerTeam >> 8, cupData[pairBase + 1] & 0xff), boxX, boxY + rowHeight, Graphics.TOP | Graphics.LEFT,
                                        false);
                            }
                            graphics.setColor(1459607);
                        }
                    }
                }
                return plainFont.stringWidth(bracketFormat);
            }
            if (item >= 140 && item <= 203) {
                int slot = item - 140;
                int offset = 0;
                // A -1 entry counts as a single line; any other entry counts as its own number of
                // characters, which gives where this line starts in the text.
                for (int k = 0; k < slot; k++) {
                    if (itemValues[k] == -1) {
                        offset++;
                    } else {
                        offset += itemValues[k];
                    }
                }
                if (itemValues[slot] != -1) {
                    int dataIndex = offset + (entryOffset(helpTextId, 0) + 2);
                    drawText(graphics, menuData, dataIndex, itemValues[slot], 1, y, Graphics.TOP | Graphics.LEFT, false);
                }
                result = 1;
            }
            if (item >= 67 && item <= 130) {
                // Each table row has two bytes, a team index and a number, so item 70 reads bytes
                // 6 and 7.
                int entry = item - 67 << 1;
                drawMenuText(graphics, tableTextOffset(careerTeam >> 8, cupResults[entry + 0]), x, y, Graphics.TOP | Graphics.LEFT, false);
                int numberId = appendNumber(cupResults[entry + 1], 0, 2, false, false);
                drawText(graphics, textBuffer, 0, numberId, x + formatPos[0], y, Graphics.TOP | Graphics.LEFT, false);
                result = plainFont.stringWidth(resultsFormat);
            }
            // Match statistics: home value in red, away value in blue.
            if (item >= 58 && item <= 63) {
                int statIndex = item - 58 << 1;
                // The statistic columns are laid out relative to the centre minus half the width
                // of the heading text.
                int left = x - (plainFont.stringWidth(statsFormat) >> 1);
                graphics.setFont(plainFont);
                int shade;
                if (highlighted) {
                    shade = 128;
                } else {
                    shade = 96;
                }
                // The shade placed in the red channel gives the home colour; the same value alone
                // gives blue for the away side.
                graphics.setColor(shade << 16);
                int homeId = appendNumber(gdMatchStats[statIndex + 0], 0, 3, false, false);
                drawText(graphics, textBuffer, 0, homeId, left + formatPos[0], y, Graphics.TOP | Graphics.LEFT, false);
                graphics.setColor(shade);
                int awayId = appendNumber(gdMatchStats[statIndex + 1], 0, 3, false, false);
                drawText(graphics, textBuffer, 0, awayId, left + formatPos[1], y, Graphics.TOP | Graphics.LEFT, false);
                return screenWidth - 19;
            }
            if (item >= 52 && item <= 57) {
                drawMenuText(graphics, textId, x, y, Graphics.TOP | Graphics.LEFT, false);
                int numberId = appendNumber(careerTotals[item - 52 + 2], 0, 5, false, false);
                drawText(graphics, textBuffer, 0, numberId, x + formatPos[0], y, Graphics.TOP | Graphics.LEFT, false);
                return plainFont.stringWidth(recordFormat);
            }
            if (item == 31) {
                drawColumnHeadings(graphics, x, y, 13, 8);
                return plainFont.stringWidth(squadFormat);
            }
            // Squad list row: name, three pairs of ratings and the formation position.
            if (item >= 32 && item <= 46) {
                if (item - 32 == markedSlot) {
                    graphics.setColor(0);
                }
                int playerSlot = item - 32;
                // The player record starts 9 bytes into the team record, 22 bytes for each player;
                // the name comes first, then three bytes of ratings.
                int recordOffset = (careerTeam & 0xff) * 339 + squadOrder[playerSlot] * 22 + 9;
                drawText(graphics, leagueData, recordOffset, 16, x, y, Graphics.TOP | Graphics.LEFT, false);
                for (int k = 0; k < 3; k++) {
                    // Each rating byte holds two values from 0 to 15, the high nibble shown before
                    // the low one.
                    int highId = appendNumber(leagueData[recordOffset + 18 + k] >> 4 & 0xf, 0, 2, false, false);
                    drawText(graphics, textBuffer, 0, highId, x + formatPos[k * 2 + 1], y, Graphics.TOP | Graphics.LEFT, false);
                    int lowId = appendNumber(leagueData[recordOffset + 18 + k] & 0xf, 0, 2, false, false);
                    drawText(graphics, textBuffer, 0, lowId, x + formatPos[k * 2 + 2], y, Graphics.TOP | Graphics.LEFT, false);
                }
                drawMenuText(graphics, tableTextOffset(12, squadPositions[playerSlot]), x + formatPos[0], y, Graphics.TOP | Graphics.LEFT, false);
                return plainFont.stringWidth(squadFormat);
            }
            // First-round bracket boxes.
            if (item >= 15 && item <= 30) {
                int slot = item - 15;
                graphics.setColor(1459607);
                int boxWidth = formatPos[0] - 12;
                graphics.fillRect(x - 2, y - 1, boxWidth, boldFont.getHeight() + 2);
                // Odd slots are the lower box of a pair and get the link line towards the next
                // round.
                if ((slot & 1) == 1) {
                    graphics.setGrayScale(0);
                    graphics.drawLine(x - 2 + boxWidth, y - 1, x + (formatPos[0] + (boxWidth >> 1)), y - 1);
                    graphics.setGrayScale(255);
                    graphics.drawLine(x - 1, y - 1, x - 4 + boxWidth, y - 1);
                }
                int team = cupData[20 + slot] & 0xff;
                graphics.setGrayScale(255);
                drawMenuText(graphics, tableTextOffset(careerTeam >> 8, team), x, y, Graphics.TOP | Graphics.LEFT, false);
                graphics.setGrayScale(0);
                return plainFont.stringWidth(bracketFormat);
            }
            switch (item) {
                case 8:
                    // When the match is settled, the winner text replaces the usual home name if
                    // there is a winner.
                    if (menu == 12 && cupRound == nextCupRound) {
                        int winner = finalPlace();
                        if (winner >= 0) {
                            int stringId = tableTextOffset(7, winner);
                            graphics.setColor(12845056);
                            drawMenuText(graphics, stringId, x, y, ALIGN_HCENTER, false);
                        }
                    } else {
                        drawMenuText(graphics, tableTextOffset(homeTeam >> 8, homeTeam & 0xff), x, y, ALIGN_HCENTER, false);
                    }
                    result = 1;
                    break;
                case 9:
                    if (menu != 12 || cupRound != nextCupRound) {
                        drawMenuText(graphics, tableTextOffset(awayTeam >> 8, awayTeam & 0xff), x, y, ALIGN_HCENTER, false);
                    }
                    result = 1;
                    break;
                case 11:
                    if (cupRound == nextCupRound) {
                        int textIndex;
                        // Text 57 is used when a winner exists and 56 when there is none.
                        if (finalPlace() >= 0) {
                            textIndex = 57;
                        } else {
                            textIndex = 56;
                        }
                        int stringId = entryOffset(textIndex, 0);
                        graphics.setColor(12845056);
                        drawMenuText(graphics, stringId, x, y, ALIGN_HCENTER, false);
                    } else {
                        drawMenuText(graphics, tableTextOffset(5, roundNameId), x, y, ALIGN_HCENTER, false);
                    }
                    result = 1;
                    break;
                case 12:
                    if (cupRound == nextCupRound) {
                        result = 1;
                    }
                    break;
                case 50:
                    {
                        graphics.setFont(captionFont);
                        int lineY = y + (boldFont.getHeight() + 5);
                        drawMenuText(graphics, entryOffset(50, 0), x - screenWidth / 4 - 2, lineY, Graphics.TOP | Graphics.RIGHT, false);
                        drawMenuText(graphics, entryOffset(51, 0), x + screenWidth / 4 + 2, lineY, Graphics.TOP | Graphics.LEFT, false);
                        graphics.setFont(boldFont);
                        break;
                    }
                default:
                    break;
            }
            return result;
        }

		/**
		 * Totals slots: 2 matches played, 3 wins, 4 draws, 5 losses, 6 goals for, 7 goals against,
		 * with gdMatchStats[0] as the user's goals. Slot 0 is a score of 100 per point plus 25 per
		 * goal scored; 2 wins, 1 draw and 5 goals give (6 + 1) * 100 + 125 = 825.
		 */
		private void updateSeasonTotals() {
			this.careerTotals[2]++;
			if (gdMatchStats[0] > gdMatchStats[1]) {
				this.careerTotals[3]++;
			}
			if (gdMatchStats[0] == gdMatchStats[1]) {
				this.careerTotals[4]++;
			}
			if (gdMatchStats[0] < gdMatchStats[1]) {
				this.careerTotals[5]++;
			}
			this.careerTotals[6] += gdMatchStats[0];
			this.careerTotals[7] += gdMatchStats[1];
			this.careerTotals[0] = (3 * this.careerTotals[3] + this.careerTotals[4]) * 100 + 25 * this.careerTotals[6];
		}

		private int readInt(byte[] data, int offset) {
			// Reads a big-endian int from four bytes at offset; the caller needs offset + 3 inside
			// data.
			return (data[(offset + 0)] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | (data[(offset + 3)] & 0xFF);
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

				System.arraycopy(buf, offset, this.squadOrder, 0, 15);
				offset += 15;
				System.arraycopy(buf, offset, this.cupData, 0, 56);
				offset += 56;
				for (int k = 0; k < 8; k++) {
					this.careerTotals[k] = readInt(buf, offset + (k << 2));
				}
				// Eight totals of four bytes each move the offset past the 32-byte totals block.
				offset += 8 * 4;
				this.careerTeam = readInt(buf, offset + 0);
				this.teamCount = readInt(buf, offset + 4);
				this.cupRound = readInt(buf, offset + 8);
				this.formation = readInt(buf, offset + 12);
				this.tactic = readInt(buf, offset + 16);
				this.roundsPlayed = readInt(buf, offset + 20);
				this.matchLength = readInt(buf, offset + 24);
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
			System.arraycopy(this.squadOrder, 0, buf, offset, 15);
			offset += 15;
			System.arraycopy(this.cupData, 0, buf, offset, 56);
			offset += 56;
			for (int k = 0; k < 8; k++) {
				writeInt(buf, offset + (k << 2), this.careerTotals[k]);
			}
			offset += 8 * 4;
			writeInt(buf, offset + 0, this.careerTeam);
			writeInt(buf, offset + 4, this.teamCount);
			writeInt(buf, offset + 8, this.cupRound);
			writeInt(buf, offset + 12, this.formation);
			writeInt(buf, offset + 16, this.tactic);
			writeInt(buf, offset + 20, this.roundsPlayed);
			writeInt(buf, offset + 24, this.matchLength);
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
			this.keepReturnMenu = false;
			updateSeasonTotals();
			if (this.cupMatch == 1) {
				if (playCupRounds(this.cupRound, this.nextCupRound) > 0) {
					openMenu(21, 25);
				} else {
					openMenu(21, 12);
				}
				// The round is advanced only after a cup match, once the status message has compared the
				// old round value with the new one.
				this.cupRound = this.nextCupRound;
				this.roundsPlayed += 1;
			} else {
				openMenu(21, 3);
			}
			saveCareer();
		}

		/**
		 * Writes four bytes at offset: home team, home goals, away team, away goals. Each team's
		 * record in leagueData is 339 bytes long, and bytes 4 to 8 hold its five line ratings.
		 */
		private void simulateMatch(int homeTeam, int awayTeam, int offset) {
			int score = 0;
			cupResults[offset + 0] = (byte) homeTeam;
			cupResults[offset + 1] = 0x0;
			cupResults[offset + 2] = (byte) awayTeam;
			cupResults[offset + 3] = 0x0;
			for (int i = 0; i < 5; i++)
            {
				lineRatings[0][i] = this.leagueData[(homeTeam * 339 + 4 + i)];
				lineRatings[1][i] = this.leagueData[(awayTeam * 339 + 4 + i)];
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
					int attackVal = (this.game.rand_numbers[this.game.rand_index] >> 7 & 0x7) + this.lineRatings[defSide][pos] + 2;
					this.game.rand_index = (this.game.rand_index + 1 & 0x3F);

					int defVal = (this.game.rand_numbers[this.game.rand_index] & 0x7) + this.lineRatings[(defSide ^ 0x1)][(4 - pos)];
					this.game.rand_index = (this.game.rand_index + 1 & 0x3F);
					if (attackVal >= defVal) {
						if (++pos == 5) // достигли ворот
                        {
							// At the goal, a shot scores when bits 9 to 16 of the random number
							// are above 64. After a goal the other side restarts from the centre;
							// after a miss it starts from line 1.
							if (((this.game.rand_numbers[this.game.rand_index] >> 9) & 0xFF) > 64) {
								cupResults[offset + (defSide << 1) + 1]++;     // гол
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
			if (this.cupResults[(offset + 1)] == this.cupResults[(offset + 3)]) {
				// A draw is always broken, so a simulated match never ends level. The home side
				// gets the goal only when its total is strictly higher; an even total goes to the
				// away side.
				score = (this.lineRatings[0][4] + (this.game.rand_numbers[this.game.rand_index] >> 7 & 7));
				score -= (this.lineRatings[1][4] + (this.game.rand_numbers[this.game.rand_index] & 7));
				this.game.rand_index = (this.game.rand_index + 1 & 0x3F);
				if (score > 0) {
					cupResults[(offset + 1)]++;
				} else {
					cupResults[(offset + 3)]++;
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
				teamIdx1 = this.homeTeam;
				teamIdx2 = this.awayTeam;
			} else {
				teamIdx1 = this.awayTeam;
				teamIdx2 = this.homeTeam;
			}
			if (teamIdx1 == this.careerTeam) {
				teamIdx1 = 0;
				teamIdx2 = 1;
			} else {
				teamIdx1 = 1;
				teamIdx2 = 0;
			}
			int lineHeight = 2 + this.plainFont.getHeight();
			int y = 40 - (lineHeight * 3 >> 1);
			g.setFont(this.plainFont);
			g.setColor(12845056);
			// Period 0 draws no period line, and any period above 2 uses the last name.
			if (period > 0) {
				if (period > 2) {
					period = 2;
				}
				drawText(g, this.menuPeriodNames[(period - 1)], 0, 32, 50, y, ALIGN_HCENTER, true);
			}
			g.setColor(16777215);

			y += lineHeight;
			drawText(g, this.menuTeamNames[teamIdx1], 0, 32, 50, y, ALIGN_HCENTER, true);

			y += lineHeight;
			drawText(g, this.menuTeamNames[teamIdx2], 0, 32, 50, y, ALIGN_HCENTER, true);
		}

		public void drawReferee(Graphics g, int refType, int player) {
			// Types 9 and up map to indexes 0 upward; types below 9 map to refType + 1, so type 4
			// becomes 5. Index 5 and up also draws the player's name.
			if (refType >= 9) {
				refType -= 9;
			} else {
				refType = refType - 4 + 5;
			}
			g.setColor(16776960);
			g.setFont(this.plainFont);

			int contentWidth = 82;
			int contentHeight = 64 - 11 - 5;

			int title1XPosition = (101 - contentWidth) / 2;
			int title1YPosition = (80 - contentHeight) / 2;
			if (refType < 5) {
				title1YPosition += contentHeight / 2 + 3;
			} else {
				drawText(g, this.menuPlayerNames[player], 0, 20, 50, title1YPosition + contentHeight / 2 + 3, ALIGN_HCENTER, true);
				title1YPosition += 3;
			}
			drawText(g, this.menuRefInfoNames[refType], 0, 32, 50, title1YPosition, ALIGN_HCENTER, true);
		}

		public void drawEndPeriod(Graphics g, int half, int periodType) {
			if (periodType == 0) {
				int y = 40;
				g.setFont(this.plainFont);
				g.setColor(16777215);
				drawText(g, this.menuEndPeriodNames[half], 0, 32, 50, y, ALIGN_HCENTER, true);
			}
		}

		public void drawPlayerName(Graphics g, int player) {
			g.setColor(16711422);
			g.setFont(this.captionFont);
			drawText(g, this.menuPlayerNames[player], 0, 20, 2, 80 - this.captionFont.getHeight(), Graphics.TOP | Graphics.LEFT, true);
		}
   }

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
        private static final int GAME_THROW_IN = 8;

        private volatile Thread gameThread;
        public boolean goIntoPause;

        private byte[] pitchMap;
        private Image[] pitchImages;
        private Image[] playerImages1;
        private Image[] playerImages2;
        private byte[] playerSheet1;
        private byte[] playerSheet2;
        private byte[] playerSheet3;
        private byte[] playerSheet4;
        private byte[] playerSheet5;
        private byte[] playerSheet6;
        private byte[] palette1Data;
        private byte[] palette2Data;
        private int reserved199;
        private int reserved200;
        private byte[] auxBytes1;
        private byte[] auxBytes2;
        private short[] shortTable1;
        private short[] shortTable2;
        private short[] shortTable3;
        private Image markerImage;
        private Image ballImage;
        private Image dbiImage;
        private Image eaImage;
        private Image fifaImage;
        private Image globesImage;
        private Image numbersImage;
        private MelodyComposer melodyComposer;
        private Melody melody1;
        private Melody melody2;
        private Image titleImage;
        private int[] scratchPos;
        private byte[] actionTable;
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
        public byte[] tempDataBuff;
        private int masterState;
        private int passTarget;
        private int pNextPlayer;
        private int scanGroup;
        private int movingMask;
        private int game;
        private int gameCounter;
        private int ownerTimer;
        private int lastToucher;
        private int fadeFrameCount;
        private int gameFlags;
        private int intercepted;
        private int throwCount;
        private int goalDelay;
        private int menuTicks;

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
        private byte[] keyActions;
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
        private int savedIndex;

        public int matchTimerMinute;
        private int periodType;
        private int periodIndex;
        private int cupMatch;
        private int sideOffset;
        private int teamNamesTimer;
        private int refereeTimer;
        private boolean refereeShown;
        private int fps;
        private int selectedPlayer;
        private int selectTimer;
        private int[] sinTable;
        private byte[] distTable;
        private byte[] atanTable;
        private byte[] dirIndexTable;
        private int frameCount;
        private int ballOwner;
        private int kickPower;

        public SmallMenuSystem menuSystem;

        public Formation formationInst;

        private static final int VIEW_WIDTH = 96;
        private static final int VIEW_HEIGHT = 80;
        private static final int BUFFER_WIDTH = 104;
        private static final int BUFFER_HEIGHT = 88;
        private Image[] tileImages;
        private Image tileImageUnused;
        private byte[] tileMap;
        private Image tileBuffer;
        private Graphics tileBufferGraphics;
        private int mapWidth;
        private int mapHeight;
        private int viewX;
        private int viewY;
        private int lastViewX;
        private int lastViewY;

        public void loadDbi() {
            try {
                dbiImage = Image.createImage("/dbi.png");
            } catch (Exception ex) {

            }
        }

        /**
         * Drops match resources so they can be reclaimed. theTeams, players and the title and
         * logo images stay, because the constructor created them and loadGame does not recreate
         * them. controlled must be non-null here, meaning loadGame has run first, or this throws.
         */
        public void unloadGame() {
            for (int i = 0; i < 6; i++) {
                playerImages1[i] = null;
                playerImages2[i] = null;
            }
            playerSheet1 = null;
            playerSheet2 = null;
            playerSheet3 = null;
            playerSheet4 = null;
            playerSheet5 = null;
            playerSheet6 = null;
            palette1Data = null;
            palette2Data = null;
            shortTable1 = null;
            shortTable2 = null;
            auxBytes2 = null;
            auxBytes1 = null;

            tiledBackgroundDelete();

            pitchImages = null;
            pitchMap = null;

            markerImage = null;
            ballImage = null;
            numbersImage = null;

            sinTable = null;
            distTable = null;
            atanTable = null;

            actionTable = null;
            melody1 = null;
            melody2 = null;
            melodyComposer = null;

            ball = null;

            colXTable = null;
            colYTable = null;
            colMaskX = null;
            colMaskY = null;

            scratchPos = null;
            controlled[0] = null;
            controlled[1] = null;
            controlled = null;

            playersByBox = null;
            playerBox = null;
            playerSector = null;
            sectorCount = null;
            playerDirSlot = null;
            dirSlotCount = null;

            // gc is called twice, presumably to reclaim the freed assets before the next load.
            System.gc();

            Runtime.getRuntime().freeMemory();
            System.gc();

        }

        public void loadGameUnpause() {
            try {
                System.gc();
                pitchImages = new Image[6];
                pitchImages[0] = Image.createImage("/pitch1.png");
                pitchImages[1] = Image.createImage("/pitch2.png");
                pitchImages[2] = Image.createImage("/pitch3.png");
                pitchImages[3] = Image.createImage("/pitch4.png");
                pitchImages[4] = Image.createImage("/pitch5.png");
                pitchImages[5] = Image.createImage("/pitch6.png");
                pitchMap = ReadByteArray("pitch.map", 960);
                tiledBackgroundCreate(pitchImages, pitchMap, 24, 40);
            } catch (Exception ex) {

            }

        }

        /**
         * Builds two recoloured copies of each of the six player sheets, one set per team palette.
         * The raw sheets are kept so they can be recoloured again. Any resource failure silently
         * stops loading at that point. The grids and buffers after the try block are still
         * allocated either way.
         */
        public void loadGame( int palette1, int palette2) {

            try {
                System.gc();

                playerImages1 = new Image[6];
                playerImages2 = new Image[6];
                playerSheet1 = ReadByteArray("player1.png", 511);
                playerSheet2 = ReadByteArray("player2.png", 483);
                playerSheet3 = ReadByteArray("player3.png", 515);
                playerSheet4 = ReadByteArray("player4.png", 480);
                playerSheet5 = ReadByteArray("player5.png", 563);
                playerSheet6 = ReadByteArray("player6.png", 561);
                palette1Data = ReadByteArray("playpal1.bin", 1296);
                palette2Data = ReadByteArray("playpal2.bin", 1296);
                playerImages1[0] = PNG_SetPalette(playerSheet1, palette1Data, 511, palette1);
                playerImages1[1] = PNG_SetPalette(playerSheet2, palette1Data, 483, palette1);
                playerImages1[2] = PNG_SetPalette(playerSheet3, palette1Data, 515, palette1);
                playerImages1[3] = PNG_SetPalette(playerSheet4, palette1Data, 480, palette1);
                playerImages1[4] = PNG_SetPalette(playerSheet5, palette1Data, 563, palette1);
                playerImages1[5] = PNG_SetPalette(playerSheet6, palette1Data, 561, palette1);

                playerImages2[0] = PNG_SetPalette(playerSheet1, palette2Data, 511, palette2);
                playerImages2[1] = PNG_SetPalette(playerSheet2, palette2Data, 483, palette2);
                playerImages2[2] = PNG_SetPalette(playerSheet3, palette2Data, 515, palette2);
                playerImages2[3] = PNG_SetPalette(playerSheet4, palette2Data, 480, palette2);
                playerImages2[4] = PNG_SetPalette(playerSheet5, palette2Data, 563, palette2);
                playerImages2[5] = PNG_SetPalette(playerSheet6, palette2Data, 561, palette2);
                System.gc();

                pitchMap = ReadByteArray("pitch.map", 960);
                pitchImages = new Image[6];
                pitchImages[0] = Image.createImage("/pitch1.png");
                pitchImages[1] = Image.createImage("/pitch2.png");
                pitchImages[2] = Image.createImage("/pitch3.png");
                pitchImages[3] = Image.createImage("/pitch4.png");
                pitchImages[4] = Image.createImage("/pitch5.png");
                pitchImages[5] = Image.createImage("/pitch6.png");
                pitchMap = ReadByteArray("/pitch.map", 960);
                tiledBackgroundCreate(pitchImages, pitchMap, 24, 40);
                markerImage = Image.createImage("/marker.png");

                ballImage = Image.createImage("/ball.png");
                numbersImage = Image.createImage("/numbers.png");

                sinTable = ReadIntArray("sintab.bin", 1024);
                System.gc();

                System.gc();
                distTable = ReadByteArray("sqrttab.bin", 2048);
                atanTable = ReadByteArray("atantab.bin", 520);

                actionTable = ReadByteArray("pstate.bin", 105);

                melodyComposer = new MelodyComposer();
                melodyComposer.resetMelody();
                melodyComposer.setBPM(220);
                melodyComposer.appendNote(55, 3);
                melody1 = melodyComposer.getMelody();

                melodyComposer.resetMelody();
                melodyComposer.setBPM(220);
                melodyComposer.appendNote(55, 3);
                melodyComposer.appendNote(55, 2);
                melody2 = melodyComposer.getMelody();

            } catch (Exception ex) {

            }
            // These arrays are allocated outside the try block, so the match state exists even if
            // an asset failed to load.
            ball = new int[12];

            colXTable = new byte[24][44];

            colYTable = new byte[32][44];

            colMaskX = new byte[24];
            colMaskY = new byte[32];

            scratchPos = new int[2];

            controlled = new int[2][];

            playersByBox = new byte[2][384];
            playerBox = new int[2][11];
            playerSector = new int[11];
            sectorCount = new byte[8];
            playerDirSlot = new int[11];
            dirSlotCount = new byte[32];

            // Rows 0–1 get -32, rows 22–23 get 14, and the middle rows get 0.
            for (int i = 0; i < 24; i++) {
                if (i < 2) {
                    colMaskX[i] = -32;
                } else {
                    if (i > 21) {
                        colMaskX[i] = 14;
                    } else {
                        colMaskX[i] = 0;
                    }
                }
            }

            // Columns 0–3 get 56, columns 28–31 get -125, and the rest get 0.
            for (int i = 0; i < 32; i++) {
                if (i < 4) {
                    colMaskY[i] = 56;
                } else {
                    if (i > 27) {
                        colMaskY[i] = -125;
                    } else {
                        colMaskY[i] = 0;
                    }
                }
            }

            System.gc();
            System.gc();

        }

        /**
         * Sets up input tables, the random pool and the persistent team arrays, then enters master
         * state 0. The match assets are loaded separately by loadGame.
         */
        public Game() {
            sectorWeight = new byte[] { 50, 50, 30, 10, 10, 10, 30, 50 };
            scanRanges = new byte[] { 2, 5, 8, 10, 0, 3, 6, 9};
            dirIndexTable = new byte[] { 0, 6, 2, 0, 4, 5, 3, 0, 0, 7, 1, 0, 0, 0, 0, 0};

            Random random = new Random();
            this.rand_numbers = new int[64];
            // Sixty-four random values are generated once and reused by index through rand_index.
            for (int i = 0; i < 64; i++) {
                this.rand_numbers[i] = random.nextInt();
            }

            formationInst = new Formation(this);
            theTeams = new int[3][31];
            players = new int[2][11][41];

            matchStats = new int[12];
            tempDataBuff = new byte[1024];
            keyActions = new byte[256];
            for (int i = 0; i < 256; i++) {
                keyActions[i] = 0;
            }
            try {
                eaImage = Image.createImage("/ea.png");
                fifaImage = Image.createImage("/fifa.png");
                globesImage = Image.createImage("/globes.png");

            } catch (Exception ex) {
            }
            System.gc();
            // key code to action bits; negative key codes sit at their low byte
            keyActions[49] = 5;
            keyActions[50] = 4;
            keyActions[51] = 6;
            keyActions[55] = 9;
            keyActions[56] = 8;
            keyActions[57] = 10;
            keyActions[52] = 1;
            keyActions[54] = 2;
            keyActions[53] = 16;
            keyActions[35] = 16;
            keyActions[42] = 32;
            keyActions[252] = 16;

            keyActions[255] = 64;
            keyActions[197] = 4;

            keyActions[196] = 8;
            keyActions[195] = 1;
            keyActions[194] = 2;
            // This entry was already set above, so writing it again has no effect.
            keyActions[42] = 32;

            System.gc();
            fps = 20;

            addSprites();

            setMasterState(GAME_STATE_GLOBAL_FADE_IN, false);
        }

        /**
         * The thread is created only when none is running. stop only clears the reference, so the
         * run loop must watch gameThread to end.
         */
        public synchronized void start() {
            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }

        public synchronized void stop() {
            gameThread = null;
        }

        public short[] ReadShortArray(String resourceFileName, int fileSize) {
            short[] sArray = null;

            InputStream is;
            try {
                is = this.getClass().getResourceAsStream(resourceFileName);
                int SArrayElmts = fileSize >> 1;

                sArray = new short[SArrayElmts];

                for (int i = 0; i < (fileSize >> 1); i++) {
                    // This assumes every read returns both bytes. A short read would leave stale
                    // bytes in tempDataBuff.
                    is.read(tempDataBuff, 0, 2);
                    // Values are stored little-endian, low byte first.
                    sArray[i] = (short) ((tempDataBuff[0] & 0xFF) | (tempDataBuff[1] & 0xFF) << 8);
                }

                is.close();

            } catch (Exception ex) {

                sArray = null;

            }

            return sArray;
        }

        public int[] ReadIntArray(String fileName, int fileSize) {
            int[] iArray = null;
            InputStream fileStream;
            try {
                fileStream = this.getClass().getResourceAsStream(fileName);
                // The number of elements is fileSize / 4, so any bytes beyond a multiple of 4 are
                // ignored. Any failure, including a missing resource, returns null instead of a
                // partial array.
                iArray = new int[fileSize >> 2];
                for (int i = 0; i < (fileSize >> 2); i++) {
                    fileStream.read(this.tempDataBuff, 0, 4);
                    iArray[i] = (tempDataBuff[0] & 0xFF)
                            | (tempDataBuff[1] & 0xFF) << 8
                            | (tempDataBuff[2] & 0xFF) << 16
                            | (tempDataBuff[3] & 0xFF) << 24;
                }
                fileStream.close();
            } catch (Exception ex) {
                iArray = null;
            }
            return iArray;
        }

        public byte[] ReadByteArray(String resourceFileName, int fileSize) {
            byte[] bArray = null;
            InputStream is;
            try {
                is = this.getClass().getResourceAsStream(resourceFileName);
                bArray = new byte[fileSize];
                // A single read is not guaranteed to fill the array. Any failure returns null.
                is.read(bArray, 0, fileSize);
                is.close();
            } catch (Exception ex) {
                bArray = null;
            }
            return bArray;
        }

        /**
         * Draws digits from right to left out of a strip of 5-pixel-wide glyphs. The clip shows
         * one glyph, and the strip is shifted left by digit * 5. Digits step 6 pixels apart.
         * Values with more digits than requested lose their high digits. The clip is reset to the
         * full screen afterwards.
         */
        public void drawNDigitNumber(Graphics graphics, int x, int y, int value, int digits) {

            int xBack = x + 6 * (digits - 1);

            for (int i = 0; i < digits; i++) {
                int remainingDigit = value % 10;

                graphics.setClip(xBack, y, 5, 7);
                graphics.drawImage(numbersImage, xBack - remainingDigit * 5, y, Graphics.TOP | Graphics.LEFT);
                value /= 10;
                xBack -= 6;
            }
            graphics.setClip(0, 0, 101, 80);
        }

        void tiledBackgroundCreate(Image[] tileImages, byte[] tileMap, int mapWidth, int mapHeight) {
            int bufferHeight;

            this.tileImages = tileImages;

            this.tileMap = tileMap;

            this.mapWidth = mapWidth;
            this.mapHeight = mapHeight;

            viewX = 0;
            viewY = 0;

            // Setting the last position to an impossible value makes the diff exceed 8 on the
            // first draw, which forces a full buffer paint.
            lastViewX = 0x7FFFFFFF;
            lastViewY = 0x7FFFFFFF;

            if (BUFFER_HEIGHT > BUFFER_WIDTH) {
                bufferHeight = BUFFER_HEIGHT;
            }

            try {
                tileBuffer = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);
                tileBufferGraphics = tileBuffer.getGraphics();
            } catch (Exception ex) {

            }
        }

        /*
        sets the view position of tile background (scroll)
        */
        void tiledBackgroundSetPos(int x, int y) {
            // The view is clamped so it never starts within VIEW_WIDTH of the map's right edge.
            // The drawing reads one extra column and row past the view, and this keeps that read
            // inside tileMap. The -1 leaves room for that extra tile.
            if (x >= (mapWidth << 3) - VIEW_WIDTH) {
                x = (mapWidth << 3) - VIEW_WIDTH - 1;
            }
            if (x < 0) {
                x = 0;
            }
            // The same clamp applies vertically. For a 40-row map, y is limited to 320 - 80 - 1 =
            // 239.
            if (y >= (mapHeight << 3) - VIEW_HEIGHT) {
                y = (mapHeight << 3) - VIEW_HEIGHT - 1;
            }
            if (y < 0) {
                y = 0;
            }

            viewX = x;
            viewY = y;
        }

        void tiledBackgroundDelete() {
            tileImages = null;
            tileMap = null;
            tileBufferGraphics = null;
            tileBuffer = null;
            tileImageUnused = null;
        }

        /*
        redraws only the newly exposed tile column/row into the wrapping
        buffer on small scrolls, the whole buffer otherwise
         */
        void tiledBackgroundDraw(Graphics gfx) {
            int tileX;
            int tileY;
            int tileOffset;
            int mapByteAddress;

            Graphics bufferGfx = tileBuffer.getGraphics();

            int viewOffsetX = viewX % BUFFER_WIDTH;
            int viewOffsetY = viewY % BUFFER_HEIGHT;
            int diffX = viewX - lastViewX;
            int diffY = viewY - lastViewY;

            if (diffX < 0) {
                diffX = -diffX;
            }
            if (diffY < 0) {
                diffY = -diffY;
            }

            // Small scrolls repaint only the tile column or row that newly entered view, because
            // the buffer wraps and keeps earlier tiles. A move of more than 8 pixels on either
            // axis could skip a column, so it falls through to a full redraw instead.
            if (diffX <= 8 && diffY <= 8) {

                if (viewX >> 3 != lastViewX >> 3) {
                    tileX = (viewOffsetX >> 3);
                    tileY = viewOffsetY & ~7;
                    mapByteAddress = (viewY >> 3) * mapWidth + (viewX >> 3);
                    if (viewX > lastViewX) {
                        // When scrolling right, the new column is the one 12 tiles past the left
                        // edge of the view. In buffer columns that wraps modulo 13 (104 / 8), so
                        // column 5 plus 12 lands at column 4.
                        tileX = tileX + 12;
                        if (tileX >= BUFFER_WIDTH >> 3) {
                            tileX -= BUFFER_WIDTH >> 3;
                        }
                        mapByteAddress = mapByteAddress + 12;
                    }
                    mapByteAddress = mapByteAddress - mapWidth;

                    // There are 11 rows, VIEW_HEIGHT / 8 + 1, so a view that is not aligned to the
                    // tile grid still covers its partial bottom row.
                    for (int i = (VIEW_HEIGHT >> 3) + 1; i > 0; i--) {
                        mapByteAddress += mapWidth;
                        int tileData = tileMap[mapByteAddress] & 0xFF;

                        // Each tile image is a vertical strip of 16 tiles, 8 pixels apart. The
                        // tile byte times 8 is split into a strip index (>> 7) and a y offset
                        // within the strip (& 0x7F). For tile 37, 296 gives image 2 at offset 40.
                        int bitmapNumber = tileData << 3;
                        bufferGfx.setClip(tileX << 3, tileY, 8, 8);
                        bufferGfx.drawImage(tileImages[bitmapNumber >> 7], tileX << 3, tileY - (bitmapNumber & 0x7F), Graphics.LEFT | Graphics.TOP);
                        tileY = tileY + 8;
                        if (tileY >= BUFFER_HEIGHT) {
                            tileY = 0;
                        }
                    }
                }

                if (viewY >> 3 != lastViewY >> 3) {
                    tileX = viewOffsetX >> 3;
                    tileY = viewOffsetY & ~7;
                    mapByteAddress = (viewY >> 3) * mapWidth + (viewX >> 3);
                    if (viewY > lastViewY) {
                        // When scrolling down, the new row sits 80 pixels (10 tiles) below the top
                        // of the view. It wraps against the 88-pixel buffer height, so a top at 64
                        // gives 144 - 88 = 56.
                        tileY = tileY + 80;
                        if (tileY >= BUFFER_HEIGHT) {
                            tileY -= BUFFER_HEIGHT;
                        }
                        mapByteAddress += (VIEW_HEIGHT >> 3) * mapWidth;
                    }
                    mapByteAddress--;

                    for (int i = (VIEW_WIDTH >> 3) + 1; i > 0; i--) {
                        mapByteAddress++;
                        int tileData = tileMap[mapByteAddress] & 0xFF;
                        int bitmapNumber = tileData << 3;
                        bufferGfx.setClip(tileX << 3, tileY, 8, 8);
                        bufferGfx.drawImage(tileImages[bitmapNumber >> 7], tileX << 3, tileY - (bitmapNumber & 0x7F), Graphics.LEFT | Graphics.TOP);
                        tileX++;
                        if (tileX >= BUFFER_WIDTH >> 3) {
                            tileX = 0;
                        }
                    }
                }
            } else {

                tileX = viewOffsetX >> 3;
                tileY = viewOffsetY & ~7;
                for (int k = 0; k < BUFFER_WIDTH >> 3; k++) {
                    tileOffset = (viewY >> 3) * mapWidth + (viewX >> 3) + k - mapWidth;
                    for (int i = (VIEW_HEIGHT >> 3) + 1; i > 0; i--) {
                        tileOffset += mapWidth;
                        int tileData = tileMap[tileOffset] & 0xFF;
                        int bitmapNumber = tileData << 3;
                        bufferGfx.setClip(tileX << 3, tileY, 8, 8);
                        bufferGfx.drawImage(tileImages[bitmapNumber >> 7], tileX << 3, tileY - (bitmapNumber & 0x7F), Graphics.LEFT | Graphics.TOP);
                        tileY = tileY + 8;
                        if (tileY >= BUFFER_HEIGHT) {
                            tileY = 0;
                        }
                    }
                    tileX++;
                    if (tileX >= BUFFER_WIDTH >> 3) {
                        tileX = 0;
                    }
                }
            }

            // The buffer is a wrapping ring, so the view can straddle its right and bottom edges.
            // It is drawn four times, offset by the buffer size, so every wrapped quadrant shows
            // on screen.
            gfx.drawImage(tileBuffer, -viewOffsetX, -viewOffsetY, Graphics.LEFT | Graphics.TOP);
            gfx.drawImage(tileBuffer, -viewOffsetX + BUFFER_WIDTH, -viewOffsetY, Graphics.LEFT | Graphics.TOP);
            gfx.drawImage(tileBuffer, -viewOffsetX, -viewOffsetY + BUFFER_HEIGHT, Graphics.LEFT | Graphics.TOP);
            gfx.drawImage(tileBuffer, -viewOffsetX + BUFFER_WIDTH, -viewOffsetY + BUFFER_HEIGHT, Graphics.LEFT | Graphics.TOP);

            lastViewX = viewX;
            lastViewY = viewY;
        }

        /**
         * Returns an angle from atanTable for the vector (x, y). Sign flags are packed into bits:
         * 0x100 for x < 0 and 0x80 for y < 0. Bit 0x40 marks that the axes were swapped, so the
         * smaller component is always divided by the larger. The quotient (x << 6) / y is then in
         * the range 0..63 and indexes within one 64-entry segment.
         */
        public int atanRout(int x, int y) {
            int angle = 0;
            int flags = 0;

            if (x < 0) {
                flags = flags | 0x100;
                x = -x;
            }
            if (y < 0) {
                flags = flags | 0x80;
                y = -y;
            }
            if (x == y) {
                // Equal components skip the division. They use a separate entry at 512 plus the
                // sign flags / 64, which is one of 512..518.
                angle = atanTable[512 + (flags >> 6)] & 0xFF;
            } else {
                if (y < x) {
                    flags = flags | 0x40;
                    int tmp = x;
                    x = y;
                    y = tmp;
                }
                // Only reachable when both components are 0, because after the swap y is the
                // larger one. This avoids dividing by zero.
                if (y == 0) {
                    angle = atanTable[flags] & 0xFF;
                } else {
                    angle = atanTable[((x << 6) / y) + flags] & 0xFF;
                }
            }
            return angle;
        }

        /*
        draws the score panel
         */
        private void drawScore(Graphics g, int x, int y) {

            int w = 5;
            int h = 4;

            // sideOffset selects which team's score appears on the left. XOR with 1 gives the other
            // team.
            int team0Score = theTeams[sideOffset][8];
            int team1Score = theTeams[sideOffset ^ 1][8];

            g.setGrayScale(255);
            // This is the white dash between the two scores.
            g.fillRect(x + w * 2 + 1, y + h - 2, w - 3, 3);
            g.setGrayScale(0);

            // team 0 score
            if (team0Score < 10) {
                drawNDigitNumber(g, x + w, y + 0, team0Score, 1);
            } else {
                drawNDigitNumber(g, x + 0, y + 0, team0Score, 2);
            }

            // team 1 score
            if (team1Score < 10) {
                drawNDigitNumber(g, x + w * 3, y + 0, team1Score, 1);
            } else {
                drawNDigitNumber(g, x + w * 3, y + 0, team1Score, 2);
            }

        }

        void Team_Init(int[] team, int id, int side) {
            int p;

            team[0] = id;
            team[6] = side;
            team[4] = 0;
            team[3] = 0;

            formationInst.Create(team, colXTable, colYTable);

            for (p = 0; p < 11; p++) {
                Player_Init(players[id][p], team, p);
            }

            formationInst.SetPlayerPP(team, players[id]);
        }

        void Team_ReInit(int[] team, int id) {
            formationInst.Create(team, colXTable, colYTable);
            formationInst.SetPlayerPP(team, players[id]);
        }

        int Team_FindPlayer(int teamIndex, int playerId) {

            int targetId;

            // Attacking direction depends on which half of the pitch ball[0] is in, with
            // 0x2C0000 as the midpoint, and on the team's side. This picks whether the
            // neighbouring role is playerId + 1 or playerId - 1.
            if (((ball[0] < 0x2C0000 && theTeams[teamIndex][6] == 1)) || ((ball[0] > 0x2C0000 && theTeams[teamIndex][6] == 0))) {
                targetId = playerId + 1;
            } else {
                targetId = playerId - 1;
            }

            int confId = -1;
            int mateId = -1;

            for (int id = 0; id < 11; id++) {
                if (players[teamIndex][id][14] == targetId) {
                    confId = id;
                }
                if (players[teamIndex][id][14] == playerId) {
                    mateId = id;
                }
            }

            // If no player has the neighbouring role, the player holding playerId itself is
            // returned. The result is -1 only when neither role exists.
            if (confId == -1) {
                confId = mateId;
            }

            return confId;

        }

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
						setPlayerAction(players[team][i], ti, 0, 0, 0);
						setPosition(players[team][i], ti[9 + i * 2 + 0], ti[9 + i * 2 + 1]);
					}
					// Everyone to dest
					formationInst.GetTunnelDestPositions(ti);
					team = ti[0];
					for (int i = 0; i < 11; i++)
						steerTo(players[team][i], ti[9 + i * 2 + 0], ti[9 + i * 2 + 1]);
					// Last player controlled
					formationInst.GetKickOffPositions(ti, iTeam, true);
					controlled[team] = players[team][10];
					break;
				}
				case 1:
				{
					// All to pre-kickoff positions
					formationInst.GetKickOffPositions(ti, iTeam, true);
					for (int i = 0; i < 11; i++)
						setPlayerAction(players[team][i], ti, 0, 0, 1);
					controlled[team] = players[team][10];
					break;
				}
				case 2:
				{
					// Everyone standing
					for (int i = 0; i < 11; i++)
						setPlayerAction(players[team][i], ti, 0, 0, 4);
					// If this team kicks off, set up the kick-off
					if (iTeam == team)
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
							int dx = (players[team][i][0] - players[team][9][0]) >> 16;
							int dy = (players[team][i][1] - players[team][9][1]) >> 16;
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
						setPlayerAction(players[team][9], ti, 0, 0, 3);
						setPlayerAction(players[team][10], ti, 0, 0, 2);
						// Slot 30 holds the index of the team mate the ball is played to;
						// Player_Tap and Player_Pass read it.
						players[team][9][30] = bestPlayer;
						players[team][10][30] = 9;
					}
					controlled[team] = players[team][10];
					break;
				}
				case 3:
				{
					int cornerPlayer = toKick;
					// Pick the corner on that player's side of the pitch
					int px = 1;
					// 0x2C0000 is 44 in 16.16 units, half of the 88-unit width that x 1 to 87
					// spans, so it splits the pitch into left and right halves.
					if (players[team][cornerPlayer][0] >= 0x2C0000)
						px = 87;

					int py = 1;
					if (ti[6] == 1)
						py = 144 - py;

					// Converts pitch units to 16.16 fixed point with a 4 by 8 margin, so x 1
					// becomes 5 << 16 and y 1 becomes 9 << 16.
					px = (px + 4) << 16;
					py = (py + 8) << 16;
					setPlayerAction(players[team][cornerPlayer], ti, px, py, 5);
					// Slot 4 is reduced by the player's index, so each player's count runs out at
					// a different moment, one after another.
					players[team][cornerPlayer][4] -= cornerPlayer;
					// send the rest to the same corner
					for (int i = 5; i < 11; i++)
					{
						setPlayerAction(players[team][i], ti, px, py, 5);
						players[team][i][4] -= i;
					}
					break;
				}
				case 4:
				{
					// Set all players to standing
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(players[team][i], ti, 0, 0, 4);
					}
					break;
				}
				case 5:
				{
					// Everyone back to the tunnel
					formationInst.GetTunnelStartPositions(ti);
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(players[team][i], ti, ti[9 + i * 2 + 0], ti[9 + i * 2 + 1], 24);
					}
					break;
				}
				case 7:
				{
					// Everyone standing
					for (int i = 0; i < 11; i++)
					{
						setPlayerAction(players[team][i], ti, 0, 0, 4);
					}
					// If this team has the ball, send a player to it
					if (iTeam == team)
					{
						int bestPlayer = Team_FindPlayer(team, 5);

						selectTimer = 0;
						setPlayerAction(players[team][bestPlayer], ti, ball[0], ball[1], 14);
						controlled[team] = players[team][bestPlayer];
					}
					break;
				}
				case 8:
				{
					// Column picks one of four table entries per player from who has the ball and
					// which team this is, so index i * 4 + column stays within each player's group
					// of four.
					int column = (iTeam << 1) + team;
					formationInst.GetKickOffPositions(ti, iTeam, false);
					// Everyone but player 0 to their positions
					for (int i = 1; i < 11; i++)
					{
						setPlayerAction(players[team][i], ti, ti[9 + i * 2 + 0], ti[9 + i * 2 + 1], 5);
					}
					// If this team has the ball, player 0 goes behind it
					if (iTeam == team)
					{
						selectTimer = 0;
						// Slot 28 is +1 or -1 by pitch side, so yOff is 4 units in 16.16 form, and
						// player 0 stands 4 units behind the ball as seen from that side.
						int yOff = players[team][0][28] << 18;
						int ballDestY = ball[1] - yOff;
						setPlayerAction(players[team][0], ti, ball[0], ballDestY, 16);
						controlled[team] = players[team][0];
					}
					break;
				}
				case 9:
				{
					int column = (iTeam << 1) + team;
					byte[] arrayX = colXTable[ball[6]];
					byte[] arrayY = colYTable[ball[7]];
					// Place the team from the set-piece tables, adjusted for the defending side
					for (int i = 0; i < 11; i++)
					{
						// Table bytes are masked to 0..255 before shifting so values above 127 do
						// not turn negative.
						int x = (arrayX[i * 4 + column] & 0xff) << 16;
						int y = (arrayY[i * 4 + column] & 0xff) << 16;
						scratchPos[0] = x;
						scratchPos[1] = y;
						if (iTeam != team)
							keepClearOfBall(scratchPos, 0);
						x = scratchPos[0];
						y = scratchPos[1];
						setPlayerAction(players[team][i], ti, x, y, 5);
					}
					if (iTeam == team)
					{
						int px = 12;
						if (ball[0] >= 0x2C0000)
							px = 76;
						int py = 12;
						if (ball[1] > 0x480000)
							py = 144 - py;

						px = (px + 4) << 16;
						py = (py + 8) << 16;
						int bestPlayer = Team_FindPlayer(team, 5);

						selectTimer = 0;
						// The player after the chosen one is also given a target, so bestPlayer
						// must be at most 9 or this index leaves the 11-player array.
						setPlayerAction(players[team][bestPlayer + 1], ti, px, py, 5);
						setPlayerAction(players[team][bestPlayer], ti, ball[0], ball[1], 25);
						controlled[team] = players[team][bestPlayer];
					}
				break;
				}
				case 10:
				{
					int column = (iTeam << 1) + team;
					formationInst.GetKickOffPositions(ti, iTeam, false);
					// Everyone but player 0 to their positions
					for (int i = 1; i < 11; i++)
					{
						setPlayerAction(players[team][i], ti, ti[9 + i * 2 + 0], ti[9 + i * 2 + 1], 5);
					}
					// If this team has the ball, player 0 goes to the ball spot
					if (iTeam == team)
					{
						int ballDestY = 123;
						if (ti[6] == 1)
							ballDestY = 144 - ballDestY;

						selectTimer = 0;
						// The spot is x 48 and y 123 plus 8, mirrored to 144 - 123 when ti[6] is
						// 1.
						setPlayerAction(players[team][0], ti, (48) << 16, (ballDestY + 8) << 16, 27);
						controlled[team] = players[team][0];
					}
					break;
				}
				case 11:
				{
					int column = (iTeam << 1) + team;
					byte[] arrayX = colXTable[ball[6]];
					byte[] arrayY = colYTable[ball[7]];
					// Place the team from the set-piece tables, adjusted for the defending side
					for (int i = 0; i < 11; i++)
					{
						int x = (arrayX[i * 4 + column] & 0xff) << 16;
						int y = (arrayY[i * 4 + column] & 0xff) << 16;
						scratchPos[0] = x;
						scratchPos[1] = y;
						if (iTeam != team)
							keepClearOfBall(scratchPos, 0);

						x = scratchPos[0];
						y = scratchPos[1];
						setPlayerAction(players[team][i], ti, x, y, 5);
					}
					if (iTeam == team)
					{
						int bestPlayer = Team_FindPlayer(team, 5);

						selectTimer = 0;
						setPlayerAction(players[team][bestPlayer], ti, ball[0], ball[1], 29);
						controlled[team] = players[team][bestPlayer];
					}
				break;
				}
				case 12:
				{
					int column = (iTeam << 1) + team;
					byte[] arrayX = colXTable[ball[6]];
					byte[] arrayY = colYTable[ball[7]];
					// Place the team from the set-piece tables
					for (int i = 0; i < 11; i++)
					{
						int x = (arrayX[i * 4 + column] & 0xff) << 16;
						int y = (arrayY[i * 4 + column] & 0xff) << 16;
						scratchPos[0] = x;
						scratchPos[1] = y;
						keepClearOfBall(scratchPos, 1);
						x = scratchPos[0];
						y = scratchPos[1];
						setPlayerAction(players[team][i], ti, x, y, 5);
					}
					if (iTeam == team)
					{
						int bestPlayer = Team_FindPlayer(team, 9);
						setPlayerAction(players[team][bestPlayer], ti, ball[0], ball[1], 31);
						controlled[team] = players[team][bestPlayer];
					}
					break;
				}
			}
		}

		void Team_SetKickOffPos(int[] ti)
		{
			formationInst.GetKickOffPositions(ti, iTeam, true);
			ti[5] = 0;
			int team = ti[0];
			for (int i = 0; i < 11; i++)
			{
				setPosition(players[team][i], ti[9 + i * 2 + 0], ti[9 + i * 2 + 1]);
				setPlayerAction(players[team][i], ti, 0, 0, 4);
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
					movingMask &= ~pi[5];
					break;
				}
				case 5:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 9:
				{
					pi[21] = fps * 2;
					movingMask &= ~pi[5];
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
						movingMask &= ~pi[5];
						pi[3] = 0;
					}
					else
					{
						pi[3] = (pi[28]*pi[37])<<9;
						movingMask |= pi[5];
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
						movingMask &= ~pi[5];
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
						int[] currPlayer = controlled[ti[0] ^ 1];
						int cx;
						int cy;
						// If moving, aim ahead of them
						if ((movingMask & currPlayer[5]) != 0)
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
					movingMask &= ~pi[5];
					break;
				}
				case 14:
				{
					steerTo(pi, tx, ty);
					break;
				}
				case 15:
				{
					pi[21] = elapsedMinutes;
					movingMask &= ~pi[5];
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
					pi[21] = elapsedMinutes;
					movingMask &= ~pi[5];
					if (pi[17] == 0)
						pi[29] = 16;
					else
						pi[29] = 0;
					break;
				}
				case 18:
				{
					steerTo(pi, ball[0], ball[1]);
					break;
				}
				case 19:
				{
					movingMask &= ~pi[5];
					break;
				}
				case 20:
				{
					int destX;
					int destY;
					if (ball[8] == 0)
					{
						destX = ball[0] + (ball[3]<<2);
						destY = ball[1] + (ball[4]<<2);
					}
					else
					{
						destX = ball[0];
						destY = ball[1];
					}
					steerTo(pi, destX, destY);
					pi[4] = 100;
					pi[19] = 40000;
					pi[21] = 8;
					break;
				}
				case 21:
				{
					int[] currPlayer = controlled[ti[0] ^ 1];
					int cx;
					int cy;
					// If moving, aim ahead of them
					if ((movingMask & currPlayer[5]) != 0)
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
					// fps / 2, and difficulty 0 takes off a further quarter of fps.
					pi[22] = (fps >> 1) - (((1 - menuSystem.gdDifficulty) * fps) >> 2);
					movingMask &= ~pi[5];
					break;
				}
				case 23:
				{
					pi[22] = (fps >> 1) - (((1 - menuSystem.gdDifficulty) * fps) >> 2);
					movingMask &= ~pi[5];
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
					pi[21] = elapsedMinutes;
					movingMask &= ~pi[5];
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
					pi[21] = elapsedMinutes;
					movingMask &= ~pi[5];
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
					pi[21] = elapsedMinutes;
					ti[5]++;
					movingMask &= ~pi[5];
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
					movingMask &= ~pi[5];
					if (pi[17] == 0)
						pi[29] = 16;
					else
						pi[29] = 0;
					break;
				}
				case 33:
				{
					movingMask |= pi[5];
					// Slot 29 is a direction 0..31; << 3 maps it onto the 256-entry sine table,
					// and adding 64 gives the cosine.
					int angle = pi[29] << 3;
					pi[2] = (sinTable[angle]*pi[37])>>8;
					pi[3] = (sinTable[(angle + 64) & 0xff]*pi[37])>>8;
					pi[22] = (pi[4] = (fps*3) >> 2);
					break;
				}
				case 34:
				{
					pi[22] = fps - (((1 - menuSystem.gdDifficulty) * fps) >> 2);
					movingMask &= ~pi[5];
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
			int dv = distTable[(distSq) >> 3] & 0xff;
			int angle = atanRout(dx, dy);
			// Slot 38 is 32768 divided by the speed, so slower players get a larger step count
			// from the same distance.
			pi[4] = ((dv * pi[38]))>>8;
			pi[2] = (((sinTable[angle] * pi[37]))>>7);
			pi[3] = (((sinTable[(angle + 64) & 0xff] * pi[37]))>>7);
			// Rounds the 0..255 angle to the nearest of 8 directions, stored as 0, 4 ... 28 in the
			// 32-step scale.
			pi[29] = (((angle + 16) & 0xe0) >> 3);
			movingMask |= pi[5];
		}

		boolean Player_Shoot(int[] pi, int team, boolean onlyOnTarget)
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
				// When onlyOnTarget is set, a shot far off the facing direction is refused; otherwise the
				// player shoots straight ahead, and only an on-target shot is counted.
				if (onlyOnTarget)
					return false;
				angle = pi[29] << 3;
			}
			else
			{
				matchStats[4 + team]++;
			}

			// Power comes from slot 35, the shot stat set in copyPlayerStats.
			ball[3] = ((sinTable[angle] * pi[35])>>3)/9;
			ball[4] = ((sinTable[(angle + 64) & 0xff] * pi[35])>>3)/9;
			ownerTimer = 5;
			lastToucher = pi[5];
			pi[13] = 0;

			ball[8] = 0;
			matchStats[2 + team]++;
			return true;
		}

		void Player_Kick(int[] pi, int angle)
		{
			ball[3] = (sinTable[angle] << 4)/9;
			ball[4] = (sinTable[(angle + 64) & 0xff] << 4)/9;
			ownerTimer = 5;
			lastToucher = pi[5];
			pi[13] = 0;
			ball[8] = 0;
		}

		void Player_Tap(int[] pi, int team)
		{
			int[] k = players[team][pi[30]];
			int angle = atanRout((k[0] - ball[0]) >> 16, (k[1] - ball[1]) >> 16);
			Player_Kick(pi, angle);
			ball[9] = 1;  // tapped
		}

		void Player_Pass(int[] pi, int team, int vel)
		{
			int[] k = players[team][pi[30]];
			int angle = atanRout((k[0] - ball[0]) >> 16, (k[1] - ball[1]) >> 16);

			ball[3] = ((sinTable[angle] *vel)>>1)/9;
			ball[4] = ((sinTable[(angle + 64) & 0xff] * vel)>>1)/9;
			setPlayerAction(k, theTeams[team], 0, 0, 9);
			ownerTimer = 5;
			lastToucher = pi[5];
			pi[13] = 0;
			ball[8] = 0;
			ball[9] = 1;  // tapped
		}

		public void addSprites()
		{
		}

		public void spritesOff()
		{
		}

		public void copyPlayerStats(byte[] leagueData, int teamNo, byte[] squadOrder, int side, boolean newPeriod)
		{
			// Each team record is 339 bytes: a 9-byte header, then 22 bytes per player, with the
			// name in the first 16.
			int offset = teamNo * 339;
			theTeams[side][1] = leagueData[offset + 0];
			theTeams[side][2] = leagueData[offset + 1];

			int dif = 0;
			if (side == 0)
			{
				dif = (menuSystem.gdDifficulty-1) * 8;
			}
			else if(newPeriod)
			{
				// Moves team 1's value in slot 2 by the gap between the teams in slot 8, kept
				// within 0..10.
				int teamDif = theTeams[1][8] - theTeams[0][8];
				theTeams[1][2] += teamDif;
				if (theTeams[1][2] < 0) theTeams[1][2] = 0;
				if (theTeams[1][2] > 10) theTeams[1][2] = 10;
			}

			offset += 9;
			int[][] ti = players[side];
			for (int i = 0; i < 11; i++)
			{
				System.arraycopy(leagueData, offset + 22 * squadOrder[i], menuSystem.menuPlayerNames[side * 11 + i], 0, 16);
				ti[i][32] = side * 11 + i;
				ti[i][33] = leagueData[offset + 22 * squadOrder[i] + 16];
				ti[i][34] = ((leagueData[offset + 22 * squadOrder[i] + 18] >> 4) &0xf);
				// Low nibble 0..15 maps to 160..352; the speed stat in slot 37 maps likewise to
				// 128..176 before difficulty and the 8/9 scaling.
				ti[i][35] = 160 + (((leagueData[offset + 22 * squadOrder[i] + 18]&0xf)<<7)/10);
				ti[i][36] = (((leagueData[offset + 22 * squadOrder[i] + 19] >> 4)) &0xf);
				ti[i][37] = 128 + (((leagueData[offset + 22 * squadOrder[i] + 19]&0xf)<<5)/10);
				ti[i][37] -= dif;
				ti[i][35] -= dif;
				ti[i][37] = (ti[i][37]*8)/9;
				// Slot 37 must stay positive, since it is the divisor here.
				ti[i][38] = (32768/ti[i][37]);
				ti[i][39] = 0x40 + (((leagueData[offset + 22 * squadOrder[i] + 20] >> 4) &0xf)<<7)/10;
				ti[i][40] = leagueData[offset + 22 * squadOrder[i] + 20]&0xf;
			}
		}

        public void startMatch(int cupMatch, byte[] leagueData, int teamA, int teamB, byte[] squadA, byte[] squadB, int side) {
            // Each team record is 339 bytes in the leagueData table; the team index times 339 gives its
            // start offset.
            int base1 = teamA * 339;
            int base2 = teamB * 339;
            int first, second;
            // Side 0 keeps the first team as listed; any other value swaps which record is
            // treated as first.
            if (side == 0) {
                first = base1;
                second = base2;
            } else {
                first = base2;
                second = base1;
            }
            for (int i = 0; i < 12; i++) {
                this.matchStats[i] = 0;
            }
            this.cupMatch = cupMatch;
            this.periodIndex = 0;
            this.periodType = 0;
            this.sideOffset = side;
            this.theTeams[0][8] = 0;
            this.theTeams[1][8] = 0;
            byte attributeA = leagueData[first + 2];
            byte attributeB = leagueData[second + 3];
            int difA = attributeA - attributeB;
            if (difA < 0) {
                difA = -difA;
            }
            // When the two attributes differ by less than 2, the second team's other attribute
            // replaces it before the second comparison.
            if (difA < 2) {
                attributeB = leagueData[second + 2];
            }
            int difD = attributeA - attributeB;
            if (difD < 0) {
                difD = -difD;
            }
            if (difD < 2) {
                byte attributeC = leagueData[first + 3];
            }

        }

        public Image PNG_SetPalette(byte[] dst, byte[] src, int length, int palette) {
            // The first 8 bytes of src hold two little-endian 32-bit ints: the destination offset
            // and the length of one palette.
            int dstOffset = (src[0] & 255) | ((src[1] & 255) << 8) | ((src[2] & 255) << 16) | ((src[3] & 255) << 24);
            int lenPixel = (src[4] & 255) | ((src[5] & 255) << 8) | ((src[6] & 255) << 16) | ((src[7] & 255) << 24);
            // The palette is copied from offset 8 + length*palette, so src must hold at least palette+1
            // palettes; the patched bytes are then decoded as an image of the given length.
            System.arraycopy(src, 8 + (lenPixel * palette), dst, dstOffset, lenPixel);
            return Image.createImage(dst, 0, length);
        }

        public void calcFormationForMenu(int formation) {
            this.theTeams[2][1] = formation;
            this.theTeams[2][6] = 0;
            formationInst.GetKickOffPositions(this.theTeams[2], 0, false);
        }

        private void copyStatsToMenu() {
            for (int i = 0; i < 12; i++) {
                menuSystem.gdMatchStats[i] = matchStats[i];
            }
            // Entries 10 and 11 hold raw counts that are turned into percentages; e.g. 30 and 10
            // give 75 and 25.
            int total = matchStats[10] + matchStats[11];
            // With both counts zero the division would fail, so both percentages are shown as 0.
            if (total != 0) {
                // Integer division truncates, and the other share is taken as 100 minus this one
                // so the two always sum to 100.
                menuSystem.gdMatchStats[10] = matchStats[10] * 100 / total;
                menuSystem.gdMatchStats[11] = 100 - menuSystem.gdMatchStats[10];
                return;
            }
            menuSystem.gdMatchStats[10] = 0;
            menuSystem.gdMatchStats[11] = 0;
        }

        public void setMasterState(int state, boolean newPeriod) {
            this.menuTicks = 0;
            this.masterState = state;
            switch (state) {
                case GAME_STATE_GLOBAL_FADE_IN:
                    // Timestamp truncated to int; only differences against later truncated
                    // readings are meaningful.
                    this.gameCounter = (int) System.currentTimeMillis();
                    this.game = 1;
                    break;
                case GAME_STATE_MENU:
                    this.spritesOff();
                    break;
                case GAME_STATE_READY_TO_RUN:
                    this.spritesOff();
                    this.copyStatsToMenu();
                    this.menuSystem.openMenu(23, 0);
                    break;
                case GAME_STATE_GLOBAL_IN_GAME:
                    if (!newPeriod) {
                        this.Team_ReInit(this.theTeams[0], 0);
                        this.Team_ReInit(this.theTeams[1], 1);
                    } else {
                        this.elapsedMinutes = 0;
                        this.frameCount = 0;
                        // The kicking-off team alternates each half and is also flipped by the
                        // side offset.
                        this.iTeam = this.periodIndex ^ this.sideOffset;
                        this.Team_Init(this.theTeams[0], 0, this.iTeam ^ 1);
                        this.Team_Init(this.theTeams[1], 1, this.iTeam);
                        this.Team_SetState(this.theTeams[0], 0);
                        this.Team_SetState(this.theTeams[1], 0);
                        // Ball placed at the centre spot in 16.16 fixed point: (48, 80) pixels.
                        this.ball[0] = 3145728;
                        this.ball[1] = 5242880;
                        this.ball[2] = 0;
                        this.ball[8] = 0;
                        this.ball[9] = 0;
                        this.ball[11] = 0;
                        this.ballOwner = -1;
                        this.intercepted = 0;
                        this.nearestOwn = -1;
                        this.nearestFacing = -1;
                        this.nearestOther = -1;
                        // Search distances start at a large value so any real distance replaces
                        // them.
                        this.minOwnDist = 40000;
                        this.minEnemyDist = 40000;
                        this.minFacingDist = 40000;
                        this.minOtherDist = 40000;
                        this.ownerTimer = 1000;
                        this.lastToucher = -1;
                        this.game = GAME_INIT_END;
                        this.selectedPlayer = -1;
                        this.selectTimer = 0;
                        this.teamNamesTimer = this.fps * 4;
                        this.kickPower = 49;
                        this.pNextPlayer = 1;
                        this.scanGroup = 0;
                        this.goalDelay = 0;
                        this.throwCount = 0;
                        this.camPosX = this.players[this.iTeam][10][0];
                        this.camPosY = this.players[this.iTeam][10][1];
                        this.playerBox[0][0] = -1;
                        this.playerBox[0][1] = -1;
                        this.playerBox[0][2] = -1;
                        this.playerBox[0][3] = -1;
                        this.playerBox[0][4] = -1;
                        this.playerBox[0][5] = -1;
                        this.playerBox[0][6] = -1;
                        this.playerBox[0][7] = -1;
                        this.playerBox[0][8] = -1;
                        this.playerBox[0][9] = -1;
                        this.playerBox[0][10] = -1;
                        this.playerBox[1][0] = -1;
                        this.playerBox[1][1] = -1;
                        this.playerBox[1][2] = -1;
                        this.playerBox[1][3] = -1;
                        this.playerBox[1][4] = -1;
                        this.playerBox[1][5] = -1;
                        this.playerBox[1][6] = -1;
                        this.playerBox[1][7] = -1;
                        this.playerBox[1][8] = -1;
                        this.playerBox[1][9] = -1;
                        this.playerBox[1][10] = -1;
                        this.playerDirSlot[0] = -1;
                        this.playerSector[0] = -1;
                        this.playerDirSlot[1] = -1;
                        this.playerSector[1] = -1;
                        this.playerDirSlot[2] = -1;
                        this.playerSector[2] = -1;
                        this.playerDirSlot[3] = -1;
                        this.playerSector[3] = -1;
                        this.playerDirSlot[4] = -1;
                        this.playerSector[4] = -1;
                        this.playerDirSlot[5] = -1;
                        this.playerSector[5] = -1;
                        this.playerDirSlot[6] = -1;
                        this.playerSector[6] = -1;
                        this.playerDirSlot[7] = -1;
                        this.playerSector[7] = -1;
                        this.playerDirSlot[8] = -1;
                        this.playerSector[8] = -1;
                        this.playerDirSlot[9] = -1;
                        this.playerSector[9] = -1;
                        this.playerDirSlot[10] = -1;
                        this.playerSector[10] = -1;
                        for (int i = 0; i < 8; i++) {
                            this.sectorCount[i] = 0;
                        }
                        for (int i = 0; i < 32; i++) {
                            this.dirSlotCount[i] = 0;
                        }
                        for (int i = 0; i < 384; i++) {
                            this.playersByBox[0][i] = 0;
                            this.playersByBox[1][i] = 0;
                        }
                    }
                    // Backdating the clock base by the minutes already played lets a resumed match
                    // continue its clock instead of restarting at zero.
                    this.matchStartTime = (int) System.currentTimeMillis() - this.elapsedMinutes * this.matchTimerMinute;
                    break;
                case 4:
                    this.menuSystem.openMenu(22, 0);
                    // The period count rises only when leaving the second half, so it counts
                    // completed halves pairs.
                    if (this.periodIndex == 1) {
                        this.periodType++;
                    }
                    this.periodIndex ^= 1;
                    this.spritesOff();
                    break;
                case 5:
                    this.menuSystem.Menu_FromMatch();
                    this.spritesOff();
                    // The menu is opened from the match, and the state is forced back to 1 rather
                    // than staying at 5.
                    this.masterState = 1;
                    break;
                case GAME_STATE_GLOBAL_EXIT:
                    this.gameCounter = (int) System.currentTimeMillis();
                    this.game = 0;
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

        private void playSound(int soundId) {
            try {
                // Any playing melody is stopped first; ids other than 2 and 3 therefore just
                // silence sound. Failures from the sound API are ignored.
                Melody.stop();
                if (soundId == SND_GAME) {
                    this.melody1.play();
                }
                if (soundId == SND_HALFTIME) {
                    this.melody2.play();
                }
            } catch (Exception exception) {
            }

        }

        public void Ball_OutOfPlay(int reason) {
            this.kickCheck = 0;
            releaseBall();
            int oldTeam = this.iTeam;
            // Reason 1 hands possession to the other team; otherwise reason 2 and anything else
            // pick the end of the pitch by side.
            if (reason == 1) {
                this.iTeam = oldTeam ^ 1;
                this.Team_SetState(this.theTeams[0], 7);
                this.Team_SetState(this.theTeams[1], 7);
                this.game = 9;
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
                this.iTeam = newTeam;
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
                    this.toKick = this.savedIndex;
                    int scorerState;
                    // Whether the scorer conceded possession decides which celebration state
                    // follows.
                    if (oldTeam == newTeam) {
                        this.game = GAME_RESET_END;
                        scorerState = 4;
                    } else {
                        this.game = GAME_RESET;
                        scorerState = 3;
                    }
                    this.gameCounter = this.fps * 2;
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
                        this.iTeam = newTeam ^ 1;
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
                        this.game = 11;
                    } else {
                        this.Team_SetState(this.theTeams[0], 8);
                        this.Team_SetState(this.theTeams[1], 8);
                        this.game = 10;
                    }
                }
            }
            if (this.menuSystem.gdSound == 1) {
                playSound(SND_GAME);
            }

        }

        // Pushes a 16.16 position out of a 24-pixel radius around the ball, rotating until it lies on the pitch.
        private void keepClearOfBall(int[] person, int penalty) {
            int x = person[0];
            int y = person[1];
            int turn = 64;
            // For a penalty the position is first held on the far side of a fixed line (y 38 or 122
            // pixels) depending on which half the ball is in.
            if (penalty == 1) {
                if (this.ball[1] >> 16 < 72) {
                    if (y < 2490368) {
                        y = 2490368;
                    }
                } else if (y > 7995392) {
                    y = 7995392;
                }
            } else {
                if (this.ball[0] >> 16 > 48) {
                    turn = -turn;
                }
                if (this.ball[1] >> 16 > 80) {
                    turn = -turn;
                }
            }
            // Shift applies after the subtraction, so the differences are whole pixels and the
            // squared distance stays small.
            int dx = x - this.ball[0] >> 16;
            int dy = y - this.ball[1] >> 16;
            if (dx * dx + dy * dy < 576) {
                // Only reached when the position is within 24 pixels of the ball (24*24 = 576);
                // the angle from the ball to the position seeds the search for a free spot.
                int angle = atanRout(dx, dy);
                while (true) {
                    // Candidate spot on a 24-pixel circle around the ball; the table is indexed by
                    // a 0..255 angle, and adding 64 gives the quarter-turn partner for the second
                    // axis.
                    x = this.sinTable[angle] * 24 + this.ball[0];
                    y = this.sinTable[(angle + 64) & 255] * 24 + this.ball[1];
                    // The loop ends only when the candidate lies strictly inside these 16.16
                    // bounds (x 4..92, y 8..152 pixels); a ball placed so that no angle qualifies
                    // would spin here forever.
                    if (x > 262144 && x < 6029312 && y > 524288 && y < 9961472) {
                        break;
                    }
                    // The step is a quarter turn (64 of 256); its sign was chosen from the ball's
                    // quadrant, so the search turns away from the nearer edges first.
                    angle += turn;
                    if (angle >= 256) {
                        angle -= 256;
                    }
                    if (angle < 0) {
                        angle += 256;
                    }
                }
            }
            person[0] = x;
            person[1] = y;

        }

        private void setupFreeKick(int team, int[] fouled) {
            // Fouls counted in stats 8 and 9 against the fouling team.
            this.matchStats[8 + (team ^ 1)]++;
            releaseBall();
            this.iTeam = team;
            int xpos = (fouled[0] >> 16) - 48;
            int ypos = (fouled[1] >> 16) - 8;
            // Positions are measured toward the goal the free-kick team attacks, mirrored when the
            // team plays the other way.
            if (this.theTeams[team][6] == 1) {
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
                if (this.theTeams[team][6] == 0) {
                    this.ball[1] = 1835008;
                } else {
                    this.ball[1] = 8650752;
                }
                this.ball[2] = 0;
                this.game = 13;
                teamState = 12;
            } else {
                this.game = 12;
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
            int fieldX = 12;
            int fieldY = 16;
            // For a team playing the other way the field y is mirrored over 32.
            if (this.theTeams[throwerTeam][6] == 1) {
                fieldY = 32 - fieldY;
            }
            this.ball[6] = fieldX;
            this.ball[7] = fieldY;
            this.Team_SetState(this.theTeams[0], 10);
            this.Team_SetState(this.theTeams[1], 10);
            this.game = GAME_THROW_IN;

        }

        private boolean assignPlayer(int[] person, int side) {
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
                        this.iTeam = side;
                        // The ball is set to height 100 after a failed trap and no possession is
                        // taken.
                        ball[2] = 100;
                        return true;
                    }
                }
            }
            // Non-zero side marks the ball as won by the second team.
            if (side != 0) {
                this.intercepted = 1;
            }
            this.refereeEvent = person[32];
            this.savedIndex = person[11];
            this.lastToucher = -1;
            this.iTeam = side;
            this.ball[8] = 1;
            this.ball[9] = 0;
            this.ball[3] = 0;
            this.ball[4] = 0;
            this.ball[2] = 0;
            person[13] = 1;
            this.controlled[side] = person;
            // Field 14 zero routes into a throw-in setup before normal control.
            if (person[14] == 0) {
                setupThrowIn(side);
            } else if (person[15] != 1) {
                setPlayerAction(person, this.theTeams[side], 0, 0, 10);
            }
            return false;

        }

        private void releaseBall() {
            int team = this.iTeam;
            this.ball[3] = 0;
            this.ball[4] = 0;
            // Only a held ball has an owner to clear; the release sets a short pass timeout and
            // remembers who let go.
            if (this.ball[8] == 1) {
                this.ball[8] = 0;
                this.controlled[team][13] = 0;
                this.ownerTimer = 5;
                lastToucher = controlled[team][5];
            }

        }

        void DrawSprite(Graphics graphics, Image image, int frameY, int x, int y, int width,
                        int height) {
            // Sprites with no width or height are skipped; off-screen left or top edges are
            // clipped to the visible part.
            if (width > 0 && height > 0) {
                int clipX; // x
                if (x < 0) {
                    clipX = 0;
                    width -= 0 - x;
                } else {
                    clipX = x;
                }
                int clipY;
                if (y < 0) {
                    clipY = 0;
                    height -= 0 - y;
                } else {
                    clipY = y;
                }
                graphics.setClip(clipX, clipY, width, height);
                // The image is offset up by frameY so a strip of a sheet can be drawn through the
                // clip.
                graphics.drawImage(image, x, y - frameY, Graphics.LEFT | Graphics.TOP);
            }

        }

        private void chooseTarget(int team, int current, int keys) {
            this.selectTimer++;
            // Target selection waits one tick-rate period; until then no target is shown.
            if (this.selectTimer < this.fps) {
                this.selectedPlayer = -1;
                return;
            }
            if (this.selectTimer == this.fps) {
                // First pick: the team mate closest to the current player.
                int cx = this.players[team][current][0] >> 16;
                int cy = this.players[team][current][1] >> 16;
                int best = 0;
                int bestDist = Integer.MAX_VALUE;
                for (int i = 0; i < 11; i++) {
                    if (i != current) {
                        int dx = (this.players[team][i][0] >> 16) - cx;
                        int dy = (this.players[team][i][1] >> 16) - cy;
                        int dist = dx * dx + dy * dy;
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = i;
                        }
                    }
                }
                this.selectedPlayer = best;
                return;
            }
            // No direction pressed keeps the current target.
            if ((keys & 15) == 0) {
                return;
            }
            // Later picks: the nearest team mate lying in the pressed direction from the current target.
            int from = this.selectedPlayer;
            int fx = this.players[team][from][0] >> 16;
            int fy = this.players[team][from][1] >> 16;
            int signX = 1;
            int signY = 1;
            int shiftX = 0;
            int shiftY = 0;
            int useY = 0;
            if (keys == 1) {
                signX = -1;
                shiftX = 2;
            }
            if (keys == 2) {
                shiftX = 2;
            }
            if (keys == 4) {
                signY = -1;
                shiftY = 2;
                useY = 1;
            }
            if (keys == 8) {
                shiftY = 2;
                useY = 1;
            }
            int best = -1;
            int bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < 11; i++) {
                if (i != current && i != from) {
                    // Along the other axis distances are divided by 4, so mates roughly in line
                    // are preferred.
                    int dx = (this.players[team][i][0] >> 16) - fx >> shiftX;
                    int dy = (this.players[team][i][1] >> 16) - fy >> shiftY;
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
                this.selectedPlayer = best;
            }

        }

        private void updatePlayerTarget(int team, int target, int action) {
            if (target != -1) {
                // Switching control first steers the old player if flag 22 is clear, then points
                // control at the new one.
                if (this.controlled[team][11] != target) {
                    if (this.controlled[team][22] == 0) {
                        setPlayerAction(this.controlled[team], this.theTeams[team], 0, 0, 4);
                    }
                    this.controlled[team] = this.players[team][target];
                }
                int state = this.controlled[team][9];
                // States 12, 13, 20 and 21 are left alone and not steered.
                if (state != 12) {
                    if (state != 13) {
                        if (state != 20) {
                            if (state != 21) {
                                setPlayerAction(this.controlled[team], this.theTeams[team], 0, 0,
                                        action);
                            }
                        }
                    }
                }
            }

        }

    // Main game update
    public void gameUpdate(Graphics gr) {
        if ((pressedKeys & 0x40) != 0) {
            pitchImages = null;
            pitchMap = null;
            menuSystem.loadMenuSystem(false);
            setMasterState(GAME_STATE_READY_TO_RUN, false);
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
            if (game != GAME_THROW_IN && game != 10 && game != 11) {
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

            if (game != 11 && game != 12 && game != 13 && game != 10 && game != GAME_THROW_IN) {
                // Send the next player of each team to his place for this ball box
                int slot = (pNextPlayer << 2) + (iTeam << 1);
                int[] pa = players[0][pNextPlayer];
                // pa[6] caches the last target key, so setPlayerAction is called only when the
                // ball box changes.
                if (pa[15] == 0 && pa[6] != boxKey) {
                    pa[6] = boxKey;
                    setPlayerAction(pa, theTeams[0], (targetsX[slot] & 0xff) << 16, (targetsY[slot] & 0xff) << 16, 5);
                }
                slot++;

                int[] pb = players[1][pNextPlayer];
                if (pb[15] == 0 && pb[6] != boxKey) {
                    pb[6] = boxKey;
                    setPlayerAction(pb, theTeams[1], (targetsX[slot] & 0xff) << 16, (targetsY[slot] & 0xff) << 16, 5);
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
                        setPlayerAction(keeper, theTeams[keeperTeam], targetX, targetY, 5);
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
                            setPlayerAction(controlled[opponentTeam], theTeams[opponentTeam], 0, 0, 4);
                            assignPlayer(keeper, keeperTeam);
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
                                setPlayerAction(keeper, theTeams[keeperTeam], crossX << 16, crossY << 16, 5);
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
                                    setPlayerAction(keeper, theTeams[keeperTeam], bx << 16, by << 16, 5);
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
                                    setPlayerAction(keeper, theTeams[keeperTeam], targetX, targetY, 5);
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
                                byte dir = dirIndexTable[pressedKeys & 0xf];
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
                                offsetX = (pa[0] >> 16) - (targetsX[targetSlot] & 0xff);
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
                                    byte dir = dirIndexTable[pressedKeys & 0xf];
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
                                        setPlayerAction(opp, theTeams[team ^ 1], 0, 0, 23);
                                        assignPlayer(pa, team);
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
                                steerTo(pa, targetX, targetY);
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
                                    setPlayerAction(opp, theTeams[team ^ 1], 0, 0, 23);
                                    assignPlayer(pa, team);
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
                                    setPlayerAction(opp, theTeams[team ^ 1], 0, 0, 23);
                                    assignPlayer(pa, team);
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
                                chooseTarget(0, marked, pressedKeys);
                                // If the human does not pick a target within 3 minutes of match
                                // time, the current selection is used.
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                chooseTarget(1, pa[11], 0);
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
                                chooseTarget(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                chooseTarget(1, pa[11], 0);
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
                                steerTo(pa, ball[0] + (ball[3] << 2), ball[1] + (ball[4] << 2));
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
                                    steerTo(pa, ball[0] + (ball[3] << 2), ball[1] + (ball[4] << 2));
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
                                        setPlayerAction(opp, theTeams[team ^ 1], 0, 0, 23);
                                        assignPlayer(pa, team);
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
                                chooseTarget(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                chooseTarget(1, pa[11], 0);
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
                                chooseTarget(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                chooseTarget(1, pa[11], 0);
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
                                chooseTarget(0, marked, pressedKeys);
                                if ((pressedKeys & 0x10) != 0 || elapsedMinutes - pa[21] > 3) {
                                    target = selectedPlayer;
                                }
                                pressedKeys = 0;
                            } else {
                                chooseTarget(1, pa[11], 0);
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
                                    setPlayerAction(controlled[team ^ 1], theTeams[team ^ 1], 0, 0, 34);
                                    assignPlayer(pa, team);
                                } else {
                                    setupFreeKick(iTeam, controlled[team ^ 1]);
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
                    setPlayerAction(pa, theTeams[team], 0, 0, newState);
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
                        // Only opponents within 12 px (odist < 144) land in one of 8 sectors of
                        // four direction slots, and each adds its sectorWeight to crowdWeight.
                        int sector = slot + 2 >> 2 & 7;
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
                            updatePlayerTarget(iTeam, nearestOwn, targetState);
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
                        updatePlayerTarget(iTeam ^ 1, target, targetState);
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
            if (game < 9 && game != GAME_THROW_IN) {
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
                    copyStatsToMenu();
                    unloadGame();
                    menuSystem.loadMenuSystem(true);
                    if (periodIndex == 1 && (cupMatch == 0 || cupMatch == 1 && theTeams[0][8] != theTeams[1][8])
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
                DrawSprite(gr, markerImage, 0, sx - 16, sy - 16, 16, 16);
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
                DrawSprite(gr, markerImage, 16, sx - 16, sy - 16, 16, 16);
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
                    setPlayerAction(pa, theTeams[0], 0, 0, pa[10]);
                }
            } else if (pa[22] > 0 && --pa[22] <= 0) {
                setPlayerAction(pa, theTeams[0], 0, 0, pa[10]);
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
                DrawSprite(gr, playerImages1[sprite >> 3], (sprite & 7) * 16, sx - 16, sy - 16, 16, 16);
                drawn1++;
                if (ballFree) {
                    int dx = sx - ballScreenX;
                    int dy = sy - ballScreenY;
                    // Only a player touching the ball sprite on the ground can take it, and never
                    // the player who touched it last.
                    if (dx > 8 && dx < 16 && dy > 8 && dy < 16 && game == GAME_PLAY && pa[5] != lastToucher && ball[2] == 0) {
                        ballFree = assignPlayer(pa, 0);
                    }
                }
            }

            int nextMask = mask >> 1;
            int[] pb = players[1][n];
            if ((nextMask & 1) != 0) {
                pb[0] += pb[2];
                pb[1] += pb[3];
                if (pb[4]-- <= 0) {
                    setPlayerAction(pb, theTeams[1], 0, 0, pb[10]);
                }
            } else if (pb[22] > 0 && --pb[22] <= 0) {
                setPlayerAction(pb, theTeams[1], 0, 0, pb[10]);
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
                DrawSprite(gr, playerImages2[sprite >> 3], (sprite & 7) * 16, sx2 - 16, sy2 - 16, 16, 16);
                drawn2++;
                if (ballFree) {
                    int dx = sx2 - ballScreenX;
                    int dy = sy2 - ballScreenY;
                    if (dx > 8 && dx < 16 && dy > 8 && dy < 16 && game == GAME_PLAY && pb[5] != lastToucher && ball[2] == 0) {
                        ballFree = assignPlayer(pb, 1);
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
        drawScore(gr, 18, 1);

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

		private void drawFadeIn(Graphics screen,final int key)
		{
			Graphics g;

			// Create the image used for the splash
			Image splashImage = Image.createImage(101,80);
			g = splashImage.getGraphics();
			
			switch(game)
			{
			case 0:// Draw the first splash image on a white background
				g.setGrayScale(255);
				g.fillRect(0,0,101,80);
				g.drawImage(dbiImage,50,40,Graphics.HCENTER | Graphics.VCENTER);
				screen.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
				break;
			case 1:// Draw the second splash image
				g.setGrayScale(255);
				g.fillRect(0,0,101,80);
				g.drawImage(eaImage,50,40,Graphics.HCENTER | Graphics.VCENTER);
				screen.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
				break;
			case 2:// Draw the third splash image
				screen.setGrayScale(255);
				screen.fillRect(0,0,101,80);
				g.drawImage(fifaImage,50,40,Graphics.HCENTER | Graphics.VCENTER);
				screen.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
				break;
			case 3:// Draw the fourth splash image
				g.setGrayScale(255);
				g.fillRect(0,0,101,80);
				g.drawImage(globesImage,50,40,Graphics.HCENTER | Graphics.VCENTER);
				screen.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
			// Phase 3 has no break, so it also runs this case and switches to the menu on the same
			// paint.
			case 4:// Switch to the menu
				setMasterState(GAME_STATE_MENU,false);
				break;
			}
			
			// Get time diff
			int timeDiff=((int)System.currentTimeMillis())-gameCounter;

			// After the first second of a phase fadeFrameCount rises by one per paint and stops at 30.
			if(timeDiff>1000)
			{
				fadeFrameCount=fadeFrameCount+1;
				if(fadeFrameCount>30)
				{
					fadeFrameCount=30;
				}
			}

			// Advance phases
			if(timeDiff>2000)
			{
				fadeFrameCount=0;
				game=game+1;
				gameCounter=(int)System.currentTimeMillis();
			}
		}

		private void drawFadeOut(Graphics screen,final int key)
		{
			// if no DBI images are loaded, load them
			if(dbiImage==null) 
			{
				menuSystem.unloadMenuSystem();
				loadDbi();
			}
			
			// Direcly draw the state
			switch(game)
			{
				case 0:
					Graphics g;

					// Create the image used for the splash
					Image splashImage = Image.createImage(101,80);
					g = splashImage.getGraphics();

					// Redraw the first logo again
					g.setGrayScale(255);
					g.fillRect(0,0,101,80);
					g.drawImage(dbiImage,50,40,Graphics.HCENTER | Graphics.VCENTER);
					screen.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
					break;
				case 1:
					// Phase 1 is reached about 2 seconds after the exit sequence starts, so the
					// first logo stays on screen for that long before the MIDlet ends.
					Fifa.this.notifyDestroyed();
					break;

				default:
					break;
			}

			// Advance the phase
			int timeDiff=((int)System.currentTimeMillis())-gameCounter;
			if(timeDiff>2000)
			{
				game=game+1;
				gameCounter=(int)System.currentTimeMillis();
			}
		}

		public void run()
		{
			// get the current thread
			Thread currentThread=Thread.currentThread();

			// wait for state to change or to paint  the screen
			while((masterState==GAME_STATE_GLOBAL_FADE_IN) && (currentThread==gameThread))
			{
				try
				{
					Thread.yield();
				}
				catch(Exception excp)
				{
				}

				repaint();
				serviceRepaints();
			}

			// Free no longer needed logo images
			eaImage=null;
			fifaImage=null;
			globesImage=null;
			System.gc();
			Runtime.getRuntime().freeMemory();
			System.gc();

			// Create the menu system
			menuSystem = new SmallMenuSystem(this);
			
			// Run the gamecycle while the state isn't set to exit
			while((masterState!=GAME_STATE_GLOBAL_EXIT) && (currentThread==gameThread))
			{
				// wait for state to set to in game
				while((masterState!=GAME_STATE_GLOBAL_IN_GAME) && (currentThread==gameThread))
				{
					try
					{
						Thread.sleep(1L);
						Thread.yield();
					}
					catch(Exception excp)
					{
					}
					
					repaint();
					serviceRepaints();
					
					// Re-init the Menu images when the screen is hidden
					if(!isShown()) 
					{
						// The menu images may have been lost while the canvas was hidden, so the
						// menu redraws them in full.
						menuSystem.menuRefresh = true;
					}
				}

				// run the game until the state changes
				while((masterState==GAME_STATE_GLOBAL_IN_GAME) && (currentThread==gameThread))
				{
					try
					{
						// One frame lasts 1/fps s, the rate the match's timings count in
						Thread.sleep(1000 / fps);
						Thread.yield();
					}
					catch(Exception excp)
					{
					}
					
					repaint();
					serviceRepaints();
					
					// Destroy game data on pause
					if((masterState==GAME_STATE_GLOBAL_IN_GAME)&&((!isShown())||goIntoPause)) 
					{
						goIntoPause=false;
						tiledBackgroundDelete();
						pitchImages=null; // destroy image cache
						pitchMap=null; // destroy data buffer
						menuSystem.loadMenuSystem(false);
						setMasterState(GAME_STATE_READY_TO_RUN,false);
					}

				}
			}

			// wait for the exit state
			while((masterState==GAME_STATE_GLOBAL_EXIT) && (currentThread==gameThread))
			{
				try
				{
					Thread.yield();
				}
				catch(Exception excp)
				{
				}

				repaint();
				serviceRepaints();
			}
		}

		public void hideNotify()
		{
			// This is only a flag; the game thread reads it on its next frame.
			goIntoPause = true;
		}

		public void showNotify()
		{
		}

		public void paint(Graphics screen)
		{
			if(masterState==GAME_STATE_GLOBAL_FADE_IN) // Draw the splash sequence
			{
				drawFadeIn(screen, pressedKeys);
			}
			else if(masterState==GAME_STATE_GLOBAL_EXIT) // Draw the exit sequence
			{
				drawFadeOut(screen, pressedKeys);
			}
			else if(masterState!=GAME_STATE_GLOBAL_IN_GAME) // Draw the menu
			{
				menuSystem.Menu_Update(screen, pressedKeys);
				// Menu keys are consumed once per paint, so holding a key does not repeat it in
				// the menu; in game the key stays until keyReleased clears it.
				pressedKeys = 0; // return keyState to zero
			}
			else if(masterState==GAME_STATE_GLOBAL_IN_GAME) // Draw the actual game
			{
				gameUpdate(screen);
			}
		}

		public void keyReleased(int keyCode)
		{
			pressedKeys = 0;
		}

		public void keyPressed(int keyCode)
		{
			// Only the low 8 bits of the key code index the table, so negative codes and codes
			// above 255 wrap into 0..255; keyActions must therefore hold 256 entries.
			pressedKeys=keyActions[keyCode&0xFF];
		}
   }

	class Formation {
		private byte[] formationData;
		private int[][] colPositions;
		private int[][] rowPositions;

		Formation(Game game) {
			this.formationData = game.ReadByteArray("forms.bin", 385);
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
					byte position = this.formationData[(recordStart + j * 2 + 2)];
					players[num][14] = position;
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
						byte position = this.formationData[(recordStart + j * 2 + 2)];
						int row =
								laneBase[lane] + lineOffsets[k];
						if (attacking == 1) {

							if ((position == 1) || (position == 3)) {
								row -= 2;
							} else {
								if ((position == 4) || (position == 6)) {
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
				int x1 = colPos[0][player];
				int x2 = colPos[0][player];
				int y1 = rowPos[0][player];
				int y2 = rowPos[0][player];
				for (int j = 4; j < 8; j++) {
					xOut[xIndex][column] = ((byte) ((x1 * (8 - j) + x2 * j) >> 3));
					yOut[yIndex][column] = ((byte) ((y1 * (8 - j) + y2 * j) >> 3));
					xIndex++;
					yIndex += yStep;
				}
				int x3 = colPos[0][player];
				int x4 = colPos[1][player];
				int y3 = rowPos[0][player];
				int y4 = rowPos[1][player];
				for (int j = 0; j < 8; j++) {
					xOut[xIndex][column] = ((byte) ((x3 * (8 - j) + x4 * j) >> 3));
					yOut[yIndex][column] = ((byte) ((y3 * (8 - j) + y4 * j) >> 3));
					xIndex++;
					yIndex += yStep;
				}
				x1 = colPos[1][player];
				x2 = colPos[2][player];
				y1 = rowPos[1][player];
				y2 = rowPos[2][player];
				for (int step = 0; step < 8; step++) {
					xOut[xIndex][column] = ((byte) ((x1 * (8 - step) + x2 * step) >> 3));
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
				x1 = colPos[2][player];
				x2 = colPos[2][player];
				y1 = rowPos[3][player];
				y2 = rowPos[3][player];
				for (int step = 0; step < 4; step++) {
					xOut[xIndex][column] = ((byte) ((x1 * (8 - step) + x2 * step) >> 3));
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
				int xPos = -5 - idx * 10;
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

		void GetKickOffPositions(int[] matchParams, int kickOffTeam, boolean kickOff) {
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
					// With kickOff set, players 10 and 11 (num 9 and 10) get fixed spots at
					// the centre spot or beside it, depending on whether their side kicks off.
					if (((num == 9) || (num == 10)) && (kickOff)) {
						if (matchParams[0] == kickOffTeam) {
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
						if (kickOff) {
							xpos = 29 - ind * 3;
						} else {
							xpos = 23 - ind * 2;
						}
						// Line 4 of the side not kicking off is pushed out to x cell 4 or 20,
						// depending on which half of the width it is in.
						if ((ind == 5 - 1) && (matchParams[0] != kickOffTeam)) {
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
