/*
 * Describes one store material and travels between screens as a Serializable intent extra. The
 * JSON constructor fills it through parseJson, which puts "baseurl" in front of every relative
 * URL. It then reads different fields for sticker types, frame types and all other types, and sets
 * the free or payment state. Identity rests only on mProductId: equals, hashCode and getProductId
 * all use it, and an Integer with the same id also counts as equal. Natural ordering goes through
 * compareByModified.
 */
package com.zalratec.motionsticker.materialstore;

import cn.garrilix.lib.DeviceUtil;
import cn.garrilix.lib.LibFlags;

import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.Logger;
import com.zalratec.motionsticker.utils.NetworkUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInformation implements Serializable, Comparable {

    private static final long serialVersionUID = -231733323960087908L;
    /**
     * The value -10 remains only for objects made with the no-argument constructor, because
     * parseJson's optInt gives 0 when "id" is absent.
     */
    public int mProductId = -10;
    public ProductType mProductType;
    public String mProductName;
    public String mIconUrl;
    public String mCoverUrl;
    public String mRecommendBannerUrl;
    public String mRecommendImageUrl;
    /**
     * There are four slots, filled from "small" only for sticker types; the other slots stay null.
     */
    public String[] mIconUrls = new String[4];
    /**
     * For sticker types, index 0 is the page image and later indexes are thumbnails; other types
     * get a single rendering image.
     */
    public String[] mThumbUrls;
    public String mGoogleId = "";
    public boolean mIsFree;
    public String mZipUrl;
    private boolean mIsDownload = false;
    public Object mIconList;
    public String mDescription;
    public AuthorInformation mAuthor;
    public String mPrice;
    /**
     * This default stays unless parseJson meets a paid frame or sticker item and sets a payment
     * state.
     */
    public ProductState mState = ProductState.DOWNLOAD_FAILED;

    public int mRecommendType = -1;

    public String itemSize;
    public int itemAmount;

    private boolean mInitialized = true;
    private boolean mIsAssetType = false;

    public long mLastModified;
    private boolean mIsShowInMaterialCenter = true;
    public boolean mIsNew = false;
    public Boolean mIsSelected = false;
    public boolean mIsHideContent = false;
    public boolean mIsHot;

    public boolean isDownloaded() {
        return mIsDownload;
    }

    public void setDownloaded(boolean flag) {
        mIsDownload = flag;
    }

    public ProductInformation() {

    }

    /**
     * Because parseJson catches JSONException and NullPointerException, this constructor does not
     * throw them, but a bad item can leave the object only partly filled.
     */
    public ProductInformation(JSONObject json) {
        this();
        parseJson(json);
    }

    /**
     * Fills the fields from a material item of the server's JSON.
     *
     * @param object
     */
    private void parseJson(final JSONObject object) {
        try {
            // optString gives an empty string for absent keys, so a missing base or path still
            // produces a string instead of null.
            String baseUrl = object.optString("baseurl");
            mProductId = object.optInt("id");
            mIconUrl = baseUrl + object.optString("icon");
            mCoverUrl = baseUrl + object.optString("cover");
            mRecommendBannerUrl = baseUrl + object.optString("recommend_banner");
            // If the mapper returns null, the type test below throws a NullPointerException. The
            // catch at the end absorbs it, and every later field keeps its default.
            mProductType = MaterialTypeMapper.typeForId(object.optInt("type"));
            if (object.has("name")) {
                mProductName = object.optString("name");
            }
            if (object.has("recommend_type")) {
                mRecommendType = object.optInt("recommend_type");
            }

            if (object.has("is_new")) {
                mIsNew = object.optBoolean("is_new");
                // A "new" flag from the server is kept only if DeviceUtil.isStillNew also agrees
                // for this id.
                if (mIsNew) {
                    mIsNew = DeviceUtil.isStillNew(mProductId);
                }
            }
            if (mProductType.isStickerType() || mProductType.isFrameType()) {
                // optJSONArray gives null for an absent array, which ends parsing through the
                // NullPointerException catch.
                JSONArray iconUrls = object.optJSONArray("small");
                if (mProductType.isStickerType()) {
                    for (int i = 0; i < iconUrls.length() && i < 4; i++) {
                        if (i < mIconUrls.length) {
                            mIconUrls[i] = baseUrl + iconUrls.getString(i);
                        }
                    }

                    final JSONArray thumbUrls = object.optJSONArray("thumb");
                    // The array has one more slot than the thumbnail list so that index 0 can hold
                    // "pageimg"; for example, 3 thumbs give length 4 with thumbs at 1 to 3.
                    mThumbUrls = new String[thumbUrls.length() + 1];
                    for (int i = 0; i < thumbUrls.length(); i++) {
                        if (i < mThumbUrls.length) {
                            mThumbUrls[i + 1] = baseUrl + thumbUrls.getString(i);
                        }
                    }
                    mThumbUrls[0] = baseUrl + object.optString("pageimg");
                    mRecommendImageUrl = baseUrl + object.optString("recommend_image");
                    mAuthor = new AuthorInformation();
                    mAuthor.mAuthorName = object.optString("author_name");
                    mAuthor.mAuthorId = object.optInt("author_id");
                    mDescription = object.optString("desc");
                    mZipUrl = baseUrl + object.optString("zipurl");
                    mGoogleId = object.optString("google_play_id");
                    // The size is kept as the decimal string of the integer, for example "2048".
                    itemSize = "" + object.optInt("size");
                    itemAmount = object.optInt("amount");
                    mAuthor.mHeadUrl = object.optString("author_headurl");
                    mAuthor.mDescription = object.optString("author_description");
                    mAuthor.mSignature = object.optString("author_signature");
                } else {
                    mGoogleId = object.optString("google_play_id");
                    mThumbUrls = new String[1];
                    mThumbUrls[0] = baseUrl + object.optString("renderings");
                    // For frame types an empty "zipurl" falls back to "imgurl", and the base URL
                    // is added only after the choice.
                    mZipUrl = object.optString("zipurl");
                    if (mZipUrl.equals("")) {
                        mZipUrl = object.optString("imgurl");
                    }
                    mZipUrl = baseUrl + mZipUrl;
                }
                // getString throws when "is_free" is absent, which skips the rest, including
                // mIsHot. Only "true" in any letter case makes the item free.
                final String isfree = object.getString("is_free");
                if (isfree.equalsIgnoreCase("true")) {
                    mIsFree = true;
                } else {
                    mIsFree = false;
                    // Status codes map only when the network is up and LibFlags.forcePriceQuery is
                    // off: 0 and 5 give NEED_PAY, 1 gives HAS_PAY, 3 gives PAYING, and any other
                    // code keeps the current state. Otherwise the state becomes QUERY_LOADING.
                    if (NetworkUtil.isNetworkAvailable(PopCollageApplication.getInstance())
                            && !LibFlags.forcePriceQuery) {
                        final int statusCode = object.optInt("status");

                        switch (statusCode) {
                            case 0:
                                mState = ProductState.NEED_PAY;
                                break;
                            case 1:
                                mState = ProductState.HAS_PAY;
                                break;
                            case 3:
                                mState = ProductState.PAYING;
                                break;
                            case 5:
                                mState = ProductState.NEED_PAY;
                                break;
                            default:
                                break;
                        }

                        mPrice = "￥" + object.optString("price");
                        Logger.debug("productinfo", "get mprice " + mPrice + "status " + statusCode);
                    } else {
                        mState = ProductState.QUERY_LOADING;
                    }
                }

            } else {
                // Types that are neither sticker nor frame never read "is_free" and are always
                // treated as free.
                mThumbUrls = new String[1];
                mThumbUrls[0] = baseUrl + object.optString("renderings");
                mZipUrl = object.optString("zipurl");
                if (mZipUrl.equals("")) {
                    mZipUrl = object.optString("imgurl");
                }
                mZipUrl = baseUrl + mZipUrl;
                mIsFree = true;
            }

            mIsHot = object.optBoolean("is_hot");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public int getProductId() {
        return mProductId;
    }

    @Override
    public int hashCode() {
        return mProductId;
    }

    @Override
    public boolean equals(final Object o) {
        // An Integer is compared with the boxed id, so a product with id 7 equals Integer 7.
        if (o instanceof Integer) {
            return o.equals(mProductId);
        } else if (o instanceof ProductInformation) {
            return ((ProductInformation) o).mProductId == mProductId;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ProductInformation [mProductId=" + mProductId + ", mProductType=" + mProductType + ", mGoogleId="
                + mGoogleId + ", mProductName=" + mProductName + ", mIsFree=" + mIsFree + ", mLastModified="
                + mLastModified + "]";
    }

    @Override
    public int compareTo(final Object o) {
        // Any argument that is not a ProductInformation makes the cast throw ClassCastException.
        return compareByModified((ProductInformation) o);
    }

    /**
     * A larger mLastModified sorts first; for example, 200 comes before 100. A zero on this item
     * returns -1 unless the other is also zero, which returns 0. A zero only on the other item returns 1.
     */
    public int compareByModified(final ProductInformation another) {
        if (mLastModified == 0) {
            return another.mLastModified == 0 ? 0 : -1;
        } else {
            if (another.mLastModified == 0) {
                return 1;
            } else {
                return mLastModified > another.mLastModified ? -1 :
                        (mLastModified == another.mLastModified ? 0 : 1);
            }
        }
    }


    /**
     * Download and purchase states; parseJson assigns NEED_PAY, HAS_PAY, PAYING and QUERY_LOADING,
     * and the field default is DOWNLOAD_FAILED.
     */
    public static enum ProductState {
        NOT_CHOOSE(0), DOWNLOAD_SUCCESS(1), DOWNLOAD_FAILED(2),
        DOWNLOADING(3), HAS_PAY(4), NEED_PAY(5), QUERY_LOADING(6), QUERY_FAILED(7), PAYING(8);

        private int val;

        private ProductState(final int val) {
            this.val = val;
        }
    }
}
