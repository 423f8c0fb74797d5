/*
 * A picture layer read from JSON: an asset path under the template prefix, a rotation, a
 * color-filter flag and a placement rectangle. loadBitmap decodes the picture once, scales it and
 * keeps the result for later calls.
 */
package com.zalratec.motionsticker.template.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.zalratec.motionsticker.utils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLayer {
    protected Rect rect;
    /**
     * Cache shared with subclasses; once it is set, loadBitmap returns it without reloading, so
     * scale only matters on the first successful load.
     */
    protected Bitmap scaledBitmap;
    private String picPath;
    private float rotate;
    private boolean colorFilterEnabled = true;

    public BaseLayer() {
    }

    public BaseLayer(JSONObject jsonObject, String prefix) {
        try {
            picPath = prefix + "/" + jsonObject.getString("pic");
            rotate = (float) jsonObject.getDouble("rotate");
            colorFilterEnabled = jsonObject.optBoolean("color_filter_enabled", true);
            JSONArray rectArray = jsonObject.getJSONArray("rect");
            // The four ints go into Rect as left, top, right and bottom; a JSON failure before
            // this line leaves rect null.
            rect = new Rect(rectArray.getInt(0), rectArray.getInt(1), rectArray.getInt(2), rectArray.getInt(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Rect getRect() {
        return rect;
    }

    public Bitmap loadBitmap(Context context, float scale) {
        if (scaledBitmap != null) {
            return scaledBitmap;
        }

        Bitmap mBitmap = BitmapUtils.loadAssetBitmap(context, picPath);
        if (mBitmap == null) {
            return null;
        }

        // Both sides are multiplied by scale and truncated, e.g. 300×150 at 0.5 gives 150×75.
        scaledBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale), true);
        // createScaledBitmap can hand back the same object when the size does not change, so the
        // source is recycled only if a new bitmap was made.
        if (mBitmap != scaledBitmap) {
            mBitmap.recycle();
        }

        return scaledBitmap;
    }

    public boolean isColorFilterEnabled() {
        return colorFilterEnabled;
    }
}
