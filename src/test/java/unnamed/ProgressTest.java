package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest {

	/** Records saved on exit come back at the next start, rated, with levels and achievements worked out. */
	@Test
	public void restartRatesSavedRecordsAndUnlocksByStars() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(false);
		// each record sits on a star limit of its level (GameCanvas.moveThresholds)
		int[] records = { 7, 20, 15, 12, 15, 1000 };
		System.arraycopy(records, 0, game.canvas.bestScores, 0, records.length);

		GameCanvas canvas = game.restart().canvas;
		int[] stars = new int[6];
		System.arraycopy(canvas.stars, 0, stars, 0, 6);
		assertArrayEquals(new int[] { 5, 4, 3, 2, 1, 0 }, stars);
		assertEquals(15, canvas.scoreSum);
		assertFalse(canvas.levelLocked[8]);  // needs 14 stars
		assertTrue(canvas.levelLocked[9]);   // needs 17
		assertFalse(canvas.notYetAchieved[0]); // 5 levels finished
		assertTrue(canvas.notYetAchieved[4]);  // 25 stars
		assertEquals(GameCanvas.bonusValues[0], canvas.bonusPoints);
		assertEquals(0, canvas.rankIndex);
	}
}
