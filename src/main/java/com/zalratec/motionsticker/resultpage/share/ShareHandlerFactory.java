/*
 * Maps a numeric share type to a ShareHandler and sets its type, icon and title. getShareHandlers
 * returns Facebook, then Instagram, then system share only when ShareConfig enables it.
 */
package com.zalratec.motionsticker.resultpage.share;

import android.app.Activity;

import cn.garrilix.lib.ShareConfig;

import com.zalratec.livefilters.R;

import java.util.ArrayList;
import java.util.List;

public class ShareHandlerFactory {

	/**
	 * Types 7, 20 and 9 give the Facebook, Instagram and system handlers; any other value returns
	 * null with no resources set.
	 */
	public static ShareHandler createHandler(int shareType, Activity activity, int iconResId, int titleResId) {
		ShareHandler handler = null;

		// 7: Facebook
		if (shareType == 7) {
			handler = new FacebookShareHandler(activity);
		}

		// 20: Instagram
		else if (shareType == 20) {
			handler = new InstagramShareHandler();
		}

		// 9: system share
		else if (shareType == 9) {
			handler = new SystemShareHandler(activity);
		}

		if (handler != null) {
			handler.setShareType(shareType);
			applyResources(handler, iconResId, titleResId);
		}

		return handler;
	}

	public static ShareHandler createHandler(int shareType, Activity activity) {
		// Passing -1 for both ids makes applyResources fall back to the per-type defaults.
		return createHandler(shareType, activity, -1, -1);
	}

	public static List<ShareHandler> getShareHandlers(Activity activity) {
		List<ShareHandler> handlers = new ArrayList<>();

		handlers.add(createHandler(7, activity));

		handlers.add(createHandler(20, activity));

		if (ShareConfig.isSystemShareEnabled(activity)) {
			handlers.add(createHandler(9, activity));
		}

		return handlers;
	}

	private static void applyResources(ShareHandler handler, int iconResId, int titleResId) {
		// Custom ids are used only when both are given. If either is -1, both come from the type's
		// defaults; for example, type 20 with iconResId 5 and titleResId -1 gets the Instagram
		// icon and title.
		if (iconResId != -1 && titleResId != -1) {
			handler.setIconResId(iconResId);
			handler.setTitleResId(titleResId);
		} else {
			switch (handler.getShareType()) {
				case 7:
					handler.setIconResId(R.drawable.save_share_facebook);
					handler.setTitleResId(R.string.share_facebook);
					break;

				case 20:
					handler.setIconResId(R.drawable.save_share_instagram);
					handler.setTitleResId(R.string.share_instagram);
					break;

				case 9:
					handler.setIconResId(R.drawable.save_share_more);
					handler.setTitleResId(R.string.share_more);
					break;
			}
		}
	}

}
