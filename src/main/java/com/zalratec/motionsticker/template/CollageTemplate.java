/*
 * Serializable model of one collage template, named by a type and a product id, with assets under
 * collage/<type>_img/<id>. loadConfigJson reads that folder's config asset once and keeps the text
 * in mCacheJson. The layer, image count, lookup and size methods read entries from it, keyed by
 * product id as a string. parseLayers fills the photo slot, background, decoration and text
 * layers, and returnOrPickImages passes the whole object on in an Intent, either back to the
 * caller or to the image picker.
 */
package com.zalratec.motionsticker.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.template.layer.BackgroundLayer;
import com.zalratec.motionsticker.template.layer.BaseLayer;
import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.template.layer.TextLayer;
import com.zalratec.motionsticker.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageTemplate implements Serializable {
    private static final long serialVersionUID = -231733323960087908L;

    private String mType;
    private int mProductId;
    private String mDataPath;
    private ArrayList<PhotoSlot> mImageLayerArray = new ArrayList<PhotoSlot>();
    private BackgroundLayer mFillLayer;
    private ArrayList<BaseLayer> mDecorationLayerArray = new ArrayList<BaseLayer>();
    private ArrayList<TextLayer> mTextLayerArray = new ArrayList<TextLayer>();
    /**
     * Raw config text, null or empty until loadConfigJson succeeds.
     */
    private String mCacheJson;
    private int mCurrentPicNum = -1;
    /**
     * 0 selects the default thumbnail path; any other value is looked up in the config.
     */
    private int mThumbnailId;

    public CollageTemplate(int id) {
        this(id, "collage_classic");
    }

    public CollageTemplate(int id, String type) {
        mType = type;
        mProductId = id;
        // e.g. id 7 with type collage_classic gives collage/collage_classic_img/7.
        mDataPath = "collage" + "/" + mType + "_img" + "/" + mProductId;
    }

    /**
     * Product id 0 skips parsing and returns this unchanged. Each call replaces the layers of the
     * previous one, so a template chosen again is not parsed twice over. Unknown layer types are
     * ignored, and on a JSON error the layers already added stay.
     */
    public CollageTemplate parseLayers(Context activity, int productId) {
        if (productId != 0) {
            mImageLayerArray.clear();
            mDecorationLayerArray.clear();
            mTextLayerArray.clear();
            try {
                String dataPath = mDataPath;
                String data = loadConfigJson(activity);
                if (data == null) {
                    return this;
                }
                JSONObject configJson = new JSONObject(data);
                // The key comes from the productId argument while asset paths use the id given at
                // construction, so the two can differ.
                if (configJson.has(String.valueOf(productId))) {
                    JSONArray operations = configJson.getJSONObject(String.valueOf(productId))
                            .getJSONArray("operation");

                    for (int i = 0; i < operations.length(); i++) {
                        JSONObject layer = operations.getJSONObject(i);
                        String type = layer.getString("type");
                        // A later FillLayer replaces an earlier one, and mFillLayer is not cleared
                        // above, so a config without one keeps the previous background.
                        if (type.equals("FillLayer")) {
                            mFillLayer = new BackgroundLayer(this, layer, dataPath);
                        } else if (type.equals("ImageLayer")) {
                            // One PhotoSlot per ImageArray entry, each built from the same layer
                            // object with its index j.
                            JSONArray imageArray = layer.getJSONArray("ImageArray");
                            for (int j = 0; j < imageArray.length(); j++) {
                                mImageLayerArray.add(new PhotoSlot(layer, j, dataPath));
                            }
                        } else if (type.equals("DecorationLayer")) {
                            mDecorationLayerArray.add(new BaseLayer(layer, dataPath));
                        } else if (type.equals("TextLayer")) {
                            mTextLayerArray.add(new TextLayer(layer, dataPath));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast("Oh no, template config parse error");
            }
        }
        return this;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setThumbnailId(int thumbId) {
        mThumbnailId = thumbId;
    }

    public ArrayList<Integer> getImageNums(Context activity) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        try {
            String data = loadConfigJson(activity);
            // No config gives null; a parse error returns the numbers read so far.
            if(data == null) {
                return null;
            }

            JSONObject configJson = new JSONObject(data);
            // ImageNums is a top-level array, not under a product key.
            JSONArray length = configJson.getJSONArray("ImageNums");

            for (int i = 0; i < length.length(); i++) {
                int imageNum = length.getInt(i);
                list.add(imageNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast("Oh no, template config parse error");
        }
        return list;
    }

    public boolean hasProductConfig(Context activity, int productId) {
        boolean result = true;
        // Product id 0 counts as present without reading the config; a missing config or a parse
        // error gives false.
        if (productId != 0) {
            try {
                String data = loadConfigJson(activity);
                if(data == null) {
                    return false;
                }

                JSONObject configJson = new JSONObject(data);
                result = configJson.has(String.valueOf(productId));
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast("Oh no, template config parse error");
                result = false;
            }
        }
        return result;
    }
    public String getThumbPathById(Context activity,int id) {
        String thumbpath = null;
        // Null for id 0, a missing config or an id with no entry; the thumb name is relative to
        // mDataPath.
        if (id != 0) {
            try {
                String data = loadConfigJson(activity);
                if (data == null) {
                    return null;
                }
                JSONObject configJson = new JSONObject(data);

                if(configJson.has(String.valueOf(id))) {
                    String thumb = configJson.getJSONObject(String.valueOf(id)).getString("thumb");
                    thumbpath = mDataPath + "/" + thumb;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast("Oh no, template config parse error");
            }
        }

        return thumbpath;
    }
    public String getThumbnailPath() {
        // The default path has no _img suffix, so it points into the type's own folder rather than
        // the template data.
        if (mThumbnailId == 0)
            return "collage" + "/" + mType + "/" + mProductId;
        else {
            // Uses the application instance as context, so no activity is needed.
            Context activity = PopCollageApplication.getInstance();
            return getThumbPathById(activity,mThumbnailId);
        }

    }

    public String getType() {
        return mType;
    }

    public ArrayList<PhotoSlot> getImageLayers() {
        return mImageLayerArray;
    }

    public BackgroundLayer getFillLayer() {
        return mFillLayer;
    }

    public ArrayList<BaseLayer> getDecorationLayers() {
        return mDecorationLayerArray;
    }

    public ArrayList<TextLayer> getTextLayers() {
        return mTextLayerArray;
    }

    public int getConfigWidth(int index) {
        int width = 0;
        // Reads only a config already loaded; before that, or on a missing key or field, the
        // result is 0.
        if (mCacheJson != null) {
            try {
                JSONObject configJson = new JSONObject(loadConfigJson(PopCollageApplication.getInstance()));
                width = configJson.getJSONObject(String.valueOf(index)).getInt("width");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return width;
    }

    public int getConfigHeight(int index) {
        int height = 0;
        if (mCacheJson != null) {
            try {
                JSONObject configJson = new JSONObject(loadConfigJson(PopCollageApplication.getInstance()));
                height = configJson.getJSONObject(String.valueOf(index)).getInt("height");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return height;
    }


    public String loadConfigJson(Context activity) {
        String json = null;

        try {
            // The asset is read only while the cache is empty, so later calls reuse the first
            // result.
            if (TextUtils.isEmpty(mCacheJson)) {
                InputStream is = activity.getAssets().open(mDataPath + "/" + "config");
                json = CollageHelper.readStreamToString(is);
                if (is != null)
                    is.close();
                mCacheJson = json;
            }
        } catch (IOException e) {
            // If opening fails, json is still null, so the cache stays empty and the next call
            // retries.
            e.printStackTrace();
            mCacheJson = json;
        }

        return mCacheJson;
    }

    public void returnOrPickImages(Context context, boolean ok) {
        // context must be an Activity in both branches. With ok the extras go onto the Intent that
        // started this activity, which is returned with RESULT_OK before finishing; otherwise the
        // same extras start the image picker with request code 0.
        if (ok) {
            Activity _a = (Activity)context;
            Intent intent =  _a.getIntent();
            intent.putExtra("type", mType);
            intent.putExtra("id", mProductId);
            intent.putExtra("material_model",this);
            _a.setResult(Activity.RESULT_OK, intent);
            _a.finish();
        } else{
            Intent intent = new Intent(context, ImagePickerActivity.class);
            intent.putExtra("type", mType);
            intent.putExtra("id", mProductId);
            intent.putExtra("material_model",this);
            ((Activity) context).startActivityForResult(intent, 0);
        }
    }
}
