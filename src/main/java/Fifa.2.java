import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet
{

    // Menu system: draws the menus, handles key input and starts matches
    class SmallMenuSystem
    {
        // Constants
        private static final int ALIGN_HCENTER = 0x11;       // Graphics.TOP | Graphics.HCENTER

        // Attributes
            // Menu and Items
        private Font _$619;                     // Font for menu items
        private Font _$620;                     // Font for titles; its height sets the row height
        private Image _$622;                    // Image shown when every item of the menu is selectable
        private Image _$623;                    // Menu background image
        private Image _$625;                    // Image shown on menu 12 when _$728() returns 0
        private Image[] _$627;                  // Images for image items
        private byte[] _$628;                   // Loaded menu and text data
        private int[] _$632;                    // Y position of each list row
        private int[] _$633;                    // Current value of each option item
        private int _$636;                      // Current menu
        private int _$637;                      // Horizontal scroll offset
        private int _$638;                      // Horizontal scroll range
        private int _$639;                      // Vertical list scroll position
        private int _$640;                      // Vertical scroll range; negative hides the scrollbar
        private int _$641;                      // Height of the vertical scrollbar thumb
        private int _$642;                      // Visible height of the list
        private int _$643;                      // Row under the cursor in list menus
        private int _$644;                      // First row the cursor may reach
        private int _$645;                      // Selected item
        private int _$647;                      // Screen width
        private int _$648;                      // Screen height
        private int _$650;                      // List navigation mode: 1 or less scrolls row by row
        public boolean menuRefresh;

            // Actions
        private int _$651;                      // Match action to perform in Menu_Update
        private int _$654;                      // Item selected directly by key 0x40, negative for none
        public int menuRefCount;
        public byte[][] menuRefInfoNames;
        public byte[][] menuTeamNames;
        public byte[][] menuPeriodNames;
        public byte[][] menuEndPeriodNames;
        private boolean _$665;                  // Menu system reload pending

            // Match/Team/Player Data
        private byte[] _$667;                   // Team records, 339 bytes each
        private byte[] _$669;                   // Player data of the first side
        private int _$672;                      // Low byte: team record; high byte: text table of team names
        private int _$675;                      // First byte stored back into the team record
        private int _$676;                      // Second byte stored back into the team record
        private int _$678;                      // Match length setting
        private int _$681;                      // Teams of the match
        private int _$682;
        private int _$686;                      // Match type passed to startMatch
        private Game _$689;                     // Game canvas
        private byte[] _$691;                   // Player data of the second side
        private int _$693;                      // Reset when a match starts
        private int _$694;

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
                int selectedMenu = _$636;
                int menuDataOffset = _$709( selectedMenu, 2 );
                byte itemCount = _$628[ menuDataOffset + 0 ];
                byte name = _$628[ menuDataOffset + 1 ];
                byte drawMode = _$628[ menuDataOffset + 2 ];
                int nameOffset = _$709( name, 0 );
                int width = _$647;
                int height = _$648;
                // Rows are 3 pixels taller than the title font.
                int rowHeight = _$620.getHeight() + 3;
                int fontHeight = _$620.getHeight();

                // Fill background with white
                g.setGrayScale( 255 );
                g.fillRect( 0, 0, width, height );
                g.setFont( _$620 );

                int listTop;
                if ( drawMode == 0 )
                {
                    int singleItems = 0;
                    for ( int i = 0, dataOffset = ( menuDataOffset + 6 ); i < itemCount; i++, dataOffset += 4 )
                        if ( _$628[ dataOffset ] != 1 )
                            singleItems++;

                    // With no single items, every item is selectable and the alternate image is
                    // shown.
                    if ( singleItems == 0 )
                    {
                        g.drawImage( _$622, 50, 3, ALIGN_HCENTER );
                    }
                    else
                    {
                        if (selectedMenu == 12 && _$728() == 0)
                            g.drawImage( _$625, width >> 1, ((height - _$625.getHeight()) >> 2), ALIGN_HCENTER );
                        else if ( _$623 != null )
                            g.drawImage( _$623, (width >> 1), 0, ALIGN_HCENTER );
                    }
                    listTop = fontHeight + 2;
                }
                else
                {
                    // Background and title bar
                    if ( _$623 != null )
                        g.drawImage( _$623, (width >> 1), 0, ALIGN_HCENTER );
                    g.setColor( 0xC4C4C4 );
                    g.fillRect( 0, 0, width, fontHeight + 1 );
                    listTop = fontHeight + 2;
                    g.setColor( 0xFFFFFF );
                    _$765( g, nameOffset, 2, 1, 20, false );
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
                        if ( _$628[ dataOffset ] != 1 )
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
                        byte val = _$628[ menuDataOffset + 5 + ( i << 2 ) ];                      // Text id
                        byte menuFlags = _$628[ menuDataOffset + 6 + ( i << 2 ) ];                // Item type
                        byte data = _$628[ menuDataOffset + 7 + ( i << 2 ) ];                     // Type specific data

                        g.setFont( _$619 );
                        if ( menuFlags == 0x02 )
                        {
                            int offset = _$709( val, 0 );
                            int teamNo = _$628[ menuDataOffset + 8 + ( i << 2 ) ] & 0xff;
                            int ok = 0;
                            
                            // Team number 0 means the row has no team drawing, so the plain text
                            // is drawn.
                            if ( teamNo != 0 )
                                ok = _$785( g, selectedMenu, teamNo, offset, width >> 1, y, false );
                            if ( ok == 0 )
                                _$765( g, offset, width >> 1, y, 0x11, false );
                            y += fontHeight + 1;
                        }
                        else if ( menuFlags == 0x04 )
                        {
                            // Options with left/right arrows next to them
                            int offset = _$739( data, _$633[ i ] );
                            w = _$767( _$619, offset );
                            _$765( g, offset, (width >> 1), y, 0x11, false );
                        }
                        else if ( menuFlags == 0x08 )
                        {
                            // Slider
                            int teamNo = _$628[ menuDataOffset + 8 + ( i << 2 ) ] & 0xff;

                            if (teamNo != 0)
                                _$785( g, selectedMenu, teamNo, val, width >> 1, y - rowHeight, false );

                            int sliderX = width >> 1;
                            // Spreads the slider's data-1 steps over half the screen width. A
                            // slider needs data of at least 2. With width 176 and data 5, the step
                            // is 88/4 = 22 and the slider is 90 pixels wide.
                            int sliderXSt = (width >> 1) / (data - 1);
                            int sliderW = sliderXSt * (data - 1) + 2;

                            // Draw the outline
                            g.drawRect( sliderX - ( sliderW >> 1 ), y + 4, sliderW, 2 );

                            // Draw the knob
                            g.fillRect( ( sliderX - ( sliderW >> 1 ) ) + ( _$633[ i ] * sliderXSt ), y + 2, 3, 7 );
                            // Leaves 22 pixels each side of the slider for its arrows.
                            w = (sliderW + 44);
                        }
                        else if ( menuFlags == 0x20 )
                        {
                            g.drawImage( _$627[ data ], width >> 1, y, 0x11 );
                        }

                        // Options and sliders take extra height. Their arrows sit half the drawn
                        // width either side of the centre.
                        if ( menuFlags == 0x04 || menuFlags == 0x08 )
                        {
                            w >>= 1;
                            int arrowY = y + ( ( fontHeight >> 1 ) - 3 );
                            _$775( g, ( width >> 1 ) - w - 3, arrowY, 7, -1 );
                            _$775( g, ( width >> 1 ) + w + 2, arrowY, 7, 1 );
                            y += rowHeight + 2;
                        }
                    }

                    // Draw information string for selected menu item
                    byte menuValue = _$628[ menuDataOffset + 5 + ( _$645 << 2 ) ];   // Value, flags and data for the selected menu item
                    byte menuFlags = _$628[ menuDataOffset + 6 + ( _$645 << 2 ) ];
                    byte menuData2 = _$628[ menuDataOffset + 7 + ( _$645 << 2 ) ];
                    // Items with flag 0x80 have no information line.
                    if ( ( menuFlags & 0x80 ) == 0 )
                    {
                        int textYCoord = height - rowHeight;
                        int nameOffset2 = _$709( menuValue, 0 );                               // Text of the selected menu item
                        int ok = 0;
                        g.setFont( _$620 );
                        g.setColor( 0 );
                        int i = _$628[ menuDataOffset + 8 + ( _$645 << 2 ) ] & 0xff;
                        if ( i != 0 )
                            ok = _$785( g, selectedMenu, i, nameOffset2, ( width >> 1 ), textYCoord, true );
                        if ( ok == 0 )
                            _$765( g, nameOffset2, (width >> 1), textYCoord, ALIGN_HCENTER, false );

                        // Draws left/(selected)/right arrows
                        _$777( g, 2, textYCoord - 2, width - 4, rowHeight );                            
                        if (drawHorizontalSelectArrows)
                        {
                            int y2 = textYCoord + ((rowHeight >> 1) - 5);
                            _$775( g, 7, y2, 7, -1 );
                            _$775( g, width - 8, y2, 7, 1 );
                        }
                    }
                }                
                
            /*-------------------------------------------
             *  List menus
             *------------------------------------------*/
        
                else
                {
                    // vertical scrollbar
                    int a = width >> 5;
                    // A negative range means the list fits, so no scrollbar is drawn.
                    if ( _$640 >= 0 ) {
                        int x4 = width - a;
                        g.setColor( 0xC4C4C4 );
                        g.fillRect( x4, listTop - 1, a, height );
                        g.setColor( 0 );
                        g.drawLine( x4, listTop + 1, ( x4 + a ) - 1, listTop + 1 );
                        g.drawLine( x4 + 1, listTop, ( x4 + a ) - 2, listTop );
                        int endy = height - 2;
                        g.drawLine( x4, endy - 1, ( x4 + a ) - 1, endy - 1 );
                        g.drawLine( x4 + 1, endy, ( x4 + a ) - 2, endy );
                        // Places the thumb in proportion to the scroll position, rounded up by
                        // adding range-1 before dividing. The clamp below keeps the thumb above
                        // the bottom cap.
                        int y2 = ( ( ( ( _$642 - 6 ) * _$639 ) + ( _$640 - 1 ) ) / _$640 ) + listTop + 3;
                        if ( ( y2 + _$641 ) > ( height - 4 ) )
                            y2 = ( height - 4 ) - _$641;
                        g.setColor( 0xC40000 );
                        g.fillRect( x4, y2, a, _$641 );
                    }
                    // horizontal scrollbar
                    
                    if ( _$638 > 0 )
                    {
                        int y2 = height - a;
                        g.setColor( 0xC4C4C4 );
                        g.fillRect( 0, y2, width - a, a );
                        g.setColor( 0 );
                        g.drawLine( 0, y2 + 1, 0, ( y2 + a ) - 2 );
                        g.drawLine( 1, y2, 1, y2 + a );
                        int x2 = ( width - ( a + 2 ) );
                        g.drawLine( x2, y2 + 1, x2, ( y2 + a ) - 2 );
                        g.drawLine( x2 - 1, y2, x2 - 1, y2 + a );
                        g.setColor( 0xC40000 );
                        // The horizontal thumb width is the visible width over visible-plus-range,
                        // scaled to the track, rounded up.
                        int barw = ( ( ( ( ( width - 6 ) - 5 ) * ( width - 4 ) ) + ( _$638 - 1 ) ) / ( _$638 + ( width - 4 ) ) );
                        // The thumb offset uses the same scale as its width. The next check keeps
                        // it inside the right cap.
                        int barx = ( ( ( ( ( width - 6 ) - 5 ) * _$637 ) + ( _$638 - 1 ) ) / ( _$638 + ( width - 4 ) ) );
                        if ( ( ( barx + 3 + barw ) > ( ( width - 7 ) ) ) )
                            barx = ( ( width - 7 ) - 3 ) - barw;
                        g.fillRect( barx + 3, y2, barw, a );
                    }
                    // The clip leaves room for the scrollbar on the right, and at the bottom when
                    // a horizontal bar exists.
                    if ( _$638 > 0 )
                        g.setClip( 0, listTop, ( width - ( a + 1 ) ), ( height - listTop ) - ( a + 1 ) );
                    else
                        g.setClip( 0, listTop, ( width - ( a + 1 ) ), height - listTop );
                    listTop += 2;

                    g.setColor( 0x164597 );
                    g.setFont( _$619 );
                    // Draws any menu-specific extra content at the current horizontal scroll,
                    // before the rows.
                    _$785( g, selectedMenu, -1, 0, 2 - _$637, listTop, false );

                    // (flags & 0x80) - row is not drawn
                    // (flags & 0x0c) - draw left/right arrows

                    for ( int i = 0; i < itemCount; i++)
                    {
                        // Row positions come from _$632 minus the scroll offset. Only rows that
                        // start inside the list area are drawn.
                        int y4 = ( _$632[ i ] + listTop ) - _$639;
                        if ( y4 >= listTop && y4 < height )
                        {
                            byte menuFlags = _$628[ menuDataOffset + 6 + ( i << 2 ) ];
                            if ( ( menuFlags & 0x80 ) == 0 )
                            {
                                byte menuData3 = _$628[ menuDataOffset + 7 + ( i << 2 ) ];
                                boolean highlighted = _$645 == i;
                                int offset2 = _$709( _$628[ menuDataOffset + 5 + ( i << 2 ) ], 0 );
                                int xc;
                                if ( drawMode == ALIGN_HCENTER ) 
                                    xc = ( width - 4 ) >> 1;
                                else 
                                    xc = 2 - _$637;
                                
                                // Rows whose type has bit 1 or 4 set use the item font. All others
                                // use the title font.
                                if ( ( menuFlags & 0x12 ) != 0 )
                                    g.setFont( _$619 );
                                else
                                    g.setFont( _$620 );

                                if ( highlighted )
                                    g.setColor( 0xC40000 );
                                else
                                    g.setColor( 0x164597 );

                                int ok = 0;
                                int teamNo = _$628[ menuDataOffset + 8 + ( i << 2 ) ] & 0xff;
                                if (teamNo != 0)
                                    ok = _$785( g, selectedMenu, teamNo, offset2, xc,  y4, highlighted );

                                int x6 = 0;
                                if ( ok == 0 ) {
                                    _$765( g, offset2, xc, y4, drawMode, false ); 
                                    x6 = ( width - 11 ) - 4;
                                }
                                else {
                                    // When _$785 drew the row it returns a width, which is used
                                    // instead of the default.
                                    x6 = ok + 4;
                                }
                                
                                //  Draw Options with left/right arrows next to them
                                int w = 0;
                                if ( menuFlags == 0x04 )
                                {
                                    int offset3 = _$739( menuData3, _$633[ i ] );
                                    w = _$767( _$620, offset2 );
                                    
                                    // Option text one row below the name
                                    g.setFont( _$619 );
                                    // The option's current value is drawn one row below its name.
                                    _$765(  g, offset3, xc, y4 + rowHeight, drawMode, false );
                                }
                                else if ( menuFlags == 0x08 )
                                {
                                    // Slider
                                    w = _$767( _$620, offset2 );
                                    int xst = ( width >> 1 ) / ( menuData3 - 1 );
                                    int sliderW = xst * ( menuData3 - 1 ) + 2;
                                    g.drawRect( xc - ( sliderW >> 1 ), y4 + rowHeight + 3, sliderW, 2 );
                                    g.fillRect( ( xc - ( sliderW >> 1 ) ) + ( _$633[ i ] * xst ), y4 + rowHeight + 1, 3, 7 );
                                }
                                else if ( menuFlags == 0x20 )
                                {
                                    g.drawImage( _$627[ menuData3 ], xc, y4, drawMode );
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
                                    _$775( g, ( ( ( width - 6 ) >> 1 ) - (w / 2) ) - 4, y5 - 4, 11, -1 );
                                    _$775( g, ( ( ( width - 6 ) >> 1 ) + (w / 2) ) + 4, y5 - 4, 11, 1 );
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
            if (_$665)
            {
                _$561();
                _$689.unloadGame();
                loadMenuSystem(true);
                _$665 = false;
            }

            // Start or resume a match
            if ( _$651 != 0 )
            {
                // Clears screen white
                g.setColor( 0xFFFFFF );
                g.setClip( 0, 0, _$647, _$648 );
                g.fillRect( 0, 0, _$647, _$648 );
                int offset;
                
                // Store the first two bytes of the team record
                int dataIndex = (( _$672 & 0xff) * 339);
                _$667[ dataIndex + 0 ] = ( byte )_$675;
                _$667[ dataIndex + 1 ] = ( byte )_$676;
                // Converts the match length setting to a timer value. Setting s gives 2s+3
                // minutes, scaled by 60/90 in 8-bit fixed point. For example, s=0 gives
                // 3*60*256/90 = 512, times 1000 and shifted right by 8, which is 2000. s=1 gives
                // 76800/90 = 853 after integer division, which ends as 3332.
                _$689.matchTimerMinute = ((( _$678 << 1 ) + 3) * 60 * 256) / 90 * 1000 >> 0x08;        

                boolean game2 = true;
            
                // Order the two teams so that the team record in _$672 comes first
                int menuIndexA;
                int menuIndexB;
                // When _$681 is the current team record it goes first and game2 stays true.
                // Otherwise the sides are swapped and startMatch is told side 1.
                if ( _$681 == _$672 )
                {
                    game2 = true;
                    menuIndexA = _$681 & 0xff;
                    menuIndexB = _$682 & 0xff;
                }
                else
                { 
                    game2 = false;
                    menuIndexA = _$682 & 0xff;
                    menuIndexB = _$681 & 0xff;
                }

                boolean returning = true;

                // Only action 1 starts a new match and resets _$693 and _$694. Action 2 keeps
                // returning true, and other actions set it false.
                if ( _$651 == 1)
                {
                    _$693 = 0;
                    _$694 = 0;
                    _$689.startMatch( _$686, _$667, menuIndexA, menuIndexB,
                            _$669, _$691, game2?0:1);
                }
                else if ( _$651 == 2) {
                    returning = true;
                }
                else {
                    returning = false;
                }
                offset = _$739( 15, 0 );
                // Each text entry starts with a little-endian 16-bit length followed by that many
                // bytes. The target array must hold len+1 bytes for the zero terminator.
                int len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( _$628, offset + 2, menuPeriodNames[ 0 ], 0, len );
                menuPeriodNames[ 0 ][ len ] = 0;
                offset = _$739( 15, 1 );
                len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( _$628, offset + 2, menuPeriodNames[ 1 ], 0, len );
                menuPeriodNames[ 1 ][ len ] = 0;
                offset = _$739( 16, 0 );
                len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( _$628, offset + 2, menuEndPeriodNames[ 0 ], 0, len );
                menuEndPeriodNames[ 0 ][ len ] = 0;
                offset = _$739( 16, 1 );
                len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( _$628, offset + 2, menuEndPeriodNames[ 1 ], 0, len );
                menuEndPeriodNames[ 1 ][ len ] = 0;
                
                for ( int i = 0; i < 7; i++ )
                {
                    offset = _$739( 14, i );
                    len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                    System.arraycopy(_$628, offset + 2, menuRefInfoNames[ i ], 0, len);
                    menuRefInfoNames[ i ][ len ] = 0;
                }
                // The high byte of _$672 selects the text table that holds the team names.
                int count10 = (_$672 >> 8) + 0;
                offset = _$739( count10, menuIndexA & 0xff );
                len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( _$628, offset + 2, menuTeamNames[ 0 ], 0, len );
                menuTeamNames[ 0 ][ len ] = 0;
                offset = _$739( count10, menuIndexB & 0xff);
                len = ( _$628[ offset + 0 ] & 0xff ) | ( ( _$628[ offset + 1 ] & 0xff ) << 8 );
                System.arraycopy( _$628, offset + 2, menuTeamNames[ 1 ], 0, len );
                menuTeamNames[ 1 ][ len ] = 0;
                _$689.copyPlayerStats(_$667, menuIndexA, _$669, 0, returning);
                _$689.copyPlayerStats(_$667, menuIndexB, _$691, 1, returning);
            
                offset = ((menuIndexA) * 339);
                int awayOffset = ((menuIndexB) * 339);
                byte homeStrip = _$667[ offset + 2 ];
                byte awayStrip = _$667[ awayOffset + 3 ];
                // If the two teams share a strip, the away side first tries its other strip. If
                // that still clashes, the home side switches.
                if ( homeStrip == awayStrip )
                    awayStrip = _$667[ awayOffset + 2 ];
                if ( homeStrip == awayStrip )
                    homeStrip = _$667[ offset + 3 ];
                _$561();
                // Actions 1 and 2 load the game with the chosen strips. Higher actions resume a
                // paused game.
                if ( _$651 < 3 )
                    _$689.loadGame(homeStrip, awayStrip);
                else
                    _$689.loadGameUnpause();
            
                _$689.setMasterState(3, returning);
                // Cleared so the match start runs only once per request.
                _$651 = 0;
            }
        }

        // Index of the item of the menu whose data byte equals val, or -1
        private int _$800( int menu, int val )
        {
            int offy = _$709( menu, 2 );
            // The item count is a signed byte, so a menu holds at most 127 items.
            byte c = _$628[ offy + 0 ];
            for ( int i = 0; i < c; i++, offy += 4 )
                if ( ( _$628[ offy + 8 ] & 255 ) == val )
                    return i;
            return -1;
        }
        
        void Menu_ChangeMenuData( int menu, int val, int o, int newData )
        {
            int index = _$800( menu, val );
            if ( index != -1 )
            {
                int offy = _$709( menu, 2 );
                // o picks the field within the item: 0 text, 1 type, 2 data, 3 tag.
                _$628[ offy + 5 + o + ( index << 2 ) ] = (byte) newData;
                // Resets the item's current value after its data changes.
                _$633[ index ] = 0;
            }
        }
        
        public void Menu_HandleJoystick( int input )
        {
            int selectedMenu = _$636;             // Determine Current Selected Menu + Menu offset in data
            int menuOffset = _$709( selectedMenu, 2 );

            // Key 0x40 selects the item in _$654 directly
            if ( (( input & 0x40) != 0) && (_$654 >= 0) ) {
                _$645 = _$654;
                // Turns the direct selection into a fire press, so the item is handled like a
                // normal selection.
                input = 16;
            }
            
            // Each item is 4 bytes starting at menu offset +5: text id, type, type data, then a
            // team or tag byte used for actions and lookups.
            int itemTag = _$628[ menuOffset + 6 + ( _$645 << 2 ) ];
            int itemData = _$628[ menuOffset + 8 + ( _$645 << 2 ) ] & 0xff;

            // Items of type 0x01 and 0x10 act when fire is pressed
            if ( ( itemTag == 0x01 || itemTag == 0x10 ) && ( input & 0x10 ) != 0 )
            {
                // Every fire action first goes through _$804 with the menu and the item's tag
                // byte.
                _$804( selectedMenu, itemData, 0, 0 );
                if ( itemTag == 0x01 )
                {
                    _$710( selectedMenu, 3 );
                    _$491( _$628[ menuOffset + 7 + ( _$645 << 2 ) ], selectedMenu );
                }
                else {
                    menuRefresh = true;
                }
            }
            // Main/generic menu screen
            else if ( _$628[ menuOffset + 2 ] == 0 )
            {
                // Only item 1 is checked for an option or slider. The left/right keys then change
                // that item's value instead of moving the selection.
                byte itemTypeFlag = _$628[ menuOffset + 6 + ( 1 << 2 ) ];
                int a = -1;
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
                        byte noItems = _$628[ menuOffset + 0 ];
                        // Wraps around in either direction until it reaches an item whose type has
                        // bit 0 set. The menu must hold at least one such item, or this loop never
                        // ends.
                        do
                        {
                            _$645 += step;
                            if ( _$645 < 0 )
                                _$645 = noItems - 1;
                            if ( _$645 >= noItems )
                                _$645 = 0;
                        }
                        while ( ( _$628[ menuOffset + 6 + ( _$645 << 2 ) ] & 1 ) == 0 );
                    }
                }
                else
                {
                    if ( ( input & 0x01 ) != 0 )
                    {
                        a = 1;
                        _$633[ 1 ]--;
                        menuRefresh = true;
                    }
                    if ( ( input & 0x02 ) != 0 )
                    {
                        a = 4;
                        _$633[ 1 ]++;
                        menuRefresh = true;
                    }
                    int i;
                    // For Options With < > Keys
                    if ( itemTypeFlag == 0x04 )
                    {
                        // Option values wrap around within the number of entries in the option's
                        // text table.
                        i = _$734( _$709( _$628[ menuOffset + 7 + ( 1 << 2 ) ], 1 ) + 0 );
                        if ( _$633[ 1 ] < 0 ) _$633[ 1 ] = i - 1;
                        if ( _$633[ 1 ] == i ) _$633[ 1 ] = 0;
                    }
                    else // For options with slider
                    {
                        // Slider values stop at 0 and data-1 instead of wrapping.
                        i = _$628[ menuOffset + 7 + ( 1 << 2 ) ];
                        if ( _$633[ 1 ] < 0 ) _$633[ 1 ] = 0;
                        if ( _$633[ 1 ] == i ) _$633[ 1 ] = i - 1;
                    }
                    itemData = _$628[ menuOffset + 8 + ( 1 << 2 ) ] & 0xff;
                    // Passes 1 for left and 4 for right so the handler knows which key changed the
                    // value.
                    if ( a != -1 )
                        _$804( selectedMenu, itemData, a, _$633[ 1 ] );
                }
            }
            // List menus
            else
            {
                byte a = _$628[ menuOffset + 6 + ( _$643 << 2 ) ];   // Flags of the row under the cursor
                // Sideways scrolling is blocked on option and slider rows, because left and right
                // change their value there.
                if ( a != 0x04 && a != 0x08 && _$638 > 0 )      
                {
                    if ( ( input & 0x02 ) != 0 )
                    {
                        // Scrolls sideways 26 pixels per key press, clamped to 0..range.
                        _$637 += 26;
                        if ( _$637 > _$638 )
                            _$637 = _$638;
                        menuRefresh = true;
                    }
                    if ( ( input & 0x01 ) != 0 )
                    {
                        _$637 -= 26;
                        if ( _$637 < 0 )
                            _$637 = 0;
                        menuRefresh = true;
                    }
                }
                byte maxItems = _$628[ menuOffset + 0 ];
                
                // Scroll the list row by row
                if ( _$650 <= 1 )
                {
                    if ( ( input & 0x04) != 0 && _$643 > 0 )
                    {
                        menuRefresh = true;
                        _$643--;
                    }
                    // _$632 holds one more entry than there are items: the end position of the
                    // last row. Moving down is only allowed while content remains below the
                    // visible height.
                    if ( ( input & 0x08) != 0 && _$632[ maxItems ] - _$639 > _$642 )
                    {
                        menuRefresh = true;
                        _$643++;
                    }
                    // In row-by-row mode the list top always lines up with the cursor row.
                    _$639 = _$632[ _$643 ];
                }
                // Move the cursor, skipping hidden rows
                else
                {
                    if ( ( input & 0x04 ) != 0 )
                    {
                        _$643--;
                        // Moving up skips rows with flag 0x80, stopping at row 0.
                        while ( _$643 > 0 && ( _$628[ menuOffset + 6 + ( _$643 << 2 ) ] & 0x80 ) != 0 )
                            _$643--;
                        menuRefresh = true;
                    }
                    if ( ( input & 0x08 ) != 0 )
                    {
                        _$643++;
                        // Moving down skips hidden rows. The clamp below keeps the cursor on the
                        // last item.
                        while ( ( _$628[ menuOffset + 6 + ( _$643 << 2 )] & 0x80 ) != 0 )
                            _$643++;
                        menuRefresh = true;
                    }
                    if ( _$643 < 0 )
                        _$643 = 0;
                    if ( _$643 >= maxItems )
                        _$643 = maxItems - 1;
                    if ( _$632[ _$643 ] < _$639 )
                        _$639 = _$632[ _$643 ];
                    // Scrolls just far enough that the bottom of the cursor row fits, then snaps
                    // to the first row starting at or after that offset so no row is cut at the
                    // top.
                    if ( _$632[ _$643 + 1 ] - _$639 > _$642 )
                    {
                        _$639 += ( ( _$632[ _$643 + 1 ] - _$639 ) - _$642 );
                        for ( int i = 0; i < maxItems; i++ )
                            if ( _$632[ i ] >= _$639 )
                            {
                                _$639 = _$632[ i ];
                                break;
                            }
                    }
                    
                    // Rows above _$644 cannot take the cursor.
                    if ( _$643 < _$644 ) 
                    {
                        _$643 = _$644;
                    }
                    // Type 2 rows can take the cursor but never become the selected item.
                    if ( _$628[ menuOffset + 6 + (_$643 << 2) ] != 2 ) // Type 2 rows cannot be selected
                        _$645 = _$643;
                }
            }
        }
    }
}
