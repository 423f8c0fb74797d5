package cn.garrilix.camera.util;

import android.os.Environment;

import com.zalratec.motionsticker.template.PlayCamResources;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Path constants are built once when the class loads, so a later change of folder name or storage
 * root is never seen.
 */
public class StoragePaths {

	private static final String rootFolderName = PlayCamResources.getPlayCamFolderName();
	private static final String rootDir = Environment.getExternalStorageDirectory() + "/"
			+ rootFolderName + "/";
	private static final String materialDir = rootDir + "material/";

	public static final String advertisementDir = rootDir + "advertisement_info/";

	private static final String cameraDir =Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
	public static String expressionDir = Environment.getExternalStorageDirectory() + "/表情相册/";
	public static final String faceStarPath = rootDir + ".temp/facestar.jpg";

	public static String getMaterialDir() {
		return materialDir;
	}

	/**
	 * Creates the folder on each call if it is absent; the mkdirs result is ignored, so the
	 * returned path may still not exist.
	 */
	public static String getTempDir() {
		String tempDir = rootDir + ".temp/";
		File file = new File(tempDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return tempDir;
	}

	public static String newPhotoName() {
		// 用当前时间给取得的图片命名
		Date date = new Date(System.currentTimeMillis());
		// Names are unique only to the second, so two calls within one second return the same
		// name.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		return "PlayCam_" + simpleDateFormat.format(date);
	}

}
