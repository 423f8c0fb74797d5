package com.zalratec.motionsticker.decoration.panel;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A decoration pack: its icon images and a preview image
 */
public class DecorationItem {
	protected List<String> iconPaths;
	protected String previewPath;
	protected String mPath;

	public DecorationItem(String path) {
		this.mPath = path;
		this.iconPaths = new ArrayList<String>();
	}

	/**
	 * Loads the icon paths from the assets
	 */
	public void initialize(Context context) {
		AssetManager assets = context.getAssets();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(mPath);
			sb.append("/icon");
			String iconDirPath = sb.toString();
			String[] iconFileNames = assets.list(iconDirPath);
			for (String iconFileName : iconFileNames) {
				if (!TextUtils.isEmpty(iconFileName)) {
					iconPaths.add(iconDirPath + "/" + iconFileName);
				}
			}
			Collections.sort(iconPaths);
			previewPath = mPath + "/index.png";
		} catch (IOException e) {
		}
	}

	/**
	 * Get a copy of all icon paths in a resource
	 */
	public List<String> getIconPaths() {
		// iconPaths is set in the constructor, so the check never trips here. The returned list is
		// a new ArrayList.
		if (this.iconPaths == null) {
			throw new IllegalStateException("pls init first");
		}
		return new ArrayList<String>(this.iconPaths);
	}

	/**
	 * Get resource preview image path
	 */
	public String getPreviewPath() {
		return previewPath;
	}

	/**
	 * Get resource path
	 */
	public String getPath() {
		return this.mPath;
	}
}
