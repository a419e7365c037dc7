package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
		assertEquals(0, canvas.levelIndex);
		game.press('0');
		game.press('0');
		assertEquals(2, canvas.levelIndex);
		assertEquals(3, canvas.ballCount);

		game.press('*');
		assertTrue(canvas.showDebug);
		Thread.sleep(300);
		game.press('*');
		assertFalse(canvas.showDebug);

		game.press('9');
		game.waitState(27, 5000);
		assertTrue(game.midlet.running);
	}
}
