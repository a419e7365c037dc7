/*
 * Checks the cheat code. Typing 020783 on the main menu unlocks every level and clears its
 * not-achieved flag. In a level, # steps back one level and stops at the first, 0 steps forward, *
 * toggles the debug overlay, and 9 finishes the level. The test runs on through the picture
 * screens to the end screen after level 20.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {

	@Test
	public void theCheatCodeOpensEverythingAndWorksInALevel() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(false);
		GameCanvas canvas = game.canvas;
		game.type("02078");
		assertFalse(canvas.cheatActive);
		// The cheat switches on only with the sixth digit.
		game.type("3");
		assertTrue(canvas.cheatActive);
		assertEquals(-1, canvas.rankIndex);
		for (int i = 0; i < 20; i++) {
			assertFalse(canvas.levelLocked[i]);
			assertFalse(canvas.notYetAchieved[i]);
		}

		game.playLevel(2);
		assertEquals(1, canvas.levelIndex);

		game.press('#');
		assertEquals(0, canvas.levelIndex);
		game.press('#');
		// A second # leaves the index at 0, so it never goes below the first level.
		assertEquals(0, canvas.levelIndex);
		for (int i = 0; i < 4; i++) game.press('0');
		assertEquals(4, canvas.levelIndex);
		// Four presses of 0 take index 0 to 4, which is level 5, and that level has three balls.
		assertEquals(3, canvas.ballCount);

		game.press('*');
		assertTrue(canvas.showDebug);
		game.paint(3);
		game.press('*');
		assertFalse(canvas.showDebug);

		// 9 finishes the level; level 5's picture shows before its result
		game.press('9');
		game.waitState(27);
		game.paint(12);
		assertTrue(canvas.introShown);
		assertNotNull(canvas.renderer.images[16]);
		game.press(GameDriver.FIRE);
		game.paint(3);
		assertFalse(canvas.introShown);
		game.press(GameDriver.FIRE);
		game.waitState(4);
		assertEquals(5, canvas.levelIndex);
		// the finished level is rated, and everything stays open
		assertEquals(-1, canvas.rankIndex);
		assertFalse(canvas.levelLocked[19]);

		// after level 20, the end screen
		Thread.sleep(500);
		game.press(GameDriver.FIRE);
		game.waitState(11);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(23);
		// From index 5, fourteen presses of 0 reach index 19, the last level.
		for (int i = 5; i < 19; i++) game.press('0');
		assertEquals(19, canvas.levelIndex);
		game.press('9');
		game.waitState(27);
		game.paint(12);
		// Level 20's picture goes in slot 19, just as level 5's went in slot 16.
		assertNotNull(canvas.renderer.images[19]);
		game.press(GameDriver.FIRE);
		game.press(GameDriver.FIRE);
		// Two fire presses get past the picture and the result and reach the end screen, state 31;
		// fire there returns to the main menu, state 3.
		game.waitState(31);
		game.press(GameDriver.FIRE);
		game.waitState(3);
	}
}
