/*
 * Calls hideNotify as the phone does on a pause and checks state 15: music goes off, FIRE and '1'
 * keep it paused, and '5' returns to state 3 from the menu or to 29 from a level.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void thePhonesPauseWaitsForFiveThenGoesBack() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(true);
		game.canvas.hideNotify();
		game.waitState(15);
		assertFalse(game.canvas.musicOn);
		game.press(GameDriver.FIRE);
		game.press('1');
		game.waitState(15);
		game.press('5');
		game.waitState(3);
		assertTrue(game.canvas.musicOn);

		// from a level, back to the in-game menu
		game.playLevel(1);
		game.canvas.hideNotify();
		game.waitState(15);
		game.press('5');
		game.waitState(29);
		game.press(GameDriver.FIRE);
		game.waitState(23);
	}
}
