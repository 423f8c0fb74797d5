/*
 * Static flags computed once, when the class loads, describing what the running Android build
 * offers. Most compare Build.VERSION.SDK_INT with a version code, and several repeat the same
 * comparison under different names. Others use reflection to check whether a class declares a
 * given field or method, giving false instead of throwing when it does not. Face detection needs
 * the listener class and four Camera methods together, and the static block at the end checks them
 * after all the field initializers have run.
 */
package jp.co.cyberagent.android.gpuimage;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

public class DeviceCapabilities {

	// Android SDK API Version check flags

	public static final boolean sdk16Gate1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	/**
	 * True on API 16 or later, like the other sdk16 flags.
	 */
	public static final boolean sdk16Gate2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk14Gate1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	/**
	 * Reflection checks see only members declared by the named class itself, not inherited ones.
	 */
	public static final boolean hasViewFlagLayoutStable = hasDeclaredField(
			View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
	public static final boolean hasViewFlagHideNavigation = hasDeclaredField(
			View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
	public static final boolean hasMediaColumnWidth = hasDeclaredField(
			MediaStore.MediaColumns.class, "WIDTH");
	public static final boolean sdk16Gate3 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk11Gate1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk16Gate4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	/**
	 * Looked up by class name, so a missing SurfaceTexture class gives false rather than a load
	 * failure.
	 */
	public static final boolean hasSurfaceTextureBufferSize = hasDeclaredMethodInClass(
			"android.graphics.SurfaceTexture", "setDefaultBufferSize",
			int.class, int.class);
	public static final boolean hasSurfaceTextureRelease = hasDeclaredMethodInClass(
			"android.graphics.SurfaceTexture", "release");
	public static final boolean sdk11Gate2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk12Gate1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1);
	public static final boolean sdk16Gate5 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk11Gate3 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk11Gate4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean hasSetSystemUiVisibility = hasDeclaredMethod(
			View.class, "setSystemUiVisibility", int.class);
	/**
	 * Assigned in the static block below, because its check needs a try/catch.
	 */
	public static final boolean hasFaceDetection;
	/**
	 * Needs both API 11 and a declared View.setRotation(float).
	 */
	public static final boolean hasViewRotation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			&& hasDeclaredMethod(View.class, "setRotation", float.class);
	/**
	 * True when DevicePolicyManager declares getCameraDisabled(ComponentName).
	 */
	public static final boolean hasCameraDisabledPolicy = hasDeclaredMethod(
			DevicePolicyManager.class, "getCameraDisabled",
			ComponentName.class);
	public static final boolean sdk16Gate6 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk14Gate2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean sdk11Gate5 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk14Gate3 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean sdk14Gate4 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean sdk14Gate5 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean sdk11Gate6 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean hasMotionEventTransform = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk17Gate1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	public static final boolean sdk11Gate8 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk11Gate9 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk11Gate10 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk16Gate7 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk11Gate11 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk11Gate12 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk17Gate2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	public static final boolean sdk11Gate13 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk14Gate6 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	public static final boolean sdk12Gate2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1);
	public static final boolean sdk16Gate8 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk16Gate9 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk11Gate14 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean sdk11Gate15 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
	public static final boolean hasRotationAnimation = hasDeclaredField(
			WindowManager.LayoutParams.class,
			"rotationAnimation");
	public static final boolean sdk18Gate1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
	public static final boolean sdk16Gate10 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	public static final boolean sdk18Gate2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
	public static final boolean sdk17Gate3 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	/**
	 * True when Build.MODEL starts with "MI"; the match is case-sensitive.
	 */
	public static final boolean isXiaomiDevice = Build.MODEL.startsWith("MI");

	/**
	 * Only NoSuchFieldException is absorbed; any other reflection exception is left to propagate
	 * out of class initialization.
	 */
	private static boolean hasDeclaredField(Class<?> c, String name) {
		try {
			c.getDeclaredField(name);
			return true;
		} catch (NoSuchFieldException t) {
			// No such field.
		}
		return false;
	}

	/**
	 * Catches any Throwable, so a missing class, a missing method or a linkage error all give
	 * false.
	 */
	private static boolean hasDeclaredMethodInClass(String cName, String name,
			Class<?>... parameterTypes) {
		try {
			Class<?> c = Class.forName(cName);
			c.getDeclaredMethod(name, parameterTypes);
			return true;
		} catch (Throwable t) {
			// No such class or method.
		}
		return false;
	}

	/**
	 * Parameter types must match the declaration exactly; only NoSuchMethodException is absorbed.
	 */
	private static boolean hasDeclaredMethod(Class<?> c, String name,
			Class<?>... parameterTypes) {
		try {
			c.getDeclaredMethod(name, parameterTypes);
			return true;
		} catch (NoSuchMethodException t) {
			// No such method.
		}
		return false;
	}

	static {
		// Class.forName throws when the listener class is absent, and the catch then leaves the
		// flag false; && stops at the first failing check.
		boolean faceDetectionSupported = false;
		try {
			if (hasDeclaredMethod(Camera.class, "setFaceDetectionListener",
					Class.forName("android.hardware.Camera$FaceDetectionListener"))
					&& hasDeclaredMethod(Camera.class, "startFaceDetection")
					&& hasDeclaredMethod(Camera.class, "stopFaceDetection")
					&& hasDeclaredMethod(Camera.Parameters.class,
							"getMaxNumDetectedFaces")) {
				faceDetectionSupported = true;
			}
		} catch (Throwable t) {
			// No such class or method.
		}

		// Assigning once after the try keeps the final field definitely assigned on every path.
		hasFaceDetection = faceDetectionSupported;
	}

}
