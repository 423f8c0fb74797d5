/*
 * Saves a red 40 × 30 bitmap through ImageSaver.startSave and waits for its callback. It then
 * checks the result code, the param passed through, the folder and file name chosen, and the
 * decoded pixels. The callback does not arrive during the call, so the test polls up to 500 times,
 * sleeping 10 ms and draining the main looper each round, which waits at most about 5 seconds.
 */
package com.zalratec.motionsticker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.zalratec.motionsticker.template.PlayCamResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    @Test
    public void savesAJpegUnderTheNextFreeNameAndReportsTheResult() throws Exception {
        // Whatever second the save falls in, "_1" is taken, so it must take "_2".
        File dir = new File(PlayCamResources.getPlayCamPictureDir());
        // The picture folder must exist before the placeholder files can be created in it.
        dir.mkdirs();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        long now = System.currentTimeMillis();
        // Placeholders named PlayCam_ plus a yyyyMMddHHmmss stamp plus _1.jpg are created for now
        // and each of the next four seconds, so the save finds _1 taken even if it lands up to
        // four seconds later.
        for (int s = 0; s < 5; s++) {
            new File(dir, "PlayCam_" + format.format(new Date(now + s * 1000)) + "_1.jpg").createNewFile();
        }
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        // Slots 0 to 2 hold ret, uri and param, and a null in slot 0 means the callback has not
        // run; an array is used because the anonymous callback can only capture effectively final
        // locals.
        final Object[] result = new Object[3];
        new ImageSaver().startSave(RuntimeEnvironment.getApplication(), bitmap, "extra",
                new ImageSaver.SaveCallback() {
                    @Override
                    public void onSaved(int ret, Uri uri, Object param) {
                        result[0] = ret;
                        result[1] = uri;
                        result[2] = param;
                    }
                });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            // Idling the main looper lets a callback posted to the main thread run between sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, result[0]);
        assertEquals("extra", result[2]);
        // The returned URI is a file URI, so its path is the saved file's path.
        File saved = new File(((Uri) result[1]).getPath());
        assertEquals(dir, saved.getParentFile());
        // The name must use the 14-digit timestamp form and the suffix _2.
        assertTrue(saved.getName(), saved.getName().matches("PlayCam_\\d{14}_2\\.jpg"));
        Bitmap back = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(40, back.getWidth());
        int pixel = back.getPixel(20, 15);
        // JPEG is lossy, so the red is checked within bounds and not for an exact value.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }
}
