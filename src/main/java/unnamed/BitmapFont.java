package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fuente de mapa de bits leida de un .ssf: alto, separacion entre lineas,
 * linea base, y por cada caracter su posicion y ancho en la tira PNG que
 * va al final.
 */
public final class BitmapFont {
	public int height;
	public int lineGap;
	private int baseline;
	private char[] chars;
	private short[] glyphX;
	private byte[] glyphWidth;
	/** Indice del caracter en chars, +1 (0 = aun sin buscar). */
	private final short[] lookup = new short[256];
	private Image image;

	/** @param sheet tira de caracteres a usar, o null para la del .ssf */
	public BitmapFont(byte[] data, Image sheet) {
		try {
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
			height = is.readByte();
			lineGap = is.readByte();
			baseline = is.readByte();
			int count = is.readShort();
			chars = new char[count];
			glyphX = new short[count];
			glyphWidth = new byte[count];
			for (int i = 0; i < count; i++) {
				chars[i] = is.readChar();
				glyphX[i] = is.readShort();
				glyphWidth[i] = is.readByte();
			}
			int offset = data.length - is.available();
			image = sheet != null ? sheet : Image.createImage(data, offset, data.length - offset);
		} catch (IOException e) {
			System.out.println("ERROR: bad font data");
		}
	}

	/** Busca de antemano los caracteres que se van a pintar a menudo. */
	public void prepareChars(char[] text) {
		for (int i = 0; i < text.length; i++) glyph(text[i]);
	}

	/** Indice del caracter en la tira, o -1 si la fuente no lo tiene. */
	private int glyph(char c) {
		if (c >= lookup.length) return find(c);
		if (lookup[c] == 0) lookup[c] = (short) (find(c) + 1);
		return lookup[c] - 1;
	}

	private int find(char c) {
		for (int i = 0; i < chars.length; i++) if (chars[i] == c) return i;
		return -1;
	}

	private int charsWidth(char[] text, int from, int to) {
		int w = 0;
		for (int i = from; i < to; i++) {
			int n = glyph(text[i]);
			if (n >= 0) w += glyphWidth[n];
		}
		return w;
	}

	/** Parte el texto en lineas de como mucho width pixeles (tambien en cada '\n'). */
	public char[][] wrapText(char[] text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start <= text.length) {
			int end = start;
			int lastSpace = -1;
			while (end < text.length && text[end] != '\n') {
				if (text[end] == ' ') lastSpace = end;
				if (charsWidth(text, start, end + 1) > width && lastSpace > start) {
					end = lastSpace;
					break;
				}
				end++;
			}
			char[] line = new char[end - start];
			System.arraycopy(text, start, line, 0, line.length);
			lines.addElement(line);
			start = end + 1;
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/** Pinta una linea con un anclaje de Graphics; el recorte queda en cada letra. */
	public void drawChars(Graphics g, char[] text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) x -= charsWidth(text, 0, text.length) / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x -= charsWidth(text, 0, text.length);
		if ((anchor & Graphics.VCENTER) != 0) y -= height / 2;
		else if ((anchor & Graphics.BASELINE) != 0) y -= baseline;
		else if ((anchor & Graphics.BOTTOM) != 0) y -= height;
		for (int i = 0; i < text.length; i++) {
			int n = glyph(text[i]);
			if (n < 0) continue;
			g.setClip(x, y, glyphWidth[n], height);
			g.drawImage(image, x - glyphX[n], y, Graphics.LEFT | Graphics.TOP);
			x += glyphWidth[n];
		}
	}

	/**
	 * Pinta lineCount lineas del texto partido a width, desde firstLine,
	 * dentro de la caja x, y, width, height. Con TOP la primera linea va un
	 * paso (alto + separacion) por debajo de y, como esperan los llamadores.
	 */
	public void drawWrapped(Graphics g, char[] text, int x, int y, int width, int height, int anchor, int firstLine, int lineCount) {
		char[][] lines = wrapText(text, width);
		int n = Math.min(lineCount, lines.length - firstLine);
		int step = this.height + lineGap;
		if ((anchor & Graphics.VCENTER) != 0) y += (height - n * step) / 2;
		else y += step;
		if ((anchor & Graphics.HCENTER) != 0) x += width / 2;
		else if ((anchor & Graphics.RIGHT) != 0) x += width;
		for (int i = 0; i < n; i++)
			drawChars(g, lines[firstLine + i], x, y + i * step, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
	}
}
