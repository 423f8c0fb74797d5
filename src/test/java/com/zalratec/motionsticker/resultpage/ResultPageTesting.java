package com.zalratec.motionsticker.resultpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.duapps.ad.AdTests;
import com.zalratec.motionsticker.PopCollageApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test help of the result pages: a saved photo, the intent the camera's callback opens the result
 * page with, one ad of a placement in the ad inventory, and an app that takes a shared picture.
 */
public class ResultPageTesting {

    public static File savedPhoto() throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PlayCam_1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The intent that a photo (or video) taken with the camera opens the result page with. */
    public static Intent snapshot(boolean isPhoto, String path) {
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        PopCollageApplication.adCallback.onSnapshot(camera, isPhoto, path);
        return shadowOf(camera).getNextStartedActivity();
    }

    public static void inventory(int pid, String name) throws IOException {
        AdTests.writeInventory("{'" + pid + "':{'ads':[{'id':1,'name':'" + name + "','callToAction':'Install',"
                + "'iconUrl':'http://img.test/1.png','pkgName':'com.example.game1'}]}}");
    }

    /** Adds an app that takes a shared picture, so the pages offer the system share. */
    public static void addGallery(Context app) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }
}
