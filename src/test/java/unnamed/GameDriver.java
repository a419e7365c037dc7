package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.lemonquest.CirculateVR.GameMIDlet;

/** Starts the game headless in MicroEmulator, as the phone would, and presses its keys. */
public final class GameDriver {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2;
	/** The longest wait for the game, in ms: long enough for a busy machine, reached only when a test fails. */
	public static final int WAIT = 30000;
	public final GameMIDlet midlet;
	public final GameCanvas canvas;

	private GameDriver(GameMIDlet midlet, GameCanvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/** Starts the MIDlet once per JVM (surefire forks one per test class). */
	public static GameDriver start() throws InterruptedException {
		return start(null);
	}

	/** Starts the MIDlet with the application properties of a JAD file. */
	public static GameDriver start(String jad) throws InterruptedException {
		String name = GameMIDlet.class.getName();
		Headless.main(jad == null ? new String[] { "--usesystemclassloader", "--rms", "memory", name }
				: new String[] { "--usesystemclassloader", "--rms", "memory", name, "--propertiesjad", jad });
		MIDlet midlet = null;
		for (int i = 0; i < WAIT / 20 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) Thread.sleep(20);
		return shown((GameMIDlet) midlet);
	}

	/** Waits until the MIDlet shows its canvas. */
	private static GameDriver shown(GameMIDlet midlet) throws InterruptedException {
		GameCanvas canvas = null;
		for (int i = 0; i < WAIT / 20 && canvas == null; i++) {
			Object current = Display.getDisplay(midlet).getCurrent();
			if (current instanceof GameCanvas) canvas = (GameCanvas) current;
			else Thread.sleep(20);
		}
		assertTrue("the MIDlet shows its canvas", canvas != null);
		return new GameDriver(midlet, canvas);
	}

	/** Presses and releases a key, then waits until the game loop has read it and acted on it. */
	public void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		for (int i = 0; i < WAIT / 5 && GameCanvas.input.hasEvents; i++) Thread.sleep(5);
		frames(1);
	}

	/** Waits until the game loop has started n more frames (each one sets elapsed anew), while it runs. */
	private void frames(int n) throws InterruptedException {
		long last = canvas.elapsed;
		for (int seen = 0, i = 0; seen < n && i < WAIT / 5 && midlet.running; i++) {
			Thread.sleep(5);
			if (canvas.elapsed != last) {
				seen++;
				last = canvas.elapsed;
			}
		}
	}

	/**
	 * Paints the canvas as the phone's screen would, frames times (the headless host never
	 * paints); a fault while painting ends the game.
	 */
	public void paint(int frames) throws InterruptedException {
		Image screen = Image.createImage(canvas.viewWidth, canvas.viewHeight);
		for (int i = 0; i < frames; i++) {
			canvas.paint(screen.getGraphics());
			Thread.sleep(40);
		}
		assertTrue("state " + GameCanvas.gameState + " paints", midlet.running);
	}

	public void type(String digits) throws InterruptedException {
		for (int i = 0; i < digits.length(); i++) press(digits.charAt(i));
	}

	/** Waits until the game is in the given state and has run a whole frame in it. */
	public void waitState(int state) throws InterruptedException {
		long end = System.currentTimeMillis() + WAIT;
		while (GameCanvas.gameState != state && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue("state " + state + " reached, now " + GameCanvas.gameState, GameCanvas.gameState == state);
		frames(2);
		paint(3);
	}

	/**
	 * Waits until no ball has moved for eight frames of the game loop after the balls' pause that
	 * follows a turn (the maze turns, then the balls fall one step a frame).
	 */
	public void settle() throws InterruptedException {
		String last = "";
		for (int stable = 0, i = 0; stable < 8 && i < WAIT / 40; i++) {
			frames(1);
			StringBuffer now = new StringBuffer().append(GameCanvas.gameState);
			for (int b = 0; b < canvas.ballCount; b++) now.append(';').append(canvas.balls[b][1]).append(',').append(canvas.balls[b][2]).append(',').append(canvas.ballState[b]);
			stable = now.toString().equals(last) && canvas.inputDelayUntil < canvas.elapsed ? stable + 1 : 0;
			last = now.toString();
		}
	}

	/** Turns the maze as the letters say (L = left key, R = right key), letting the balls settle. */
	public void turns(String moves) throws InterruptedException {
		settle();
		for (int i = 0; i < moves.length(); i++) {
			press(moves.charAt(i) == 'L' ? LEFT : RIGHT);
			settle();
		}
	}

	/** From the main menu: Play, turn the level wheel to level n, choose it and OK its title dialog. */
	public void playLevel(int n) throws InterruptedException {
		press(FIRE);
		waitState(4);
		Thread.sleep(500);
		for (int i = 1; i < n; i++) {
			press(RIGHT);
			Thread.sleep(400);
		}
		press(FIRE);
		waitState(11);
		press(LEFT_SOFT);
		waitState(23);
	}

	/** Opens the in-game menu and moves to item n (0 continue, 1 restart, 2 sound, 3 quit). */
	public void inGameMenu(int n) throws InterruptedException {
		press(RIGHT_SOFT);
		waitState(29);
		for (int i = 0; i < 3; i++) press(UP);
		for (int i = 0; i < n; i++) press(DOWN);
		assertTrue(WheelMenu.getPosition() == n);
	}

	/** On the main menu, turns the wheel to the item with this label and chooses it. */
	public void choose(String label) throws InterruptedException {
		for (int i = 0; i < 8 && !label.equals(canvas.menu.currentLabel()); i++) press(RIGHT);
		Thread.sleep(300);
		press(FIRE);
	}

	/** Leaves by Exit (which saves) and starts the MIDlet again on the same phone. */
	public GameDriver restart() throws InterruptedException {
		choose(canvas.texts[15]);
		waitState(9);
		Thread loop = loopThread();
		press(LEFT_SOFT);
		// the loop's thread ends the MIDlet on the phone, which then shows its launcher
		loop.join(WAIT);
		assertTrue("the MIDlet ended", !midlet.running && !loop.isAlive());
		// a new start on the phone is a new VM: the statics are as the classes load them
		SceneRenderer.fonts = new BitmapFont[2];
		SceneRenderer.frameCounter = 0;
		SceneRenderer.transitionActive = false;
		WheelMenu.page = 1;
		WheelMenu.position = 0;
		WheelMenu.lastPage = 0;
		WheelMenu.flipping = false;
		GameMIDlet again = new GameMIDlet();
		again.startApp();
		GameDriver driver = shown(again);
		driver.waitState(21);
		return driver;
	}

	/** The thread that runs the game loop (GameMIDlet.run). */
	private static Thread loopThread() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(GameMIDlet.class.getName()) && frame.getMethodName().equals("run")) return thread.getKey();
		return null;
	}

	/** From the start, answers the sound question and waits for the main menu wheel. */
	public void toMainMenu(boolean sound) throws InterruptedException {
		waitState(21);
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitState(3);
	}
}
