package unnamed;

/**
 * Cola de teclas: los eventos llegan en el hilo del sistema y se leen
 * en el hilo del juego.
 */
public final class InputHandler {
	/** Hay teclas sin leer en la cola. */
	public volatile boolean hasEvents = false;
	/** Distinto de 0 cuando la ultima tecla leida es una repeticion. */
	public int repeat = 0;
	/** Bits de las teclas pulsadas ahora (1 << codigo). */
	private static int held = 0;
	private final char[] keys = new char[32];
	private final int[] repeats = new int[32];
	private int head = 0;
	private int count = 0;

	/** Traduce un codigo de tecla del telefono al caracter que lee el juego. */
	private static int toKey(int keyCode) {
		switch (keyCode) {
		case -6: return '\0';     // tecla blanda izquierda
		case -7: return '\u0001'; // tecla blanda derecha
		case -5: return '\u0002'; // fuego
		case -3: return '\u0003'; // izquierda
		case -4: return '\u0004'; // derecha
		case -1: return '\u0005'; // arriba
		case -2: return '\u0006'; // abajo
		case 42: return '*';
		case 35: return '#';
		default:
			if (keyCode >= '0' && keyCode <= '9') return keyCode;
			return -1;
		}
	}

	/** Bit de una tecla en held. */
	private static int bit(int key) {
		return 1 << (key < 7 ? key : key == '*' ? 17 : key == '#' ? 18 : key - '0' + 7);
	}

	public synchronized void press(int keyCode) {
		int key = toKey(keyCode);
		if (key < 0 || count == keys.length) return;
		int tail = (head + count) % keys.length;
		keys[tail] = (char) key;
		repeats[tail] = (held & bit(key)) != 0 ? 1 : 0;
		held |= bit(key);
		count++;
		hasEvents = true;
	}

	public synchronized void release(int keyCode) {
		int key = toKey(keyCode);
		if (key >= 0) held &= ~bit(key);
	}

	/** Saca la siguiente tecla de la cola y deja su repeticion en repeat. */
	public synchronized char nextKey() {
		if (count == 0) return '\uffff';
		char key = keys[head];
		repeat = repeats[head];
		head = (head + 1) % keys.length;
		count--;
		hasEvents = count > 0;
		return key;
	}

	public synchronized void clearKeys() {
		head = 0;
		count = 0;
		hasEvents = false;
	}

	/** Teclas pulsadas ahora, para DebugOverlay. */
	public static int getState() {
		return held;
	}
}
