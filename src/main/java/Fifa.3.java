import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class SmallMenuSystem {
        private Font _$618;
        private Font _$619;
        private Font _$620;
        private byte[] _$628;
        private byte[] _$629;
        private int[] _$632;
        private int[] _$633;
        private int[] _$634;
        private int _$635;
        private int _$638;
        private int _$639;
        private int _$642;
        private int _$647;
        private int _$649;
        private int _$651;
        private boolean _$652;
        public int menuReturnMenu;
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
        private int _$692;
        private int _$693;

        // Fills the 16 bracket slots with a random permutation of the values 0..15.
        private void _$696() {
            for (int slot = 0; slot < 16; slot++) {
                // Only the low four bits are kept, so every candidate lies in 0..15.
                int value = _$689.rand_numbers[_$689.rand_index] & 0xf;
                // The random table is read as a ring of 64 entries; masking with 0x3f wraps index
                // 63 back to 0.
                _$689.rand_index = _$689.rand_index + 1 & 0x3f;
                // The candidate is bumped by one (mod 16) until it matches no earlier slot; with
                // 16 slots and 16 values a free value always exists, so the loop ends.
                int clash = 1;
                while (clash == 1) {
                    clash = 0;
                    for (int prev = 0; prev < slot; prev++) {
                        // Earlier slots are compared unsigned, matching the masked 0..15 values
                        // stored below.
                        if ((_$668[20 + prev] & 0xff) == value) {
                            clash = 1;
                        }
                    }
                    if (clash == 1) {
                        value = value + 1 & 0xf;
                    }
                }
                _$668[20 + slot] = (byte) value;
            }
        }

        /**
         * Reacts to a menu event; event 2 fills the menu's option values from game data before
         * display, event 3 copies the chosen values back.
         */
        private void _$710(int menu, int event) {
            switch (menu) {
                case 0:
                case 1:
                case 2:
                    if (event == 2) {
                        // A negative selection means none has been made yet, so the default is
                        // taken before it is split into high and low bytes.
                        if (_$672 < 0) {
                            _$672 = _$692;
                        }
                        // The high byte of the default selection picks the data set for item 1's
                        // choices; the low byte is the current choice.
                        Menu_ChangeMenuData(menu, 1, 2, (_$692 >> 8) + 0);
                        _$633[_$800(menu, 1)] = _$672 & 0xff;
                    }
                    if (event == 3) {
                        _$682 = -1;
                        // The new selection keeps the high bits of the default and takes the
                        // chosen option as its low byte.
                        int selection = _$692 | _$633[_$800(menu, 1)];
                        // Derived values are read from the previous selection, before it is
                        // replaced two lines below.
                        _$673 = _$743((_$672 >> 8) + 0);
                        // Each record in the team data is 339 bytes long; team 2 starts at offset
                        // 678. Its first two bytes supply the formation and the second value read
                        // here.
                        int recordOffset = (_$672 & 0xff) * 339;
                        _$675 = _$667[recordOffset + 0];
                        _$676 = _$667[recordOffset + 1];
                        _$672 = selection;
                        // A fresh bracket is drawn whenever a selection is confirmed, and the
                        // round counters restart at zero.
                        _$696();
                        _$674 = 0;
                        _$677 = 0;
                        _$808();
                    }
                    break;
                case 5:
                    if (event == 2) {
                        _$633[_$800(menu, 4)] = gdSound;
                    }
                    if (event == 3) {
                        gdSound = _$633[_$800(menu, 4)];
                    }
                    break;
                case 6:
                    if (event == 2) {
                        _$633[_$800(menu, 5)] = gdDifficulty;
                    }
                    if (event == 3) {
                        gdDifficulty = _$633[_$800(menu, 5)];
                    }
                    break;
                case 7:
                    if (event == 2) {
                        _$633[_$800(menu, 6)] = _$678;
                    }
                    if (event == 3) {
                        _$678 = _$633[_$800(menu, 6)];
                    }
                    break;
                case 10:
                    if (event == 2) {
                        _$681 = _$672;
                        _$686 = 0;
                        // The opponent is picked only once; the same value is kept on later visits
                        // until something resets it to -1.
                        if (_$682 < 0) {
                            _$682 = _$672 & 0xff00;
                            // If the opponent would equal the player's own entry, the next one is
                            // used so a side never meets itself; both values share the high byte.
                            if ((_$682 & 0xff) == (_$672 & 0xff)) {
                                _$682++;
                            }
                        }
                    }
                    break;
                case 11:
                    if (event == 2) {
                        Menu_ChangeMenuData(menu, 1, 2, (_$692 >> 8) + 0);
                        _$633[_$800(menu, 1)] = _$682 & 0xff;
                    }
                    if (event == 3) {
                        // The opponent keeps the high byte of the player's selection, so both
                        // always come from the same data set.
                        _$682 = _$672 & 0xff00 | _$633[_$800(menu, 1)];
                        _$683 = 0;
                    }
                    break;
                case 12:
                    if (event == 2) {
                        _$722(_$674);
                        // When the current match is settled and fewer than four rounds are done,
                        // the remaining rounds are advanced at once up to four.
                        if (_$674 == _$683 && _$677 < 4) {
                            while (_$677 < 4) {
                                _$683++;
                                _$730(_$674, _$683);
                                _$674 = _$683;
                                _$677++;
                            }
                            _$808();
                        }
                        // A settled match sends item 13 to menu 58; otherwise it leads to menu 15.
                        if (_$674 == _$683) {
                            Menu_ChangeMenuData(menu, 13, 0, 58);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 13, 0, 15);
                    }
                    break;
                case 14:
                    if (event == 2) {
                        _$711(menu);
                        int rowHeight = _$620.getHeight() + 2;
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
                                int centerY = _$632[(slot >> 1) * 3 + 1] + (rowHeight >> 1);
                                // Each box has four ints: top, bottom, round and string index.
                                // Seven match boxes and the winner box fill all 32 entries read by
                                // the drawing loop.
                                _$680[boxIndex + 0] = centerY - 1 - extent;
                                _$680[boxIndex + 1] = centerY - 1 + (rowHeight << 1) + extent;
                                _$680[boxIndex + 2] = round;
                                _$680[boxIndex + 3] = item;
                                boxIndex += 4;
                            }
                        }
                        // The last entry is the winner box: three rows tall, round 4.
                        _$680[boxIndex + 0] = _$632[10];
                        _$680[boxIndex + 1] = _$632[10] + rowHeight * 3;
                        _$680[boxIndex + 2] = 4;
                        _$680[boxIndex + 3] = 52;
                        Menu_CalcStringFormatPos(_$619, _$662);
                        // The horizontal scroll limit is six columns minus the visible width less
                        // a 10 pixel margin, clamped at zero when everything fits.
                        _$638 = _$634[0] * 6 - (_$647 - 10);
                        if (_$638 < 0) {
                            _$638 = 0;
                        }
                    }
                    break;
                case 15:
                case 16:
                    if (event == 2) {
                        // All 15 positions are cleared to 10 first, so squad players that the
                        // formation does not place keep that value.
                        for (int k = 0; k < 15; k++) {
                            _$688[k] = 10;
                        }
                        _$689.formationInst.GetPositions(_$675, _$688);
                        _$685 = -1;
                        _$638 = _$619.stringWidth(_$661) - (_$647 - 10);
                        if (_$638 < 0) {
                            _$638 = 0;
                        }
                        Menu_CalcStringFormatPos(_$619, _$661);
                    }
                    break;
                case 17:
                    if (event == 2) {
                        _$633[_$800(menu, 48)] = _$675;
                        _$689.calcFormationForMenu(_$675);
                    }
                    if (event == 3) {
                        _$675 = _$633[_$800(menu, 48)];
                    }
                    break;
                case 18:
                    if (event == 2) {
                        _$633[_$800(menu, 50)] = _$676;
                        _$689.calcFormationForMenu(_$675);
                    }
                    if (event == 3) {
                        _$676 = _$633[_$800(menu, 50)];
                    }
                    break;
                case 19:
                    if (event == 2) {
                        Menu_CalcStringFormatPos(_$619, _$663);
                    }
                    break;
                case 20:
                case 21:
                    if (event == 2) {
                        Menu_CalcStringFormatPos(_$619, _$660);
                    }
                    break;
                case 25:
                    if (event == 2) {
                        int itemBase = _$709(menu, 2);
                        // Three rows per line count are shown; every row up to index 95 beyond
                        // that is hidden with bit 7 of the item flag byte.
                        for (int k = 0; k < _$687 * 3; k++) {
                            _$628[itemBase + 6 + (k + 0 << 2)] &= ~0x80;
                        }
                        for (int k = _$687 * 3; k < 96; k++) {
                            _$628[itemBase + 6 + (k + 0 << 2)] |= 0x80;
                        }
                        _$638 = _$619.stringWidth(_$664) - (_$647 - 10);
                        if (_$638 < 0) {
                            _$638 = 0;
                        }
                        Menu_CalcStringFormatPos(_$619, _$664);
                    }
                    break;
                case 27:
                case 28:
                    if (event == 2) {
                        _$770(_$619, _$709(_$649, 0));
                        int itemBase = _$709(menu, 2);
                        int shift = 0;
                        // Menu 28 has one extra leading item, so its rows are moved down by one.
                        if (menu == 28) {
                            shift = 1;
                        }
                        // Hide the entries beyond the current line count.
                        for (int k = 0; k < 64; k++) {
                            // Setting bit 7 hides an item; clearing it shows the item again.
                            if (k >= _$635) {
                                _$628[itemBase + 6 + (k + shift << 2)] |= 0x80;
                            } else {
                                _$628[itemBase + 6 + (k + shift << 2)] &= ~0x80;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void _$804(int menu, int item, int key, int value) {
            // Items 131..139 pick menus 61..69 when pressed.
            if (item >= 131 && item <= 139 && key == 0) {
                _$649 = 61 + (item - 131);
            }
            // Squad items: the first selection marks a player, the second swaps the two.
            if (item >= 32 && item <= 46 && (menu != 16 || _$693 < 3)) {
                int playerSlot = item - 32;
                if (_$685 == playerSlot) {
                    _$685 = -1;
                } else if (_$685 == -1) {
                    _$685 = playerSlot;
                } else if (playerSlot < 11 || _$685 < 11) {
                    byte tmp = _$669[playerSlot];
                    _$669[playerSlot] = _$669[_$685];
                    _$669[_$685] = (byte) tmp;
                    _$685 = -1;
                    if (menu == 16) {
                        _$693++;
                    }
                }
            }
            switch (item) {
                case 1:
                    if (menu == 11 && value == (_$672 & 0xff)) {
                        int dataIndex = _$800(menu, 1);
                        if (key == 1) {
                            // Left and right step through the options and wrap at both ends, so
                            // with 5 options, -1 becomes 4 and 5 becomes 0.
                            _$633[dataIndex]--;
                        }
                        if (key == 4) {
                            _$633[dataIndex]++;
                        }
                        int itemBase = _$709(menu, 2);
                        int optionCount = _$734(_$709(_$628[itemBase + 7 + (dataIndex << 2)], 1) + 0);
                        if (_$633[dataIndex] < 0) {
                            _$633[dataIndex] = optionCount - 1;
                        }
                        if (_$633[dataIndex] == optionCount) {
                            _$633[dataIndex] = 0;
                        }
                    }
                    break;
                case 2:
                    if (key == 0) {
                        _$682 = -1;
                        // Without a prior selection the default is taken and the item leads to
                        // menu 1; otherwise it goes to menu 10.
                        if (_$672 < 0) {
                            _$672 = _$692;
                            Menu_ChangeMenuData(menu, 2, 2, 1);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 2, 2, 10);
                    }
                    break;
                case 3:
                    if (key == 0) {
                        if (_$672 < 0) {
                            _$672 = _$692;
                            Menu_ChangeMenuData(menu, 3, 2, 2);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 3, 2, 12);
                    }
                    break;
                case 7:
                    if (key == 0) {
                        _$808();
                        _$689.setMasterState(6, false);
                    }
                    break;
                case 10:
                    if (key == 0) {
                        _$651 = 1;
                    }
                    break;
                case 13:
                    if (key == 0) {
                        _$686 = 1;
                        if (_$674 == _$683) {
                            Menu_ChangeMenuData(menu, 13, 2, 13);
                            break;
                        }
                        Menu_ChangeMenuData(menu, 13, 2, 12);
                        _$651 = 1;
                    }
                    break;
                case 14:
                    if (key == 0) {
                        _$696();
                        _$674 = 0;
                        _$677 = 0;
                    }
                    break;
                case 47:
                    // A return menu of -1 means there is nowhere to go back to, so the item does
                    // nothing.
                    if (key == 0 && menuReturnMenu != -1) {
                        _$652 = true;
                        Menu_ChangeMenuData(menu, 47, 2, menuReturnMenu);
                    }
                    break;
                case 48:
                    // Only left and right change the formation; other keys are ignored.
                    if (key != 1 && key != 4) {
                        break;
                    }
                    _$689.calcFormationForMenu(value);
                    break;
                case 64:
                    if (key == 0) {
                        _$651 = 2;
                    }
                    break;
                case 65:
                    if (key == 0) {
                        _$651 = 3;
                    }
                    break;
                case 66:
                    // This request is raised only when the other flag is clear.
                    if (key == 0 && !_$666) {
                        _$665 = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // Draws a row of column headings followed by an underline.
        private void _$812(Graphics graphics, int x, int y, int textId, int count) {
            int anchor = 20;
            int columnX = x;
            graphics.setFont(_$618);
            for (int col = 0; col < count; col++) {
                _$765(graphics, _$739(textId, col), columnX, y, anchor, false);
                columnX = x + _$634[col];
            }
            int lineY = y + (_$618.getHeight() - 1);
            graphics.drawLine(0, lineY, _$647, lineY);
        }

        /**
         * Draws the custom part of one menu item and returns a width for the item (or 1 as a
         * marker); 0 means nothing extra was drawn.
         */
        private int _$785(Graphics graphics, int menu, int item, int textId, int x, int y, boolean highlighted) {
            int result = 0;
            // Tournament bracket background.
            if (item == -1 && menu == 14) {
                graphics.setColor(1459607);
                int boxWidth = _$634[0] - 12;
                int rowHeight = _$620.getHeight() + 2;
                for (int k = 0; k < 32; k += 4) {
                    // Only boxes that overlap the visible window are drawn; the window starts at
                    // the scroll offset and spans the view height.
                    if (_$639 < _$680[k + 1] && _$639 + _$642 >= _$680[k + 0]) {
                        int round = _$680[k + 2];
                        int pairBase = _$680[k + 3];
                        int boxX = x + _$634[0] * round;
                        if (round == 4) {
                            graphics.setGrayScale(0);
                            int rowY = y + _$680[k + 0] - _$639;
                            for (int line = 0; line < 3; line++) {
                                int stringId = _$744(_$628, _$739(6, line), 0, true);
                                // Team names appear in a box only after the rounds leading up to
                                // it have been played.
                                if (_$677 >= round) {
                                    int teamString = _$739((_$672 >> 8) + 0, _$668[pairBase + line]);
                                    stringId = _$744(_$628, teamString, stringId, true);
                                }
                                _$757(graphics, _$629, 0, stringId, boxX, rowY, 20, false);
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
                            int boxY = y + _$680[k + 0] + 1 + stem - _$639;
                            graphics.fillRect(boxX - 2, boxY - 1, boxWidth + 2, rowHeight);
                            graphics.fillRect(boxX - 2, boxY - 1 + rowHeight, boxWidth + 2, rowHeight);
                            graphics.setGrayScale(0);
                            graphics.drawLine(boxX + (boxWidth >> 1), boxY - 1, boxX + (boxWidth >> 1), boxY - 1 - stem);
                            graphics.drawLine(boxX + (boxWidth >> 1), boxY - 1 + (rowHeight << 1), boxX + (boxWidth >> 1),
                                    boxY - 1 + (rowHeight << 1) + stem);
                            // The final round has no link line to a later column.
                            if (round < 3) {
                                graphics.drawLine(boxX - 2 + boxWidth, boxY - 1 + rowHeight, boxX + (_$634[0] + (boxWidth >> 1)),
                                        boxY - 1 + rowHeight);
                            }
                            graphics.setGrayScale(255);
                            graphics.drawLine(boxX - 1, boxY - 1 + rowHeight, boxX + boxWidth - 2, boxY - 1 + rowHeight);
                            if (_$677 >= round) {
                                _$765(graphics, _$739((_$672 >> 8) + 0, _$668[pairBase + 0] & 0xff), boxX, boxY, 20, false);
                                _$765(graphics, _$739((_$672 >> 8) + 0, _$668[pairBase + 1] & 0xff), boxX, boxY + rowHeight, 20,
                                        false);
                            }
                            graphics.setColor(1459607);
                        }
                    }
                }
                return _$619.stringWidth(_$662);
            }
            if (item >= 140 && item <= 203) {
                int slot = item - 140;
                int offset = 0;
                // A -1 entry counts as a single line; any other entry counts as its own number of
                // characters, which gives where this line starts in the text.
                for (int k = 0; k < slot; k++) {
                    if (_$633[k] == -1) {
                        offset++;
                    } else {
                        offset += _$633[k];
                    }
                }
                if (_$633[slot] != -1) {
                    int dataIndex = offset + (_$709(_$649, 0) + 2);
                    _$757(graphics, _$628, dataIndex, _$633[slot], 1, y, 20, false);
                }
                result = 1;
            }
            if (item >= 67 && item <= 130) {
                // Each table row has two bytes, a team index and a number, so item 70 reads bytes
                // 6 and 7.
                int entry = item - 67 << 1;
                _$765(graphics, _$739((_$672 >> 8) + 0, _$679[entry + 0]), x, y, 20, false);
                int numberId = _$747(_$679[entry + 1], 0, 2, false, false);
                _$757(graphics, _$629, 0, numberId, x + _$634[0], y, 20, false);
                result = _$619.stringWidth(_$664);
            }
            // Match statistics: home value in red, away value in blue.
            if (item >= 58 && item <= 63) {
                int statIndex = item - 58 << 1;
                // The statistic columns are laid out relative to the centre minus half the width
                // of the heading text.
                int left = x - (_$619.stringWidth(_$660) >> 1);
                graphics.setFont(_$619);
                int shade;
                if (highlighted) {
                    shade = 128;
                } else {
                    shade = 96;
                }
                // The shade placed in the red channel gives the home colour; the same value alone
                // gives blue for the away side.
                graphics.setColor(shade << 16);
                int homeId = _$747(gdMatchStats[statIndex + 0], 0, 3, false, false);
                _$757(graphics, _$629, 0, homeId, left + _$634[0], y, 20, false);
                graphics.setColor(shade);
                int awayId = _$747(gdMatchStats[statIndex + 1], 0, 3, false, false);
                _$757(graphics, _$629, 0, awayId, left + _$634[1], y, 20, false);
                return _$647 - 19;
            }
            if (item >= 52 && item <= 57) {
                _$765(graphics, textId, x, y, 20, false);
                int numberId = _$747(_$671[item - 52 + 2], 0, 5, false, false);
                _$757(graphics, _$629, 0, numberId, x + _$634[0], y, 20, false);
                return _$619.stringWidth(_$663);
            }
            if (item == 31) {
                _$812(graphics, x, y, 13, 8);
                return _$619.stringWidth(_$661);
            }
            // Squad list row: name, three pairs of ratings and the formation position.
            if (item >= 32 && item <= 46) {
                if (item - 32 == _$685) {
                    graphics.setColor(0);
                }
                int playerSlot = item - 32;
                // The player record starts 9 bytes into the team record, 22 bytes for each player;
                // the name comes first, then three bytes of ratings.
                int recordOffset = (_$672 & 0xff) * 339 + _$669[playerSlot] * 22 + 9;
                _$757(graphics, _$667, recordOffset, 16, x, y, 20, false);
                for (int k = 0; k < 3; k++) {
                    // Each rating byte holds two values from 0 to 15, the high nibble shown before
                    // the low one.
                    int highId = _$747(_$667[recordOffset + 18 + k] >> 4 & 0xf, 0, 2, false, false);
                    _$757(graphics, _$629, 0, highId, x + _$634[k * 2 + 1], y, 20, false);
                    int lowId = _$747(_$667[recordOffset + 18 + k] & 0xf, 0, 2, false, false);
                    _$757(graphics, _$629, 0, lowId, x + _$634[k * 2 + 2], y, 20, false);
                }
                _$765(graphics, _$739(12, _$688[playerSlot]), x + _$634[0], y, 20, false);
                return _$619.stringWidth(_$661);
            }
            // First-round bracket boxes.
            if (item >= 15 && item <= 30) {
                int slot = item - 15;
                graphics.setColor(1459607);
                int boxWidth = _$634[0] - 12;
                graphics.fillRect(x - 2, y - 1, boxWidth, _$620.getHeight() + 2);
                // Odd slots are the lower box of a pair and get the link line towards the next
                // round.
                if ((slot & 1) == 1) {
                    graphics.setGrayScale(0);
                    graphics.drawLine(x - 2 + boxWidth, y - 1, x + (_$634[0] + (boxWidth >> 1)), y - 1);
                    graphics.setGrayScale(255);
                    graphics.drawLine(x - 1, y - 1, x - 4 + boxWidth, y - 1);
                }
                int team = _$668[20 + slot] & 0xff;
                graphics.setGrayScale(255);
                _$765(graphics, _$739((_$672 >> 8) + 0, team), x, y, 20, false);
                graphics.setGrayScale(0);
                return _$619.stringWidth(_$662);
            }
            switch (item) {
                case 8:
                    // When the match is settled, the winner text replaces the usual home name if
                    // there is a winner.
                    if (menu == 12 && _$674 == _$683) {
                        int winner = _$728();
                        if (winner >= 0) {
                            int stringId = _$739(7, winner);
                            graphics.setColor(12845056);
                            _$765(graphics, stringId, x, y, 17, false);
                        }
                    } else {
                        _$765(graphics, _$739((_$681 >> 8) + 0, _$681 & 0xff), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 9:
                    if (menu != 12 || _$674 != _$683) {
                        _$765(graphics, _$739((_$682 >> 8) + 0, _$682 & 0xff), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 11:
                    if (_$674 == _$683) {
                        int textIndex;
                        // Text 57 is used when a winner exists and 56 when there is none.
                        if (_$728() >= 0) {
                            textIndex = 57;
                        } else {
                            textIndex = 56;
                        }
                        int stringId = _$709(textIndex, 0);
                        graphics.setColor(12845056);
                        _$765(graphics, stringId, x, y, 17, false);
                    } else {
                        _$765(graphics, _$739(5, _$684), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 12:
                    if (_$674 == _$683) {
                        result = 1;
                    }
                    break;
                case 50:
                    {
                        graphics.setFont(_$618);
                        int lineY = y + (_$620.getHeight() + 5);
                        _$765(graphics, _$709(50, 0), x - _$647 / 4 - 2, lineY, 24, false);
                        _$765(graphics, _$709(51, 0), x + _$647 / 4 + 2, lineY, 20, false);
                        graphics.setFont(_$620);
                        break;
                    }
                default:
                    break;
            }
            return result;
        }
    }
}
