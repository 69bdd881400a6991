import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class Game extends Canvas implements Runnable {

        private volatile Thread gameThread;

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
        private int[] pairCounts;
        private byte[] playerStates;
        private int[] matchState;
        public int[][] theTeams;
        private int[][][] teamPlayers;
        private byte[][] formationGridA;
        private byte[][] formationGridB;
        private byte[][] teamBuffers;
        private int[][] teamAttributes;
        private int[] attrTemp1;
        private byte[] smallBuf1;
        private int[] attrTemp2;
        private byte[] smallBuf2;
        private int reserved232;
        private byte[] rowOffsets;
        private byte[] colOffsets;
        private int[] scratch12;
        public byte[] tempDataBuff;
        private int state237;
        private int state238;
        private int state239;
        private int state240;
        private int state241;
        private int state242;
        private int state243;
        private int state244;
        private int state245;
        private int state246;
        private int state247;
        private int state248;
        private int state249;
        private int state250;

        private int[][] paletteRows;
        private int state252;
        private int state253;
        private int state254;
        private int state255;
        private int state256;
        private int state257;
        private int state258;
        private int state259;
        private int state260;
        private int state261;
        private int state262;
        private int state263;
        private byte[] keyActions;
        private int state265;
        private int state266;
        private byte[] speedTable;
        private byte[] dirTable;
        private int state269;

        public int[] rand_numbers;
        public int rand_index;

        private int state272;
        private int state273;
        private int state274;

        private int state275;
        private int state276;
        private int state277;

        public int matchTimerMinute;
        private int state279;
        private int state280;
        private int state281;
        private int state282;
        private int state283;
        private int state284;
        private int state285;
        private boolean flag286;
        private int timerLimit;
        private int state288;
        private int state289;
        private int[] sinTable;
        private byte[] sqrtTable;
        private byte[] atanTable;
        private byte[] dirIndexTable;
        private int state294;
        private int state295;
        private int state296;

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
         * Drops match resources so they can be reclaimed. theTeams, teamPlayers and the title and
         * logo images stay, because the constructor created them and loadGame does not recreate
         * them. paletteRows must be non-null here, meaning loadGame has run first, or this throws.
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
            sqrtTable = null;
            atanTable = null;

            playerStates = null;
            melody1 = null;
            melody2 = null;
            melodyComposer = null;

            matchState = null;

            formationGridA = null;
            formationGridB = null;
            rowOffsets = null;
            colOffsets = null;

            pairCounts = null;
            paletteRows[0] = null;
            paletteRows[1] = null;
            paletteRows = (int[][])null;

            teamBuffers = null;
            teamAttributes = null;
            attrTemp1 = null;
            smallBuf1 = null;
            attrTemp2 = null;
            smallBuf2 = null;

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
                sqrtTable = ReadByteArray("sqrttab.bin", 2048);
                atanTable = ReadByteArray("atantab.bin", 520);

                playerStates = ReadByteArray("pstate.bin", 105);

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
            matchState = new int[12];

            formationGridA = new byte[24][44];

            formationGridB = new byte[32][44];

            rowOffsets = new byte[24];
            colOffsets = new byte[32];

            pairCounts = new int[2];

            paletteRows = new int[2][];

            teamBuffers = new byte[2][384];
            teamAttributes = new int[2][11];
            attrTemp1 = new int[11];
            smallBuf1 = new byte[8];
            attrTemp2 = new int[11];
            smallBuf2 = new byte[32];

            // Rows 0–1 get -32, rows 22–23 get 14, and the middle rows get 0.
            for (int i = 0; i < 24; i++) {
                if (i < 2) {
                    rowOffsets[i] = (byte) -32;
                } else {
                    if (i > 21) {
                        rowOffsets[i] = (byte) 14;
                    } else {
                        rowOffsets[i] = 0;
                    }
                }
            }

            // Columns 0–3 get 56, columns 28–31 get -125, and the rest get 0.
            for (int i = 0; i < 32; i++) {
                if (i < 4) {
                    colOffsets[i] = (byte) 56;
                } else {
                    if (i > 27) {
                        colOffsets[i] = (byte) -125;
                    } else {
                        colOffsets[i] = 0;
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
            speedTable = new byte[] { 50, 50, 30, 10, 10, 10, 30, 50 };
            dirTable = new byte[] { 2, 5, 8, 10, 0, 3, 6, 9};
            dirIndexTable = new byte[] { 0, 6, 2, 0, 4, 5, 3, 0, 0, 7, 1, 0, 0, 0, 0, 0};

            Random random = new Random();
            this.rand_numbers = new int[64];
            // Sixty-four random values are generated once and reused by index through rand_index.
            for (int i = 0; i < 64; i++) {
                this.rand_numbers[i] = random.nextInt();
            }

            formationInst = new Formation(this);
            theTeams = new int[3][31];
            teamPlayers = new int[2][11][41];

            scratch12 = new int[12];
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
            timerLimit = 20;

            addSprites();

            setMasterState(0, false);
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

            int localScore = value;
            int xBack = x + 5 * (digits - 1);

            for (int i = 0; i < digits; i++) {
                int remainingDigit = localScore % 10;

                graphics.setClip(xBack, y, 5, 7);
                graphics.drawImage(numbersImage, xBack - remainingDigit * 5, y, 20);
                localScore /= 10;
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
            int a = 0;
            int b = 0;

            if (x < 0) {
                b = b | 0x100;
                x = -x;
            }
            if (y < 0) {
                b = b | 0x80;
                y = -y;
            }
            if (x == y) {
                // Equal components skip the division. They use a separate entry at 512 plus the
                // sign flags / 64, which is one of 512..518.
                a = atanTable[512 + (b >> 6)] & 0xFF;
            } else {
                if (y < x) {
                    b = b | 0x40;
                    int tmp = x;
                    x = y;
                    y = tmp;
                }
                // Only reachable when both components are 0, because after the swap y is the
                // larger one. This avoids dividing by zero.
                if (y == 0) {
                    a = atanTable[b] & 0xFF;
                } else {
                    a = atanTable[((x << 6) / y) + b] & 0xFF;
                }
            }
            return a;
        }

        /*
        draws the score panel
         */
        private void drawScore(Graphics g, int x, int y) {

            int w = 5;
            int h = 4;

            // state282 selects which team's score appears on the left. XOR with 1 gives the other
            // team.
            int team0Score = theTeams[state282][8];
            int team1Score = theTeams[state282 ^ 1][8];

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
            int p_id;

            team[0] = id;
            team[6] = side;
            team[4] = 0;
            team[3] = 0;

            formationInst.Create(team, formationGridA, formationGridB);

            for (p_id = 0; p_id < 11; p_id++) {
                Player_Init(teamPlayers[id][p_id], team, p_id);
            }

            formationInst.SetPlayerPP(team, teamPlayers[id]);
        }

        void Team_ReInit(int[] team, int id) {
            formationInst.Create(team, formationGridA, formationGridB);
            formationInst.SetPlayerPP(team, teamPlayers[id]);
        }

        int Team_FindPlayer(int teamIndex, int playerId) {

            int targetId;

            // Attacking direction depends on which half of the pitch matchState[0] is in, with
            // 0x2C0000 as the midpoint, and on the team's side. This picks whether the
            // neighbouring role is playerId + 1 or playerId - 1.
            if (((matchState[0] < 0x2C0000 && theTeams[teamIndex][6] == 1)) || ((matchState[0] > 0x2C0000 && theTeams[teamIndex][6] == 0))) {
                targetId = playerId + 1;
            } else {
                targetId = playerId - 1;
            }

            int confId = -1;
            int mateId = -1;

            for (int id = 0; id < 11; id++) {
                if (teamPlayers[teamIndex][id][14] == targetId) {
                    confId = id;
                }
                if (teamPlayers[teamIndex][id][14] == playerId) {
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

    }

}
