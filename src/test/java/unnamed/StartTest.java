/*
 * Starts with sound on and checks that the main menu opens on texts[4] with six items, since there
 * is no URL_ECAP_GMG. Pressing RIGHT there leaves the midlet still running half a second later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsThroughTheSoundQuestionToTheMainMenu() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(true);
		assertTrue(game.canvas.musicOn);
		assertEquals(game.canvas.texts[4], game.canvas.menu.currentLabel());
		// no More games item without URL_ECAP_GMG
		assertEquals(6, game.canvas.menu.getItemCount(0));
		game.press(GameDriver.RIGHT);
		Thread.sleep(500);
		assertTrue(game.midlet.running);
	}
}
