/*
 * Drives the recommended-material section of the start page: it shows one product banner per
 * picture, opens MaterialDetailActivity on a click, and logs exposure and click events as the page
 * scrolls. Products come from a JSON list cached in AppPrefs. When that cache is empty, a Volley
 * request fetches the list and stores it, and the cache is then read again and bound. Each view
 * has an ExposureTracker, and visibility changes on the first and last views also show or pause
 * the section trackers. The owning activity calls onResume, onScroll, onPause2 and
 * onActivityDestroy in step with its own lifecycle.
 */
package com.zalratec.motionsticker.materialstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.dl.shell.grid.view.GridItemPresenter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.utils.AppListUtils;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.view.StartPageScrollView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialListManager {
    private static final String URL = "material-recommend";

    private Activity mActivity;
    private DisplayImageOptions displayOptions;
    private DisplayImageOptions placeholderOptions;

    private int itemWidth;
    private int itemContentWidth;

    private RequestQueue requestQueue;
    private List<GridItemPresenter> gridItems;
    private List<MaterialExposureTracker> sectionControllers;
    private final List<View> itemViews;
    private List<ExposureTracker> exposureTrackers;
    private List<MaterialExposureTracker> secondarySections;
    private List<ProductInformation> products;

    private DataLoadCallback callback;

    interface DataLoadCallback {
        void onResult(boolean ok);
    }

    public MaterialListManager(Activity activity, List<GridItemPresenter> gridItems,
                               List<MaterialExposureTracker> sectionControllers) {
        mActivity = activity;
        requestQueue = Volley.newRequestQueue(PopCollageApplication.getInstance());
        this.gridItems = gridItems;
        this.sectionControllers = sectionControllers;
        int contentWidth = ScreenUtils.getScreenWidth(mActivity.getApplicationContext());
        int spacing = ScreenUtils.dipToPx(mActivity, 6);
        // Integer division comes before the doubling: a 1080 px screen with 18 px spacing gives
        // (1062 / 5) * 2 = 424, and itemContentWidth is 424 - 36 = 388.
        itemWidth = (contentWidth - spacing) / 5 * 2;
        itemContentWidth = itemWidth - spacing * 2;
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Unlike displayOptions, this shows sticker_item_default while loading, on failure and for
        // an empty URL; bindProducts uses it.
        placeholderOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options())
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.sticker_item_default)
                .showImageOnFail(R.drawable.sticker_item_default)
                .showImageOnLoading(R.drawable.sticker_item_default)
                .cacheOnDisk(true)
                .build();
        itemViews = new ArrayList();

        // Index 0 is the horizontal scroll view; each item i from 1 on shows products[i - 1].
        itemViews.add(mActivity.findViewById(R.id.horizontal_scroll_view_one));
        // The material section's pictures follow the first line, one product each.
        ViewGroup materialGroup = (ViewGroup) mActivity.findViewById(R.id.start_page_material_group);
        // bindProducts casts each of these children to ImageView, so the group must contain only
        // ImageViews.
        for (int i = 0; i < materialGroup.getChildCount(); i++) {
            itemViews.add(materialGroup.getChildAt(i));
        }
        for (final View view : itemViews) {
            if (view instanceof ImageView) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An untagged picture opens nothing, but its click is still logged.
                        if (v.getTag() != null) {
                            ProductInformation tag =
                                    (ProductInformation) v.getTag();
                            Intent intent = new Intent(mActivity, MaterialDetailActivity.class);
                            intent.putExtra("production", tag);
                            mActivity.startActivity(intent);
                        }
                        // The index matches the tracker built for the same view below, so c
                        // followed by that index is logged.
                        int index = itemViews.indexOf(v);
                        if (index >= 0 && exposureTrackers.size() > index) {
                            exposureTrackers.get(index).reportClick();
                        }
                    }
                });
            }
        }
        StartPageScrollView scrollView = (StartPageScrollView) mActivity.findViewById(R.id.scroll_view);
        exposureTrackers = new LinkedList<ExposureTracker>();
        secondarySections = new LinkedList<MaterialExposureTracker>();

        // One tracker per view, named by its index, so events read s0, s1 and so on.
        for (int i = 0; i < itemViews.size(); i++) {
            exposureTrackers.add(new ExposureTracker(scrollView,
                    itemViews.get(i), String.valueOf(i)));
        }
        // The cached list is read once here; while it is non-empty, onResume binds it without
        // asking the server again.
        products = loadCachedProducts();
    }

    public void onResume() {
        loadProducts();
        resizeItemViews();
    }

    public void onScroll() {
        checkExposure();
    }

    /**
     * Clearing wasVisible means a view still on screen after resume reports status 1 again, so its
     * exposure is logged anew.
     */
    public void onPause2() {
        for (ExposureTracker tracker : exposureTrackers) {
            tracker.onPause();
        }
        pausePrimarySections();
        pauseSecondarySections();
    }


    public void onActivityDestroy() {
        // Stopping the queue and clearing the callback keeps a late response from binding views of
        // a destroyed activity.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        cancel();
    }

    /**
     * updateVisibility returns 1 when a view has just come into view, 2 when it has just left, and
     * 0 otherwise. The first view drives the primary section trackers, and the last view, when
     * there is more than one, drives the secondary ones.
     */
    public void checkExposure() {
        int count = exposureTrackers.size();
        for (int i = 0; i < count; i++) {
            final ExposureTracker tracker = exposureTrackers.get(i);
            if (i == 0) {
                int status = tracker.updateVisibility();
                if (1 == status) {
                    showPrimarySections();
                } else if (2 == status) {
                    pausePrimarySections();
                }
            }
            if (i != 0 && i == count - 1) {
                int status = tracker.updateVisibility();
                if (1 == status) {
                    showSecondarySections();
                } else if (2 == status) {
                    pauseSecondarySections();
                }
            }
            else {
                tracker.updateVisibility();
            }
        }
    }

    public void showPrimarySections() {
        for (MaterialExposureTracker tracker : sectionControllers) {
            tracker.reportExposure();
        }
    }

    public void pausePrimarySections() {
        for (MaterialExposureTracker tracker : sectionControllers) {
            tracker.onPause();
        }
    }

    public void showSecondarySections() {
        for (MaterialExposureTracker tracker : secondarySections) {
            tracker.reportExposure();
        }
    }

    private void pauseSecondarySections() {
        for (MaterialExposureTracker tracker : secondarySections) {
            tracker.onPause();
        }
    }

    private void resizeItemViews() {
        // Multiplying before dividing keeps precision: a 1080 px screen gives 140 * 1080 / 336 =
        // 450 px. Only ImageViews are resized.
        int itemHeight = 140 * ScreenUtils.getScreenWidth(PopCollageApplication.getInstance()) / 336;
        for (View view : itemViews) {
            if (view instanceof ImageView) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = itemHeight;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Each picture shows one product's banner and opens its page; pictures without a product stay
     * hidden.
     */
    private void bindProducts(List<ProductInformation> items) {
        for (int i = 1; i < itemViews.size(); i++) {
            ImageView view = (ImageView) itemViews.get(i);
            // With three products and pictures 1 to 5, pictures 1 to 3 get products 0 to 2, and
            // pictures 4 and 5 are hidden.
            ProductInformation product = items != null && i - 1 < items.size() ? items.get(i - 1) : null;
            // The tag is what the click listener passes to MaterialDetailActivity; null turns that
            // off.
            view.setTag(product);
            view.setVisibility(product == null ? View.GONE : View.VISIBLE);
            if (product != null) {
                ImageLoaderHolder.getInstance(mActivity).displayImage(product.mRecommendBannerUrl, view,
                        placeholderOptions);
            }
        }
    }

    private List<ProductInformation> loadCachedProducts() {
        String json = AppPrefs.getDecorationRecommandData();
        // No cached data gives null rather than an empty list; malformed JSON returns the products
        // parsed before the error.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<ProductInformation> products = new ArrayList<ProductInformation>();
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                products.add(new ProductInformation(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    private void loadProducts() {
        if (products == null || products.size() == 0) {
            requestRemoteProducts(new DataLoadCallback() {
                @Override
                public void onResult(boolean ok) {
                    // On a failed request nothing is rebound, so the pictures keep their current
                    // state.
                    if (ok) {
                        // The response handler has already stored the list in AppPrefs, so reading
                        // the cache gives the fresh products.
                        products = loadCachedProducts();
                        bindProducts(products);
                    }
                }
            });
        } else {
            bindProducts(products);
        }
    }

    private void requestRemoteProducts(DataLoadCallback callback) {
        // Only the latest callback is kept; a newer request replaces it.
        this.callback = callback;
        // The base URL can be overridden with the playcam.api system property; otherwise
        // StickerConfig.apiBaseUrl is used.
        final String url = AppListUtils.buildUrl(System.getProperty("playcam.api", StickerConfig.apiBaseUrl) + URL, null);
        // A null body makes Volley send GET. Its listeners run on the main thread, so bindProducts
        // may touch views.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseResponse(response);
                    }

                    public void parseResponse(JSONObject jsonObject) {
                        boolean result = false;
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Success needs both data and data.list; the raw list is cached as a
                        // string for loadCachedProducts to parse.
                        if (data != null) {
                            JSONArray array = data.optJSONArray("list");
                            if (array != null) {
                                AppPrefs.setDecorationRecommandData(array.toString());
                                result = true;
                            }
                        }
                        notifyLoadResult(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyLoadResult(false);
                    }
                });
        requestQueue.add(request);
    }

    private void notifyLoadResult(boolean ok) {
        // After cancel the callback is null, so a result is dropped.
        if (callback != null) {
            callback.onResult(ok);
        }
    }


    public void cancel() {
        callback = null;
    }

    private class ExposureTracker {
        private View view;
        private StartPageScrollView scrollView;
        private boolean wasVisible;
        private String name;

        ExposureTracker(StartPageScrollView scrollView, View view, String name) {
            this.view = view;
            this.scrollView = scrollView;
            this.name = name;
        }

        /**
         * wasVisible starts false, so a view already on screen at the first check returns 1 and
         * logs its exposure.
         */
        int updateVisibility() {
            boolean visible = scrollView.isViewVisible(view);
            if (wasVisible != visible) {
                wasVisible = visible;
                if (wasVisible) {
                    EventLogger.logEvent("drc", "s" + name, 1);
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return 0;
            }
        }

        void reportClick() {
            EventLogger.logEvent("drc", "c" + name, 1);
        }

        void onPause() {
            wasVisible = false;
        }
    }
}
