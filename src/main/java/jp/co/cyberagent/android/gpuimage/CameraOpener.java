package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

import java.io.IOException;

/**
 * Opens the platform's cameras and hands each one out wrapped, so that CameraHolder keeps and
 * releases it through one object.
 */
public class CameraOpener {

	private static final CameraOpener instance = new CameraOpener();

	public static CameraOpener getInstance() {
		return instance;
	}

	/**
	 * Throws RuntimeException, as Camera.open does, when the camera can't be opened.
	 */
	public CameraDevice open(int cameraId) {
		return new CameraDevice(Camera.open(cameraId));
	}

	public static class CameraDevice {

		private final Camera camera;

		CameraDevice(Camera camera) {
			this.camera = camera;
		}

		public Camera getCamera() {
			return camera;
		}

		public void release() {
			camera.release();
		}

		public void reconnect() throws IOException {
			camera.reconnect();
		}

		public Camera.Parameters getParameters() {
			return camera.getParameters();
		}

		public void setParameters(Camera.Parameters parameters) {
			camera.setParameters(parameters);
		}

		public void stopPreview() {
			camera.stopPreview();
		}
	}
}
