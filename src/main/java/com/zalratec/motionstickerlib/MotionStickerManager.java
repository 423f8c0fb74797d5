/*
 * Holds the library's process-wide configuration and the host app's callback, and passes screen
 * events from MotionStickerActivity on to that callback. init must run once before getInstance,
 * which otherwise throws, and later init calls are ignored. setCallback both stores the callback
 * and starts the capture screen. The activity calls the protected notify methods while it runs,
 * and release clears the callback and anchor when it is destroyed.
 */
package com.zalratec.motionstickerlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zalratec.motionstickerlib.cameraui.filter.FilterController;
import com.zalratec.motionstickerlib.download.MaterialManager;
import com.zalratec.motionstickerlib.display.CameraHelper;
import com.zalratec.motionstickerlib.util.Preconditions;
import com.zalratec.motionstickerlib.util.StatsReporter;
import com.zalratec.motionstickerlib.util.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionStickerManager {

    private static MotionStickerManager instance;
    private Context mContext;
    private MotionStickerCallback callback = null;
    private View previewAnchor;
    private MotionStickerConfig config;

    private MotionStickerManager(Context context) {
        mContext = context;
    }

    /**
     * Validates the config before building the instance, so a bad config throws and leaves the
     * instance unset.
     */
    public static void init(MotionStickerConfig config) {
        if (instance == null) {
            Preconditions.checkNotNull(config);
            config.validate();
            // Keeps the application context, not the caller's, so the singleton does not hold on
            // to an Activity.
            instance = new MotionStickerManager(config.context.getApplicationContext());
            instance.config = config;
            // Storage folder and file prefix come from the config and are set once along with the
            // instance.
            StoragePaths.setAppFolder(config.packageTag);
            StoragePaths.setFilePrefix(config.keyDir);
        }
    }

    public static MotionStickerManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Motion Sticker not init, call init(Application application) to init");
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void reportStats() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Reports whether local items exist, as the string true or false.
            jsonObject.put("dl_st_cnt", String.valueOf(MaterialManager.getInstance().hasLocalItems()));
            StatsReporter.reportEventWithParams(mContext, "ms_stat", jsonObject);
        } catch (JSONException e) {

        }
    }

    public String getStickerDir() {
        return config.stickerDir;
    }

    /**
     * Storing the callback also opens the capture screen; the new-task flag is required because
     * the stored context is not an Activity.
     */
    public void setCallback(MotionStickerCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(mContext, MotionStickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void openFilterPicker() {
        // Stores filter index 0 through FilterController.
        FilterController.saveFilterIndex(mContext, 0);
    }

    public void openStickerCenter() {
        CameraHelper.resetFirstOpen();
    }

    public String getCacheDir() {
        return config.cacheDir;
    }

    public String getResourceDir() {
        return config.resourceDir;
    }

    public String getLicenseKey() {
        return config.licenseKey;
    }

    /**
     * Called from the activity's onDestroy, so later notify calls find no callback and do nothing.
     */
    protected void release() {
        callback = null;
        previewAnchor = null;
    }

    /**
     * Events are dropped when no callback is set; isPhoto is false for videos, and path is null
     * after a failed photo save.
     */
    protected void notifySnapshot(Activity activity, boolean isPhoto, String path) {
        if (callback != null) {
            callback.onSnapshot(activity, isPhoto, path);
        }
    }

    protected void notifyResume() {
        if (callback != null) {
            callback.onResume();
        }
    }

    protected void onBackPressed(Activity activity) {
        if (callback != null) {
            callback.onBackPressed(activity);
        }
    }

    protected void notifyCaptureState() {
        if (callback != null) {
            // started is true only when a preview anchor has been set.
            callback.onCaptureStateChanged(previewAnchor != null);
        }
    }

    public void setPreviewAnchor(View previewAnchor) {
        this.previewAnchor = previewAnchor;
    }

    public View getPreviewAnchor() {
        return previewAnchor;
    }

    public static interface MotionStickerCallback {
        void onSnapshot(Activity activity, boolean isPhoto, String path);

        void onCaptureStateChanged(boolean started);

        void onBackPressed(Activity activity);

        void onResume();
    }

    /**
     * Settings passed to init, which rejects a null context or any empty string field; debug is
     * not checked.
     */
    public static class MotionStickerConfig {
        public String stickerDir;
        public String cacheDir;
        public String resourceDir;
        public String packageTag;
        public String keyDir;
        public String licenseKey;
        public boolean debug = false;
        public final Context context;

        public MotionStickerConfig(Context context) {
            this.context = context;
        }

        void validate() {
            Preconditions.checkNotNull(context);
            Preconditions.checkArgument(!TextUtils.isEmpty(licenseKey));
            Preconditions.checkArgument(!TextUtils.isEmpty(resourceDir));
            Preconditions.checkArgument(!TextUtils.isEmpty(keyDir));
            Preconditions.checkArgument(!TextUtils.isEmpty(stickerDir));
            Preconditions.checkArgument(!TextUtils.isEmpty(cacheDir));
            Preconditions.checkArgument(!TextUtils.isEmpty(packageTag));
        }
    }
}
