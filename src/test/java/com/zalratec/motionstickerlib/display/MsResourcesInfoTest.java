/*
 * Checks how MsResourcesInfo reads a pack's parts, both from assets for every built-in pack named
 * in the stored order, and from disk with a full, a partial, a missing and a null config. Built-in
 * packs must name a screen part after the pack and ship every frame it counts; a pack on disk must
 * take default values for omitted fields.
 */
package com.zalratec.motionstickerlib.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalratec.motionstickerlib.util.BitmapLoader;
import com.zalratec.motionstickerlib.util.MsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MsResourcesInfoTest {

    @Test
    public void everyBuiltInPackHasAScreenPartAndAllItsFrames() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored order holds the built-in pack names separated by '#'; each is read from the
        // msdata/ assets.
        for (String name : MsPreferences.getInstance().getImgResOrder().split("#")) {
            MsResourcesInfo pack = new MsResourcesInfo("msdata/" + name, true);
            assertEquals(name + "_front", pack.getSubResources().get("front").partName);
            for (MsResourcesInfo.MsSubResourcesInfo part : pack.getSubResources().values()) {
                // Asset-backed parts carry true here, so frames are loaded from assets.
                assertTrue(part.sourceType);
                for (int i = 0; i < part.frameCount; i++) {
                    // Each frame file name is built from the part's path, its name and the frame
                    // index; every one must load.
                    String frame = BitmapLoader.formatFileName(part.mPath, part.partName, i, ".png");
                    assertNotNull(frame, BitmapLoader.loadBitmap(context, frame, true));
                }
            }
        }
    }

    @Test
    public void aPackOnDiskTakesDefaultsAndABadOrMissingConfigGivesNoParts() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack");
        dir.mkdirs();
        write(new File(dir, "config.json"), "{\"nose\": {\"name\": \"n\", \"frames\": 2, \"width\": 40, \"height\": 20}}");
        MsResourcesInfo.MsSubResourcesInfo nose = new MsResourcesInfo(dir.getPath(), false).getSubResources().get("nose");
        // The folder path gets a trailing slash appended.
        assertEquals(dir.getPath() + "/", nose.mPath);
        assertEquals(2, nose.frameCount);
        assertEquals(40, nose.baseWidth);
        // Scale and posY are absent from the config, so they take their defaults: 1.0 and 0.
        assertEquals(1.0f, nose.scale, 0);
        assertEquals(0, nose.posY);

        // A part without frames, width and height is dropped, leaving no parts at all.
        write(new File(dir, "config.json"), "{\"nose\": {\"name\": \"n\"}}");
        assertTrue(new MsResourcesInfo(dir.getPath(), false).getSubResources().isEmpty());
        // A missing folder and a null path both give an empty map rather than an error.
        assertTrue(new MsResourcesInfo(dir.getPath() + "/missing", false).getSubResources().isEmpty());
        assertTrue(new MsResourcesInfo(null, true).getSubResources().isEmpty());
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
