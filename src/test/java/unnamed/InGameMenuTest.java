package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {
	private GameDriver game;

	/** Opens the in-game menu and moves to item n (0 continue, 1 restart, 2 sound, 3 quit). */
	private void item(int n) throws InterruptedException {
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(29, 3000);
		for (int i = 0; i < 3; i++) game.press(GameDriver.UP);
		for (int i = 0; i < n; i++) game.press(GameDriver.DOWN);
		assertEquals(n, WheelMenu.getPosition());
	}

	@Test
	public void eachItemOfTheInGameMenuDoesItsJob() throws Exception {
		game = GameDriver.start();
		game.toMainMenu(false);
		GameCanvas canvas = game.canvas;
		game.press(GameDriver.FIRE);
		game.waitState(4, 5000);
		Thread.sleep(500);
		game.press(GameDriver.FIRE);
		game.waitState(11, 5000);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(23, 5000);
		game.turns("R");

		item(0);
		game.press(GameDriver.FIRE);
		game.waitState(23, 3000);
		assertEquals(1, canvas.moveCount);

		// restart asks first: no goes back to the menu, yes starts the level again
		item(1);
		game.press(GameDriver.FIRE);
		game.waitState(34, 3000);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(29, 3000);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(34, 3000);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(23, 3000);
		assertEquals(0, canvas.moveCount);

		item(2);
		game.press(GameDriver.FIRE);
		assertTrue(canvas.musicOn);
		assertEquals(canvas.texts[8], canvas.menu.getLabel(0, 2));
		game.press(GameDriver.FIRE);
		assertFalse(canvas.musicOn);
		assertEquals(canvas.texts[9], canvas.menu.getLabel(0, 2));

		// quit asks first too
		game.press(GameDriver.DOWN);
		game.press(GameDriver.FIRE);
		game.waitState(35, 3000);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(29, 3000);
		game.press(GameDriver.FIRE);
		game.waitState(35, 3000);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(3, 5000);
	}
}
