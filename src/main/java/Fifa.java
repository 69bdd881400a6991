import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {
   private Game _$156 = new Game();
   Display display = Display.getDisplay(this);

   public void startApp() {
      Display.getDisplay(this).setCurrent(this._$156);
      this._$156.start();
   }

   public void pauseApp() {
      this._$156.goIntoPause = true;
   }

   public void destroyApp(boolean unconditional) {
   }

   // Loads the menu data, lays out the menu items and draws them.
   class SmallMenuSystem {
      private Font _$618;
      private Font _$619;
      private Font _$620;
      private Random _$621;
      private Image _$622;
      private Image _$209;
      private Image _$623;
      private Image _$624;
      private Image _$625;
      private Image _$626;
      private Image[] _$627;
      private byte[] _$628;
      private byte[] _$629;
      private byte[] _$630;
      private char[] _$631;
      private int[] _$632;
      private int[] _$633;
      private int[] _$634;
      private int _$635;
      private int _$636;
      private int _$637;
      private int _$638;
      private int _$639;
      private int _$640;
      private int _$641;
      private int _$642;
      private int _$643;
      private int _$644;
      private int _$645;
      private int _$646;
      private int _$647;
      private int _$648;
      private int _$649;
      private int _$650;
      public boolean menuRefresh;
      private int _$651;
      private boolean _$652;
      public int menuReturnMenu;
      private int _$654;
      public int menuRefCount;
      public byte[][] menuPlayerNames;
      public byte[][] menuRefInfoNames;
      public byte[][] menuTeamNames;
      public byte[][] menuPeriodNames;
      public byte[][] menuEndPeriodNames;
      private String _$660;
      private String _$661;
      private String _$662;
      private String _$663;
      private String _$664;
      private boolean _$665;
      private boolean _$666;
      private byte[] _$667;
      private byte[] _$668;
      private byte[] _$669;
      private int[] _$670;
      private int[] _$671;
      private int _$672;
      private int _$673;
      private int _$674;
      private int _$675;
      private int _$676;
      private int _$677;
      private int _$678;
      public int gdSound;
      public int gdDifficulty;
      private byte[] _$679;
      private int[] _$680;
      public int[] gdMatchStats;
      private int _$681;
      private int _$682;
      private int _$683;
      private int _$684;
      private int _$685;
      private int _$686;
      private int _$687;
      private byte[] _$688;
      private Game _$689;
      private int[][] _$690;
      private byte[] _$691;
      private int _$692;
      private int _$693;
      private int _$694;
      private final Fifa _$3698;

      private void _$561() {
         this._$667 = null;
         this._$628 = null;
         this._$627[0] = null;
         this._$627[1] = null;
         this._$627 = null;
         this._$622 = this._$209 = this._$623 = this._$625 = this._$624 = null;
         this._$690 = null;
         this._$688 = null;
         this._$679 = null;
         this._$634 = null;
         this._$632 = null;
         this._$633 = null;
         this._$680 = null;
         // Collecting twice with a freeMemory call between gives the VM a second chance to free
         // the images and tables set to null above.
         System.gc();
         Runtime.getRuntime().freeMemory();
         System.gc();
         this._$666 = false;
      }

      public void loadMenuSystem(boolean fullLoad) {
         this._$666 = fullLoad;

         try {
            this._$622 = Image.createImage("/menulogo.png");
            this._$667 = this._$3698._$156.ReadByteArray("league4.bin", 5424);
            this._$628 = this._$3698._$156.ReadByteArray("menu.bin", 6704);
            this._$627 = new Image[2];
            this._$627[0] = Image.createImage("/globes.png");
            if (fullLoad) {
               this._$623 = Image.createImage("/bg.png");
               // Loaded only on a full load. Any failure is swallowed, so fields can stay null.
               this._$625 = Image.createImage("/cup.png");
            }
         } catch (Exception e) {
         }

         this._$690 = new int[2][5];
         this._$688 = new byte[15];
         this._$679 = new byte[128];
         this._$634 = new int[9];
         this._$632 = new int[100];
         this._$633 = new int[100];
         this._$680 = new int[32];
         System.gc();
         Runtime.getRuntime().freeMemory();
         System.gc();
      }

      public SmallMenuSystem(Game g) {
         this._$3698 = Fifa.this;
         this._$660 = "x8xxxxx8x";
         this._$661 = "xxxxxxxxxxxxxxxGKxx88x88x88x88x88x88x";
         this._$662 = "xxxxxxxxxxxxxx8";
         this._$663 = "xxxxxxxxxx88888i";
         this._$664 = "xxxxxxxxxxxxx88x";
         this._$692 = 1024;
         this._$689 = g;

         try {
            this._$668 = new byte[56];

            this._$668[0] = 4; // Number of rounds
            this._$668[1] = 0;
            this._$668[2] = 0;
            this._$668[3] = 0;

            int teamsHandicap;
            int i;
            for (teamsHandicap = 0, i = 0; i < 4; i++) {
               // Stores 8, 16, 24 and 32 in the first byte of each four-byte round entry, which
               // starts at offset 4.
               this._$668[(i << 2) + 4 + 0] = (byte)((i + 1) << 3);
               // The high nibble holds the number of matches in the round: 8, 4, 2, 2
               if (i == 0) {
                  // 0x80 as a signed byte; _$722 and _$730 read the high nibble as 8 matches.
                  this._$668[(i << 2) + 4 + 1] = -128;
               } else if (i == 1) {
                  this._$668[(i << 2) + 4 + 1] = 0x40;
               } else {
                  this._$668[(i << 2) + 4 + 1] = 0x20;
               }

               // Offset of the round's team pairs
               this._$668[(i << 2) + 4 + 2] = (byte)(20 + teamsHandicap * 2);
               this._$668[(i << 2) + 4 + 3] = 0;
               // Accumulates the match count of each round, so the next round's pair offset starts
               // after the previous pairs: rounds 1 to 4 start at 20, 36, 44 and 48.
               teamsHandicap += (this._$668[(i << 2) + 4 + 1] & 255) >> 4;
            }

            this._$696();
         } catch (Exception e) {
         }

         this._$619 = Font.getFont(32, 0, 8);
         this._$620 = Font.getFont(32, 1, 8);
         this._$618 = this._$619;
         this._$647 = 101;
         this._$648 = 80;
         this._$631 = new char[128];
         this._$629 = new byte[32];
         this._$630 = new byte[16];
         this._$669 = new byte[15];
         this._$691 = new byte[15];
         this._$671 = new int[8];
         this.gdMatchStats = new int[12];
         this.menuPlayerNames = new byte[22][20];
         this.menuRefInfoNames = new byte[7][32];
         this.menuTeamNames = new byte[2][32];
         this.menuPeriodNames = new byte[2][32];
         this.menuEndPeriodNames = new byte[2][32];
         this._$639 = 0;
         this._$643 = 0;

         for (int i = 0; i < 15; i++) {
            this._$669[i] = (byte)i;
            this._$691[i] = (byte)i;
         }

         this._$674 = 0;
         this._$677 = 0;
         this.gdSound = 1;
         this.gdDifficulty = 0;
         this._$678 = 1;
         this._$672 = -1;
         this._$682 = -1;
         this._$665 = false;
         this._$651 = 0;
         this._$652 = false;
         // Runs before loadMenuSystem, so it cannot depend on the menu data, images or the arrays
         // allocated there.
         this._$702();
         this.loadMenuSystem(true);
         // Needs menu.bin loaded and _$632/_$633 allocated; if loading failed, _$628 is null and
         // this call throws.
         this._$491(3, 0);
      }

      // Switches to the given menu, remembering the selection of the menu it came from.
      private void _$491(int id, int returnMenu) {
         int returnOffset = this._$709(returnMenu, 2);
         // Saves the current selection into the menu being left, so _$491 can restore it on
         // return.
         this._$628[returnOffset + 4] = (byte)this._$645;
         this._$636 = id;
         this._$643 = 0;
         this._$644 = 0;
         this._$639 = 0;
         this._$637 = 0;
         this._$638 = 0;
         this.menuRefresh = true;
         this.menuRefCount = 0;

         int menuOffset;
         for (menuOffset = 0; menuOffset < 100; menuOffset++) {
            this._$633[menuOffset] = 0;
         }

         menuOffset = this._$709(id, 2);
         // A set _$652 keeps the menu's stored return target. It is cleared at the end, so this
         // applies for one switch only.
         if (!this._$652) {
            this._$628[menuOffset + 3] = (byte)returnMenu;
         }

         this.menuReturnMenu = this._$628[menuOffset + 3];
         this._$710(id, 2);
         this._$711(id);
         byte numItems = this._$628[menuOffset + 0];
         byte objType = this._$628[menuOffset + 2];
         // A first item of type 2 followed by one of type 16 makes the menu start at the second
         // item.
         if (numItems > 1 && this._$628[menuOffset + 6 + 0] == 2 && this._$628[menuOffset + 6 + 4] == 16) {
            this._$644 = 1;
            this._$643 = 1;
         }

         int selectableMask;
         if (objType == 0) {
            selectableMask = 1;
         } else {
            selectableMask = 29;
         }

         int savedItem = this._$628[menuOffset + 4] & 255;
         // The saved selection is reused only in type 0 menus and only if the saved item is
         // selectable. Otherwise the first selectable item is chosen, or item 0 if there is none.
         if (objType == 0 && (this._$628[menuOffset + 6 + (savedItem << 2)] & selectableMask) != 0) {
            this._$645 = savedItem;
         } else {
            int selectedNow = 0;
            for (int i = 0; i < numItems; i++) {
               if ((this._$628[menuOffset + 6 + (i << 2)] & 0x80) == 0
                        && (this._$628[menuOffset + 6 + (i << 2)] & selectableMask) != 0) {
                  selectedNow = i;
                  break;
               }
            }

            this._$645 = selectedNow;
         }

         this._$652 = false;
      }

      // Stores the pixel offset of each segment of the format string that isn't an 'x'.
      void Menu_CalcStringFormatPos(Font f, String text) {
         boolean inSegment = false;
         int point = 0;

         for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != 'x') {
               if (!inSegment) {
                  // Each run of characters other than 'x' stores the width of the text before it.
                  // _$634 has 9 slots, so at most 9 runs fit.
                  this._$634[point++] = f.substringWidth(text, 0, i);
                  inSegment = true;
               }
            } else {
               inSegment = false;
            }
         }

      }

      private int _$719(int ofs) {
         return this._$668[ofs] & 255 | (this._$668[ofs + 1] & 255) << 8 | (this._$668[ofs + 2] & 255) << 16
                  | (this._$668[ofs + 3] & 255) << 24;
      }

      private int _$721(int ofs) {
         return this._$668[ofs] & 255 | (this._$668[ofs + 1] & 255) << 8;
      }

      // Finds the round after the given one in which the selected team plays and stores its opponents.
      private int _$722(int currentGroup) {
         int foundGroup = currentGroup;
         int numGroups = this._$719(0);
         this._$684 = this._$677;

         for (int i = 0; i < numGroups; i++) {
            int nextGroup = i + 1;
            if (nextGroup == currentGroup + 1) {
               // The pair offset is the low 16 bits of the round entry's third and fourth bytes,
               // little-endian.
               int pairPos = this._$721((i << 2) + 6);
               // Counts matches, not teams: each step of the loop below reads one two-byte pair.
               int teamsInGroup = this._$668[5 + (i << 2)] >> 4 & 15;
               boolean bFound = false;

               for (int j = 0; j < teamsInGroup; j++) {
                  // Only the low byte of _$672 is a team number; the high bits are carried into
                  // _$681 and _$682 unchanged.
                  if (this._$668[pairPos + 0] == (this._$672 & 255) || this._$668[pairPos + 1] == (this._$672 & 255)) {
                     this._$681 = this._$668[pairPos + 0] & 255 | this._$672 & -256;
                     this._$682 = this._$668[pairPos + 1] & 255 | this._$672 & -256;
                     // In mode 3, each match found after the round's first pair adds one to _$684.
                     if (this._$677 == 3 && j != 0) {
                        this._$684++;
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

         this._$683 = foundGroup;
         return foundGroup;
      }

      private int _$728() {
         if (this._$677 == 4) {
            int base = 52;

            for (int i = 0; i < 4; i++) {
               // Checks the four bytes at 52 to 55 and returns the team's slot there, or -1
               // outside mode 4.
               if ((this._$672 & 255) == this._$668[base + i]) {
                  return i;
               }
            }
         }

         return -1;
      }

      // Plays the matches of the rounds after i up to j and writes each winner into the next stage.
      private int _$730(int i, int j) {
         int qualifiedTeamsPos;
         switch (this._$677) {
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

         this._$687 = 0;
         int groupNumber = this._$719(0);

         for (int currGroupIndex = 0; currGroupIndex < groupNumber; currGroupIndex++) {
            int currentGroup = currGroupIndex + 1;
            // Plays only rounds numbered above i and up to j; each match adds one four-byte result
            // to _$679, counted in _$687.
            if (currentGroup > i && currentGroup <= j) {
               int groupStartPos = this._$721((currGroupIndex << 2) + 6);
               int numTeamsInGroup = this._$668[5 + (currGroupIndex << 2)] >> 4 & 15;

               for (int i1 = 0; i1 < numTeamsInGroup; i1++) {
                  // The selected team's match takes its score from gdMatchStats; the others are
                  // settled by _$733.
                  boolean useRealScores = this._$668[groupStartPos + 0] == (this._$672 & 255)
                           || this._$668[groupStartPos + 1] == (this._$672 & 255);
                  int entrySize = this._$687 << 2;
                  if (useRealScores) {
                     this._$679[entrySize + 0] = this._$668[groupStartPos + 0];
                     this._$679[entrySize + 2] = this._$668[groupStartPos + 1];
                     // When the selected team is the second of the pair, its stats go in the
                     // second score slot so that each score stays next to its team.
                     boolean swapped = this._$668[groupStartPos + 0] == (this._$672 & 255) ? false : true;
                     this._$679[entrySize + 1] = (byte)this.gdMatchStats[swapped ? 1 : 0];
                     this._$679[entrySize + 3] = (byte)this.gdMatchStats[swapped ? 0 : 1];
                  } else {
                     this._$733(this._$668[groupStartPos + 0], this._$668[groupStartPos + 1], entrySize);
                  }

                  // Both values are unused below.
                  int qualifiedTeams = this._$668[groupStartPos + 0] << 3;
                  int awayTeams = this._$668[groupStartPos + 1] << 3;
                  // A draw writes no winner, but the slot still advances, so any value left there
                  // from before stays.
                  if (this._$679[entrySize + 1] > this._$679[entrySize + 3]) {
                     this._$668[qualifiedTeamsPos] = this._$679[entrySize + 0];
                     if (this._$677 == 3) {
                        // In mode 3, both teams of the match are written next to each other,
                        // winner first, so each match uses two slots.
                        this._$668[++qualifiedTeamsPos] = this._$679[entrySize + 2];
                     }

                     if (this._$677 == 2) {
                        // In mode 2, the loser goes two slots past the winner.
                        this._$668[qualifiedTeamsPos + 2] = this._$679[entrySize + 2];
                     }
                  } else if (this._$679[entrySize + 1] < this._$679[entrySize + 3]) {
                     this._$668[qualifiedTeamsPos] = this._$679[entrySize + 2];
                     if (this._$677 == 3) {
                        this._$668[++qualifiedTeamsPos] = this._$679[entrySize + 0];
                     }

                     if (this._$677 == 2) {
                        this._$668[qualifiedTeamsPos + 2] = this._$679[entrySize + 0];
                     }
                  }

                  qualifiedTeamsPos++;
                  this._$687++;
                  groupStartPos += 2;
               }
            }
         }

         return this._$687;
      }

      private int _$734(int ofs) {
         return this._$628[ofs] & 255 | (this._$628[ofs + 1] & 255) << 8 | (this._$628[ofs + 2] & 255) << 16
                  | (this._$628[ofs + 3] & 255) << 24;
      }

      // Looks up the offset of a record in the menu data by its id.
      private int _$735(int id) {
         int recordCount = this._$734(0);
         int ofs = 4;

         // The index table has eight bytes per entry, a four-byte id and then a four-byte offset,
         // both little-endian. It starts after the four-byte count.
         for (int i = 0; i < recordCount; i++) {
            if (this._$734(ofs) == id) {
               return this._$734(ofs + 4);
            }

            ofs += 8;
         }

         // Callers add this -1 to offsets without checking, so an unknown id leads to reading from
         // the wrong place.
         return -1;
      }

      private int _$709(int itemIndex, int recordId) {
         int recordOffset = this._$735(recordId);
         // A record starts with a four-byte item count followed by one four-byte offset per item;
         // an index past the count gives -1.
         if (itemIndex < this._$734(recordOffset + 0)) {
            int ofs = this._$734(recordOffset + (itemIndex << 2) + 4);
            return ofs;
         } else {
            return -1;
         }
      }

      private int _$739(int menuId, int itemIndex) {
         int recordOffset = this._$709(menuId, 1);
         if (itemIndex < this._$734(recordOffset + 0)) {
            int offset = this._$734(recordOffset + (itemIndex << 2) + 4);
            return offset;
         } else {
            return -1;
         }
      }

      private int _$743(int menuId) {
         return this._$734(this._$709(menuId, 1) + 0);
      }

      // Copies a length-prefixed string into the text buffer and terminates it with 0.
      private int _$744(byte[] source, int sourceOffset, int destOffset, boolean appendSpace) {
         // Strings are stored as a two-byte little-endian length followed by the characters,
         // without a terminator.
         int length = source[sourceOffset + 0] & 255;
         length |= (source[sourceOffset + 1] & 255) << 8;
         sourceOffset += 2;

         // _$629 holds 32 bytes, so length + destOffset plus any space and the 0 must stay within
         // 32 or the copy throws.
         for (int i = 0; i < length; i++) {
            this._$629[destOffset] = source[sourceOffset];
            destOffset++;
            sourceOffset++;
         }

         if (appendSpace) {
            this._$629[destOffset++] = 32;
         }

         this._$629[destOffset] = 0;
         // Returns the position of the terminating 0, so the next append overwrites it and the
         // text stays in one piece.
         return destOffset;
      }

      // Writes a number as text into the text buffer; leading zeros are kept only if asked for.
      private int _$747(int value, int destOffset, int padToDigits, boolean appendSpace, boolean keepLeadingZeros) {
         // Integer.MIN_VALUE stays negative after negation, so its digits come out wrong.
         if (value < 0) {
            this._$629[destOffset++] = 45;
            value = -value;
         }

         // Only the lowest padToDigits digits are kept; for example 1234 with 3 digits gives
         // "234".
         for (int i = 0; i < padToDigits; i++) {
            this._$630[padToDigits - 1 - i] = (byte)(value % 10);
            value /= 10;
         }

         for (int cnt = 0; cnt < padToDigits; cnt++) {
            // The last digit is always written, so 0 gives "0". Once the first nonzero digit is
            // written, later zeros are kept.
            if (keepLeadingZeros || this._$630[cnt] > 0 || cnt == padToDigits - 1) {
               this._$629[destOffset++] = (byte)(this._$630[cnt] + 48);
               keepLeadingZeros = true;
            }
         }

         if (appendSpace) {
            this._$629[destOffset++] = 32;
         }

         this._$629[destOffset] = 0;
         return destOffset;
      }

      // Computes the vertical position of each item of the menu and the scroll bar size.
      private void _$711(int menuId) {
         int height = this._$648;
         int recordOffset = this._$709(menuId, 2);
         byte itemCount = this._$628[recordOffset + 0];
         int lineHeight = this._$620.getHeight() + 1;
         // Space for one bold line plus 4 pixels is taken off the height for the menu's header.
         height -= (this._$620.getHeight() + 4);
         if (this._$638 > 0) {
            // With _$647 at 101, a nonzero _$638 takes off 101 / 32 + 1 = 4 more pixels.
            height -= (this._$647 >> 5) + 1;
         }

         this._$642 = height;
         int selectableCount = 0;
         int yPos = 0;
         this._$654 = -1;

         for (int z = 0; z < itemCount; z++) {
            this._$632[z] = yPos;
            byte objType = this._$628[recordOffset + 6 + (z << 2)];
            byte arg = this._$628[recordOffset + 7 + (z << 2)];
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
                  // arg indexes _$627, which holds two images; _$561 sets the array to null, so
                  // this needs loadMenuSystem first.
                  yPos += this._$627[arg].getHeight();
                  break;
               default:
                  break;
            }

            // Items with the top bit set take no gap, and _$491 never picks them as the first
            // selection.
            if ((objType & 0x80) == 0) {
               ++yPos;
               if (objType == 1 && this._$628[recordOffset + 5 + (z << 2)] == 16) {
                  this._$654 = z;
               }
            }
         }

         this._$650 = selectableCount;
         // The entry after the last item holds the total height, so _$632 needs itemCount + 1
         // slots out of 100.
         this._$632[itemCount] = yPos;
         this._$640 = yPos;
         if (this._$640 < this._$642) {
            // -1 marks a menu that fits on screen without a scroll bar.
            this._$640 = -1;
         } else {
            // Scroll thumb size is ceil((visible - 6) * visible / total). For example, with a
            // visible height of 60 and a total of 120: (54*60 + 119) / 120 = 27.
            this._$641 = ((this._$642 - 6) * this._$642 + (this._$640 - 1)) / this._$640;
         }

      }

      // Draws up to count characters of a 0-terminated byte string.
      private void _$757(Graphics g, byte[] buffer, int bufOffset, int count, int x, int y, int anchor,
               boolean boldStyle) {
         int length = 0;

         for (int i = 0; i < count; i++) {
            // Stops at the first 0 or after count characters, whichever comes first.
            if (buffer[bufOffset] == 0) {
               length = i;
               break;
            }

            this._$631[i] = (char)(buffer[bufOffset] & 255);
            ++bufOffset;
            ++length;
         }

         if (length > 0) {
            g.drawChars(this._$631, 0, length, x, y, anchor);
         }

      }

      private void _$765(Graphics g, int textOffset, int x, int y, int anchor, boolean boldStyle) {
         int textLen = this._$628[textOffset + 0] & 255;
         textLen |= (this._$628[textOffset + 1] & 255) << 8;
         this._$757(g, this._$628, textOffset + 2, textLen, x, y, anchor, boldStyle);
      }

      private int _$767(Font f, int textOffset) {
         int length = this._$628[textOffset + 0] & 255;
         length |= (this._$628[textOffset + 1] & 255) << 8;
         textOffset += 2;
         int cnt = 0;

         for (int i = 0; i < length; i++) {
            if (this._$628[textOffset] == 0) {
               cnt = i;
               break;
            }

            this._$631[i] = (char)(this._$628[textOffset] & 255);
            ++textOffset;
            ++cnt;
         }

         return f.charsWidth(this._$631, 0, cnt);
      }

      // Splits a menu string into lines that fit the text width; a newline is stored as a -1 entry.
      private void _$770(Font f, int textOffset) {
         int length = this._$628[textOffset + 0] & 255;
         length |= (this._$628[textOffset + 1] & 255) << 8;
         textOffset += 2;
         // Line width limit in pixels.
         int maxWidth = 97;
         int lineStart = 0;
         int lastSpace = -1;
         boolean finishLine = false;

         int line = 0;
         int i = 0;

         while (i < length) {
            char c = (char)(this._$628[textOffset + i] & 255);
            // The last character triggers a line break only if the text so far is already too
            // wide.
            if (i == length - 1) {
               if (f.charsWidth(this._$631, 0, i - lineStart) >= maxWidth) {
                  finishLine = true;
               }
            } else if (c == 32) {
               if (f.charsWidth(this._$631, 0, i - lineStart) < maxWidth) {
                  lastSpace = i;
               } else {
                  finishLine = true;
               }
            }

            // A newline writes the line length and then a -1 marker, so readers of _$633 must skip
            // -1 entries.
            if (c == 10) {
               this._$633[line++] = i - lineStart;
               this._$633[line++] = -1;
               lastSpace = -1;
               lineStart = i + 1;
            } else {
               this._$631[i - lineStart] = c;
               if (finishLine) {
                  // If there is no space to break at, it steps back until the line fits and then
                  // breaks mid-word.
                  if (lastSpace == -1) {
                     while (f.charsWidth(this._$631, 0, i - lineStart + 1) >= maxWidth) {
                        --i;
                     }

                     lastSpace = i;
                  }

                  this._$633[line++] = lastSpace - lineStart + 1;
                  // Restarts just after the break, so the space is dropped and the next line is
                  // rebuilt in _$631 from index 0.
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
            this._$633[line++] = length - lineStart;
         }

         this._$635 = line;
      }

      private void _$775(Graphics g, int x, int y, int height, int x_adjust) {
         // Draws a triangle of vertical lines: each column is 2 pixels shorter and starts 1 pixel
         // lower. x_adjust sets the direction it points.
         while (height > 0) {
            g.drawLine(x, y, x, y + height - 1);
            x += x_adjust;
            ++y;
            height -= 2;
         }

      }

      private void _$777(Graphics g, int x, int y, int width, int height) {
         g.drawRoundRect(x, y, width, height, 4, 4);
         g.drawLine(x + 3, y + height, x + (width - 3), y + height);
         g.drawLine(x + width, y + 3, x + width, y + height - 3);
         g.drawLine(x + (width - 3), y + height, x + width, y + height - 3);
      }

      public void Menu_DrawItem(Graphics g, int undocumentedArgument, int menuOffset, int itemIndex, int x, int y) {
         byte nextMenu = this._$628[menuOffset + 5 + (itemIndex << 2)];
         byte objType = this._$628[menuOffset + 6 + (itemIndex << 2)];
         byte arg = this._$628[menuOffset + 7 + (itemIndex << 2)];

         int ofs;
         if ((objType & 0x80) == 0) {
            ofs = this._$709(nextMenu, 0);
            g.setFont(this._$620);

            int drawnStartColor;
            drawnStartColor = this._$628[menuOffset + 8 + (itemIndex << 2)] & 255;
            if (drawnStartColor != 0) {
               drawnStartColor = this._$785(g, undocumentedArgument, drawnStartColor, ofs, x, y, true);
            } else {
               drawnStartColor = 0;
            }

            // Falls back to the item's own label when nothing else was drawn
            if (drawnStartColor == 0) {
               this._$765(g, ofs, x, y, 17, false);
            }
         }
      }

   }

}
