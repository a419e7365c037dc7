package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelPlayTest {

	/** Level 1 of the shipped m.lev is won with a right turn then a left one. */
	@Test
	public void playsLevelOneToItsSavedResult() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(false);
		game.playLevel(1);
		GameCanvas canvas = game.canvas;
		assertEquals(0, canvas.levelIndex);

		game.settle();
		byte[][] before = new byte[12][];
		for (int x = 0; x < 12; x++) before[x] = (byte[]) canvas.board[x].clone();
		game.turns("R");
		// the walls turn with the maze: the old up wall of (x, 11 - y) is the right wall of (y, x)
		for (int x = 0; x < 12; x++)
			for (int y = 0; y < 12; y++) {
				int old = before[x][11 - y], now = canvas.board[y][x];
				assertEquals((old & 1) != 0, (now & 2) != 0);
				assertEquals((old & 2) != 0, (now & 4) != 0);
				assertEquals((old & 4) != 0, (now & 8) != 0);
				assertEquals((old & 8) != 0, (now & 1) != 0);
			}
		assertEquals(1, canvas.moveCount);
		game.turns("L");
		game.waitState(27);

		assertEquals(2, canvas.lastMoves);
		assertEquals(5, canvas.lastResult);
		assertEquals(5, canvas.stars[0]);
		assertEquals(2, canvas.bestScores[0]);
		RecordStore rs = RecordStore.openRecordStore("CirculateVR", false);
		String saved = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
		rs.closeRecordStore();
		assertEquals("2", saved.split("#")[11]);

		// fire goes on to the next level on the wheel
		game.press(GameDriver.FIRE);
		game.waitState(4);
		Thread.sleep(500);
		assertEquals(canvas.texts[30] + " 2", canvas.menu.currentLabel());
		// past the wheel's six slots the label of the level turned to is still read
		for (int i = 0; i < 6; i++) game.press(GameDriver.RIGHT);
		assertEquals(canvas.texts[30] + " 8", canvas.menu.currentLabel());
	}
}
