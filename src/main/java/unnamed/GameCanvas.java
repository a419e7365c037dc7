package unnamed;

import com.lemonquest.CirculateVR.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private boolean looping;
	/** Debug overlay, toggled with the * key while the cheat is active. */
	public boolean showDebug = false;
	public int inputStage = 0;
	public int rankIndex = 0; // Rank derived from the average star count
	public boolean introShown = false;
	public boolean introEnabled = true;
	public long elapsed;
	private long startTime;
	public static int gameState = 0;
    public int pendingState = 0;
    private int[] stateQueue = null;
    private int queueHead = 0;
    private int queueTail = 0;
    public int savedState = 0;
    public static InputHandler input;
    public SceneRenderer renderer;
	public GameMIDlet midlet;
	private static long stateTimer = 0;
    public SoundPlayer sound;
    public int menuSongId;
    public int winSongId;
    public int loseSongId;
    public int checkSongId;
    public boolean resumeOnStart = false;
    public String[] texts ;
	/** More Games URL from the application property URL_ECAP_GMG. */
	public String moreGamesUrl = null;
	/** True only when URL_ECAP_GMG was found in the application properties. */
	public boolean moreGamesEnabled = false;
	public boolean musicOn = false;
	public boolean invertWheel = true;
	public boolean[] levelLocked = null; // true = level is locked (not playable)
	public boolean[] notYetAchieved = null; // true = achievement not yet unlocked
	public boolean[] achieved = null; // true = achievement was just unlocked
	public int bonusPoints = 0;
	public int scoreSum = 0;
	public int levelsPlayed = 0;
	public boolean helpRead = false; // first info screen viewed
	public boolean aboutRead = false; // second info screen viewed
	public boolean levelLost = false; // a level was lost
	public boolean toggleOn = true;
	public int bestMoves = 1000;
	/** Gates of type 10 passed. */
	public int blueGatesOpened = 0;
	/** Gates of type 11 passed. */
	public int greenBallsOut = 0;
	/** Gates of type 12 passed. */
	public int redBallsOut = 0;
	/** Balls that left through a gate. */
	public int ballsOut = 0;
	public int moveCount = 0;
	public boolean newRecord = true;
    public int lastMoves;
    public int lastResult;
    public int[] bestScores;
    public int[] stars;
    public long resultDeadline;
	/** Fall speed, divided by 10 to get pixels per step. */
	public int speed = 20;
	public long inputDelayUntil = 0;
	public static final int[] bonusValues = { 50, 150, 300, 500, 50, 150, 300, 500, 150, 250, 350, 150, 250, 350, 150, 250, 350, 250, 250, 250 };

	/** Total stars needed to unlock each level. */
	public static final int[] starThresholds = {    0,    0,    0,    0,    4,    6,    8,
			11,   14,   17,   21,   25,   30,   35,
			41,   47,   54,   61,   68,   76};

	/** Per-level move limits for the star ratings. */
	public static final int[][] moveThresholds = {{  7,   9,  11,  13,  15},
		{ 18,  20,  22,  24,  26},
		{ 11,  13,  15,  17,  19},
		{  6,   8,  10,  12,  14},
		{  6,   8,  10,  12,  14},
		{ 10,  12,  14,  16,  18},
		{ 14,  16,  18,  20,  22},
		{ 16,  18,  20,  22,  24},
		{ 19,  21,  23,  25,  27},
		{ 14,  16,  18,  20,  22},
		{  8,  10,  12,  14,  16},
		{ 23,  25,  27,  29,  31},
		{ 17,  19,  21,  23,  25},
		{ 15,  17,  19,  21,  23},
		{ 28,  30,  32,  34,  36},
		{ 18,  20,  22,  24,  26},
		{ 51,  53,  55,  57,  59},
		{ 41,  43,  45,  47,  49},
		{ 30,  32,  34,  36,  38},
		{ 14,  16,  18,  20,  22}};

	public int viewWidth;
	public int viewHeight;
    public WheelMenu menu;
    public byte[][] board;
    public byte[][] nextBoard;
	/** 0=0deg, 1=90deg, 2=180deg, 3=270deg. */
	public int rotation;
	/** Ball grid: [index][0=color,1=px,2=py,3=cellX,4=cellY]. */
	public int[][] balls;
	/** Per-ball state array. */
    public int[] ballState;
	/** Per-ball timer. */
    public long[] ballTimer;
	/** Active ball count. */
	public int ballCount;
	/** Balls that are finished (used for level completion check). */
	public int hitCount;
	/** Target grid: [index][0=type,1=flag,2=state,3=cellX,4=cellY,5=groupId]. */
	public int[][] targets;
    public long[] targetTimer;
	/** Active target count. */
	public int targetCount;
	/** Current level index (0-based). */
	public int levelIndex;

	private static final char[] cheatCode = new char[]{'0','2','0','7','8','3'};
	public boolean cheatActive = false;
	private int cheatIndex = 0;

	/** When set, the menu is stepped to the current level on the next update. */
	public boolean menuDirty = false;
	public int tokenPos;

	public GameCanvas(GameMIDlet midlet) {
		this.setFullScreenMode(true);
        this.midlet = midlet;
        sound = new SoundPlayer();
        renderer = new SceneRenderer(this);
        input = new InputHandler();
		Display.getDisplay(this.midlet);
		initQueue();
		try {
			moreGamesUrl = this.midlet.getAppProperty("URL_ECAP_GMG");
			if (moreGamesUrl != null && moreGamesUrl.length() > 5) {
				moreGamesEnabled = true;
				System.out.println("MoreGames Enabled -> '" + moreGamesUrl + "'");
			}
		} catch (Exception e) {
			moreGamesUrl = null;
			moreGamesEnabled = false;
		}
		initArrays();
		stateTimer = System.currentTimeMillis();
		renderer.loadAsset((byte) 0, (byte) 1);
		enqueue(20);
		enqueue(1);
		enqueue(33);
		enqueue(1);
		enqueue(21);
		enqueue(1);
		enqueue(22);
		enqueue(1);
		enqueue(3);
		nextState();
		input.clearKeys();
	}
	private void initArrays() {
		viewWidth = 128;
		viewHeight = 128;
		board = new byte[12][12];
		nextBoard = new byte[12][12];
		ballCount = 0;
		targetCount = 0;
		hitCount = 0;
		levelsPlayed = 0;
		balls = new int[10][5];
		targets = new int[15][6];
		targetTimer = new long[15];
		ballTimer = new long[10];
		ballState = new int[10];
		clearBoard();
		achieved = new boolean[20];
		notYetAchieved = new boolean[20];
		for(int i = 0; i < 20; i++)
		{
			notYetAchieved[i] = true;
			achieved[i] = false;
		}
		// Initialize level locking array and best scores
		levelLocked = new boolean[20];
		bestScores = new int[20];
		stars = new int[20];
		for(int i = 0; i < 20; i++)
		{
			stars[i] = 0;
			levelLocked[i] = true;
			bestScores[i] = 1000;
		}
		levelLocked[0] = false;
		resultDeadline = 0;
		moveCount = 0;
		rotation = 0;
		levelIndex = 0;
	}
	/** Clears just-unlocked achievement array after displaying. */
	private void clearAchieved()
	{
		for(int i = 0; i < achieved.length; i++) achieved[i] = false;
	}
	/**
	 * Recalculates rank, level locks, achievements and bonus points
	 * from the saved stars[] array and the counters.
	 */
	private void updateAchievements()
	{
		int avgStars = 0;
		int starCount = 0;
		scoreSum = 0;
		for(int i = 0; i < stars.length; i++)
		{
			scoreSum += stars[i];
			if(stars[i] > 0) starCount++;
		}
		if(starCount > 0) avgStars = scoreSum / 20;

		if(avgStars == 0) rankIndex = 0;
		else if(avgStars == 1) rankIndex = 10;
		else if(avgStars == 2) rankIndex = 20;
		else if(avgStars == 3) rankIndex = 30;
		else if(avgStars == 4) rankIndex = 40;
		else if(avgStars == 5) rankIndex = -1;

		// Update level locking based on scoreSum (total accumulated stars)
		for(int i = 0; i < levelLocked.length; i++)
			levelLocked[i] = scoreSum < starThresholds[i];

		// Completed 5 levels
		if(starCount >= 5) { if(notYetAchieved[0]) achieved[0] = true; notYetAchieved[0] = false; }
		// Completed 10 levels
		if(starCount >= 10) { if(notYetAchieved[1]) achieved[1] = true; notYetAchieved[1] = false; }
		// Completed 15 levels
		if(starCount >= 15) { if(notYetAchieved[2]) achieved[2] = true; notYetAchieved[2] = false; }
		// Completed all 20 levels
		if(starCount >= 20) { if(notYetAchieved[3]) achieved[3] = true; notYetAchieved[3] = false; }
		// 25 stars
		if(scoreSum >= 25) { if(notYetAchieved[4]) achieved[4] = true; notYetAchieved[4] = false; }
		// 50 stars
		if(scoreSum >= 50) { if(notYetAchieved[5]) achieved[5] = true; notYetAchieved[5] = false; }
		// 75 stars
		if(scoreSum >= 75) { if(notYetAchieved[6]) achieved[6] = true; notYetAchieved[6] = false; }
		// 100 stars
		if(scoreSum >= 100) { if(notYetAchieved[7]) achieved[7] = true; notYetAchieved[7] = false; }
		// Balls through gates
		if(ballsOut >= 15) { if(notYetAchieved[8]) achieved[8] = true; notYetAchieved[8] = false; }
		if(ballsOut >= 30) { if(notYetAchieved[9]) achieved[9] = true; notYetAchieved[9] = false; }
		if(ballsOut >= 50) { if(notYetAchieved[10]) achieved[10] = true; notYetAchieved[10] = false; }
		// Gate type counters
		if(blueGatesOpened >= 5) { if(notYetAchieved[11]) achieved[11] = true; notYetAchieved[11] = false; }
		if(redBallsOut >= 5) { if(notYetAchieved[12]) achieved[12] = true; notYetAchieved[12] = false; }
		if(greenBallsOut >= 5) { if(notYetAchieved[13]) achieved[13] = true; notYetAchieved[13] = false; }
		// Total rotation in degrees
		int degrees = moveCount * 90;
		if(degrees >= 900) { if(notYetAchieved[14]) achieved[14] = true; notYetAchieved[14] = false; }
		if(degrees >= 1800) { if(notYetAchieved[15]) achieved[15] = true; notYetAchieved[15] = false; }
		if(degrees >= 3600) { if(notYetAchieved[16]) achieved[16] = true; notYetAchieved[16] = false; }
		// Info screens viewed
		if(helpRead) { if(notYetAchieved[17]) achieved[17] = true; notYetAchieved[17] = false; }
		if(aboutRead) { if(notYetAchieved[18]) achieved[18] = true; notYetAchieved[18] = false; }
		// A level was lost
		if(levelLost) { if(notYetAchieved[19]) achieved[19] = true; notYetAchieved[19] = false; }

		bonusPoints = 0;
		for(int i = 0; i < notYetAchieved.length; i++)
		{
			if(!notYetAchieved[i])
			{
				bonusPoints += bonusValues[i];
			}
		}
		// Cheat mode: force 100% completion
		if (cheatActive) {
			scoreSum = 100;
			enableCheat();
		}
	}
	public final void paint(Graphics g) {
		try {
			switch (gameState) {
			case 1:
				renderer.drawTitle(g);
				break;

			case 3:
			case 4:
			case 6:
			case 7:
			case 9:
			case 12:
			case 13:
			case 14:
			case 26:
				if(WheelMenu.flipping) renderer.unloadResImage(WheelMenu.lastPage * 5);
				renderer.drawMenuFrame(g);
				break;

			case 11:
				// Draw dialog box with the level texts
				renderer.drawDialog(g, texts[SceneRenderer.levelTitleTexts[levelIndex]], texts[SceneRenderer.levelHintTexts[levelIndex]], 0, 0, 128, 128);
				break;

			case 15:
				renderer.drawLoadingScreen(g);
				break;

			case 20:
				renderer.drawWhiteScreen(g);
				break;

			case 21:
				renderer.drawInfoScreen(g);
				break;

			case 22:
				renderer.drawStartScreen(g);
				break;

			case 23:
			case 25:
				renderer.drawGame(g);
				break;

			case 24:
				renderer.drawResultScreen(g);
				break;

			case 27:
				// Special screen after every 5th level
				if((levelIndex + 1) % 5 == 0 && introEnabled)
				{
					g.setClip(0, 0, 200, 200);
					g.setColor(255);
					renderer.drawLevelIntro(g);
					introShown = true;
				}
				// Show level completion text if not showing intro
				if(!introShown)
				{
					renderer.drawLevelComplete(g, texts[SceneRenderer.levelTitleTexts[levelIndex]]);
				}
				break;

			case 28:
				renderer.drawGameOver(g);
				break;

			case 29:
				renderer.drawList(g);
				break;

			case 30:
				renderer.drawLostScreen(g);
				break;

			case 31:
				renderer.drawEndScreen(g);
				break;

			case 32:
				nextState();
				break;

			case 34:
			case 35:
				renderer.drawPauseScreen(g);
				break;

			default:
				break;
			}

			if (showDebug) {
				DebugOverlay.draw(g, InputHandler.getState(), this);
			}

		} catch (NullPointerException err) {
			System.out.println("/n*** ERROR *** : You got a NULL POINTER while running! *** ");
			System.out.println("Game state: " + gameState);
			err.printStackTrace();
			looping = false;
        	midlet.running = false;
		} catch (Exception err)	{
			err.printStackTrace();
			looping = false;
        	midlet.running = false;
		}
	}
	private void restoreSavedState() throws IOException {
		if(savedState == 23) renderer.initContinueGame();
		else renderer.initNewGame();
		gameState = savedState;
	}
	private void resetProgress() {
		levelIndex = 0;
		moveCount = 0;
		hitCount = 0;
		ballsOut = 0;
		blueGatesOpened = 0;
		redBallsOut = 0;
		greenBallsOut = 0;
		levelsPlayed = 0;
		bestMoves = 1000;
		aboutRead = false;
		helpRead = false;
		levelLost = false;
		toggleOn = true;
		for(int i = 0; i < 20; i++)
		{
			notYetAchieved[i] = true;
			achieved[i] = false;
		}
		for(int i = 0; i < bestScores.length; i++)
		{
			bestScores[i] = 1000;
			computeStars(bestScores[i], i, true);
		}
	}
	/** New random maze: a board full of walls carved by generateMaze. */
	public final void resetGameState() {
		clearBoard();
		generateMaze();
	}
	/** Puts back what a level in play changes and the callers leave. */
	public final void resetLevelState() {
		resultDeadline = 0;
		inputDelayUntil = 0;
		renderer.viewMode = 0;
		for(int i = 0; i < ballTimer.length; i++)
		{
			ballTimer[i] = 0;
			ballState[i] = 0;
		}
		for(int i = 0; i < targetTimer.length; i++) targetTimer[i] = 0;
	}
	private void updateGame() {
		try {
			syncMusic();
			switch (gameState) {
			case 1:
				switchState();
				input.clearKeys();
				break;
			case 3:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:
			case 12:
			case 13:
			case 26:
			case 27:
			case 28:
			case 31:
			case 32:
				if(menuDirty) stepMenu(levelIndex);
				handleMenuInput();
				break;
			case 14:
				handleResetInput();
				break;
			case 15:
				handleStartInput();
				return;
			case 20:
				updateSplash();
				break;
			case 21:
				handleSoundInput();
				input.clearKeys();
				break;
			case 22:
				updateIntro();
				break;
			case 23:
				savedState = gameState;
				updateObjects();
				checkHits();
				handleGameInput();
				if(!checkLevelEnd()) return;
				if(cheatActive && levelIndex == 0) {
					for(int i = 0; i < 20; i++) achieved[i] = true;
					enqueue(1); enqueue(27); nextState();
					break;
				}
				if(anyAchieved()) {
					enqueue(1); enqueue(27); nextState();
					break;
				}
				enqueue(1); enqueue(27); nextState();
				break;
			case 24:
				handleInfoInput();
				break;
			case 25:
				savedState = gameState;
				updateObjects();
				handleGameInput();
				if(!checkLevelEnd()) return;
				enqueue(1); enqueue(28); nextState();
				break;
			case 29:
				handleSelectInput();
				break;
			case 30:
				handleMenuInput();
				break;
			case 33:
				nextState();
				break;
			case 34:
				handleRestartInput();
				input.clearKeys();
				break;
			case 35:
				handleQuitInput();
				input.clearKeys();
				break;
			default:
				return;
			}
		} catch (Exception e) {
			System.out.println("ERROR: You got an exception while Processing!");
			System.out.println(e.getMessage());
			e.printStackTrace();
			looping = false;
			midlet.running = false;
		}
	}
	// Play background music depending on the current state
	private void syncMusic() {
		switch(gameState)
		{
			case 3:
			case 4:
			case 6:
			case 7:
			case 9:
			case 12:
			case 13:
			case 26:
				// Menu music
				if(musicOn) {
					if(!sound.isPlaying(menuSongId))
						sound.play(menuSongId, true);
				}
				else if(sound.isPlaying(menuSongId)) sound.stop(menuSongId);
				break;

			case 27:
				// Victory music when level complete
				if(musicOn && !sound.isPlaying(winSongId))
				{
					sound.play(winSongId, true);
				}
				break;

			case 30:
				// Lose music
				if(musicOn && !sound.isPlaying(loseSongId)) {
					sound.play(loseSongId, true);
				}
				break;

			default:
				// Stop menu music when in other states
				if(sound.isPlaying(menuSongId))
				{
					sound.stop(menuSongId);
				}
		}
	}
	// Splash screen - show logo for 2 seconds then load game data and continue
	private void updateSplash() throws IOException {
		if(System.currentTimeMillis() > stateTimer + 2000) {
			loadTexts();
			loadSounds();
			loadProgress("CirculateVR");
			updateAchievements();
			clearAchieved();
			renderer.loadAsset((byte) 0, (byte) 2);
			stateTimer = System.currentTimeMillis();
			nextState();
		}
		input.clearKeys();
	}
	// Intro screen - shown for 2 seconds
	private void updateIntro() {
		if(System.currentTimeMillis() > stateTimer + 2000) {
			nextState();
		}
		input.clearKeys();
	}

	public final void clearBoard()
	{
		// All cells start with all walls (value 15 = 0x0F = all 4 walls)
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 12; j++)
				board[i][j] = 15;
		}
		// Reset rotation to starting state
		rotation = 0;
	}
	private void clearGrid(boolean onNextBoard) {
		// Clear either the next board or the main board depending on onNextBoard
		if(onNextBoard)
		{
			// Clear the temporary "next" board (used during rotation calculations)
			for(int i = 0; i < 12; i++)
			{
				for(int j = 0; j < 12; j++)
					nextBoard[i][j] = 0;  // 0 = no walls (open passage)

			}
		} else
		{
			// Clear the main board
			for(int i = 0; i < 12; i++)
			{
				for(int j = 0; j < 12; j++)
				{
					board[i][j] = 0;  // 0 = no walls (open passage)
				}
			}
		}
	}
	// Wall bit values: 1 = up, 2 = right, 4 = down, 8 = left
	// Uses recursive backtracking to carve a maze out of a board full of walls
	public final void generateMaze() {
		Vector pathStack = new Vector(50);
		// Track which cells we've visited
		boolean[][] visited = new boolean[12][12];
		// Start at a random position
		int col = RandomUtil.range(0, 11);
		int row = RandomUtil.range(0, 11);
		int currentCell = row * 12 + col;
		// Clear visited array
		for(int i = 0; i < 12; i++) {
			for(int j = 0; j < 12; j++) visited[i][j] = false;
		}
		// Mark starting cell as visited
		visited[col][row] = true;
		int visitedCount = 1;
		int[] neighbors = new int[4];  // Buffer for unvisited neighbor cells
		int n = 0;

		// Keep going until we've visited all 144 cells (12x12 board)
		while(visitedCount < 144)
		{
			// Check UP
			if(currentCell >= 12 && !visited[col][row - 1])
			{
				neighbors[0] = currentCell - 12;
				n++;
			}

			// Check DOWN
			if(currentCell < 132 && !visited[col][row + 1])
			{
				neighbors[n] = currentCell + 12;
				n++;
			}

			// Check RIGHT
			if(currentCell % 12 < 11 && !visited[col + 1][row])
			{
				neighbors[n] = currentCell + 1;
				n++;
			}

			// Check LEFT
			if(currentCell % 12 > 0 && !visited[col - 1][row])
			{
				neighbors[n] = currentCell - 1;
				n++;
			}

			// If we found somewhere to go
			n--;
			if(n >= 0)
			{
				// Pick a random direction and remove the wall between cells
				int next = neighbors[RandomUtil.range(0, n)];

				if(currentCell - 12 == next)
					clearBit(col, row, (byte) 0);  // up
				if(currentCell + 12 == next)
					clearBit(col, row, (byte) 2);  // down
				if(currentCell + 1 == next)
					clearBit(col, row, (byte) 1);  // right
				if(currentCell - 1 == next)
					clearBit(col, row, (byte) 3);  // left
				// Remember where we came from
				pathStack.addElement(new Integer(currentCell));

				// Move to the next cell
				currentCell = next;
				col = currentCell % 12;
				row = currentCell / 12;
				visited[col][row] = true;
				visitedCount++;
			} else
			{
				// Dead end - go back to the previous cell (backtrack)
				currentCell = ((Integer) pathStack.lastElement()).intValue();
				col = currentCell % 12;
				row = currentCell / 12;
				pathStack.removeElementAt(pathStack.size() - 1);
			}
			n = 0;
		}
		// Open the top-left corner to the right if it is closed below and to the right
		if(hasBit(0, 0, (byte) 4) && hasBit(0, 0, (byte) 2))
		{
			clearBit(0, 0, (byte) 1);
		}

		// Open the bottom-right corner upwards if it is closed to the left and above
		if(hasBit(11, 11, (byte) 8) && hasBit(11, 11, (byte) 1))
		{
			clearBit(11, 11, (byte) 0);
		}
	}

	final public boolean hasBit(int col, int row, byte bit)
	{
		// Out of bounds cells have no bits set
		if(col >= 0 && col < 12 && row >= 0 && row < 12)
		{
			if((board[col][row] & bit) > 0) return true;
		}
		return false;
	}

	// Rotates the board 90 degrees clockwise
	private void rotateBoardRight()
	{
		moveCount++;
		rotation++;
		// Keep rotation in range 0-3
		if(rotation == 4)
		{
			rotation = 0;
		}
		// Clear the "next" board to build the rotated version
        clearGrid(true);

		// Build the rotated board separately so the source stays intact
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 12; j++)
			{
				// Old UP wall becomes RIGHT wall
				if(hasBit(i, 11 - j, (byte) 1))
				{
					setBit(j, i, (byte) 2, true);
				}
				// Old RIGHT wall becomes DOWN wall
				if(hasBit(i, 11 - j, (byte) 2))
				{
					setBit(j, i, (byte) 4, true);
				}
				// Old DOWN wall becomes LEFT wall
				if(hasBit(i, 11 - j, (byte) 4))
				{
					setBit(j, i, (byte) 8, true);
				}
				// Old LEFT wall becomes UP wall
				if(hasBit(i, 11 - j, (byte) 8))
				{
					setBit(j, i, (byte) 1, true);
				}
			}
		}
		// Copy the rotated cells into the main board
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 12; j++)
			{
				board[i][j] = nextBoard[i][j];
			}
		}
	}

	// Rotate board 90° counter-clockwise
    private void rotateBoardLeft()
	{
		moveCount++;
		rotation--;
		// Keep rotation in range 0-3
		if(rotation < 0)
		{
			rotation = 3;
		}
        clearGrid(true);

		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 12; j++)
			{
				// UP wall becomes LEFT wall
				if(hasBit(11 - j, i, (byte) 1))
				{
					setBit(i, j, (byte) 8, true);
				}
				// RIGHT wall becomes UP wall
				if(hasBit(11 - j, i, (byte) 2))
				{
					setBit(i, j, (byte) 1, true);
				}
				// DOWN wall becomes RIGHT wall
				if(hasBit(11 - j, i, (byte) 4))
				{
					setBit(i, j, (byte) 2, true);
				}
				// LEFT wall becomes DOWN wall
				if(hasBit(11 - j, i, (byte) 8))
				{
					setBit(i, j, (byte) 4, true);
				}
			}
		}
		// Copy the rotated cells into the main board
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 12; j++)
			{
				board[i][j] = nextBoard[i][j];
			}
		}
	}
	// Rotate all ball and target coordinates by 90° clockwise
	private void rotateObjectsRight()
	{
		for(int i = 0; i < ballCount; i++)
		{
			int px = balls[i][1];
			int py = balls[i][2];
			balls[i][1] = 120 - py;
			balls[i][2] = px;
			balls[i][3] = balls[i][1] / 10;
			balls[i][4] = balls[i][2] / 10;
		}
		for(int k = 0; k < targetCount; k++)
		{
			int cellX = targets[k][3];
			targets[k][3] = 11 - targets[k][4];
			targets[k][4] = cellX;
		}
	}
	// Rotate all ball and target coordinates by 90° counter-clockwise
	private void rotateObjectsLeft()
	{
		for(int i = 0; i < ballCount; i++)
		{
			int px = balls[i][1];
			int py = balls[i][2];
			balls[i][1] = py;
			balls[i][2] = 120 - px;
			balls[i][3] = balls[i][1] / 10;
			balls[i][4] = balls[i][2] / 10;
		}
		for(int j = 0; j < targetCount; j++)
		{
			int cellX = targets[j][3];
			targets[j][3] = targets[j][4];
			targets[j][4] = 11 - cellX;
		}
	}
	// Set a wall in the specified direction (adds to existing walls)
	// onNextBoard: true = modify nextBoard (for rotation calculations), false = modify main board
	// This sets both the wall in this cell and the opposite wall in the neighboring cell
	private void setBit(int x, int y, byte bit, boolean onNextBoard)
	{
		if(onNextBoard)
		{
			switch(bit)
			{
			case 2: // Right wall
				nextBoard[x][y] |= 2;
				// Also set left wall of the cell to the right
				if(x < 12 - 1)
				{
					nextBoard[x + 1][y] |= 8;
				}
				break;

			case 1: // Up wall
				nextBoard[x][y] |= 1;
				// Also set down wall of the cell above
				if(y > 0)
				{
					nextBoard[x][y - 1] |= 4;
				}
				break;

			case 8: // Left wall
				nextBoard[x][y] |= 8;
				// Also set right wall of the cell to the left
				if(x > 0)
				{
					nextBoard[x - 1][y] |= 2;
				}
				break;

			case 4: // Down wall
				nextBoard[x][y] |= 4;
				// Also set up wall of the cell below
				if(y < 12 - 1)
				{
					nextBoard[x][y + 1] |= 1;
				}
				break;
			}
		} else
		{
			switch(bit)
			{
			case 2: // Right wall
				board[x][y] |= 2;
				if(x < 12 - 1)
				{
					board[x + 1][y] |= 8;
				}
				break;

			case 1: // Up wall
				board[x][y] |= 1;
				if(y > 0)
				{
					board[x][y - 1] |= 4;
				}
				break;

			case 8: // Left wall
				board[x][y] |= 8;
				if(x > 0)
				{
					board[x - 1][y] |= 2;
				}
				break;

			case 4: // Down wall
				board[x][y] |= 4;
				if(y < 12 - 1)
				{
					board[x][y + 1] |= 1;
				}
				break;
			}
		}
	}
	// Remove a wall (0 = up, 1 = right, 2 = down, 3 = left) from the cell and its neighbour
	private void clearBit(int x, int y, byte bit)
	{
		switch(bit)
		{
		case 0: // up wall
			board[x][y] = (byte) (board[x][y] & ~1);
			if(y > 0)
			{
				board[x][y - 1] = (byte) (board[x][y - 1] & ~4);
			}
			break;

		case 1: // right wall
			board[x][y] = (byte) (board[x][y] & ~2);
			if(x < 12 - 1)
			{
				board[x + 1][y] = (byte) (board[x + 1][y] & ~8);
			}
			break;

		case 2: // down wall
			board[x][y] = (byte) (board[x][y] & ~4);
			if(y < 12 - 1)
			{
				board[x][y + 1] = (byte) (board[x][y + 1] & ~1);
			}
			break;

		case 3: // left wall
			board[x][y] = (byte) (board[x][y] & ~8);
			if(x > 0)
			{
				board[x - 1][y] = (byte) (board[x - 1][y] & ~2);
			}
			break;
		}
	}
	/** Adds a new target while loading a level.
	 * @param type  Target type.
	 * @param cellX Cell column.
	 * @param cellY Cell row.
	 * @param state Initial state for the target.
	 * @param flag  Secondary state parameter.
	 * @param group Linked target group ID. */
    private void addTarget(int type, int cellX, int cellY, int state, int flag, int group)
    {
        if(targetCount < 15)
        {
            targets[targetCount][0] = type;
            targets[targetCount][3] = cellX;
            targets[targetCount][4] = cellY;
            targets[targetCount][1] = flag;
            targets[targetCount][2] = state;
            if(targets[targetCount][0] == 10 || targets[targetCount][0] == 11 || targets[targetCount][0] == 12)
                group = 10;
            if(type == 9 && state == 34)
            {
                targets[targetCount][2] = 1;
                targetTimer[targetCount] = System.currentTimeMillis() + 760L;
            }
            targets[targetCount][5] = group;
            targetCount++;
        }
    }
	/** Adds a new ball while loading a level.
	 * @param cellX Starting cell column.
	 * @param cellY Starting cell row.
	 * @param color Ball color. */
    private void addBall(int cellX, int cellY, int color)
    {
        if(ballCount < 10)
        {
            balls[ballCount][0] = color;
            balls[ballCount][3] = cellX;
            balls[ballCount][4] = cellY;
            // Convert grid position to pixel position (cells are 10 pixels wide)
            // +5 centers ball in cell
            balls[ballCount][1] = balls[ballCount][3] * 10 + 5;
            balls[ballCount][2] = balls[ballCount][4] * 10 + 5;
            ballState[ballCount] = 0;
            ballTimer[ballCount] = 0;
            ballCount++;
        }
    }
    private void initQueue() {
        stateQueue = new int[16];
        queueHead = 0;
        queueTail = 0;
    }
	/** Enqueue a state onto the circular queue. */
    private void enqueue(int state) {
        queueTail = (queueTail + 1) % stateQueue.length;
        stateQueue[queueTail] = state;
        stateQueue[(queueTail + 1) % stateQueue.length] = 0;
    }
	/** Dequeue the next state from the queue (sets gameState). */
    private void nextState() {
        queueHead = (queueHead + 1) % stateQueue.length;
        gameState = stateQueue[queueHead];
		if (gameState == 4) { menu.mode = 2; menu.setRadii(1, 0, 45); menu.listIndex = 2; menu.setPosition(1); menuDirty = true; }
        input.clearKeys();
    }
	/** Looks forward in the queue for the first state other than 1. */
    private int peekForward() {
        int i = 0; for (int n = 0; n < stateQueue.length && (i = stateQueue[(queueHead + n) % stateQueue.length]) == 1 && i != 0; n++) { }
        return i;
    }
	/** Looks backward in the queue for the first state other than 1. */
    private int peekBackward() {
        int i = 0; for (int n = 0; n < stateQueue.length && (i = stateQueue[(queueHead + stateQueue.length - n) % stateQueue.length]) == 1 && i != 0; n++) { }
        return i;
    }
	/** Enqueue a state and set inputStage if entering state 23. */
    private void queueState(int state, int slotIndex) {
        enqueue(1); enqueue(state);
        switch(state) {
            case 23:
                inputStage = slotIndex; break;
            default:
                break;
        }
        nextState();
    }
	/** Toggles switches (type 7) touched by a ball and flips the linked gates (type 9) of the same group. */
    private void checkHits()
    {
        for(int i = 0; i < targetCount; i++)
        {
            if(targets[i][0] == 7)
            {
                boolean touched = false;
                for(int j = 0; j < ballCount && touched == false; j++)
                {
                    if(Math.abs(balls[j][1] - (targets[i][3] * 10 + 5)) <= 4 && Math.abs(balls[j][2] - (targets[i][4] * 10 + 10)) <= 10 && (balls[j][2] - (targets[i][4] * 10 + 10)) < 0)
                    {
                        if(targets[i][1] == 0)
                        {
                            // Trigger only once per touch
                            targets[i][1] = 1;
                            if(targetTimer[i] < elapsed)
                            {
                                if(targets[i][2] == 0)
                                {
                                    targets[i][2] = 1;
                                    targetTimer[i] = System.currentTimeMillis() + 760;
                                } else
                                {
                                    targets[i][2] = 0;
                                    targetTimer[i] = System.currentTimeMillis() + 560;
                                }
                                // Also toggle all gates in the same group
                                for(int l = 0; l < targetCount; l++)
                                {
                                    if(targets[l][0] != 9 || targets[l][5] != targets[i][5] || i == l) continue;
                                    if(targets[l][2] == 0) targets[l][2] = 30;
                                    else targets[l][2] = 0;
                                    targetTimer[l] = System.currentTimeMillis();
                                }
                            }
                        }
                        touched = true;
                    }
                }
                if(!touched && targets[i][1] == 1)
                {
                    targets[i][1] = 0;
                }
            }
       }
   }
	/** Advances ball positions, checks walls and targets and moves the balls down each frame. */
	private void updateObjects()
	{
		// Balls wait a moment after each rotation
		if(inputDelayUntil < elapsed)
		{
			renderer.viewMode = 0;
			for(int i = 0; i < ballCount; i++)
			{
				if(ballTimer[i] >= elapsed || ballState[i] == 2 || ballState[i] == 3)
					continue;
				if(ballState[i] != 4 && ballState[i] != 5 && ballState[i] != 2)
				{
					if(balls[i][0] != 0) ballState[i] = 0;
					else ballState[i] = 1;
				}
				if(balls[i][4] + 1 < 12 && hasBit(balls[i][3], balls[i][4] + 1, (byte) 2)
						&& balls[i][2] % 10 > 5 && balls[i][1] % 10 > 5)
				{
					// Slide left towards the cell center
					balls[i][1]--;
					if(balls[i][1] % 10 >= 5)
						continue;
					balls[i][1] = balls[i][3] * 10 + 5;
				}
				else if(balls[i][4] + 1 < 12 && hasBit(balls[i][3], balls[i][4] + 1, (byte) 8)
						&& balls[i][2] % 10 > 5 && balls[i][1] % 10 < 5)
				{
					// Slide right towards the cell center
					balls[i][1]++;
					if(balls[i][1] % 10 <= 5)
						continue;
					balls[i][1] = balls[i][3] * 10 + 5;
				}
				else
				{
					// Landing on a floor or the bottom of the board
					if((hasBit(balls[i][3], balls[i][4], (byte) 4) || balls[i][4] + 1 == 12)
							&& (balls[i][2] + speed / 10 + 10) / 10 > balls[i][4])
					{
						balls[i][2] = balls[i][4] * 10 + 5;
						if(ballState[i] == 4) ballState[i] = 5;
						resolveCollisions();
						continue;
					}
					int contact;
					if((contact = interact(i)) == 0)
					{
						// Free fall
						if(ballState[i] != 4 && ballState[i] != 5) ballState[i] = 1;
						else ballState[i] = 4;
						if(ballState[i] == 4)
							balls[i][2]++;
						else
							balls[i][2] += speed / 10;
						balls[i][4] = balls[i][2] / 10;
						ballTimer[i] = elapsed + 40L;
						resolveCollisions();
						continue;
					}
					if(contact == 2)
					{
						balls[i][2] = (balls[i][4] + 1) * 10 + 5;
					}
					else
					{
						if(contact == 3)
							continue;
						balls[i][2] = balls[i][4] * 10 + 5;
						if(ballState[i] != 4 && ballState[i] != 5) ballState[i] = 0;
						else ballState[i] = 5;
					}
				}
			}
		}
	}
	/** Computes the star rating for a move count and optionally stores it. */
	private int computeStars(long moves, int levelIdx, boolean newRecord) {
		int result = moves <= moveThresholds[levelIdx][0] ? 5 :
				moves <= moveThresholds[levelIdx][1] ? 4 :
				moves <= moveThresholds[levelIdx][2] ? 3 :
				moves <= moveThresholds[levelIdx][3] ? 2 : moves < 1000 ? 1 : 0;
		if (newRecord) stars[levelIdx] = result;
		return result;
	}
	/**
	 * Checks whether all balls are finished and, after a short delay,
	 * stores the result and saves the progress.
	 *
	 * @return {@code true} if the level is complete, {@code false} otherwise
	 */
	private boolean checkLevelEnd() throws IOException {
		if(gameState == 25) {
			if (hitCount >= ballCount) {
				if (this.resultDeadline == 0) {
					this.resultDeadline = this.elapsed + 1500L; // 1.5 second delay before results
				} else if (this.resultDeadline < this.elapsed) {
					this.resultDeadline = 0;
					lastMoves = this.moveCount;
					newRecord = lastMoves < bestMoves;
					if (newRecord) bestMoves = lastMoves;
					saveProgress("CirculateVR");
					updateAchievements();
					return true;
				}
			}
		} else if (hitCount >= ballCount) {
			if (resultDeadline == 0) {
				resultDeadline = this.elapsed + 1500L;
			} else if (this.resultDeadline < this.elapsed) {
				this.resultDeadline = 0;
				lastMoves = this.moveCount;
				if (bestScores[levelIndex] > lastMoves) {
					bestScores[levelIndex] = lastMoves;
					newRecord = true;
					lastResult = computeStars(lastMoves, levelIndex, true);
				} else {
					newRecord = false;
					lastResult = computeStars(lastMoves, levelIndex, false);
				}
				saveProgress("CirculateVR");
				updateAchievements();
				return true;
			}
		}
		return false;
	}
	private void resolveCollisions()
	{
		// Check every ball against every other ball
		for(int i = 0; i < ballCount; i++)
		{
			for(int j = 0; j < ballCount; j++)
			{
				if(i == j)
					continue;
				if(ballState[i] == 2 || ballState[j] == 2)
					continue;
				if(ballState[i] == 3 || ballState[j] == 3)
					continue;

				// Balls within 4 pixels of each other collide
				if(Math.abs(balls[i][1] - balls[j][1]) > 4 || Math.abs(balls[i][2] - balls[j][2]) > 4)
					continue;

				ballState[i] = 2;
				ballState[j] = 2;
				ballTimer[i] = System.currentTimeMillis();
				ballTimer[j] = System.currentTimeMillis();
				hitCount += 2;
				// Balls of different colors: level lost
				if(balls[i][0] != balls[j][0])
				{
					savedState = gameState;
					gameState = 30;
				}
			}
		}
	}
	/**
	 * Handles the targets just below ball i.
	 * Returns 0 = nothing, 1 = blocked, 2 = held by type 13, 3 = ball left through a gate.
	 */
	private int interact(int i)
	{
		int contact = 0;
		for(int j = 0; j < targetCount; j++)
		{
			if(Math.abs(balls[i][1] - (targets[j][3] * 10 + 5)) <= 3
					&& Math.abs(balls[i][2] - (targets[j][4] * 10 + 5)) <= 10
					&& (balls[i][2] - (targets[j][4] * 10 + 5)) < 0)
			{
				switch(targets[j][0])
				{
				case 8:
					if(targets[j][2] != 0)
					{
						if(ballState[i] != 4)
						{
							ballTimer[i] = System.currentTimeMillis();
							ballState[i] = 4;
						}
						targets[j][2] = 0;
					}
					break;
				case 9:
					if(targets[j][2] == 0 && balls[i][4] + 1 == targets[j][4]) contact = 1;
					break;
				case 10:
					if(targets[j][2] == 0 && balls[i][4] + 1 == targets[j][4])
					{
						if(balls[i][0] != 2) contact = 1;
						else
						{
							targets[j][2] = 30;
							blueGatesOpened++;
							targetTimer[j] = System.currentTimeMillis();
						}
					}
					break;
				case 11:
					if(targets[j][2] == 0 && balls[i][4] + 1 == targets[j][4])
					{
						if(balls[i][0] != 1) contact = 1;
						else
						{
							targets[j][2] = 30;
							greenBallsOut++;
							// Ball leaves through the gate
							targetTimer[j] = System.currentTimeMillis();
							ballState[i] = 2;
							hitCount++;
							ballsOut++;
							ballTimer[i] = System.currentTimeMillis();
							contact = 3;
						}
					}
					break;
				case 12:
					if(targets[j][2] == 0 && balls[i][4] + 1 == targets[j][4])
					{
						if(balls[i][0] != 0) contact = 1;
						else
						{
							targets[j][2] = 30;
							redBallsOut++;
							// Ball leaves through the gate
							targetTimer[j] = System.currentTimeMillis();
							ballState[i] = 2;
							hitCount++;
							ballsOut++;
							ballTimer[i] = System.currentTimeMillis();
							contact = 3;
						}
					}
					break;
				case 13:
					if(ballState[i] != 3 && targets[j][2] != 2)
					{
						ballTimer[i] = System.currentTimeMillis();
						ballState[i] = 3;
						hitCount++;
						targetTimer[j] = System.currentTimeMillis() + 720L;
						targets[j][2] = 2;
						if(balls[i][0] != 2)
						{
							savedState = gameState;
							gameState = 30;
						}
					}
					contact = 2;
					break;
				default:
					break;
				}
			}
		}
		return contact;
	}
	/**
	 * Unloads the resources of the previous state and loads those of
	 * the next state in the queue, then moves on to it.
	 */
	private void switchState() throws IOException {
		int previous = peekBackward();
		System.out.println("Unloading resources for state number " + previous);
		switch(previous) {
			case 3:
			case 4:
			case 26:
				this.renderer.unloadAsset((byte) 3, (byte) 0);
				this.renderer.unloadAsset((byte) 8, (byte) 1);
				this.renderer.unloadAsset((byte) 6, (byte) 1);
				this.renderer.unloadAsset((byte) 5, (byte) 1);
				this.renderer.unloadAsset((byte) 0, (byte) 0);
				this.renderer.unloadAsset((byte) 4, (byte) 1);
				this.renderer.unloadAsset((byte) 1, (byte) 2);
				this.renderer.unloadAsset((byte) 8, (byte) 1);
				this.renderer.unloadAsset((byte) 11, (byte) 1);
				this.renderer.unloadAsset((byte) 13, (byte) 1);
				break;
			case 20:
				this.renderer.unloadAsset((byte) 0, (byte) 1);
				break;
			case 22:
				this.renderer.unloadAsset((byte) 1, (byte) 1);
				break;
			case 25:
			case 27:
				this.renderer.unloadAsset((byte) 7, (byte) 1);
				this.renderer.unloadAsset((byte) 2, (byte) 1);
				this.renderer.unloadAsset((byte) 1, (byte) 0);
				break;
			case 31:
				this.renderer.unloadAsset((byte) 9, (byte) 1);
				break;
			default:
				break;
			}
		collectGarbage();
		repaint();
		serviceRepaints();
		int next = peekForward();
		System.out.println("Loading resources for state number " + next);
		switch(next) {
			case 3:
			case 4:
			{
				this.renderer.loadAsset((byte) 0, (byte) 3);
				this.renderer.loadAsset((byte) 3, (byte) 0);
				this.renderer.loadAsset((byte) 8, (byte) 1);
				this.renderer.loadAsset((byte) 6, (byte) 1);
				this.renderer.loadAsset((byte) 5, (byte) 1);
				this.renderer.loadAsset((byte) 0, (byte) 0);
				this.renderer.loadAsset((byte) 4, (byte) 1);
				this.renderer.loadAsset((byte) 1, (byte) 2);
				this.renderer.loadAsset((byte) 8, (byte) 1);
				this.renderer.loadAsset((byte) 11, (byte) 1);
				this.renderer.loadAsset((byte) 13, (byte) 1);
				this.renderer.loadAsset((byte) 14, (byte) 1);
				this.menu = new WheelMenu(this, 4);
				if (moreGamesEnabled) {
					this.menu.setItems(0, new String[]{
							this.texts[4], this.texts[5], this.texts[7],
							this.texts[13], this.texts[14],
							this.texts[94], this.texts[15]});
				} else {
					this.menu.setItems(0, new String[]{
							this.texts[4], this.texts[5], this.texts[7],
							this.texts[13], this.texts[14],
							this.texts[15]});
				}
				if (invertWheel) { if (musicOn) this.menu.setItems(1, new String[]{this.texts[8], this.texts[12], this.texts[79], this.texts[89]}); else this.menu.setItems(1, new String[]{this.texts[9], this.texts[12], this.texts[79], this.texts[89]}); }
				else if (musicOn) this.menu.setItems(1, new String[]{this.texts[8], this.texts[12], this.texts[80], this.texts[89]}); else this.menu.setItems(1, new String[]{this.texts[9], this.texts[12], this.texts[80], this.texts[89]});
				String levelPrefix = this.texts[30] + " ";
				this.menu.setItems(2, new String[]{this.texts[12], levelPrefix + 1, levelPrefix + 2, levelPrefix + 3, levelPrefix + 4, levelPrefix + 5});
				this.menu.setItems(3, new String[]{this.texts[17], this.texts[18], this.texts[12]});
				this.menu.mode = 2;
				this.menu.setRadii(0, 0, 45);
				this.menu.setPosition(0);
				if (next == 4) {
					this.menu.ringOrder = new int[]{4, 5, 6, 1, 2, 3};
					this.menu.ringHead = 1;
					this.menu.nextStep = 6;
				}
				break;
			}
			case 11:
				this.renderer.loadAsset((byte) 4, (byte) 1);
				this.renderer.loadAsset((byte) 0, (byte) 2);
				this.renderer.loadAsset((byte) 1, (byte) 2);
				break;
			case 22:
				repaint();
				serviceRepaints();
				this.renderer.loadAsset((byte) 1, (byte) 1);
				stateTimer = System.currentTimeMillis();
				break;
			case 23:
			case 25:
			{
				this.menu = new WheelMenu(this, 1);
				this.menu.setItems(0, new String[]{this.texts[32], this.texts[31], this.texts[8], this.texts[96]});
				if (musicOn) this.menu.setLabel(0, 2, this.texts[8]); else this.menu.setLabel(0, 2, this.texts[9]);
				this.menu.listIndex = 0;
				this.menu.setPosition(0);
				this.renderer.loadAsset((byte) 4, (byte) 1);
				this.renderer.loadAsset((byte) 0, (byte) 2);
				this.renderer.loadAsset((byte) 1, (byte) 2);
				this.renderer.loadAsset((byte) 1, (byte) 2);
				this.renderer.loadAsset((byte) 7, (byte) 1);
				this.renderer.loadAsset((byte) 2, (byte) 1);
				this.renderer.loadAsset((byte) 1, (byte) 0);
				if (next == 23)
					this.renderer.initContinueGame();
				else
					this.renderer.initNewGame();
				break;
			}
			case 27:
				this.renderer.loadAsset((byte) 7, (byte) 1);
				this.renderer.loadAsset((byte) 3, (byte) 0);
				this.renderer.loadAsset((byte) 2, (byte) 1);
				this.renderer.loadAsset((byte) 1, (byte) 0);
				break;
			case 31:
				this.renderer.loadAsset((byte) 9, (byte) 1);
				break;
			case 32:
				this.renderer.loadAsset((byte) 3, (byte) 0);
				break;
			case 33:
				repaint();
				serviceRepaints();
				stateTimer = System.currentTimeMillis();
				break;
			default:
				break;
		}
		repaint();
		serviceRepaints();
		if(gameState == 15) {
			pendingState = peekForward();
		} else {
			nextState();
		}
	}
	/** Cheat code detection from the key presses. */
	private final void checkCheat(char key) {
		if(!cheatActive) {
			if(cheatCode[cheatIndex] == key) {
				cheatIndex++;
				if(cheatIndex == cheatCode.length) {
					cheatActive = true;
					scoreSum = 100;
					enableCheat();
				}
			} else cheatIndex = 0;
		}
	}

	/** Unlocks every level and marks all achievements as reached. */
	private final void enableCheat() {
		for(int i = 0; i < levelLocked.length; i++)
			levelLocked[i] = false;
		rankIndex = -1;
		for(int i = 0; i < 20; i++)
			notYetAchieved[i] = false;
	}
	private void handleMenuInput() throws IOException {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			checkCheat(key);
			if(gameState == 3)
			{
				switch(key)
				{
				case '\0':
				case '\u0002':
				case '5':
					if (menu.currentLabel().equals(texts[7])) { gameState = 6; menu.mode = 2; menu.setRadii(1, 0, 45); menu.listIndex = 1; menu.setPosition(0); }
					else if (menu.currentLabel().equals(texts[13])) { gameState = 7; menu.mode = 3; menu.setBox(texts[13], texts[76], viewWidth / 2, (viewWidth - 7*viewWidth/8) / 2 - 7, viewHeight / 2, (viewHeight - viewHeight / 2) / 2 + 16, 0, 7 * viewWidth / 8 + 15, 0, 2 * viewHeight / 3 - 4); helpRead = true; menu.scrollOffset = 0; menu.visibleCount = SceneRenderer.fonts[1].wrapText(texts[76].toCharArray(), 7 * viewWidth / 8 - 22 - renderer.images[13].getWidth()).length + 4; updateAchievements(); }
					else if (menu.currentLabel().equals(texts[4])) { menu.mode = 2; menu.setRadii(1, 0, 45); menu.listIndex = 2; menu.setPosition(0); enqueue(1); enqueue(4); menuDirty = true; nextState(); }
					else if (menu.currentLabel().equals(texts[5])) { gameState = 12; menu.mode = 3; menu.setBox(texts[5], null, 64, 0, 64, 0, 0, 128, 0, 128); menu.scrollOffset = 0; menu.visibleCount = 75/renderer.lineHeight/2 - 1; }
					else if (menu.currentLabel().equals(texts[14])) { gameState = 13; menu.mode = 3; menu.setBox(texts[14], texts[88], viewWidth / 2, (viewWidth - 7*viewWidth/8) / 2 - 7, viewHeight / 2, (viewHeight - viewHeight / 2) / 2 + 16, 0, 7 * viewWidth / 8 + 15, 0, 2 * viewHeight / 3 - 4); aboutRead = true; menu.scrollOffset = 0; menu.visibleCount = SceneRenderer.fonts[1].wrapText(texts[88].toCharArray(), 7 * viewWidth / 8 - 22 - renderer.images[13].getWidth()).length + 4; updateAchievements(); }
					else if (menu.currentLabel().equals(texts[15])) { gameState = 9; menu.mode = 4; }
					else if (menu.currentLabel().equals(texts[94])) { looping = false; midlet.running = false; try { midlet.platformRequest(moreGamesUrl); } catch (Exception e) { } }
					break;
				case '\u0003':
				case '4':
					if(invertWheel) menu.movePrevious();
					else menu.moveNext();
					break;
				case '\u0004':
				case '6':
					if(invertWheel) menu.moveNext();
					else menu.movePrevious();
					break;
				default:
					break;
				}
				continue;
			}
			if(gameState == 6)
            	{
				switch(key)
				{
				case '\0':
				case '\u0002':
				case '5':
					if(menu.currentLabel().equals(texts[12])) {
						gameState = 3;
						menu.mode = 2;
						menu.setRadii(0, 0, 45);
						menu.listIndex = 0;
						menu.setPosition(menu.indexOf(texts[7]));
					}
					else if(menu.currentLabel().equals(texts[10]) || menu.currentLabel().equals(texts[11])) {
						toggleOn = !toggleOn;
						if(toggleOn) menu.setLabel(1, 1, texts[10]);
						else menu.setLabel(1, 1, texts[11]);
					}
					else if(menu.currentLabel().equals(texts[8]) || menu.currentLabel().equals(texts[9])) {
						musicOn = !musicOn;
						if(musicOn) menu.setLabel(1, 0, texts[8]);
						else menu.setLabel(1, 0, texts[9]);
					}
					else if(menu.currentLabel().equals(texts[79]) || menu.currentLabel().equals(texts[80])) {
						invertWheel = !invertWheel;
						if(invertWheel) menu.setLabel(1, 2, texts[79]);
						else menu.setLabel(1, 2, texts[80]);
					}
					else if(menu.currentLabel().equals(texts[89])) {
						gameState = 14;
						menu.mode = 5;
					}
                     	break;

				case '\u0001':
					gameState = 3;
					menu.mode = 2;
					menu.setRadii(0, 0, 45);
					menu.listIndex = 0;
					menu.setPosition(menu.indexOf(texts[7]));
					break;

				case '\u0003':
				case '4':
					if(invertWheel) menu.movePrevious();
					else menu.moveNext();
					break;

				case '\u0004':
				case '6':
					if(invertWheel) menu.moveNext();
					else menu.movePrevious();
					break;
				default:
					break;
				}
			}
           	else if(gameState == 7 || gameState == 13)
            	{
				switch(key)
				{
				case '\u0001':
				case '\u0002':
				case '5':
					menu.mode = 2;
					menu.listIndex = 0;
					if(gameState == 7) menu.setPosition(menu.indexOf(texts[13]));
					else if(gameState == 13) menu.setPosition(menu.indexOf(texts[14]));
					gameState = 3;
					break;
				case '\u0005':
				case '2':
					if(menu.scrollOffset > 0) menu.scrollOffset--;
					break;
				case '\u0006':
				case '8':
					if(menu.scrollOffset + 3 < menu.visibleCount) menu.scrollOffset++;
					break;
				default:
					break;
				}
			}
            	else if(gameState == 12)
            	{
				switch(key)
				{
				case '\u0001':
				case '\u0002':
				case '5':
					gameState = 3;
					menu.showDetail = true;
					menu.mode = 2;
					menu.listIndex = 0;
					menu.setPosition(menu.indexOf(texts[5]));
					SceneRenderer.frameCounter = 0;
					WheelMenu.page = 1;
					WheelMenu.flipping = true;
                     		break;

				case '\u0003':
				case '4':
					if(WheelMenu.page > 1)
					{
						WheelMenu.page--;
						if(WheelMenu.position > 0 && !levelLocked[(WheelMenu.page + 1) * 5 - 1] && stars[(WheelMenu.page + 1) * 5 - 1] != 0) WheelMenu.flipping = true;
						SceneRenderer.frameCounter = 0;
					}
                     		break;

				case '\u0004':
				case '6':
					if(WheelMenu.page < 4 && WheelMenu.position > 0 && stars[(WheelMenu.page + 1) * 5 - 1] != 0)
					{
						WheelMenu.page++;
						if(WheelMenu.position > 0 && !levelLocked[(WheelMenu.page - 1) * 5 - 1] && stars[(WheelMenu.page - 1) * 5 - 1] != 0) WheelMenu.flipping = true;
						SceneRenderer.frameCounter = 0;
					}
                     		break;
				default:
					break;
				}
			}
            	else if(gameState == 9)
			{
				switch(key)
				{
				case '\0':
				case '\u0002':
				case '5':
					saveProgress("CirculateVR");
					midlet.running = false;
					looping = false;
					break;
				case '\u0001':
					gameState = 3;
					menu.mode = 2;
					break;
				default:
					break;
				}
			}
            	else if(gameState == 4)
            	{
				switch(key)
				{
				case '\0':
				case '\u0002':
				case '5':
					if(WheelMenu.getPosition() == 0)
					{
						gameState = 26;
						menu.mode = 2;
						menu.setRadii(3, 0, 45);
						menu.listIndex = 3;
						menu.setPosition(0);
					}
					else if(!levelLocked[WheelMenu.getPosition() - 1])
					{
						levelIndex = WheelMenu.getPosition() - 1;
						enqueue(1);
						enqueue(11);
						nextState();
					}
					break;
				case '\u0001':
					gameState = 3;
					menu.showDetail = true;
					menu.mode = 2;
					menu.listIndex = 0;
					menu.setPosition(menu.indexOf(texts[5]));
					break;
				case '\u0003':
				case '4':
					menu.movePrevious();
					break;
				case '\u0004':
				case '6':
					menu.moveNext();
					break;
				default:
					break;
				}
			}
            	else if(gameState == 26)
            	{
				switch(key)
				{
				case '\0':
				case '\u0002':
				case '5':
					if(WheelMenu.getPosition() == 0)
					{
						menu.mode = 2;
						menu.setRadii(1, 0, 45);
						menu.listIndex = 2;
						menu.setPosition(0);
						enqueue(1);
						enqueue(4);
						menuDirty = true;
						nextState();
						continue;
					}
					if(WheelMenu.getPosition() == 1)
					{
						if(rankIndex <= levelsPlayed && rankIndex != -1) continue;
						levelsPlayed++;
						enqueue(1);
						enqueue(25);
						nextState();
						continue;
					}
					break;
				case '\u0001':
					break;
				case '\u0003':
				case '4':
					menu.movePrevious();
					continue;
				case '\u0004':
				case '6':
					menu.moveNext();
					continue;
				default:
					continue;
				}
				// Back to the main menu
				gameState = 3;
				menu.mode = 2;
				menu.setRadii(0, 0, 45);
				menu.listIndex = 0;
				menu.setPosition(0);
			}
            	else if(gameState == 11)
            	{
				if(key == '\u0002' || key == '\0')
				{
					enqueue(1);
					enqueue(23);
					nextState();
				}
			}
            	else if(gameState == 32)
            	{
				if(key == '\u0002' || key == '5')
				{
					if(anyAchieved()) clearOneAchievement();
					else
					{
						enqueue(1);
						enqueue(27);
						nextState();
					}
				}
			}
            	else if(gameState == 27)
            	{
				if(key == '\0')
				{
					savedState = 23;
					restoreSavedState();
				}
				else if(key == '\u0002' || key == '5' || key == '\u0001')
				{
					if(!introShown)
					{
						enqueue(1);
						levelIndex++;
						if(levelIndex == 20)
						{
							enqueue(31);
							nextState();
							introEnabled = true;
						}
						else
						{
							enqueue(4);
							menuDirty = true;
							nextState();
							introEnabled = true;
						}
					}
					else
					{
						introShown = false;
						introEnabled = false;
					}
				}
			}
            	else if(gameState == 28)
            	{
				if(key == '\u0002' || key == '5' || key == '\0')
				{
					levelsPlayed++;
					enqueue(1);
					enqueue(25);
					nextState();
				}
				else if(key == '\u0001')
				{
					enqueue(1);
					enqueue(3);
					nextState();
				}
			}
            	else if(gameState == 31)
            	{
				if(key == '\u0002' || key == '5')
				{
					enqueue(1);
					enqueue(3);
					nextState();
				}
			}
            	else if(gameState == 30)
            	{
				if(!levelLost) levelLost = true;
				if(key == '\0')
				{
					restoreSavedState();
				}
				else if(key == '\u0001')
				{
					levelIndex++;
					enqueue(1);
					enqueue(3);
					nextState();
				}
			}
		}
	}
	private int handleStartInput()
	{
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			switch(key)
			{
			case '5':
				gameState = pendingState;
				if(gameState == 23) gameState = 29;
				midlet.startApp();
				if(resumeOnStart) musicOn = true;
                     	break;
			default:
				break;
			}
		}
		return 0;
	}
	private void stepMenu(int steps) {
		if (invertWheel) for (int n = 0; n < steps; n++) menu.moveNext();
		else for (int n = 0; n < steps; n++) menu.movePrevious();
		this.menuDirty = false;
	}
	private boolean anyAchieved() { for (int i = 0; i < 20; i++) if (achieved[i]) return true; return false; }
	private void clearOneAchievement() { int i = 0; while (i < 20 && !achieved[i]) i++; if (achieved[i]) achieved[i] = false; }
	private void handleInfoInput() {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			switch(key)
			{
			case '\0':
			case '\u0002':
			case '5':
				looping = false;
				midlet.running = false;
				break;
			case '\u0001':
				enqueue(3);
				nextState();
				break;
			default:
				break;
			}
		}
	}
	private void handleResetInput() {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			switch(key)
			{
			case '\0':
			case '\u0002':
			case '5':
				resetProgress();
				updateAchievements();
			case '\u0001':
				enqueue(6);
				nextState();
				menu.mode = 1;
				break;
			default:
				break;
			}
		}
	}

	private void handleSoundInput() {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			boolean soundOn;
			switch(key)
			{
			case '\0':
			case '\u0002':
			case '5':
				soundOn = true;
				break;
			case '\u0001':
				soundOn = false;
				break;
			default:
				continue;
			}
			musicOn = soundOn;
			nextState();
		}
	}
	/** Process input on the quit confirmation. */
	private void handleQuitInput() {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			switch(key)
			{
			case '\0':
			case '\u0002':
			case '5':
				menu.mode = 2;
				queueState(3, 0);
				break;
			case '\u0001':
				gameState = 29;
				break;
			default:
				break;
			}
		}
	}
	/** Process input on the restart confirmation. */
	private void handleRestartInput() {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;
			switch(key)
			{
			case '\0':
			case '\u0002':
			case '5':
				try { restoreSavedState(); }
				catch (IOException e) { break; }
				break;
			case '\u0001':
				gameState = 29;
				break;
			default:
				break;
			}
		}
	}
	private void handleSelectInput() throws IOException {
		while (input.hasEvents) {
			char key = input.nextKey();
			int pos = WheelMenu.getPosition();
			if (input.repeat != 0) continue;
			switch (key) {
			case '\0':
			case '\u0002':
				int next = 0;
				switch (pos) {
				case 0:
					next = savedState;
					break;
				case 1:
					next = 34;
					break;
				case 2:
					musicOn = !musicOn;
					if (musicOn) {
						menu.setLabel(0, 2, texts[8]);
						sound.play(checkSongId, true);
					} else {
						menu.setLabel(0, 2, texts[9]);
					}
					continue;
				case 3:
					next = 35;
					break;
				default:
					continue;
				}
				gameState = next;
				break;
			case '\u0005':
			case '2':
				if (pos > 0) menu.setPosition(pos-1);
				break;
			case '\u0006':
			case '8':
				int itemCount = menu.getItemCount(0);
				if (pos < itemCount-1) menu.setPosition(pos+1);
				break;
			default:
				break;
			}
		}
	}

	private void handleGameInput() throws IOException {
		while (input.hasEvents) {
			char key = input.nextKey();
			if (input.repeat != 0) continue;

			if(inputStage == 0) // free move mode
			{
				switch(key)
				{
				case '\u0001':
					savedState = gameState;
					gameState = 29;
					continue;

				case '\u0003':
				case '4':
					if(invertWheel)
					{
						rotateBoardLeft();
						rotateObjectsLeft();
						renderer.renderBoard();
						renderer.viewMode = 1;
					}
					else
					{
						rotateBoardRight();
						rotateObjectsRight();
						renderer.renderBoard();
						renderer.viewMode = 2;
					}
					break;

				case '\u0004':
				case '6':
					if(invertWheel)
					{
						rotateBoardRight();
						rotateObjectsRight();
						renderer.renderBoard();
						renderer.viewMode = 2;
					}
					else
					{
						rotateBoardLeft();
						rotateObjectsLeft();
						renderer.renderBoard();
						renderer.viewMode = 1;
					}
					break;

				case '#':
					if(cheatActive && levelIndex > 0)
					{
						levelIndex--;
						renderer.initContinueGame();
					}
					continue;

				case '*':
					if(cheatActive) showDebug = !showDebug;
					continue;

				case '0':
					if(levelIndex < 19 && cheatActive)
					{
						levelIndex++;
						if(gameState == 23) renderer.initContinueGame();
						else renderer.initNewGame();
					}
					continue;

				case '9':
					if(cheatActive) ballCount = 0;
					continue;

				default:
					continue;
				}
				// Balls wait 300 ms after every rotation
				inputDelayUntil = System.currentTimeMillis() + 300L;
				continue;
			}
			if(inputStage == 1)
			{
				switch(key)
				{
				case '\u0001':
				case '\u0002':
				case '5':
					inputStage = 2;
					break;
				default:
					break;
				}
			}
		}
	}
	public final void loadLevel(int level) throws IOException {
		DataInputStream is = renderer.loader.openStream("m.lev");
		byte[] data = new byte[72];
		if(level < 0) {
			System.out.println("ERROR LOADING LEVEL, NUMLEVEL OUT OF RANGE");
			is.close();
			throw new IOException();
		}
		// Skip the earlier levels, each ends with the value 51
		for(int i = 0; i < level; i++) {
			is.skipBytes(72);
			while(is.readByte() != 51);
		}
		is.read(data);
		// Two cells per byte
		for(int i = 0; i < 12; i++) {
			for(int j = 0; j < 12; j += 2) {
				board[i][j] = (byte)(data[(i * 12 + j) / 2] >> 4);
				board[i][j + 1] = (byte)(data[(i * 12 + j) / 2] & 0xF);
			}
		}
		ballCount = 0;
		targetCount = 0;
		int value;
		while((value = is.read()) != 51) {
			int cellX = value & 0xF;
			byte type = (byte) ((value >> 4) & 0xF);
			if(type < 7) {
				addBall(cellX, (is.read() >> 4) & 0xF, type);
				is.read();
			} else {
				int next = is.read();
				int cellY = (next >> 4) & 0xF;
				byte state = (byte) (next & 0xF);
				next = is.read();
				byte flag = (byte) ((next >> 4) & 0xF);
				byte group = (byte) (next & 0xF);
				if(state == 1 && type == 9)
					state = flag == 0 ? (byte) 34 : (byte) 30;
				addTarget(type, cellX, cellY, state, flag, group);
			}
		}
		is.close();
	}
	private void loadSounds() {
		this.menuSongId = sound.load(this.renderer.loader.loadData("menu.mid"), 0);
		this.checkSongId = sound.load(this.renderer.loader.loadData("check.mid"), 0);
		this.winSongId = sound.load(this.renderer.loader.loadData("win.mid"), 0);
		this.loseSongId = sound.load(this.renderer.loader.loadData("lose.mid"), 0);
	}
	private void loadTexts() {
		this.texts = null;
		collectGarbage();
		this.texts = StringUtil.readStrings(this.renderer.loader.openStream("texts.dat"), 97);
		this.texts[88] = StringUtil.replace(this.texts[88], "$SERIAL$\n", "");
		this.texts[88] = StringUtil.replace(this.texts[88], "$VERSION$", midlet.getAppProperty("MIDlet-Version"));
	}
	public final void saveProgress(String id) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(os);
		StringBuffer save = new StringBuffer();
		if (id.startsWith("CirculateVR")) {
			save.append(this.moveCount);
			save.append("#");
			save.append(this.ballsOut);
			save.append("#");
			save.append(this.blueGatesOpened);
			save.append("#");
			save.append(this.redBallsOut);
			save.append("#");
			save.append(this.greenBallsOut);
			save.append("#");
			save.append(this.levelsPlayed);
			save.append("#");
			save.append(this.bestMoves);
			save.append("#");
			save.append(this.aboutRead);
			save.append("#");
			save.append(this.helpRead);
			save.append("#");
			save.append(this.levelLost);
			save.append("#");
			save.append(this.toggleOn);
			save.append("#");
			for (int i = 0; i < this.bestScores.length; i++) {
				save.append(this.bestScores[i]);
				save.append("#");
			}
		}
		data.writeUTF(save.toString());
		StringUtil.saveRecord(id, os);
		data.close();
	}
	private void loadProgress(String id) throws IOException {
		DataInputStream data;
		if ((data = StringUtil.loadRecord(id)) == null) {
			saveProgress(id);
			return;
		}
		String content = data.readUTF();
		data.close();
		this.tokenPos = 0;
		if (id.startsWith("CirculateVR")) {
			this.moveCount = Integer.parseInt(readToken(content));
			this.ballsOut = Integer.parseInt(readToken(content));
			this.blueGatesOpened = Integer.parseInt(readToken(content));
			this.redBallsOut = Integer.parseInt(readToken(content));
			this.greenBallsOut = Integer.parseInt(readToken(content));
			this.levelsPlayed = Integer.parseInt(readToken(content));
			this.bestMoves = Integer.parseInt(readToken(content));
			this.aboutRead = parseFlag(readToken(content));
			this.helpRead = parseFlag(readToken(content));
			this.levelLost = parseFlag(readToken(content));
			this.toggleOn = parseFlag(readToken(content));
			for (int i = 0; i < this.bestScores.length; i++) {
				this.bestScores[i] = Integer.parseInt(readToken(content));
				computeStars(this.bestScores[i], i, true);
			}
		}
	}
	private static boolean parseFlag(String s) {
		return s.equals("true");
	}
	private String readToken(String content) {
		if (content == null) return "0";
		String output = "";
		while(content.charAt(tokenPos) != '#') { output += content.charAt(tokenPos); tokenPos++; }
		this.tokenPos++;
		return output;
	}
	public static void collectGarbage() {
		System.gc();
	}

	public final void showNotify()
	{
        midlet.startApp();
	}

	public final void hideNotify()
	{
        midlet.pauseApp();
	}

	/** Called by the OS when a key is pressed. Forwards to InputHandler. */
	public final void keyPressed(int keyCode)
	{
        input.press(keyCode);
	}

	/** Called by the OS when a key is released. Forwards to InputHandler. */
	public final void keyReleased(int keyCode)
	{
        input.release(keyCode);
	}

	public final void runLoop() {
		looping = true;
		while (looping) {
			long cycleStart = (elapsed = System.currentTimeMillis() - startTime);
			updateGame();
			repaint();
			serviceRepaints();
			long cycleEnd;
			// Aim for 40 ms per frame
			if(((cycleEnd = System.currentTimeMillis() - startTime) - cycleStart) < 40L) {
				pause(40 - (int)(cycleEnd - cycleStart));
			} else pause(5);
		}
	}
	private static void pause(int millis) {
		try	{
			Thread.sleep(millis);
		} catch (InterruptedException e) { }
	}
}
