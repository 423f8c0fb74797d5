/*
 * Holds a collage template's background settings read from JSON: a parsed default color and, when
 * one is given, an asset path for a pattern image. The pattern is decoded only when loadPattern is
 * called. It is then turned into a bitmap of the requested size by BitmapUtils.createPatternBitmap
 * and cached in the layer for later calls.
 */
package com.zalratec.motionsticker.template.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.duapps.utils.StringUtils;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundLayer {
    private CollageTemplate template;
    private int mColor;
    private String patternPath;
    private Bitmap bitmap;

    public BackgroundLayer(CollageTemplate CollageTemplate, JSONObject json, String prefix) {
        try {
            this.template = CollageTemplate;

            // DefaultColor is read first, so if it is missing the JSONException also skips the
            // pattern and the color stays 0.
            mColor = Color.parseColor(json.getString("DefaultColor"));
            String pattern = json.optString("DefaultPattern");
            if (!StringUtils.isEmpty(pattern)) {
                // The pattern name is joined to the template prefix with a slash; an empty or
                // absent pattern leaves the path null, so no pattern ever loads.
                patternPath = prefix + "/" + pattern;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Once a bitmap is built it is returned on every later call, whatever width and height are
     * passed. A failed load leaves it null, so the next call tries again.
     */
    public Bitmap loadPattern(Context context, int width, int height) {
        if (bitmap != null) {
            return bitmap;
        }

        if (patternPath == null || width == 0 || height == 0) {
            return null;
        }

        InputStream src = null;
        try {
            AssetManager am = context.getAssets();
            src = am.open(patternPath);
            if (src == null) {
                return bitmap;
            }

            Bitmap backgroundBitmap = BitmapFactory.decodeStream(src);

            // The height handed to createPatternBitmap depends on the template type: 1020 for
            // collage_classic, 1440 for collage_simple34, and 1080 for every other type.
            int targetHeight = 1080;
            if (template.getType().equals("collage_classic")) {
                targetHeight = 1020;
            } else if (template.getType().equals("collage_simple34")) {
                targetHeight = 1440;
            }

            bitmap = BitmapUtils.createPatternBitmap(width, height, backgroundBitmap, targetHeight);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (NullPointerException e3) {

        } finally {
            // The stream is closed whether decoding succeeded or threw.
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

}
