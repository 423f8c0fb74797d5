/*
 * Checked exception that carries a lower-level failure as its cause, as CameraHolder.open does
 * with runtime and reconnect errors.
 */
package jp.co.cyberagent.android.gpuimage;

public class CameraHardwareException extends Exception {

	public CameraHardwareException(Throwable cause) {
		super(cause);
	}

}
