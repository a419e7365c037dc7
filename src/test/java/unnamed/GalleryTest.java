/*
 * Seeds best scores for nine levels and restarts so the saved progress is loaded. It then opens
 * the gallery from the main menu and checks three things: right turns pages 1 to 4 with their
 * pictures, one more right stays on page 4 without leaving or ending the MIDlet, and left goes
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GalleryTest {

	/** Levels 5, 10, 15 and 20 finished; level 20 still locked by stars (45 of 76). */
	@Test
	public void pagesTurnUpToTheLastWithoutEndingTheGame() throws Exception {
		GameDriver first = GameDriver.start();
		first.toMainMenu(false);
		int[] done = { 0, 1, 2, 3, 4, 5, 9, 14, 19 };
		// The seeded scores take effect only through restart, whose Exit saves them before the
		// MIDlet starts again.
		for (int i = 0; i < done.length; i++) first.canvas.bestScores[done[i]] = 1;
		GameDriver game = first.restart();
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);
		GameCanvas canvas = game.canvas;
		assertTrue(canvas.levelLocked[19]);

		game.choose(canvas.texts[5]);
		game.waitState(12);
		game.paint(12);
		assertEquals(1, WheelMenu.page);
		assertNotNull(canvas.renderer.images[16]);
		for (int page = 2; page <= 4; page++) {
			game.press(GameDriver.RIGHT);
			game.paint(12);
			assertEquals(page, WheelMenu.page);
			// Page p shows picture slot 15 + p, so pages 1 to 3 use slots 16 to 18.
			if (page < 4) assertNotNull(canvas.renderer.images[15 + page]);
		}
		game.press(GameDriver.RIGHT);
		game.paint(12);
		assertEquals(4, WheelMenu.page);
		assertEquals(12, GameCanvas.gameState);
		assertTrue(game.midlet.running);
		game.press(GameDriver.LEFT);
		assertEquals(3, WheelMenu.page);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);
	}
}
