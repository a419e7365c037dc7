/*
 * Loads images, streams and whole byte arrays from the jar root by adding a leading slash to the
 * name, printing an error and carrying on when a resource can't be found or read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Carga los recursos de la raiz del jar. */
public final class ResourceLoader {

	public Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (IOException e) {
			System.out.println("ERROR: can't load image " + name);
			// Callers get null for an image that fails to load.
			return null;
		}
	}

	public DataInputStream openStream(String name) {
		InputStream is = getClass().getResourceAsStream("/" + name);
		if (is == null) System.out.println("ERROR: can't find resource " + name);
		return new DataInputStream(is);
	}

	/** Lee un recurso entero. */
	public byte[] loadData(String name) {
		DataInputStream is = openStream(name);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		try {
			int n;
			while ((n = is.read(buffer)) > 0) os.write(buffer, 0, n);
			is.close();
		} catch (IOException e) {
			System.out.println("ERROR: can't read resource " + name);
		}
		return os.toByteArray();
	}
}
