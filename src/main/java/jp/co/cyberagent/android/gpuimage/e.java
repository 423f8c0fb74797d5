package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;

import java.io.IOException;

/**
 * Opens the platform's cameras and hands each one out wrapped, so that CameraHolder keeps and
 * releases it through one object.
 */
public class e {

	private static final e instance = new e();

	public static e ahZ() {
		return instance;
	}

	/**
	 * Throws RuntimeException, as Camera.open does, when the camera can't be opened.
	 */
	public b iO(int cameraId) {
		return new b(Camera.open(cameraId));
	}

	public static class b {

		private final Camera camera;

		b(Camera camera) {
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
