/*
 * Drives one game, started once from the packaged jad, through the options, help, about and exit
 * boxes by choosing labels from canvas.texts, pressing keys and waiting for canvas states. The
 * three tests share that game and canvas, so sound, wheel direction, scores and achievements left
 * by one test are what the next one finds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's boxes; each test starts and ends on the main menu. */
public class MenuTest {
	private static GameDriver game;
	private static GameCanvas canvas;

	@BeforeClass
	public static void startWithTheJad() throws Exception {
		// Reads target/CirculateVR.jad, so the packaged build must exist before these tests run.
		game = GameDriver.start("target/CirculateVR.jad");
		game.toMainMenu(false);
		canvas = game.canvas;
	}

	@Test
	public void optionsSwitchSoundAndWheelAndResetAfterAsking() throws Exception {
		game.choose(canvas.texts[7]);
		game.waitState(6);
		game.choose(canvas.texts[9]);
		// Choosing texts[9] turns music on and relabels the item texts[8]; FIRE on it then
		// switches music off again.
		assertTrue(canvas.musicOn);
		assertEquals(canvas.texts[8], canvas.menu.currentLabel());
		game.press(GameDriver.FIRE);
		assertFalse(canvas.musicOn);

		game.choose(canvas.texts[79]);
		assertFalse(canvas.invertWheel);
		assertEquals(canvas.texts[80], canvas.menu.currentLabel());
		int position = WheelMenu.getPosition();
		game.press(GameDriver.RIGHT);
		// There are four wheel positions. Uninverted, RIGHT steps back one, e.g. from 2 to 1;
		// after inverting, RIGHT from the same start steps forward, from 2 to 3.
		assertEquals((position + 3) % 4, WheelMenu.getPosition());
		game.choose(canvas.texts[80]);
		assertTrue(canvas.invertWheel);
		game.press(GameDriver.RIGHT);
		assertEquals((position + 1) % 4, WheelMenu.getPosition());

		// Sets a best score and marks achievement 17 earned, so that the reset's effect can be
		// seen.
		canvas.bestScores[0] = 1;
		canvas.notYetAchieved[17] = false;
		game.choose(canvas.texts[89]);
		game.waitState(14);
		// RIGHT_SOFT answers no to the reset question and the score stays; below, LEFT_SOFT
		// answers yes and the checked values return to their start.
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(6);
		assertEquals(1, canvas.bestScores[0]);
		game.press(GameDriver.FIRE);
		game.waitState(14);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(6);
		assertEquals(1000, canvas.bestScores[0]);
		assertEquals(0, canvas.stars[0]);
		assertTrue(canvas.notYetAchieved[17]);
		assertEquals(0, canvas.bonusPoints);

		game.choose(canvas.texts[12]);
		game.waitState(3);
	}

	@Test
	public void helpScrollsAndAboutShowsTheVersionEachEarningItsAchievement() throws Exception {
		game.choose(canvas.texts[13]);
		game.waitState(7);
		// Just opening help earns achievement 17, which the reset above made pending again.
		assertFalse(canvas.notYetAchieved[17]);
		Thread.sleep(800);
		assertTrue(canvas.menu.visibleCount > 3);
		game.press(GameDriver.DOWN);
		game.press('8');
		assertEquals(2, canvas.menu.scrollOffset);
		game.press('2');
		game.press(GameDriver.UP);
		game.press(GameDriver.UP);
		assertEquals(0, canvas.menu.scrollOffset);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);

		game.choose(canvas.texts[14]);
		game.waitState(13);
		assertFalse(canvas.notYetAchieved[18]);
		assertTrue(canvas.texts[88].indexOf("Version 1.0.0") >= 0);
		assertTrue(canvas.texts[88].indexOf("$SERIAL$") < 0);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);
	}

	@Test
	public void exitAsksFirstAndNoGoesBack() throws Exception {
		game.choose(canvas.texts[15]);
		game.waitState(9);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);
		assertTrue(game.midlet.running);
	}
}
