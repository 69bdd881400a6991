import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet
{
	// Master game state constants
	protected static final int GAME_STATE_MENU         = 1;
	protected static final int GAME_STATE_READY_TO_RUN = 2;

	// Main game state (master state)
	protected static final byte GAME_STATE_GLOBAL_FADE_IN      = 0x00;
	protected static final byte GAME_STATE_GLOBAL_IN_GAME      = 0x03;
	protected static final byte GAME_STATE_GLOBAL_EXIT         = 0x06;


	class Game extends Canvas implements Runnable
	{
		// Main game thread
		private volatile Thread gameThread;
		public boolean goIntoPause;

		// Game data buffer
		private byte[] dataBuffer;

		// Loaded images
		private Image[] imageCache;

		// Splash images, shown one per phase
		private Image splashImage0;
		private Image splashImage1;
		private Image splashImage2;
		private Image splashImage3;

		// Game state
		private int state;
		private int phase; // sub-state, used in fade-in and fade-out
		private int phaseStartTime;
		private int frameCount;

		// Maps raw key codes to game key values
		private byte keyMap[];


		// Last pressed key
		private int pendingKey;
		
		public SmallMenuSystem menuSystem;

		private void drawFadeIn(Graphics driver,final int key)
		{
			Graphics g;

			// Create the image used for the splash
			Image imgRntProgramm = Image.createImage(101,80);
			g = imgRntProgramm.getGraphics();
			
			switch(phase)
			{
			case 0:// Draw the first splash image on a white background
				g.setGrayScale(255);
				g.fillRect(0,0,101,80);
				g.drawImage(splashImage0,50,40,Graphics.HCENTER | Graphics.VCENTER);
				driver.drawImage(imgRntProgramm,0,0,Graphics.TOP|Graphics.LEFT);
				break;
			case 1:// Draw the second splash image
				g.setGrayScale(255);
				g.fillRect(0,0,101,80);
				g.drawImage(splashImage1,50,40,Graphics.HCENTER | Graphics.VCENTER);
				driver.drawImage(imgRntProgramm,0,0,Graphics.TOP|Graphics.LEFT);
				break;
			case 2:// Draw the third splash image
				driver.setGrayScale(255);
				driver.fillRect(0,0,101,80);
				g.drawImage(splashImage2,50,40,Graphics.HCENTER | Graphics.VCENTER);
				driver.drawImage(imgRntProgramm,0,0,Graphics.TOP|Graphics.LEFT);
				break;
			case 3:// Draw the fourth splash image
				g.setGrayScale(255);
				g.fillRect(0,0,101,80);
				g.drawImage(splashImage3,50,40,Graphics.HCENTER | Graphics.VCENTER);
				driver.drawImage(imgRntProgramm,0,0,Graphics.TOP|Graphics.LEFT);
			// Phase 3 has no break, so it also runs this case and switches to the menu on the same
			// paint.
			case 4:// Switch to the menu
				setMasterState(GAME_STATE_MENU,false);
				break;
			}
			
			// Get time diff
			int timeDiff=((int)System.currentTimeMillis())-phaseStartTime;

			// After the first second of a phase frameCount rises by one per paint and stops at 30.
			if(timeDiff>1000)
			{
				frameCount=frameCount+1;
				if(frameCount>30)
				{
					frameCount=30;
				}
			}

			// Advance phases
			if(timeDiff>2000)
			{
				frameCount=0;
				phase=phase+1;
				phaseStartTime=(int)System.currentTimeMillis();
			}
		}

		private void drawFadeOut(Graphics driver,final int key)
		{
			// if no DBI images are loaded, load them
			if(splashImage0==null) 
			{
				menuSystem.initMenu();
				loadDbi();
			}
			
			// Direcly draw the state
			switch(phase)
			{
				case 0:
					Graphics g;

					// Create the image used for the splash
					Image imgRntProgramm = Image.createImage(101,80);
					g = imgRntProgramm.getGraphics();

					// Redraw the first logo again
					g.setGrayScale(255);
					g.fillRect(0,0,101,80);
					g.drawImage(splashImage0,50,40,Graphics.HCENTER | Graphics.VCENTER);
					driver.drawImage(imgRntProgramm,0,0,Graphics.TOP|Graphics.LEFT);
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
			int timeDiff=((int)System.currentTimeMillis())-phaseStartTime;
			if(timeDiff>2000)
			{
				phase=phase+1;
				phaseStartTime=(int)System.currentTimeMillis();
			}
		}

		public void run()
		{
			// get the current thread
			Thread currentThread=Thread.currentThread();

			// wait for state to change or to paint  the screen
			while((state==GAME_STATE_GLOBAL_FADE_IN) && (currentThread==gameThread))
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
			splashImage1=null;
			splashImage2=null;
			splashImage3=null;
			System.gc();
			Runtime.getRuntime().freeMemory();
			System.gc();

			// Create the menu system
			menuSystem = new SmallMenuSystem(this);
			
			// Run the gamecycle while the state isn't set to exit
			while((state!=GAME_STATE_GLOBAL_EXIT) && (currentThread==gameThread))
			{
				// wait for state to set to in game
				while((state!=GAME_STATE_GLOBAL_IN_GAME) && (currentThread==gameThread))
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
				while((state==GAME_STATE_GLOBAL_IN_GAME) && (currentThread==gameThread))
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
					
					// Destroy game data on pause
					if((state==GAME_STATE_GLOBAL_IN_GAME)&&((!isShown())||goIntoPause)) 
					{
						goIntoPause=false;
						tiledBackgroundDelete();
						imageCache=null; // destroy image cache
						dataBuffer=null; // destroy data buffer
						menuSystem.loadMenuSystem(false);
						setMasterState(GAME_STATE_READY_TO_RUN,false);
					}

				}
			}

			// wait for the exit state
			while((state==GAME_STATE_GLOBAL_EXIT) && (currentThread==gameThread))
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

		public void paint(Graphics driver)
		{
			if(state==GAME_STATE_GLOBAL_FADE_IN) // Draw the splash sequence
			{
				drawFadeIn(driver, pendingKey);
			}
			else if(state==GAME_STATE_GLOBAL_EXIT) // Draw the exit sequence
			{
				drawFadeOut(driver, pendingKey);
			}
			else if(state!=GAME_STATE_GLOBAL_IN_GAME) // Draw the menu
			{
				menuSystem.Menu_Update(driver, pendingKey);
				// Menu keys are consumed once per paint, so holding a key does not repeat it in
				// the menu; in game the key stays until keyReleased clears it.
				pendingKey = 0; // return keyState to zero
			}
			else if(state==GAME_STATE_GLOBAL_IN_GAME) // Draw the actual game
			{
				gameUpdate(driver);
			}
		}

		public void keyReleased(int keyCode)
		{
			pendingKey = 0;
		}

		public void keyPressed(int keyCode)
		{
			// Only the low 8 bits of the key code index the table, so negative codes and codes
			// above 255 wrap into 0..255; keyMap must therefore hold 256 entries.
			pendingKey=keyMap[keyCode&0xFF];
		}
	}
}
