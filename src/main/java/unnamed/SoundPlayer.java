package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Musica MIDI con MMAPI, una sola melodia a la vez. Si el telefono no
 * puede sonar el juego sigue en silencio.
 */
public final class SoundPlayer {
	private final Vector tunes = new Vector();
	private Player player = null;
	private int playingId = -1;
	private boolean available = true;

	/** Guarda una melodia MIDI y devuelve su id. */
	public int load(byte[] midi, int type) {
		tunes.addElement(midi);
		return tunes.size() - 1;
	}

	/** Suena la melodia una vez; syncMusic la vuelve a lanzar mientras su pantalla sigue. */
	public void play(int id, boolean loop) {
		stop(playingId);
		if (!available || id < 0 || id >= tunes.size()) return;
		try {
			player = Manager.createPlayer(new ByteArrayInputStream((byte[]) tunes.elementAt(id)), "audio/midi");
			player.realize();
			player.start();
			playingId = id;
		} catch (Exception e) {
			// MediaException o IOException: sin sonido
			available = false;
			if (player != null) player.close();
			player = null;
		}
	}

	public void stop(int id) {
		if (id != playingId && player != null) return;
		if (player != null) {
			// una melodia que ya acabo lanza IllegalStateException
			try { player.stop(); } catch (Exception e) { }
			player.close();
		}
		player = null;
		playingId = -1;
	}

	public boolean isPlaying(int id) {
		return player != null && playingId == id && player.getState() == Player.STARTED;
	}
}
