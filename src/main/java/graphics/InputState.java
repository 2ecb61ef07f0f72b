/*
 * Holds a shared Random and two static counters that each fire once every Nth call; each counter
 * is shared by every caller of its method.
 */
package graphics;

/**
 * Shared random generator and interval counters.
 */
public final class InputState {
	/**
	 * Shared random generator.
	 */
	public static java.util.Random random = new java.util.Random();

	// Counters for the two interval checks
	static int frameCounter = 0;
	static int stepCounter = 0;

	/**
	 * Get next random number in the range 0 to maxval - 1.
	 */
	public static int nextRandom(int maxval) {
		// Abs folds the remainder, which lies in -(maxval-1)..maxval-1, into 0..maxval-1; a zero
		// maxval throws ArithmeticException.
		return Math.abs(random.nextInt() % maxval);
	}

	/**
	 * Returns true once every frameInterval calls.
	 */
	public static boolean everyNthFrame(int frameInterval) {
		frameCounter++;
		// An interval of 3 returns true on every third call; an interval of 1 or less returns true
		// on every call.
		if (frameCounter >= frameInterval) {
			frameCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * Returns true once every stepInterval calls, with its own counter.
	 */
	public static boolean everyNthStep(int stepInterval) {
		stepCounter++;
		if (stepCounter >= stepInterval) {
			stepCounter = 0;
			return true;
		}
		return false;
	}
}
