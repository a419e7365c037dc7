/*
 * Plays one right turn on level 1, then tries each in-game menu item. Continue keeps the move.
 * Restart asks in state 34, where right soft backs out and left soft restarts with zero moves.
 * Sound toggles music and its label. Quit asks in state 35 before returning to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {

	@Test
	public void eachItemOfTheInGameMenuDoesItsJob() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(false);
		GameCanvas canvas = game.canvas;
		game.playLevel(1);
		game.turns("R");

		game.inGameMenu(0);
		game.press(GameDriver.FIRE);
		game.waitState(23);
		// The single right turn is still counted after continuing.
		assertEquals(1, canvas.moveCount);

		// restart asks first: no goes back to the menu, yes starts the level again
		game.inGameMenu(1);
		game.press(GameDriver.FIRE);
		game.waitState(34);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(29);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(34);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(23);
		assertEquals(0, canvas.moveCount);

		game.inGameMenu(2);
		game.press(GameDriver.FIRE);
		// Music starts off because toMainMenu(false) declined sound, so the first fire turns it on
		// and shows text 8.
		assertTrue(canvas.musicOn);
		assertEquals(canvas.texts[8], canvas.menu.getLabel(0, 2));
		game.press(GameDriver.FIRE);
		assertFalse(canvas.musicOn);
		assertEquals(canvas.texts[9], canvas.menu.getLabel(0, 2));

		// quit asks first too
		game.press(GameDriver.DOWN);
		game.press(GameDriver.FIRE);
		game.waitState(35);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(29);
		game.press(GameDriver.FIRE);
		game.waitState(35);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(3);
	}
}
