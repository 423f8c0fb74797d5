package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;

/**
 * Which share targets the share pages offer.
 */
public class ShareConfig {

	/**
	 * System share hands a photo to any app that takes ACTION_SEND, so it is offered only when
	 * such an app exists.
	 */
	public static boolean isSystemShareEnabled(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}
}
