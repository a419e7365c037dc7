package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animado leido de un .lqa: tabla de cuadros (x, y, ancho, alto y
 * desplazamiento dentro de la imagen), animaciones (cuadro y duracion en ms
 * de cada paso) y al final la imagen PNG con todos los cuadros.
 */
public final class Sprite {
	/** Por cuadro: x, y, ancho, alto, dx, dy. */
	private short[][] frames;
	/** Por animacion: pares cuadro, duracion. */
	private short[][] anims;
	private Image image;

	public Sprite(byte[] data) {
		try {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
			frames = new short[is.readShort()][6];
			for (int i = 0; i < frames.length; i++)
				for (int j = 0; j < 6; j++) frames[i][j] = is.readShort();
			anims = new short[is.readShort()][];
			for (int i = 0; i < anims.length; i++) {
				anims[i] = new short[is.readShort() * 2];
				for (int j = 0; j < anims[i].length; j++) anims[i][j] = is.readShort();
			}
			int offset = data.length - is.available();
			image = Image.createImage(data, offset, data.length - offset);
		} catch (IOException e) {
			System.out.println("ERROR: bad sprite data");
		}
	}

	public int getFrameWidth(int frame) {
		return frames[frame][2];
	}

	/**
	 * Pinta el cuadro de la animacion anim que toca a time ms de su inicio
	 * (un tiempo negativo cuenta igual). Con loop se repite, si no se queda
	 * en el ultimo cuadro.
	 */
	public void drawFrame(Graphics g, int anim, long time, int x, int y, boolean loop) {
		short[] steps = anims[anim];
		long total = 0;
		for (int i = 1; i < steps.length; i += 2) total += steps[i];
		long t = Math.abs(time);
		if (loop && total > 0) t %= total;
		int step = 0;
		while (step + 2 < steps.length && t >= steps[step + 1]) {
			t -= steps[step + 1];
			step += 2;
		}
		short[] f = frames[steps[step]];
		// El recorte queda en el cuadro, como en el resto del juego
		g.setClip(x + f[4], y + f[5], f[2], f[3]);
		g.drawImage(image, x + f[4] - f[0], y + f[5] - f[1], Graphics.LEFT | Graphics.TOP);
	}
}
