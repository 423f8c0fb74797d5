/*
 * Follows the coffee picture scene end to end: a solid-colour PNG in the cache dir is offered
 * through CoffeePictureScene, and its notification's tap is replayed through SceneEmptyActivity.
 * PicEffectActivity then shows the photo with CoffeeFilter, swaps back to the original while the
 * compare button is held, and saves the result to the public Pictures directory before showing the
 * result page. Helpers poll a view's visibility with a wall-clock timeout, read one pixel of an
 * image view's bitmap, and send a single touch. The class runs in native graphics mode so bitmap
 * pixels, encoding and decoding are real.
 */
package com.duapps.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.filterlib.filters.effects.CoffeeFilter;
import com.duapps.resultcard.ui.ResultPage;
import com.duapps.scene.picture.CoffeePictureScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicEffectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleUntil(View view, int visibility) {
        // Advances the main looper in 100 ms steps until the visibility matches, failing with
        // "timed out" once 5 s of real time have passed.
        long end = System.currentTimeMillis() + 5000;
        while (view.getVisibility() != visibility) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static int pixel(ImageView view) {
        // Reads pixel (2, 2), so the drawable must be a BitmapDrawable at least 3 by 3; the source
        // here is 40 by 30 and one colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(2, 2);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (1, 1) in view coordinates with equal down and event times, enough for the
        // compare button's press and release.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void thePictureScenesNotificationOpensThePhotoWithItsFilterAndSavesIt() throws Exception {
        SceneTests.startApp("{'general':{'organic':true},'coffpic':{'switch':true,'interval':0}}");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A single colour makes every pixel the same, so one sampled pixel stands for the whole
        // image.
        source.eraseColor(Color.rgb(40, 90, 200));
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        new CoffeePictureScene(Uri.fromFile(file)).showIfAllowed(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The scene's notification is looked up by tag "DuScene" and id 1029.
        Notification notification = shadowOf(manager).getNotification("DuScene", 1029);
        assertEquals("Give your latest photo a coffee look",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Only created: the trampoline's onCreate must start the photo page, whose intent names
        // the filter class.
        SceneEmptyActivity trampoline = Robolectric.buildActivity(SceneEmptyActivity.class, tap).create().get();
        Intent page = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(CoffeeFilter.class.getName(), page.getStringExtra("filter_class_name"));
        // External storage is marked mounted before the page starts, since saving writes to the
        // public Pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PicEffectActivity activity = Robolectric.buildActivity(PicEffectActivity.class, page).setup().get();

        // The filter is shown once both it and the stars are done.
        ImageView original = (ImageView) activity.findViewById(R.id.imv_original);
        ImageView preview = (ImageView) activity.findViewById(R.id.imv_preview);
        idleUntil(preview, View.VISIBLE);
        assertEquals(View.INVISIBLE, original.getVisibility());
        int c = pixel(original);
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        // Each output channel is a weighted sum of the original's red, green and blue, rounded;
        // for (40, 90, 200) this gives 15.72 + 69.21 + 37.8 = 122.73, so red 123, then green 109
        // and blue 85, all under 255.
        assertEquals(Color.rgb(Math.round(0.393f * r + 0.769f * g + 0.189f * b),
                Math.round(0.349f * r + 0.686f * g + 0.168f * b),
                Math.round(0.272f * r + 0.534f * g + 0.131f * b)), pixel(preview));

        View compare = activity.findViewById(R.id.btn_compare);
        // Pressing shows the original and hides the preview; releasing makes the preview visible
        // again.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, original.getVisibility());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        touch(compare, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, preview.getVisibility());

        activity.findViewById(R.id.save_photo).performClick();
        // Saving is treated as finished when the picture frame goes GONE.
        idleUntil(activity.findViewById(R.id.picture_show_fram), View.GONE);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Pictures must hold exactly one file, and it must decode as a bitmap.
        assertEquals(1, saved.length);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved[0].getPath()));
        assertTrue(ResultPage.isShowing(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picture_content).getVisibility());
        // With no ad, the card of the photo page promotes the collage app.
        assertEquals("Collage maker",
                ((TextView) activity.findViewById(R.id.toolbox_normal_listitem_name)).getText().toString());
    }
}
