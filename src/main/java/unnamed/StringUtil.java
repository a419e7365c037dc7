/*
 * Reads runs of UTF strings, replaces substrings, and keeps one saved record per RMS store name:
 * saveRecord writes or overwrites record 1, loadRecord reads it back, and both close the store
 * through closeStore on every path.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/** Textos y registros guardados (RMS). */
public final class StringUtil {

	/** Lee count cadenas UTF seguidas. */
	public static String[] readStrings(DataInputStream is, int count) {
		String[] strings = new String[count];
		try {
			for (int i = 0; i < count; i++) strings[i] = is.readUTF();
			is.close();
		} catch (IOException e) {
			// When the stream ends early, the remaining entries stay null and the stream is not
			// closed.
			System.out.println("ERROR: texts end before " + count);
		}
		return strings;
	}

	/** Cambia cada aparicion de from por to. */
	public static String replace(String text, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int found;
		// Example: replace("a#b#", "#", "-") finds "#" at 1 and then at 3, appends "a-" and "b-",
		// and the empty tail after index 4 gives "a-b-".
		while ((found = text.indexOf(from, start)) >= 0) {
			sb.append(text.substring(start, found)).append(to);
			start = found + from.length();
		}
		return sb.append(text.substring(start)).toString();
	}

	/** Guarda los bytes como el unico registro del almacen name. */
	public static void saveRecord(String name, ByteArrayOutputStream os) throws IOException {
		byte[] data = os.toByteArray();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			// A new store gets its first record, which RMS numbers 1; after that record 1 is
			// overwritten, so the store never holds more than one record.
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
		} catch (RecordStoreException e) {
			// RMS failures are rethrown as IOException, so callers deal with a single exception
			// type.
			throw new IOException(e.toString());
		} finally {
			closeStore(rs);
		}
	}

	/** Devuelve el registro guardado, o null si no hay nada. */
	public static DataInputStream loadRecord(String name) throws IOException {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() == 0) return null;
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		} catch (RecordStoreNotFoundException e) {
			return null;
		} catch (RecordStoreException e) {
			throw new IOException(e.toString());
		} finally {
			closeStore(rs);
		}
	}

	private static void closeStore(RecordStore rs) {
		if (rs == null) return;
		try { rs.closeRecordStore(); } catch (RecordStoreException e) { }
	}
}
