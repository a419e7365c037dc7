/*
 * Writes a throwaway jad whose URL_ECAP_GMG line switches on More games. It then checks that the
 * main menu grows to seven items and keeps that URL, and that choosing texts[94] stops the midlet
 * within half a second.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class MoreGamesTest {

	@Test
	public void aDistributorsUrlAddsMoreGamesWhichEndsTheGame() throws Exception {
		File jad = File.createTempFile("CirculateVR", ".jad");
		// The temporary jad is removed when the JVM exits.
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-Name: CirculateVR\nMIDlet-Version: 1.0.0\nURL_ECAP_GMG: http://localhost/more-games\n");
		out.close();
		GameDriver game = GameDriver.start(jad.getPath());
		game.toMainMenu(false);
		assertTrue(game.canvas.moreGamesEnabled);
		assertEquals(7, game.canvas.menu.getItemCount(0));
		assertEquals("http://localhost/more-games", game.canvas.moreGamesUrl);

		game.choose(game.canvas.texts[94]);
		Thread.sleep(500);
		assertFalse(game.midlet.running);
	}
}
