/*
 * Checks that every collage template shipped in the assets loads, for each photo count it
 * supports. It gathers the two 1:1 posters that CollageEditor.loadTemplateList returns once a
 * poster download is marked finished, then three groups from PosterTemplateLoader. For each
 * template and count it calls parseLayers and then reads that count's layers. It checks the
 * thumbnail, the number of photo slots, the fill layer, the decoration bitmaps and the text fonts,
 * all at half scale.
 */
package com.zalratec.motionsticker.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalratec.motionsticker.imageeditor.CollageEditor;
import com.zalratec.motionsticker.imageeditor.EditorTesting;
import com.zalratec.motionsticker.poster.PosterTemplateLoader;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.template.layer.BaseLayer;
import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.template.layer.TextLayer;
import com.zalratec.motionsticker.utils.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode makes Robolectric decode and draw real bitmaps, so the loaded thumbnails
 * and masks have real content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTemplateTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyTemplateInTheAssetsLoadsForEachOfItsPhotoCounts() throws Exception {
        EditorTesting.start();
        // The two 1:1 posters that a finished poster download unlocks.
        PosterDownloadConfig.setPosterFinishSeq("1,3,");
        // The result is copied into a new ArrayList so the asset groups can be appended to it, and
        // its size of 2 matches the two sequence numbers 1 and 3 set above.
        List<CollageTemplate> all = new ArrayList<>(CollageEditor.loadTemplateList(app, 1));
        assertEquals(2, all.size());
        // posters[i] is the expected size of group types[i], so collage_simple and
        // collage_simple34 give 2 each and collage_simple11 gives 3, and the type string labels
        // any failure.
        int[] posters = {2, 2, 3};
        String[] types = {"collage_simple", "collage_simple34", "collage_simple11"};
        for (int i = 0; i < types.length; i++) {
            List<CollageTemplate> group = PosterTemplateLoader.loadTemplates(types[i], app, 0, false);
            assertEquals(types[i], posters[i], group.size());
            all.addAll(group);
        }

        for (CollageTemplate template : all) {
            // The type plus product id goes into every assertion message, so a failure names the
            // template that broke.
            String name = template.getType() + " " + template.getProductId();
            assertNotNull(name, BitmapLoader.loadBitmap(app, template.getThumbnailPath()));
            for (int count : template.getImageNums(app)) {
                // The layer getters below are read after parseLayers for this count, and the
                // number of image layers must equal the count.
                template.parseLayers(app, count);
                assertEquals(name, count, template.getImageLayers().size());
                assertNotNull(name, template.getFillLayer());
                for (PhotoSlot slot : template.getImageLayers()) {
                    // A poster's slot has its mask and its outline; a classic cell its corners.
                    assertTrue(name, slot.getType() == 3 ? slot.getEditBitmap(app, 0.5f) != null
                            : slot.getVertices().size() == 8);
                }
                for (BaseLayer decoration : template.getDecorationLayers()) {
                    assertNotNull(name, decoration.loadBitmap(app, 0.5f));
                }
                for (TextLayer text : template.getTextLayers()) {
                    // Opening the font asset throws if the .ttf file is absent, which fails the
                    // test, and the stream is closed without reading anything.
                    app.getAssets().open("fonts/" + text.getFont() + ".ttf").close();
                }
            }
        }
    }
}
