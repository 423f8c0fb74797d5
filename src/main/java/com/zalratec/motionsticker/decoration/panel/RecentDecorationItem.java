package com.zalratec.motionsticker.decoration.panel;

import android.content.Context;

import com.zalratec.motionsticker.decoration.RecentList;

/**
 * The stickers used last, newest first: asset paths and file paths alike.
 */
public class RecentDecorationItem extends DecorationItem {

	public RecentDecorationItem() {
		super(null);
	}

	@Override
	public void initialize(Context context) {
		iconPaths.clear();
		iconPaths.addAll(RecentList.getRecentList());
	}
}
