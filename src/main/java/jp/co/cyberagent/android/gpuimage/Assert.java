package jp.co.cyberagent.android.gpuimage;

/**
 * Assertion that holds in every build.
 */
public class Assert {

	public static void check(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}
}
