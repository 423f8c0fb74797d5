/*
 * Shows one material's detail page from the ProductInformation passed in the intent under
 * "production": a large top image, title, description and a four-column grid of preview images.
 * The single download area does one of two things. If the material is not yet downloaded, it
 * starts a MaterialDownloadTask through DownloadManager and registers this activity as a listener,
 * so onProgress and onFailure update the button. If it is already downloaded, it opens the
 * decoration editor or the image picker. When the activity was opened from the list and the
 * material is downloaded, leaving it returns result code 1 with the product id under "downloaded".
 * onDestroy detaches the listener.
 */
package com.zalratec.motionsticker.materialstore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.decoration.DecorationEditorActivity;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.utils.NetworkUtil;
import com.zalratec.motionsticker.view.TopBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialDetailActivity extends BaseActivity implements
        MaterialDownloadTask.DownloadListener {


    private ProductInformation productInfo;
    private ImageView topBigImage;
    private TextView titleView;
    private TextView descriptionView;
    private View downloadLayout;
    private ImageView tryItImage;
    private TextView downloadButton;
    private TopBarLayout topBarLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private boolean isDownloaded;
    private boolean isFromList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_detail_activity);
        initContent();
    }

    private void initContent() {
        // A missing extra leaves productInfo null, which sends initContent to the blank retry page
        // and makes onResume skip its work.
        productInfo = (ProductInformation) getIntent().getSerializableExtra("production");
        final View blankPage = findViewById(R.id.blank_page_layout);
        topBarLayout = (TopBarLayout) findViewById(R.id.top_bar);
        // The back listener is set before the network check so it also works on the blank page;
        // isDownloaded is read at click time, not when the listener is set.
        topBarLayout.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                if (isDownloaded && isFromList) {
                    Intent intent = new Intent();
                    intent.putExtra("downloaded", productInfo.getProductId());
                    setResult(1, intent);
                }

                finish();
            }
        });
        // Both a network connection and a product are needed for the content branch; otherwise the
        // blank page with a retry button shows.
        if (NetworkUtil.isNetworkAvailable(this) && productInfo != null) {
            blankPage.setVisibility(View.GONE);
            isFromList = getIntent().getBooleanExtra("is_from_list", false);
            topBigImage = (ImageView) findViewById(R.id.top_big_img);
            titleView = (TextView) findViewById(R.id.title);
            descriptionView = (TextView) findViewById(R.id.des);
            tryItImage = (ImageView) findViewById(R.id.material_try_it_img);
            downloadButton = (TextView) findViewById(R.id.download_button);
            downloadLayout = findViewById(R.id.download_layout);
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (productInfo != null) {
                        reportDownloadClick(isDownloaded);
                        // A downloaded material launched from the list goes straight to the editor
                        // with its resource id; otherwise the user first picks an image in pick
                        // mode. Either way this page finishes.
                        if (isDownloaded) {
                            if (isFromList) {
                                Intent intent = new Intent(MaterialDetailActivity.this, DecorationEditorActivity.class);
                                intent.putExtra("resource_id", productInfo.getProductId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MaterialDetailActivity.this, ImagePickerActivity.class);
                                intent.putExtra("is_pick_mode", true);
                                intent.putExtra("is_from", "decoration");
                                intent.putExtra("resource_id", productInfo.getProductId());
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            // The area is disabled while downloading so repeated taps cannot start
                            // more tasks; onProgress at 100% or onFailure enables it again.
                            tryItImage.setVisibility(View.GONE);
                            downloadButton.setText("0%");
                            downloadLayout.setEnabled(false);
                            MaterialDownloadTask task = new MaterialDownloadTask(productInfo,
                                    MaterialDetailActivity.this);
                            // Tasks are keyed by the product id as a string. The task registered
                            // under that key is then fetched, and if one comes back the listener
                            // attaches to it instead of to the new instance.
                            DownloadManager.getInstance().startTask(productInfo.mProductId + "", task);
                            MaterialDownloadTask running = DownloadManager.getInstance().getTask(productInfo.mProductId + "");
                            if (running != null) {
                                task = running;
                            }
                            task.addListener(MaterialDetailActivity.this);
                        }

                    }

                }
            });
            mRecyclerView = (RecyclerView) findViewById(R.id.thumbnail_grideview);
            gridLayoutManager = new GridLayoutManager(MaterialDetailActivity.this, 4, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            // Nested scrolling is turned off for the grid, so it does not take part in nested
            // scrolling with the surrounding page.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setHasFixedSize(true);
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; images are cached in
            // memory and on disk.
            DisplayImageOptions mInnerOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .decodingOptions(new BitmapFactory.Options()).cacheInMemory(true)
                    .cacheOnDisk(true).build();
            if (productInfo != null) {
                // Element 0 of mThumbUrls is the large top image. An OutOfMemoryError while
                // loading it is swallowed, leaving the image view empty.
                if (productInfo.mThumbUrls != null && productInfo.mThumbUrls.length > 0) {
                    try {
                        ImageLoaderHolder.getInstance(getApplicationContext())
                                .displayImage(productInfo.mThumbUrls[0], topBigImage, mInnerOptions);
                    } catch (OutOfMemoryError e) {

                    }
                }

                titleView.setText(productInfo.mProductName);
                descriptionView.setText(productInfo.mDescription);
                // The remaining URLs fill the grid. For example, five URLs give one top image and
                // four previews, and a single URL or none gives an empty grid.
                int previewCount = productInfo.mThumbUrls == null ? 0 : Math.max(0, productInfo.mThumbUrls.length - 1);
                String[] preViewThumbUrls = new String[previewCount];
                for (int i = 0; i < previewCount; i++) {
                    preViewThumbUrls[i] = productInfo.mThumbUrls[i + 1];
                }
                CloudPreviewAdapter previewAdapter = new CloudPreviewAdapter(MaterialDetailActivity.this, preViewThumbUrls);
                mRecyclerView.setAdapter(previewAdapter);
                // The downloaded state comes from DownloadManager's list of downloaded ids, so it
                // is fixed when the page is built and changes afterwards only through onProgress.
                isDownloaded = DownloadManager.getInstance().listDownloadedIds().contains(productInfo.getProductId());
                tryItImage.setImageResource(R.drawable.material_try_it_img);
            }
        } else {
            TextView retryView = (TextView) findViewById(R.id.retry_btn);
            // Retrying runs all of initContent again, which re-reads the intent and sets every
            // listener anew.
            retryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    initContent();
                }
            });
            blankPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page view is reported on every resume, not only the first. The button text and image are
     * re-chosen from isDownloaded each time. The views are looked up here when missing because a
     * page first built without network never looked them up in initContent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (productInfo != null) {
            reportPageView();
        }
        if (NetworkUtil.isNetworkAvailable(this) && productInfo != null) {
            if (tryItImage == null) {
                tryItImage = (ImageView) findViewById(R.id.material_try_it_img);
            }
            if (downloadButton == null) {
                downloadButton = (TextView) findViewById(R.id.download_button);

            }
            if (isDownloaded) {
                tryItImage.setImageResource(R.drawable.material_try_it_img);
                downloadButton.setText(getResources().getString(R.string.collage_material_set));
            } else {
                tryItImage.setImageResource(R.drawable.material_download_img);
                downloadButton.setText(getResources().getString(R.string.collage_material_downlaod));
            }
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * The percentage is computed in long before the cast. For example, progress 512 of max 2048
     * gives 51200 / 2048 = 25, shown as "25%". At 100 or above, the page switches to the
     * downloaded state and re-enables the area. A max of 0 is ignored to avoid dividing by zero.
     */
    @Override
    public void onProgress(long progress, long max) {
        if (max != 0) {
            int progressInt = (int) (progress * 100 / max);
            if (progressInt >= 100) {
                tryItImage.setVisibility(View.VISIBLE);
                tryItImage.setImageResource(R.drawable.material_try_it_img);
                downloadButton.setText(getString(R.string.collage_material_set));
                isDownloaded = true;
                downloadLayout.setEnabled(true);
            } else {
                downloadButton.setText(String.valueOf(progressInt + "%"));
            }
        }

    }

    @Override
    public void onFailure() {
        PopCollageApplication.post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.show(R.string.material_download_fail);
                downloadLayout.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (productInfo != null) {
            // The listener is removed from the task still registered under this product's key, so
            // the task no longer calls back into the finished activity.
            final MaterialDownloadTask task = DownloadManager.getInstance().getTask(productInfo.mProductId + "");
            if (task != null) {
                task.removeListener(this);
            }
        }

    }

    /**
     * This has the same result rule as the top bar's back button, so both exits report a fresh
     * download to the list in the same way.
     */
    @Override
    public void onBackPressed() {
        if (isDownloaded && isFromList) {
            Intent intent = new Intent();
            intent.putExtra("downloaded", productInfo.getProductId());
            setResult(1, intent);
        }

        finish();
    }

    // reports a view of this material detail page
    private void reportPageView() {

        // The source value is 1 when the page was opened from the list and 2 otherwise. A
        // JSONException drops the event without reporting it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdk", "materialdetail");
            jsonObject.put("msv", isFromList ? 1 : 2);
            jsonObject.put("mpv", productInfo.mProductId);
            EventLogger.report("rassck", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * The event name depends on whether the tap uses an already downloaded material or starts a
     * download.
     */
    private void reportDownloadClick(boolean isUseMaterial) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mdk", "materialdetail");
            jsonObject.put("msv", isFromList ? 1 : 2);
            jsonObject.put("mpv", productInfo.mProductId);
            EventLogger.report(isUseMaterial ? "mscv" : "mdcv", jsonObject);
        } catch (JSONException e) {
        }
    }
}
