/*
 * Process-wide singleton that holds at most one camera device and can put off closing it. The
 * constructor starts a handler thread, reads each camera's info (or takes the preset cache) and
 * records the first back-facing and first front-facing ids. open and release are synchronized on
 * the instance. open requires that no camera is currently open and reuses a still-held device for
 * the same id by reconnecting it and restoring its saved parameters. release closes the device at
 * once unless keepAliveUntil lies in the future; in that case it stops the preview and posts
 * message 1 so the handler thread retries later, and a following open cancels that message.
 */
package jp.co.cyberagent.android.gpuimage;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class CameraHolder {

	// Preset camera infos and devices; when set, they replace the real cameras.
	private static Camera.CameraInfo[] cameraInfoCache;
	private static CameraOpener.CameraDevice[] cameraDevices;
	private static CameraHolder instance;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Id of the held device, or -1 when no device is held.
	 */
	private int cameraId = -1;
	private final Handler mHandler;
	private final Camera.CameraInfo[] cameraInfos;
	private CameraOpener.CameraDevice camera;
	/**
	 * True from a successful open until the next release; false while a device is only kept alive.
	 */
	private boolean cameraOpened;
	/**
	 * Wall-clock millis before which release keeps the device instead of closing it; reset to 0 on
	 * every open.
	 */
	private long keepAliveUntil;
	/**
	 * Captured on a fresh open and re-applied after a reconnect; cleared when the device is
	 * closed.
	 */
	private Camera.Parameters parameters;
	private final int numberOfCameras;
	private int backCameraId = -1;
	private int frontCameraId = -1;

	private CameraHolder() {
		HandlerThread thread = new HandlerThread("CameraHolder");
		thread.start();
		mHandler = new ReleaseHandler(thread.getLooper());

		// A preset info cache replaces the platform query, and its length becomes the camera
		// count.
		if (cameraInfoCache != null) {
			numberOfCameras = cameraInfoCache.length;
			cameraInfos = cameraInfoCache;
		} else {

			numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras > 0) {
				cameraInfos = new Camera.CameraInfo[numberOfCameras];
				// If reading info fails at index i, entries after i stay null, and the id scan
				// below skips them.
				try {
					for (int i = 0; i < numberOfCameras; i++) {
						cameraInfos[i] = new Camera.CameraInfo();
						Camera.getCameraInfo(i, cameraInfos[i]);
					}
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			} else {
				cameraInfos = null;
			}
		}

		if (cameraInfos != null && cameraInfos.length > 0) {
			// Only the first camera of each facing is kept; for example, facings back, front, back
			// give back id 0 and front id 1.
			for (int i = 0; i < numberOfCameras; i++) {
				if (cameraInfos[i] != null) {
					if (backCameraId == -1
							&& cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						backCameraId = i;
					} else if (frontCameraId == -1
							&& cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						frontCameraId = i;
					}
				}
			}
		}

	}

	/**
	 * Builds the instance lazily under the class lock, so concurrent first calls cannot start two
	 * handler threads.
	 */
	public static synchronized CameraHolder getInstance() {
		if (instance == null)
			instance = new CameraHolder();
		return instance;
	}

	/**
	 * Facing and sensor orientation of each camera, by id; null when there is no camera.
	 */
	public Camera.CameraInfo[] getCameraInfo() {
		return cameraInfos;
	}

	public int getBackCameraId() {
		return backCameraId;
	}

	public int getFrontCameraId() {
		return frontCameraId;
	}

	public synchronized CameraOpener.CameraDevice open(int cameraId)
			throws CameraHardwareException {
		CameraLog.d("Parameters", "CameraProxy open: " + cameraId);
		if (cameraOpened)
			CameraLog.e("Parameters", "double open");
		CameraLog.d("Parameters", "CameraProxy Assert mCameraOpened: " + cameraOpened);
		// Calls to open must alternate with release; the check receives false on a double open,
		// after the log above has recorded it.
		Assert.check(!cameraOpened);
		// A camera still held from a delayed release is reused for the same id and closed before
		// another one is opened.
		if (camera != null && this.cameraId != cameraId) {
			camera.release();
			camera = null;
			this.cameraId = -1;
		}

		if (camera == null) {
			try {
				CameraLog.d("Parameters", "open camera " + cameraId);
				// With no preset cache the platform opener is used; otherwise the preset device
				// for that id is taken, and a missing device array becomes a RuntimeException that
				// is wrapped below.
				if (cameraInfoCache == null) {
					camera = CameraOpener.getInstance().open(cameraId);
				} else {
					if (cameraDevices == null) {
						throw new RuntimeException();
					}
					camera = cameraDevices[cameraId];
				}

				this.cameraId = cameraId;

			} catch (RuntimeException ex) {
				CameraLog.e("Parameters", "fail to connect Camera" + ex.getMessage());
				throw new CameraHardwareException(ex);
			}
			// Parameters are read only on a fresh open, so that a later reconnect can restore
			// them.
			if (camera != null)
				parameters = camera.getParameters();

		} else {
			try {
				camera.reconnect();
			} catch (IOException ex) {
				CameraLog.e("Parameters", "reconnect failed.");
				throw new CameraHardwareException(ex);
			}
			camera.setParameters(parameters);
		}
		cameraOpened = true;
		// Cancels any pending delayed release so the handler thread cannot close the device that
		// was just returned.
		mHandler.removeMessages(1);
		keepAliveUntil = 0;
		return camera;
	}

	public synchronized void release() {
		CameraLog.i("Parameters", "CameraHolder:release");
		// Returns without effect when no device is held, including a second release after a full
		// close.
		if (camera == null)
			return;

		long now = System.currentTimeMillis();
		// Inside the keep-alive window the device stays held with its preview stopped, and message
		// 1 retries release when the window ends; e.g. keepAliveUntil 5000 ms after now posts with
		// a delay of 5000.
		if (now < keepAliveUntil) {
			if (cameraOpened) {
				cameraOpened = false;
				camera.stopPreview();
			}
			long delay = keepAliveUntil - now;
			mHandler.sendEmptyMessageDelayed(1, delay);
		} else {
			CameraLog.i("Parameters", "CameraHolder:release--CameraDevice.release()");
			cameraOpened = false;
			camera.release();
			camera = null;
			parameters = null;
			cameraId = -1;
		}
	}

	private class ReleaseHandler extends Handler {
		ReleaseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs on the handler thread under the same lock as open and release, and skips
				// closing if the camera was reopened in the meantime.
				synchronized (CameraHolder.this) {
					if (!cameraOpened)
						release();
				}
				break;
			default:
				break;
			}
		}
	}

}
