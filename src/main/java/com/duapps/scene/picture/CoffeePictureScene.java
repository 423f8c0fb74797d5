/*
 * Offers the user a photo with a coffee-style filter through a high-priority notification. The
 * scene is built around a picture Uri. showNotification scales that image to the screen size,
 * saves the copy and puts the new Uri and the CoffeeFilter class name into the notification
 * extras. Whether it shows is decided by BaseScene.canShow, which calls isConfigOn and
 * isIntervalPassed here; the interval is measured from the last show time stored in ScenePrefs.
 */
package com.duapps.scene.picture;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.duapps.filterlib.ImageUtils;
import com.duapps.filterlib.utils.ScreenSize;
import com.duapps.filterlib.filters.effects.CoffeeFilter;
import com.duapps.scene.R;
import com.duapps.scene.SceneManager;
import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.SceneConfigManager.SceneConfig;
import com.duapps.scene.SceneSdk;
import com.duapps.scene.SceneType;
import com.duapps.scene.ScenePrefs;
import com.duapps.scene.monitor.SceneNotifications;
import com.duapps.scene.monitor.SceneNotifications.NotificationBuilder;

public class CoffeePictureScene extends BaseScene {
    /**
     * Loaded in a field initializer, which runs before the constructor body, so the null and -1
     * checks below see the stored value.
     */
    public SceneConfig config = SceneConfigManager.getSceneConfig(SceneSdk.getContext(),
            SceneType.COFFEE_PICTURE);

    private Uri pictureUri;

    public CoffeePictureScene(Uri uri) {
        super();
        // Without a stored config the scene is off and uses a 12-hour interval.
        if (config == null) {
            config = new SceneConfig();
            config.switchOn = false;
            // 使用默认12小时
            config.interval = 12;
        }

        if (config.interval == -1) {
            // 异常默认12小时
            config.interval = 12;
        }

        // May be null; showNotification then skips scaling and puts a null Uri into the extras.
        pictureUri = uri;
    }

    /**
     * 是否配置开关可用
     */
    @Override
    public boolean isConfigOn(Context context) {
        boolean ret = true;
        if (!config.switchOn) {
            ret = false;
            if (DEBUG) {
                logDebug("配置开关为关，场景无效");
            }
            return ret;
        }

        return ret;
    }

    @Override
    public void showNotification(Context context) {
        NotificationBuilder builder = new NotificationBuilder();

        builder.priority = Notification.PRIORITY_HIGH;
        builder.sceneType = getSceneType();
        builder.tickerText = context.getString(R.string.ds_notification_coffee_content);
        builder.smallIcon = R.drawable.ds_notification_coffee;
        builder.largeIcon = R.drawable.ds_notification_coffee;
        builder.content = context.getString(R.string.ds_notification_coffee_content);
        builder.actionText = context.getString(R.string.ds_notification_coffee_btn);

        // A failure while scaling or saving is printed and ignored, leaving pictureUri as the Uri
        // it held before the call.
        try {
            if (pictureUri != null) {
                int[] resolution = ScreenSize.getSize();
                Bitmap scaledBitmap = ImageUtils.scaleImage(context, pictureUri, resolution[0],
                        resolution[1]);

                // Overwrites the field, so a second call rescales the saved copy rather than the
                // first picture.
                pictureUri = ImageUtils.saveImage(context, scaledBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("pic_uri", pictureUri);
        // Names the filter by its class name string next to the picture Uri.
        bundle.putString("filter_class_name", CoffeeFilter.class.getName());
        builder.extras = bundle;

        Notification notification = SceneNotifications.build(context, builder);
        SceneManager.getInstance().showNotification(getSceneType(), notification);
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.COFFEE_PICTURE;
    }

    /**
     * 检查时间间隔
     */
    @Override
    public boolean isIntervalPassed(Context context) {
        long lastTime = ScenePrefs.getLastShowTime(context, getSceneType());
        boolean ret = true;
        long currentTime = System.currentTimeMillis();
        // Interval hours become milliseconds in long arithmetic: 12 hours is 43,200,000 ms, so a
        // show 11 hours ago blocks and one 13 hours ago passes.
        if ((currentTime - lastTime) < config.interval * 60L * 60 * 1000) {
            if (DEBUG) {
                logDebug("距离上次展示小于 " + config.interval + " 小时，无法展示");
            }
            ret = false;
            return ret;
        }
        return ret;
    }
}
