/*
 * Checked exception with no message or cause; its type alone carries the information.
 */
package jp.co.cyberagent.android.gpuimage;

public class CameraDisabledException extends Exception {
}
