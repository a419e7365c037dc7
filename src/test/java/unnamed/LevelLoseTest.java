package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelLoseTest {

	/** Level 2 is lost by left, right, right: a red ball meets a green one. */
	@Test
	public void losingShowsTheLostScreenThenRetriesOrQuits() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(false);
		game.playLevel(2);
		assertEquals(1, game.canvas.levelIndex);

		game.turns("LRR");
		game.waitState(30);
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(23);
		assertEquals(0, game.canvas.moveCount);
		assertEquals(0, game.canvas.hitCount);
		assertEquals(4, game.canvas.ballCount);

		game.turns("LRR");
		game.waitState(30);
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);
	}
}
