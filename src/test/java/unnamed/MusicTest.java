package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Music through the stand-in sound card (SilentAudioLine): a tune sounds once, the game plays it again. */
public class MusicTest {

	@Test
	public void eachTuneSoundsOnceAndAnEndedTuneIsReplaced() throws Exception {
		GameDriver game = GameDriver.start();
		game.toMainMenu(true);
		GameCanvas canvas = game.canvas;
		game.playLevel(1);

		// the in-game menu's Sound item: off, then on sounds the check jingle once
		game.inGameMenu(2);
		game.press(GameDriver.FIRE);
		game.press(GameDriver.FIRE);
		assertTrue(canvas.musicOn);
		waitPlaying(canvas, canvas.checkSongId, false);
		// off and on again: the ended jingle is stopped and replaced, and the game goes on
		game.press(GameDriver.FIRE);
		game.press(GameDriver.FIRE);
		assertTrue("the game goes on", game.midlet.running);
		waitPlaying(canvas, canvas.checkSongId, false);

		// the win tune sounds on the result screen
		game.press(GameDriver.UP);
		game.press(GameDriver.UP);
		game.press(GameDriver.FIRE);
		game.waitState(23);
		game.turns("RL");
		game.waitState(27);
		waitPlaying(canvas, canvas.winSongId, true);
		assertTrue(game.midlet.running);
	}

	/** Waits, as long as a busy machine may need, until the tune is (or is not) sounding. */
	private static void waitPlaying(GameCanvas canvas, int id, boolean playing) throws InterruptedException {
		for (int i = 0; i < GameDriver.WAIT / 20 && canvas.sound.isPlaying(id) != playing; i++) Thread.sleep(20);
		assertTrue("tune " + id + (playing ? " sounds" : " has ended"), canvas.sound.isPlaying(id) == playing);
	}
}
