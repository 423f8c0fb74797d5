/*
 * Builds the ordered list of decoration packs for the pack list: the recent entry first, then
 * downloaded packs, then one entry per folder under the assets' accessory directory.
 */
package com.zalratec.motionsticker.decoration.panel;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zalratec.motionsticker.materialstore.DownloadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decoration packs: recent items, downloaded packs and packs from the assets
 */
public class DecorationCatalog {
	private List<DecorationItem> items;
	private Context mContext;

	public DecorationCatalog(Context context) {
		mContext = context;
		items = new ArrayList<>();
	}

	public void reload() {
		// Clearing first means repeated reloads never duplicate entries.
		items.clear();
		DecorationItem recent = new RecentDecorationItem();
		recent.initialize(mContext);
		items.add(recent);
		items.addAll(DownloadManager.getInstance().listDownloadedProducts());
		AssetManager assets = mContext.getAssets();
		// If listing the assets fails, the list keeps the recent entry and the downloaded packs.
		try {
			String[] yupakPath = assets.list("accessory");
			for (String yupak : yupakPath) {
				// Empty folder names are skipped.
				if (!TextUtils.isEmpty(yupak)) {
					DecorationItem pak = new DecorationItem("accessory/" + yupak);
					pak.initialize(mContext);
					items.add(pak);
				}
			}
		} catch (IOException e) {
		}
	}

	public List<DecorationItem> getItems() {
		return items;
	}
}
