/*
 * Builds the sticker list for the pick panel from three sources: built-in names stored in
 * MsPreferences, items MaterialManager already holds locally, and a remotely fetched list. The
 * synchronous path returns downloaded items followed by built-in ones. The async path calls back
 * with built-in items first, then downloaded items absent from the fetched list, then the fetched
 * list.
 */
package com.zalratec.motionstickerlib.cameraui.pickpanel;

import android.content.Context;
import android.text.TextUtils;

import com.zalratec.motionstickerlib.download.MaterialManager;
import com.zalratec.motionstickerlib.download.MaterialManager.ListCallback;
import com.zalratec.motionstickerlib.util.MsPreferences;

import java.util.ArrayList;

/**
 * 加载Panel需要的动图贴纸列表
 */
public class StickerListLoader {

    public static ArrayList<ResourceItem> loadStickerList(Context context) {
        ArrayList<ResourceItem> stickers = new ArrayList<>();
        ArrayList<ResourceItem> downloadedItems = loadDownloadedStickers(context);
        stickers.addAll(downloadedItems);
        ArrayList<ResourceItem> localResourceItems = loadLocalStickers(context);
        // Built-in items are null only when the stored order string is null.
        if (localResourceItems != null) {
            stickers.addAll(localResourceItems);
        }
        return stickers;
    }

    public static void loadStickerListAsync(final Context context, final ListCallback callback) {
        fetchRemoteStickers(context, new ListCallback() {
            @Override
            public void onResult(final ArrayList<ResourceItem> fetchedItems) {
                final ArrayList<ResourceItem> localResourceItems = loadLocalStickers(context);
                // Without a built-in list, the fetched result is passed on as is, even null, and
                // downloaded items are not merged.
                if (localResourceItems == null) {
                    callback.onResult(fetchedItems);
                    return;
                }
                final ArrayList<ResourceItem> downloadedItems = loadDownloadedStickers(context);
                if (fetchedItems != null) {
                    if (downloadedItems != null) {
                        for (ResourceItem item:fetchedItems) {
                            // contains and remove use ResourceItem.equals, so a downloaded
                            // duplicate is dropped and the fetched copy stays, with
                            // updatePaths(true) called on it.
                            if (downloadedItems.contains(item)) {
                                item.updatePaths(true);
                                downloadedItems.remove(item);
                            }
                        }
                        localResourceItems.addAll(downloadedItems);
                    }
                    localResourceItems.addAll(fetchedItems);
                    callback.onResult(localResourceItems);
                } else {
                    // The fetch gave null, so only built-in and downloaded items are returned.
                    if (downloadedItems != null) {
                        localResourceItems.addAll(downloadedItems);
                    }
                    callback.onResult(localResourceItems);
                }
            }
        });
    }

    /**
     * 加载内置表情列表
     */
    public static ArrayList<ResourceItem> loadLocalStickers(Context context) {
        ArrayList<ResourceItem> list = null;
        String resOrder = MsPreferences.getInstance().getImgResOrder();
        if(resOrder != null) {
            // The order string is '#'-separated; empty pieces are skipped, and each name maps to
            // the path msdata/<name>.
            String resList[] = resOrder.split("#");
            if(resList != null) {
                list = new ArrayList<>();
                for (String resName : resList) {
                    if(!TextUtils.isEmpty(resName)) {
                        ResourceItem item = new ResourceItem(resName, "msdata" + "/" + resName, true);
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    public static ArrayList<ResourceItem> loadDownloadedStickers(Context context) {
        return MaterialManager.getInstance().getLocalItems();
    }

    public static void fetchRemoteStickers(Context context, ListCallback callback) {
        MaterialManager.getInstance().fetchMaterialList(callback);
    }
}
