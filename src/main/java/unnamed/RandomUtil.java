package unnamed;

import java.util.Random;

/** Numeros al azar. */
public final class RandomUtil {
	private static final Random random = new Random();

	/** Un entero entre min y max, los dos incluidos. */
	public static int range(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
