/*
 * Describes one photo slot of a collage template, taken from entry index of the template's
 * ImageArray. The type field picks what else is read: 3 gives mask and edit image paths, 2 a list
 * of vertex coordinates, 1 a rotation, and every type reads size and centre. Mask and edit bitmaps
 * are loaded lazily from assets, either as one element of an SVG file or as a raster image, then
 * scaled and cached. Each successful load stores that image's unscaled size in sourceWidth and
 * sourceHeight. Those stay 0 until a bitmap is loaded, and the later of two loads overwrites the
 * earlier.
 */
package com.zalratec.motionsticker.template.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.zalratec.motionsticker.template.CollageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PhotoSlot {

    private String maskPath;        // 掩码图层文件名
    private String editPath;        // 修裤区域，即抠图与图片综合图块文件名

    /**
     * Tag name of the element to pull out of an SVG file; set only when the mask path ends in svg.
     */
    private String svgElementName;    // SVG名字

    private int mType;            // 类型
    private int mWidth;            // 大小
    private int mHeight;

    private int centerX;        // 中心坐标
    private int centerY;

    private ArrayList<Integer> vertices;    // 四边形顶点坐标
    private float rotate;


    private Bitmap mainBitmap;    // 掩码图层
    private Bitmap editBitmap;    // 修裤区域，即抠图与图片综合图块

    /**
     * Unscaled size of the image last loaded by loadBitmap, or the fallback mask size.
     */
    private int sourceWidth;
    private int sourceHeight;

    /**
     * A null object leaves every field at its default. Any JSONException stops parsing where it
     * occurs, so a missing "size" also leaves the centre at 0,0. The index must lie inside
     * ImageArray.
     */
    public PhotoSlot(JSONObject jsonObject, int index, String png_assets) {
        if (jsonObject == null) {
            return;
        }

        try {
            JSONArray imageArray = jsonObject.getJSONArray("ImageArray");
            JSONObject json = imageArray.getJSONObject(index);

            mType = json.getInt("type");
            if (mType == 3) {
                String maskPath = json.getString("MaskPic");
                String editPath = json.getString("EditPic");
                this.maskPath = png_assets + "/" + maskPath;
                this.editPath = png_assets + "/" + editPath;

                if (this.maskPath.endsWith("svg")) {
                    // The element name follows the slot position, so index 0 reads element "n1".
                    svgElementName = "n" + (index + 1);
                }
            } else if (mType == 2) {
                vertices = new ArrayList<Integer>();

                // Values are copied in array order, not grouped into points.
                JSONArray vertexArray = json.getJSONArray("vertex");
                for (int i = 0; i < vertexArray.length(); i++) {
                    vertices.add(vertexArray.getInt(i));
                }
            } else if (mType == 1) {
                rotate = (float) json.getDouble("rotate");
            }

            JSONArray sizeArray = json.getJSONArray("size");
            mWidth = sizeArray.getInt(0);
            mHeight = sizeArray.getInt(1);

            JSONArray centerArray = json.getJSONArray("centre");
            centerX = centerArray.getInt(0);
            centerY = centerArray.getInt(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    // 获得掩码图层
    public Bitmap getMaskBitmap(Context context, float scale) {
        // The loaded mask is cached, so scale only matters on the first successful load.
        if (mainBitmap == null) {
            mainBitmap = loadBitmap(context, maskPath, scale);
        }

        // The fallback uses the slot's unscaled size regardless of scale, and RGB_565 has no alpha
        // channel.
        if (mainBitmap == null) {
            // 未找到掩码图片时使用纯黑图层
            mainBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            mainBitmap.eraseColor(Color.parseColor("#FF000000"));

            if (sourceHeight == 0 || sourceWidth == 0) {
                // 假设掩码的原始尺寸是缩放后的尺寸
                sourceWidth = mainBitmap.getWidth();
                sourceHeight = mainBitmap.getHeight();
            }
        }

        return mainBitmap;
    }

    // 获得修边图层
    public Bitmap getEditBitmap(Context context, float scale) {
        // There is no fallback here: a missing or failed edit image returns null, and each later
        // call tries to load it again.
        if (editBitmap == null) {
            editBitmap = loadBitmap(context, editPath, scale);
        }

        return editBitmap;
    }

    /**
     * Paths ending in svg go through loadSvg with svgElementName, so an SVG edit image only loads
     * when the mask was SVG too. Other paths are decoded directly. Scale is applied to both sides
     * and truncated, e.g. 600×800 at 0.5 gives 300×400.
     */
    private Bitmap loadBitmap(Context context, String path, float scale) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = null;
        if (path.endsWith("svg")) {
            bitmap = loadSvg(context, path, svgElementName);
        } else {
            bitmap = loadAssetBitmap(context, path);
        }

        if (bitmap == null) {
            return null;
        }

        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();

        int targetWidth = (int) (scale * bWidth);
        int targetHeight = (int) (scale * bHeight);

        try {
            Bitmap target = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // The source is recycled only when createScaledBitmap made a new bitmap, since it can
            // return the same one.
            if (bitmap != target) {
                bitmap.recycle();
            }

            // Recorded only after scaling succeeds, so a failed load keeps the previous values.
            sourceWidth = bWidth;
            sourceHeight = bHeight;

            return target;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the whole SVG asset into a DOM and finds descendants of the root whose tag name
     * equals svgElementName. It renders only when exactly one matches. That node is turned back
     * into text by CollageHelper.nodeToString, parsed by SVGParser and drawn to a bitmap through a
     * PictureDrawable. No match, several matches, an empty name or an IO or parse error all give
     * null.
     */
    private Bitmap loadSvg(Context context, String path, String svgElementName) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(svgElementName)) {
            return null;
        }

        try {
            DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
            InputStream inputStream = context.getAssets().open(path);
            Document mDocument;
            try {
                mDocument = mDocumentBuilder.parse(inputStream);
            } finally {
                // The stream is closed right after parsing, before the tree is searched.
                inputStream.close();
            }
            Element mElement = mDocument.getDocumentElement();
            NodeList mNodeList = mElement.getElementsByTagName(svgElementName);

            SVG mSVG = null;
            if (mNodeList != null && mNodeList.getLength() == 1) {
                String s = CollageHelper.nodeToString(mNodeList.item(0));
                mSVG = SVGParser.getSVGFromString(s);
            }

            if (mSVG != null) {
                PictureDrawable drawable = mSVG.createPictureDrawable();
                if (drawable != null) {
                    bitmap = CollageHelper.drawableToBitmap(drawable);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e2) {
            e2.printStackTrace();
        } catch (SAXException e3) {
            e3.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns null for an empty path, a missing asset or running out of memory while decoding.
     */
    private Bitmap loadAssetBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = null;

        try {
            AssetManager am = context.getAssets();
            InputStream src = am.open(path);
            if (src != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(src);
                } finally {
                    src.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Set only for type 2 slots; other types return null.
     */
    public ArrayList<Integer> getVertices() {
        return vertices;
    }

    /**
     * Read only for type 1 slots; other types give 0.
     */
    public float getRotate() {
        return rotate;
    }
}
