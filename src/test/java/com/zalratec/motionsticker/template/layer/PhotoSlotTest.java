/*
 * Checks how PhotoSlot builds its mask and edit bitmaps from a poster's config, always at scale
 * 0.5. imageLayer reads a shipped poster folder's config text, takes the entry for one photo count
 * and returns its first operation of type ImageLayer. The tests pass that JSON, a slot index and
 * the folder to PhotoSlot. They then check the sizes and the alpha at points inside and outside
 * the shape, for a PNG mask, an SVG mask and a mask file that does not exist.
 */
package com.zalratec.motionsticker.template.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalratec.motionsticker.template.CollageHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSlotTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The image layer of a shipped poster's entry for the given photo count. */
    private JSONObject imageLayer(String folder, int count) throws Exception {
        // The config is a JSON object keyed by photo count as a string, each key holding an
        // "operation" array, and a missing count key makes getJSONObject throw.
        String config = CollageHelper.readStreamToString(app.getAssets().open(folder + "/config"));
        JSONArray operations = new JSONObject(config).getJSONObject(String.valueOf(count)).getJSONArray("operation");
        for (int i = 0; i < operations.length(); i++) {
            if (operations.getJSONObject(i).getString("type").equals("ImageLayer")) {
                return operations.getJSONObject(i);
            }
        }
        // This is reached only when the entry has no ImageLayer operation.
        throw new AssertionError("no image layer");
    }

    @Test
    public void masksComeFromPngAndSvgShapesScaledToTheLayout() throws Exception {
        String png = "collage/collage_simple_img/2";
        // Index 0 selects the first slot of the ImageLayer's array.
        PhotoSlot oval = new PhotoSlot(imageLayer(png, 1), 0, png);
        assertEquals(3, oval.getType());
        assertEquals(540, oval.getCenterX());
        Bitmap mask = oval.getMaskBitmap(app, 0.5f);
        // At scale 0.5 the mask is 480 wide, while getSourceWidth reports the unscaled 960, so 960
        // × 0.5 = 480.
        assertEquals(480, mask.getWidth());
        assertEquals(960, oval.getSourceWidth());
        // The middle of the 480-wide oval mask, at (240, 240), is fully opaque, and the corner
        // point (5, 5) lies outside the oval and is fully transparent.
        assertEquals(255, Color.alpha(mask.getPixel(240, 240)));
        assertEquals(0, Color.alpha(mask.getPixel(5, 5)));
        assertEquals(480, oval.getEditBitmap(app, 0.5f).getHeight());

        // The second slot of the SVG file is its element n2.
        String svg = "collage/collage_simple11_img/208";
        PhotoSlot right = new PhotoSlot(imageLayer(svg, 2), 1, svg);
        mask = right.getMaskBitmap(app, 0.5f);
        // The scaled size is 235 × 380, from the unscaled width 470 × 0.5 = 235.
        assertEquals(235, mask.getWidth());
        assertEquals(380, mask.getHeight());
        assertEquals(470, right.getSourceWidth());
        // (117, 190) is about the middle of the 235 × 380 mask and lies inside the shape, while
        // (2, 2) lies outside it.
        assertEquals(255, Color.alpha(mask.getPixel(117, 190)));
        assertEquals(0, Color.alpha(mask.getPixel(2, 2)));
    }

    @Test
    public void aMissingMaskFallsBackToAnOpaqueSlot() throws Exception {
        // An inline layer 40 × 30 in size whose mask and edit picture names point into a folder
        // that does not exist.
        JSONObject layer = new JSONObject("{\"ImageArray\":[{\"type\":3,\"size\":[40,30],\"centre\":[20,15],"
                + "\"MaskPic\":\"none.png\",\"EditPic\":\"none_edit.png\"}]}");
        PhotoSlot slot = new PhotoSlot(layer, 0, "collage/missing");
        Bitmap mask = slot.getMaskBitmap(app, 0.5f);
        // The fallback mask is 40 wide, the full size value, not halved by the 0.5 scale the
        // shipped masks get.
        assertEquals(40, mask.getWidth());
        assertEquals(Color.BLACK, mask.getPixel(10, 10));
        assertEquals(40, slot.getSourceWidth());
        // With no edit picture there is no edit bitmap, only null.
        assertNull(slot.getEditBitmap(app, 0.5f));
    }
}
