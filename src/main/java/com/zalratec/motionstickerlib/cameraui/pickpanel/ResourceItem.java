/*
 * Describes one effect resource: its id, icon location, data directory, download metadata, and
 * whether its files are already on the device. Items come either from a directory or from a JSON
 * record with URLs; after a download, updatePaths points the icon and directory at the local data
 * folder. loadIcon caches the circular icon drawable on the item so later binds reuse it.
 * toResourcesInfo turns the item into the info object used for display. Equality compares ids
 * only.
 */
package com.zalratec.motionstickerlib.cameraui.pickpanel;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.R;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;
import com.zalratec.motionstickerlib.util.BitmapLoader;
import com.zalratec.motionstickerlib.util.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceItem {
	//id作为唯一标识符
	private String id;
	//bitmap资源路径
	private String iconPath;
	//相关文件存储目录路径
	private String dirPath;

	//本地特效无需下载
	private boolean onDevice;
	private boolean local;
	//下载相关-zip包路径
	private String mZipUrl = null;
	//下载相关-zip大小
	private long size = -1;
	//下载逻辑有关的状态变量, 默认为false
	private boolean mIsActive;
	/*展示使用的，根据iconPath得到*/
	private RoundedBitmapDrawable drawable = null;
	/**
	 * Only stored and returned; it takes no part in equals.
	 */
	private boolean selected;

	/**
	 * An item built from a directory gets dir/icon.png as its icon and onDevice true. Its size stays
	 * -1 and it has no zip URL.
	 */
	public ResourceItem(String id, String dir, boolean isLocal) {
		this.id = id;
		this.iconPath = dir + "/icon.png";
		this.dirPath = dir;
		this.local = isLocal;
		this.onDevice = true;
	}

	/**
	 * All six keys are required; a missing key or wrong type throws JSONException. Icon and zip
	 * URLs join baseurl by plain concatenation, with no separator added. onDevice is false, so
	 * toResourcesInfo gives (null, true) until updatePaths sets a directory.
	 */
	public ResourceItem(JSONObject json) throws JSONException {
		local = false;
		id = json.getString("id");
		String baseUrl = json.getString("baseurl");
		this.iconPath = baseUrl + json.getString("iconurl");
		this.mZipUrl = baseUrl + json.getString("zipurl");
		this.size = json.getLong("size");
		this.mIsActive = json.getBoolean("is_active");
		onDevice = false;
	}

	public String getId() {
		return id;
	}

	public void loadIcon(final ImageView imageView) {
		// A drawable cached by an earlier Glide callback is reused without reloading.
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			if (local) {
				// The synchronous load shows an icon at once. The Glide request that follows later
				// sets the circular version and caches it on the item.
				Bitmap bitmap = BitmapLoader.loadBitmap(MotionStickerManager.getInstance().getContext(), iconPath, local);
				imageView.setImageBitmap(bitmap); //同步加载一次

				Glide.with(imageView.getContext())
						.load(Uri.parse("file:///android_asset/" + iconPath))
						.asBitmap()
						.placeholder(R.drawable.ms_icon_placeholder)
						.into(new BitmapImageViewTarget(imageView) {
							@Override
							protected void setResource(Bitmap bitmap) {
								RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
								drawable.setCircular(true);
								ResourceItem.this.drawable = drawable;
								imageView.setImageDrawable(drawable);
							}
						});
			} else {
				// Non-local items load iconPath as given: a URL built from JSON or, after
				// updatePaths, a path in the data directory.
				Glide.with(imageView.getContext())
						.load(iconPath)
						.asBitmap()
						.placeholder(R.drawable.ms_icon_placeholder)
						.into(new BitmapImageViewTarget(imageView) {
							@Override
							protected void setResource(Bitmap bitmap) {
								RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
								drawable.setCircular(true);
								ResourceItem.this.drawable = drawable;
								imageView.setImageDrawable(drawable);
							}
						});
			}

		}
	}

	/**
	 * Uses the same sources as loadIcon but neither rounds nor caches, so every call reloads.
	 */
	public void loadIconSimple(final ImageView imageView) {
		if (local) {
			Bitmap bitmap = BitmapLoader.loadBitmap(MotionStickerManager.getInstance().getContext(), iconPath, local);
			imageView.setImageBitmap(bitmap); //同步加载一次

			Glide.with(imageView.getContext())
					.load(Uri.parse("file:///android_asset/" + iconPath))
					.placeholder(R.drawable.ms_icon_placeholder)
					.into(imageView);
		} else {
			Glide.with(imageView.getContext())
					.load(iconPath)
					.asBitmap()
					.placeholder(R.drawable.ms_icon_placeholder)
					.into(imageView);
		}
	}

	public MsResourcesInfo toResourcesInfo() {
		// After updatePaths(true), a JSON item yields its data directory with local still false.
		return onDevice ? new MsResourcesInfo(dirPath, local) : new MsResourcesInfo(null, true);
	}

	public boolean isOnDevice() {
		return onDevice;
	}

	public void updatePaths(boolean onDevice) {
		this.onDevice = onDevice;
		// The id is appended directly to the data-dir string with no separator added, and the icon
		// path is rebuilt from the new directory.
		this.dirPath = StoragePaths.getMsDataDir() + id;
		this.iconPath = dirPath + "/icon.png";
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getZipUrl() {
		return mZipUrl;
	}

	public long getSize() {
		return size;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("id:").append(id);
		sb.append("icon path: ").append(iconPath);
		sb.append("}");
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		boolean bRet = false;
		if (obj instanceof ResourceItem) {
			// Only ids are compared, so list operations that use equals (contains, indexOf,
			// remove) treat two items with the same id as one resource.
			bRet = id.equals(((ResourceItem) obj).getId());
		} else {
			bRet = super.equals(obj);
		}
		return bRet;
	}
}
