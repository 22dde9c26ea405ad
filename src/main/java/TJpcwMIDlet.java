import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class TJpcwMIDlet extends MIDlet implements CommandListener, Runnable
{
	private Display				display;
	private TBoard[]			boards;						// crossword data
	private String				detailsText;					// crossword details
	private String				appVersion	= "1.0";		// generator version
	private TConfig				config;
	private Image				offscreen;					// offscreen image
	private List				unusedList;					// not used
	private List				crosswordList;			// crossword selection screen
	private Form				form;						// form for about, help pages
	private Image				splashImage;				// splash screen
	private Image				pointImage;					// point image for about, help etc
	private int					canvasWidth, canvasHeight;	// canvas sizes
	private TCanvasInit			canvasInit;					// canvas wrapper
	private Thread				thread;						// thread
																				// state machine
	private int					state		= 0;			// current state
	private long				tickCounter;
	private boolean				canvasActive;				// boards repaint flag
	private Image[]				snowImages;
	private TSprite[]			snowSprites;
	private boolean				snowEnabled;
	private Image[]				cellImages;
	private long				maxPaintTime			= 0;
	private static final int	ACTION_TICK				= 0;	// ticker
	private static final int	ACTION_INIT				= 1;	// resource initialization
	private static final int	ACTION_OPEN				= 2;	// board open after list select
	private static final int	ACTION_UNUSED_3			= 3;	// unused
	private static final int	ACTION_MOVE_LEFT		= 10;	// left arrow
	private static final int	ACTION_MOVE_RIGHT		= 11;	// right arrow
	private static final int	ACTION_MOVE_UP			= 12;	// up arrow
	private static final int	ACTION_MOVE_DOWN		= 13;	// down arrow
	private static final int	ACTION_FIRE				= 14;	// fire
	private static final int	ACTION_SCALE			= 15;	// zoom
	private static final int	ACTION_COLOR			= 16;	// change palette
	private static final int	ACTION_HINT				= 17;	// change hint mode
	private static final int	ACTION_SHOW_LIST		= 18;	// show boards list
	private static final int	ACTION_DETAILS			= 19;	// show board details
	private static final int	ACTION_DATE_TIME		= 20;	// show date time screen
	private int					pendingAction;				// pending action code
	private int					pendingArg;					// pending action argument
	private int					currentAction;				// current action in backgrnd
																// thread
	private int					currentArg;					// current action argument in
																// backgrnd thread
																// counters
	private int					openCount;					// count of MIDlet opening
	private int					savedSeconds;					// saved previous solve time
	private long				startTime;					// solve time, msec
	private boolean				nokiaFullCanvas			= false;
	private boolean				midp2					= false;
																				// commands
	private Command				playCommand;			// play selected crossword
	private Command				aboutCommand;			// show MIDlet information
	private Command				listCommand;			// change crossword
	private Command				helpCommand;			// show help page
	private Command				exitCommand;			// exit from MIDlet
	private Command				detailsCommand;			// crossword details
	private Command				backCommand;			// back to last crossword
	private Command				dateTimeCommand;
	private Command				informationCommand;		// crossword set details
	private int					selectedBoard;				// board selected in list
	private long				lastCommandTime;			// last time when some command
																// processed
	private boolean				keyWasPressed;
	private boolean				repaintPending;				// true, if sync buffer repaint
																// pending
	private Displayable			previousDisplayable;
	private static final String	HELP_TEXTS[]			= {
												"Dial, Left softkey: ",
												"Open crosswords list",
												"Key 1: ", "Zoom in",
												"Key 2, Up: ", "Move up",
												"Key 3: ", "Zoom out",
												"Key 4, Left: ", "Move left",
												"Key 5, Fire: ",
												"Set / reset cell under cursor",
												"Key 6, Right: ", "Move right",
												"Key 7: ", "Date and Time",
												"Key 8, Down: ", "Move down",
												"Key 9: ", "Crossword details",
												"Key 0: ", "Color",
												"Key *: ", "Hint show / hide",
												"Key #: ", "Snow on / off"
											};
	private int					unusedValue;

	/**
	 * Constructor
	 */
	public TJpcwMIDlet()
	{
		// test for MIDP 2 and Nokia full canvas
		try
		{
			// A null profiles property throws here, and the catch leaves both flags false without
			// reaching the FullCanvas probe. A "2" at index 0 does not count.
			midp2 = System.getProperty("microedition.profiles").indexOf("2") > 0;
			// When the class is absent, forName throws rather than returning null, so the flag is
			// set only if the class resolves.
			if(Class.forName("com.nokia.mid.ui.FullCanvas") != null)
			{
				nokiaFullCanvas = true;
			}
			}catch(Throwable t)
		{
		}
		// initialize canvas
		display = Display.getDisplay(this);
		try
		{
			Class clazz;
			// The canvas class is chosen by name, so TNokiaCanvas and its Nokia imports are only
			// loaded on devices where FullCanvas was found.
			if(nokiaFullCanvas)
				clazz = Class.forName("TNokiaCanvas");
			else
				clazz = Class.forName("TCanvas");
			canvasInit = (TCanvasInit)clazz.newInstance();
			canvasInit.setMidlet(this);
			display.setCurrent(canvasInit.getCanvas());
			canvasInit.getCanvas().repaint();
			}catch(Throwable t)
		{
			System.out.println("Canvas init error: " + t);
		}
		// start background thread and request for resource initialization
		thread = new Thread(this);
		// The worker starts before INIT is queued. Until then it sees action 0 (ACTION_TICK) and
		// idles in 100 ms sleeps.
		thread.start();
		setPending(ACTION_INIT, 0);
	}

	/**
	 * some command was pressed
	 * 
	 * @param c
	 *            the command
	 * @param d
	 *            the target
	 */
	public void commandAction(Command c, Displayable d)
	{
		// debounce list selector
		if(d == crosswordList && lastCommandTime + 400L > System.currentTimeMillis())
		{
			return;
		}
		// process action
		if(c == listCommand)
		{
			setPending(ACTION_SHOW_LIST, 0);
		}
		else if(c == backCommand)
		{
			// Back returns to the last opened board if the form opened over it, otherwise to the
			// list (a phone's own command menu may be what was current then).
			if(previousDisplayable != canvasInit.getCanvas())
			{
				setPending(ACTION_SHOW_LIST, 0);
			}
			else
			{
				setPending(ACTION_OPEN, selectedBoard);
			}
		}
		else if(c == exitCommand)
		{
			destroyApp(true);
			notifyDestroyed();
		}
		else if(c == playCommand)
		{
			tickCounter = 2000L;
			setPending(ACTION_OPEN, crosswordList.getSelectedIndex());
		}
		else if(c == detailsCommand)
		{
			// Details describes the highlighted list item, so the selection changes before the
			// board is opened.
			selectedBoard = crosswordList.getSelectedIndex();
			setPending(ACTION_DETAILS, 0);
		}
		else if(c == dateTimeCommand)
		{
			setPending(ACTION_DATE_TIME, 0);
		}
		else if(c == helpCommand)
		{
			showHelp();
		}
		else if(c == aboutCommand)
		{
			showAbout();
		}
		else if(c == informationCommand)
		{
			showInformation();
		}
	}

	/**
	 * Create images of board cells. 10 cells with 0..9 green points. Each cell is 10x10
	 * pixels size.
	 */
	private void createCellImages()
	{
		// Ten 10x10 images, where image i shows i green points in a 3x3 grid. Grid lines fall at
		// 0, 3, 6 and 9, and each point fills the 2x2 inside one square.
		cellImages = new Image[10];
		for(int i = 0; i < 10; i++)
		{
			Image image = Image.createImage(10, 10);
			Graphics gr = image.getGraphics();
			// white background
			gr.setColor(0xffffff);
			gr.fillRect(0, 0, 9, 9);
			gr.setColor(0x400000);
			// dark red grid
			for(int x = 0; x < 10; x += 3)
				gr.fillRect(x, 0, 1, 10);
			for(int y = 0; y < 10; y += 3)
				gr.fillRect(0, y, 9, 1);
			// green points
			int levels = i;
			gr.setColor(0x00ff00);
			for(int x = 0; x < 10; x += 3)
			{
				for(int y = 0; y < 10; y += 3)
				{
					if(levels > 0)
					{
						// Points fill column by column: image 4 marks squares (0,0), (0,3), (0,6)
						// and (3,0). The break leaves only the inner loop, but once levels is 0
						// every later column breaks at once.
						levels--;
						gr.fillRect(x + 1, y + 1, 2, 2);
					}
					else
					{
						break;
					}
				}
			}
			// add single cell image
			cellImages[i] = image;
		}
	}

	/**
	 * sleep routine
	 * 
	 * @param msec
	 */
	private void pause(int msec)
	{
		try
		{
			Thread.sleep(msec);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Destroy midlet application. Write user progress to Record Store.
	 * 
	 * @param unconditional
	 */
	public void destroyApp(boolean unconditional)
	{
		// stops the background thread
		thread = null;
		try
		{
			// Saving happens only after loading finished (state 2). The store is deleted and
			// rewritten in the order loadResources reads it: board, open count, seconds, snow,
			// then each board's data.
			if(state == 2)
			{
				config = new TConfig("jpcw");
				config.delete();
				config.open();
				// write selected board index
				config.setRecord(-1, selectedBoard);
				// write open count
				config.setRecord(-1, openCount);
				// write solve time
				config.setRecord(-1, (int)(savedSeconds + (System.currentTimeMillis() - startTime) / 1000L));
				// write snow state
				if(snowEnabled)
				{
					config.setRecord(-1, 1);
				}
				else
				{
					config.setRecord(-1, 0);
				}
				// write other boards user progress
				for(int i = 0; i < boards.length; i++)
				{
					boards[i].saveEditData(config);
				}
				config.close();
			}
			}catch(Exception e)
		{
			System.out.println("save error " + e.getMessage());
		}
	}

	/**
	 * draw board image. If snow enabled - draw snow sprites too
	 */
	private void drawBoard()
	{
		// Only rendering into offscreen is timed. The wait in flushToScreen is outside
		// maxPaintTime.
		long t = System.currentTimeMillis();
		Graphics g = offscreen.getGraphics();
		if(snowEnabled)
		{
			boards[selectedBoard].repaint(g, snowSprites);
		}
		else
		{
			boards[selectedBoard].repaint(g, null);
		}
		t = System.currentTimeMillis() - t;
		if(t > maxPaintTime)
			maxPaintTime = t;
		flushToScreen();
	}

	/**
	 * Draw splash screen
	 * 
	 * @param g
	 */
	private void paintSplash(Graphics g)
	{
		canvasWidth = g.getClipWidth();
		canvasHeight = g.getClipHeight();
		if(canvasHeight == 144)
			canvasHeight = 208;
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		// paint splash screen
		if(splashImage != null)
		{
			// The shift binds looser than minus, so this is (width - imageWidth) / 2. A 176-pixel
			// canvas with a 120-pixel image gives x = 28.
			g.drawImage(splashImage, canvasWidth - splashImage.getWidth() >> 1,
					canvasHeight - splashImage.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
		}
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		int fontHeight = font.getHeight();
		String str = "Japanese Crosswords " + appVersion;
		int sw = font.stringWidth(str);
		int x = canvasWidth - sw >> 1;
		int y = 8;
		// draw shadow
		if(splashImage != null)
		{
			// The yellow shadow is drawn only when the splash image loaded.
			g.setColor(0xffff00);
			g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x000000);
		g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
		str = "www.crossword-maker.example";
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		fontHeight = font.getHeight();
		sw = font.stringWidth(str);
		x = canvasWidth - sw >> 1;
		y = canvasHeight - fontHeight - 2;
		// draw shadow
		if(splashImage != null)
		{
			g.setColor(0xffff00);
			g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x000000);
		g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draw buffered image. The repaint is done asynchronously, the drawing thread waits
	 * for this call
	 * 
	 * @param g
	 */
	private void paintBuffer(Graphics g)
	{
		// This is the other half of flushToScreen. It draws only when a flush is pending, then
		// wakes the worker blocked in offscreen.wait().
		synchronized(offscreen)
		{
			if(repaintPending)
			{
				g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			repaintPending = false;
			offscreen.notify();
		}
	}

	/**
	 * Format int to string adding leading zero below 10
	 * 
	 * @param value
	 */
	private String twoDigits(int value)
	{
		// Example: 5 gives "05" and 12 gives "12". Values of 100 or more keep all their digits.
		return (value < 10 ? "0" : "") + Integer.toString(value);
	}

	/**
	 * get pending action code
	 */
	private synchronized int takePendingAction()
	{
		// A single-slot mailbox. Resetting to ACTION_TICK makes the idle loop tick, and the
		// argument is captured under the same lock as the action.
		currentAction = pendingAction;
		currentArg = pendingArg;
		pendingAction = ACTION_TICK;
		return currentAction;
	}

	/**
	 * calculate full solve time, cumulative function
	 */
	private String solveTime()
	{
		// Example: 3725 seconds gives "01:02:05". Hours are not wrapped.
		int secs = (int)(savedSeconds + (System.currentTimeMillis() - startTime) / 1000L);
		int hours = secs / 3600;
		int mins = (secs % 3600) / 60;
		String str = twoDigits(hours) + ":";
		str += twoDigits(mins) + ":";
		str += twoDigits(secs % 60);
		return str;
	}

	/**
	 * Load resources from resources and config file. Load state, selected index and all
	 * crosswords.
	 */
	private void loadResources()
	{
		state = 0;
		canvasInit.getCanvas().repaint();
		// A failure here is swallowed and leaves splashImage null, so the splash shows text only.
		// The cell images are then not created either.
		try
		{
			// loading ui resources
			splashImage = Image.createImage("/splash.png");
			pointImage = Image.createImage("/point.png");
			createCellImages();
			pause(300);
			}catch(Exception e)
		{
		}
		state = 1;
		// MIDP2 canvas: switch to full screen mode
		if(midp2 && !nokiaFullCanvas)
			canvasInit.setScreenMode(true);
		canvasInit.getCanvas().repaint();
		// loading crossword cfg file
		try
		{
			// cfg.dat layout: an int count, the details string, the version string, then count
			// board records.
			InputStream stream = getClass().getResourceAsStream("/cfg.dat");
			DataInputStream dataStream = new DataInputStream(stream);
			// number of crosswords
			int n = dataStream.readInt();
			// details
			detailsText = readString(dataStream);
			// generator version
			appVersion = readString(dataStream);
			// load crosswords
			boards = new TBoard[n];
			for(int i = 0; i < n; i++)
			{
				boards[i] = new TBoard();
				boards[i].loadSrcData(dataStream);
			}
			dataStream.close();
			// read last crossword index
			config = new TConfig("jpcw");
			config.open();
			// Records are read from index 1 in the order destroyApp writes them.
			config.index = 1;
			selectedBoard = config.getRecord(config.index++, 0);
			openCount = config.getRecord(config.index++, 0);
			savedSeconds = config.getRecord(config.index++, 0);
			snowEnabled = config.getRecord(config.index++, 1) == 1;
			// read user progress
			for(int i = 0; i < n; i++)
			{
				boards[i].loadEditData(config);
			}
			config.close();
			}catch(Exception e)
		{
			System.out.println("cfg io error: " + e.getClass());
		}
		// load background images
		try
		{
			// Images snow0.png to snow3.png. On a failure, the remaining entries stay null.
			snowImages = new Image[4];
			for(int i = 0; i < 4; i++)
			{
				snowImages[i] = Image.createImage("/snow" + i + ".png");
			}
			}catch(Exception e)
		{
		}
	}

	/**
	 * Create snow sprites
	 */
	private void createSnow()
	{
		try
		{
			// Sprites are sized from canvasWidth and canvasHeight, which are only set in
			// paintSplash, so this must run after the splash was painted.
			snowSprites = new TSprite[20];
			Random rand = new Random();
			int n = 0;
			for(int j = 0; j < 4; j++)
			{
				for(int i = 0; i < 5; i++)
				{
					snowSprites[n++] = new TSprite(snowImages[j], canvasWidth,
							canvasHeight, rand);
				}
			}
			}catch(Exception e)
		{
		}
	}

	/**
	 * Canvas keys processor
	 */
	public synchronized void keyPressed(int keyCode, int gameAction)
	{
		// any key press shortens the splash screen
		keyWasPressed = true;
		// Keys only act once loading is done. Before that they only cut the splash short.
		if(state != 2)
			return;
		switch(keyCode)
		{
			// soft and special device keys open the list, unless reported as UP
			case -6:
			case -7:
			case -10:
			case -11:
			case -1:
				if(gameAction == Canvas.UP)
				{
					// The key is rewritten to '2' and handled as move up by the second switch.
					keyCode = '2';
					break;
				}
				showList();
				return;
			case 21:
			case 22:
				if(midp2)
					showList();
				return;
				// map game actions of other keys to digit keys
			default:
				// Digits, '*' and '#' keep their meaning. Other keys are mapped by game action,
				// and anything still unmapped reaches the default case below as fire.
				if(!((keyCode >= '0') && (keyCode <= '9') || (keyCode == '*') || (keyCode == '#')))
				{
					if(gameAction == Canvas.FIRE)
						keyCode = '5';
					else if(gameAction == Canvas.UP)
						keyCode = '2';
					else if(gameAction == Canvas.LEFT)
						keyCode = '4';
					else if(gameAction == Canvas.RIGHT)
						keyCode = '6';
					else if(gameAction == Canvas.DOWN)
						keyCode = '8';
				}
		}
		// process command
		switch(keyCode)
		{
			// 0 - toggle color scheme
			case '0':
				setPending(ACTION_COLOR, 0);
				return;
				// 1 - zoom in image
			case '1':
				setPending(ACTION_SCALE, 1);
				return;
				// 2 - move up
			case '2':
				setPending(ACTION_MOVE_UP, 0);
				return;
				// 3 - zoom out image
			case '3':
				setPending(ACTION_SCALE, -1);
				return;
				// 4 - move left
			case '4':
				setPending(ACTION_MOVE_LEFT, 0);
				return;
				// 5 - fire
			case '5':
			default:
				setPending(ACTION_FIRE, 0);
				return;
				// 6 - move right
			case '6':
				setPending(ACTION_MOVE_RIGHT, 0);
				return;
				// 7 - show date and time page
			case '7':
				setPending(ACTION_DATE_TIME, 0);
				return;
				// 8 - move down
			case '8':
				setPending(ACTION_MOVE_DOWN, 0);
				return;
				// 9 - show crosswords details page
			case '9':
				setPending(ACTION_DETAILS, 0);
				return;
				// # - on / off snow effect
			case '#':
				// Toggled directly rather than through the worker. It shows on the next drawBoard
				// and is saved on exit.
				snowEnabled = !snowEnabled;
				return;
				// hint mode on / off
			case '*':
				setPending(ACTION_HINT, 0);
				return;
		}
	}

	/**
	 * Paint event processor
	 */
	public synchronized void paint(Graphics g)
	{
		// State 0 only advances to the splash, state 1 paints the splash, and state 2 blits the
		// back buffer.
		switch(state)
		{
			case 0:
				state = 1;
				break;
			case 1:
				paintSplash(g);
				break;
			default:
				paintBuffer(g);
				break;
		}
	}

	/**
	 * Application paused
	 */
	public void pauseApp()
	{
	}

	/**
	 * request action for background thread
	 * 
	 * @param action
	 * @param arg
	 */
	private synchronized void setPending(int action, int arg)
	{
		// No queue: a request not yet taken by the worker is overwritten by a newer one.
		pendingAction = action;
		pendingArg = arg;
	}

	/**
	 * read a string stored as length and chars
	 * 
	 * @param stream
	 * @throws IOException
	 */
	private String readString(DataInputStream stream) throws IOException
	{
		// Length-prefixed: an int char count, then that many readChar values of two bytes each. A
		// negative count throws.
		int len = stream.readInt();
		char chars[] = new char[len];
		for(int i = 0; i < len; i++)
			chars[i] = stream.readChar();
		return new String(chars);
	}

	/**
	 * start MIDlet
	 */
	public void startApp()
	{
	}

	/**
	 * Main background thread method
	 */
	public void run()
	{
		while(true)
		{
			// if thread not active - exit from
			if(thread == null)
				return;
			// Process actions
			switch(takePendingAction())
			{
				// ------------------------------------------------------------------------
				// Periodical image repaitng
				// ------------------------------------------------------------------------
				case ACTION_TICK:
				{
					// Redraws only while a board is open and the canvas is shown. A 30 ms draw is
					// followed by a 70 ms sleep, and a 150 ms draw by a 150 ms sleep.
					long t = System.currentTimeMillis();
					if((canvasActive) && (display.getCurrent() == canvasInit.getCanvas()))
					{
						drawBoard();
						// calculate tick speed, do not draw more often, than 100 msec
						t = System.currentTimeMillis() - t;
						if(t < 100)
							t = 100 - t;
					}
					else
					{
						t = 100;
					}
					try
					{
						Thread.sleep(t);
					}
					catch(Exception e)
					{
					}
					tickCounter++;
					break;
				}
					// ------------------------------------------------------------------------
					// Splash screen
					// ------------------------------------------------------------------------
				case ACTION_INIT:
				{
					loadResources();
					// wait up to 2 sec or until a key is pressed
					for(int i = 0; i < 10; i++)
					{
						try
						{
							Thread.sleep(200);
							if(keyWasPressed)
								break;
							}catch(Exception ex)
						{
						}
					}
					// Incremented after the stored count was loaded. Session timing starts after
					// the splash.
					openCount++;
					startTime = System.currentTimeMillis();
					// create back buffer before state 2 lets paint use it
					offscreen = Image.createImage(canvasWidth, canvasHeight);
					// state
					state = 2;
					// clear resources
					splashImage = null;
					// create snow sprites
					createSnow();
					// show selection screen
					setPending(ACTION_SHOW_LIST, 0);
					break;
				}
					// ------------------------------------------------------------------------
					// Open selected crossword
					// ------------------------------------------------------------------------
				case ACTION_OPEN:
					// canvasActive lets ticks redraw this board. showList and showForm clear it.
					tickCounter = 1000L;
					canvasActive = true;
					selectedBoard = currentArg;
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Move left
					// ------------------------------------------------------------------------
				case ACTION_MOVE_LEFT:
					boards[selectedBoard].moveLeft();
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Move right
					// ------------------------------------------------------------------------
				case ACTION_MOVE_RIGHT:
					boards[selectedBoard].moveRight();
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Move up
					// ------------------------------------------------------------------------
				case ACTION_MOVE_UP:
					boards[selectedBoard].moveUp();
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Move down
					// ------------------------------------------------------------------------
				case ACTION_MOVE_DOWN:
					boards[selectedBoard].moveDown();
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Fire key
					// ------------------------------------------------------------------------
				case ACTION_FIRE:
					boards[selectedBoard].fire();
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Change board scale: argument = +-1
					// ------------------------------------------------------------------------
				case ACTION_SCALE:
					boards[selectedBoard].setScale(currentArg);
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Change to next color scheme
					// ------------------------------------------------------------------------
				case ACTION_COLOR:
					boards[selectedBoard].setColor(1);
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Change hint mode
					// ------------------------------------------------------------------------
				case ACTION_HINT:
					boards[selectedBoard].setHint(2);
					drawBoard();
					break;
					// ------------------------------------------------------------------------
					// Show crosswords list
					// ------------------------------------------------------------------------
				case ACTION_SHOW_LIST:
					showList();
					break;
					// ------------------------------------------------------------------------
					// Show board details
					// ------------------------------------------------------------------------
				case ACTION_DETAILS:
					showDetails();
					break;
					// ------------------------------------------------------------------------
					// Show date/time screen
					// ------------------------------------------------------------------------
				case ACTION_DATE_TIME:
					showDateTime();
					break;
			}
		}
	}

	/**
	 * Show application information screen
	 */
	private void showAbout()
	{
		form = new Form("About");
		form.append(new StringItem("Version: ", "Japanese Crossowrd " + appVersion + "  \n"));
		form.append(pointImage);
		form.append(new StringItem("Author: ", "John Doe, 2003-2006  \n"));
		form.append(new StringItem("WWW: ", "www.crossword-maker.example  \n"));
		form.append(new StringItem("Email: ", "author@crossword-maker.example  \n"));
		showForm(form);
	}

	/**
	 * show board details screen
	 */
	private void showDetails()
	{
		form = new Form("Crossword details");
		form.append(new StringItem("Name: ", boards[selectedBoard].getName() + "  \n"));
		form.append(new StringItem("Size: ", boards[selectedBoard].getSize() + "  \n"));
		form.append(pointImage);
		form.append(new StringItem("Cells to be found: ", boards[selectedBoard].getTotalCells() + "  \n"));
		form.append(new StringItem("Found cells: ", boards[selectedBoard].getSolvedCells() + "  \n"));
		form.append(new StringItem("Error cells: ", boards[selectedBoard].getErrorCells() + "  \n"));
		showForm(form);
	}

	private void showForm(Form form)
	{
		// Recording the current screen before switching is what lets Back choose between the list
		// and the board.
		backCommand = new Command("Back", Command.BACK, 50);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		previousDisplayable = display.getCurrent();
		display.setCurrent(form);
		lastCommandTime = System.currentTimeMillis();
		canvasActive = false;
	}

	/**
	 * show help page
	 */
	private void showHelp()
	{
		form = new Form("Help");
		// HELP_TEXTS holds pairs of key label and description, so it must have an even length.
		// Separators go between items, not before the first.
		for(int i = 0, pos = 0; i < HELP_TEXTS.length >> 1; i++)
		{
			if(i != 0)
				form.append(pointImage);
			form.append(new StringItem(HELP_TEXTS[pos++], HELP_TEXTS[pos++] + "\n"));
		}
		showForm(form);
	}

	/**
	 * show information screen
	 */
	private void showInformation()
	{
		form = new Form("Information");
		form.append(pointImage);
		form.append(new StringItem("Crossword details: ", detailsText + "  \n"));
		form.append(pointImage);
		form.append(pointImage);
		form.append(new StringItem("Crossword generator details: ", appVersion + "  \n"));
		form.append(pointImage);
		showForm(form);
	}

	/**
	 * Show crosswords list
	 */
	private void showList()
	{
		// The list and its commands are rebuilt on every call. commandAction compares by identity,
		// so it matches only the latest instances.
		crosswordList = new List("Crosswords", List.IMPLICIT);
		for(int i = 0; i < boards.length; i++)
		{
			crosswordList.append(boards[i].getInfo(), null);
		}
		crosswordList.setSelectedIndex(selectedBoard, true);
		// On MIDP 2, picking an item runs Play. On MIDP 1 the implicit select command matches no
		// field and is ignored.
		playCommand = new Command("Play", Command.CANCEL, 10);
		crosswordList.addCommand(playCommand);
		if(midp2)
			crosswordList.setSelectCommand(playCommand);
		detailsCommand = new Command("Details", Command.SCREEN, 20);
		crosswordList.addCommand(detailsCommand);
		helpCommand = new Command("Help", Command.SCREEN, 30);
		crosswordList.addCommand(helpCommand);
		aboutCommand = new Command("About", Command.SCREEN, 40);
		crosswordList.addCommand(aboutCommand);
		informationCommand = new Command("Information", Command.SCREEN, 45);
		crosswordList.addCommand(informationCommand);
		dateTimeCommand = new Command("Date Time", Command.SCREEN, 50);
		crosswordList.addCommand(dateTimeCommand);
		exitCommand = new Command("Exit", Command.SCREEN, 60);
		crosswordList.addCommand(exitCommand);
		crosswordList.setCommandListener(this);
		display.setCurrent(crosswordList);
		lastCommandTime = System.currentTimeMillis();
		canvasActive = false;
	}

	/**
	 * Flush back buffer to screen
	 */
	private void flushToScreen()
	{
		// Makes the canvas current first so the repaint reaches it. The worker then blocks until
		// paintBuffer notifies.
		display.setCurrent(canvasInit.getCanvas());
		synchronized(offscreen)
		{
			try
			{
				repaintPending = true;
				canvasInit.getCanvas().repaint();
				offscreen.wait();
				}catch(Exception ex)
			{
			}
		}
	}

	/**
	 * Show date and time screen.
	 */
	private void showDateTime()
	{
		Calendar cal = Calendar.getInstance();
		form = new Form("Date and Time");
		cal.setTime(new Date());
		String s = twoDigits(cal.get(Calendar.DAY_OF_MONTH)) + ".";
		// Calendar months start at 0. The date is shown as DD.MM.YYYY.
		s += twoDigits(cal.get(Calendar.MONTH) + 1) + ".";
		s += cal.get(Calendar.YEAR);
		form.append(new StringItem("Date: ", s + "\n"));
		s = twoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":";
		s += twoDigits(cal.get(Calendar.MINUTE)) + ":";
		s += twoDigits(cal.get(Calendar.SECOND));
		form.append(new StringItem("Time: ", s + "\n"));
		form.append(pointImage);
		form.append(new StringItem("Total solution time: ", solveTime() + "\n"));
		form.append(new StringItem("Crossword was opened: ", openCount + " time(s)\n"));
		form.append(pointImage);
		form.append(new StringItem("Paint time:  ", maxPaintTime + " ms  \n"));
		showForm(form);
	}
}
