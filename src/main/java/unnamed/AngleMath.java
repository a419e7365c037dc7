package unnamed;

/** Seno y coseno en coma fija (x1024) para grados enteros. */
public final class AngleMath {

	public static int sin(int deg) {
		return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 1024 + 0.5);
	}

	public static int cos(int deg) {
		return sin(deg + 90);
	}

	/** Pasa un valor en coma fija a pixeles. */
	public static int scale(long value) {
		return (int) (value >> 10);
	}
}
