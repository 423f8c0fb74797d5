package jp.co.cyberagent.android.gpuimage;

/**
 * Assertion that holds in every build.
 */
public class g {

	public static void dd(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}
}
