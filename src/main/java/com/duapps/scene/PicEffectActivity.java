/*
 * Loads a picture from the "pic_uri" extra, or a bundled drawable when none is given, scaled to
 * the screen. It then applies the filter class named in the intent to a mutable copy while a star
 * animation plays. Work runs on ThreadPool and returns to the UI thread through mHandler as
 * message 1 (show filtered preview), 2 (bitmaps loaded, start filtering) or 3 (save finished),
 * with arg1 101 marking success. The preview appears only after both filtering and the animation
 * are done, coordinated by two volatile flags. Saving writes the filtered copy to the gallery and
 * then opens the result page with its URI.
 */
package com.duapps.scene;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldato.library.notify.network.ThreadPool;
import com.duapps.filterlib.ImageUtils;
import com.duapps.filterlib.utils.ScreenSize;
import com.duapps.filterlib.exception.OtherException;
import com.duapps.filterlib.exception.SDCardFullException;
import com.duapps.filterlib.filters.Filter;
import com.duapps.filterlib.filters.FilterFactory;
import com.duapps.filterlib.filters.effects.DefaultFilter;
import com.duapps.filterlib.view.StarsAnimView;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.duapps.resultcard.ui.ResultPage;
import com.duapps.stats.LandingPageStats;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PicEffectActivity extends Activity {

    /**
     * Fully qualified filter class name from the intent, passed to FilterFactory.create; replaced
     * by DefaultFilter when missing or empty.
     */
    private String filterClassName;
    private Bitmap originalBitmap;
    /**
     * Mutable copy of originalBitmap that the filter edits in place and saveImage writes out;
     * originalBitmap stays untouched for the compare button.
     */
    private Bitmap previewBitmap;
    private ImageView originalImage;
    private ImageView previewImage;
    private Uri uri;
    private Handler mHandler;
    private Button savePhotoButton;
    private StarsAnimView starsAnimView;
    private Button compareButton;
    protected Bundle resultParams = new Bundle();
    private Bundle extraData;
    private SceneType sceneType;

    /**
     * Set from a pool thread and from the star animation callback; volatile so each side sees the
     * other's latest write when deciding whether to send message 1.
     */
    volatile boolean filterApplied = false;
    volatile boolean animationFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScenePrefs.setActive(this, true);
        // Runs before initViews calls setContentView, since window features must be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        if (getIntent() != null) {
            uri = getIntent().getParcelableExtra("pic_uri");
            //要使用的滤镜的全类名
            filterClassName = getIntent().getStringExtra("filter_class_name");
            if (TextUtils.isEmpty(filterClassName)) {
                filterClassName = DefaultFilter.class.getName();
            }
        }
        // The pool is prepared before loadBitmaps, and later saveImage and applyFilter, post work
        // to it.
        ThreadPool.prepare();//初始化线程池
        // Created on the main thread in onCreate, so every message is handled on the UI thread and
        // may touch views.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                    case 1://滤镜应用完毕
                        // The filter edited previewBitmap, which previewImage already shows, so
                        // the view is made visible and redrawn rather than given a new bitmap.
                        if (msg.arg1 == 101) {
                            originalImage.setVisibility(View.INVISIBLE);
                            previewImage.setVisibility(View.VISIBLE);
                            previewImage.postInvalidate();
                        }
                        break;
                    case 2://图片加载完毕
                        // Both views receive their bitmaps and the original stays visible while
                        // filtering; filtering starts only now that previewBitmap exists.
                        if (msg.arg1 == 101) {
                            originalImage.setVisibility(View.VISIBLE);
                            previewImage.setVisibility(View.INVISIBLE);
                            originalImage.setImageBitmap(originalBitmap);
                            previewImage.setImageBitmap(previewBitmap);
                            applyFilter();
                        }
                        break;
                    case 3://保存结果
                        if (msg.arg1 == 101) {
                            Toast.makeText(PicEffectActivity.this, "保存成功！", Toast.LENGTH_LONG).show();

                            Uri imageUri = (Uri) msg.obj;
                            showSavedResult(imageUri);
                        } else {
                            Toast.makeText(PicEffectActivity.this, "保存失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        };

        loadBitmaps();
        ResultCardHelper.init(this, EntranceType.INNER_SINGLE,sceneType);
        LandingPageStats.reportShow(this, sceneType);
    }

    private void initViews() {
        setContentView(R.layout.activity_pic_effect);
        originalImage = (ImageView) findViewById(R.id.imv_original);
        previewImage = (ImageView) findViewById(R.id.imv_preview);
        starsAnimView = (StarsAnimView) findViewById(R.id.starsAnimView);

        // extraData and sceneType are read here, before onCreate passes sceneType to
        // ResultCardHelper.init and the stats call. The intent needs an "extra_data" bundle
        // holding "scene_type".
        extraData = getIntent().getBundleExtra("extra_data");
        sceneType = SceneType.fromKey(extraData.getString("scene_type"));

        savePhotoButton = (Button) findViewById(R.id.save_photo);
        resultParams.putString("scene", sceneType.name());

        compareButton = (Button)findViewById(R.id.btn_compare);
        savePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
                LandingPageStats.reportBottomClick(PicEffectActivity.this, sceneType);

            }
        });
        Button applyFilterButton = (Button) findViewById(R.id.btn_filter);
        // The manual filter button is hidden; filtering starts on its own from message 2.
        applyFilterButton.setVisibility(View.GONE);
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });


        compareButton.setOnTouchListener(new View.OnTouchListener() {

            //按下时显示原始图片以作对比
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	previewImage.setVisibility(View.INVISIBLE);
                        originalImage.setVisibility(View.VISIBLE);
                    	
                    	// Returning true on ACTION_DOWN keeps the touch stream coming, so
                    	// ACTION_UP or ACTION_CANCEL arrives to restore the filtered preview.
                    	result = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    	previewImage.setVisibility(View.VISIBLE);
                    	originalImage.setVisibility(View.INVISIBLE);
                    	LandingPageStats.reportResetClick(PicEffectActivity.this, sceneType);
                        break;
                    default:
                        break;
                }
                return result;
            }
        });
    }
    /**
     * Hides the save button and picture frame, and hands the saved image URI to the result page
     * under "imageuri", next to the "scene" extra added in initViews.
     */
    private void showSavedResult(Uri imageUri){
        savePhotoButton.setVisibility(View.GONE);
        findViewById(R.id.picture_show_fram).setVisibility(View.GONE);

        resultParams.putParcelable("imageuri", imageUri);
        ResultPage.with(this).setLayout(R.id.result_page).setMetaData(
            new ResultPage.MetaDataProvider(sceneType.key,EntranceType.INNER_SINGLE))
            .setConfig(new ResultPage.Config().setExtras(resultParams).build()).show();
        ResultPage.dismiss(this);
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The message is obtained before the save. arg1 becomes 101 only after
                // saveToGallery returns, and the finally block sends the message whether the save
                // returned or threw.
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                try {
                    Uri uri = ImageUtils.saveToGallery(PicEffectActivity.this, previewBitmap);

                    msg.arg1 = 101;
                    msg.obj = uri;
                } catch (OtherException e) {
                    e.printStackTrace();
                } catch (SDCardFullException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void loadBitmaps() {
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                int[] screen = ScreenSize.getSize();
                try {
                    if (uri != null) {
                        // Both paths decode to the size from ScreenSize.getSize, its first element
                        // used as width and its second as height.
                        originalBitmap = ImageUtils.loadScaledBitmap(PicEffectActivity.this, uri, screen[0], screen[1]);
                    } else {
                        originalBitmap = decodeSampledBitmap(screen[0], screen[1]);
                    }
                    // A mutable copy, so the filter can change pixels without touching the
                    // original used by the compare button.
                    previewBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = 101;
                    mHandler.sendMessage(msg);
                } catch (OtherException | FileNotFoundException e) {
                    e.printStackTrace();
                    // On a load failure the toast and finish are posted to the handler so they run
                    // on the UI thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PicEffectActivity.this, "图片加载失败！", Toast.LENGTH_LONG).show();
                            PicEffectActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Decodes the bundled drawable with the smallest sample size whose shorter side fits height
     * times (size + 1) and whose longer side fits width times (size + 1). Example: a 1000x3000
     * image with width 720 and height 1280 gives oh 3000 and ow 1000. 3000 exceeds 1440, 2160 and
     * 2880 for sizes 1 to 3, and at size 4 neither 3000 > 3600 nor 1000 > 6400 holds, so the loop
     * stops at 4.
     */
    private Bitmap decodeSampledBitmap(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ds_adunlock_card_image, options);
        int ow, oh;
        // oh becomes the longer side and ow the shorter, whatever the image's orientation.
        if (options.outHeight > options.outWidth) {
            oh = options.outHeight;
            ow = options.outWidth;
        } else {
            oh = options.outWidth;
            ow = options.outHeight;
        }
        int sampleSize = 1;
        while ((ow > height * (sampleSize + 1)) || (oh > width * (sampleSize + 1))) {
            sampleSize++;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(getResources(), R.drawable.ds_adunlock_card_image, options);
    }

    /**
     * 应用滤镜
     */
    private void applyFilter() {
        // The filter runs on a pool thread while the star animation plays on the UI thread. Each
        // side sets its own flag and sends message 1 only if the other has already finished, so
        // the preview is revealed after the later of the two. Both may send it, which only repeats
        // the same view swap.
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                Object obj = FilterFactory.create(filterClassName);
                // A null result or a non-Filter object is only logged; filterApplied is never set,
                // so the animation's finish does not reveal the preview.
                if (obj != null && obj instanceof Filter) {
                    Filter filter = (Filter) obj;
                    filterApplied = false;
                    filter.apply(PicEffectActivity.this, previewBitmap);
                    filterApplied = true;
                    if (animationFinished) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = 101;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Log.e("PicEffectActivity", "create Filter instance failed becase the wrong filterclass name");
                }
            }
        });

        starsAnimView.bindActivity(this);
        starsAnimView.setListener(new StarsAnimView.StarsListener() {
			
			@Override
			public void start() {
				// Cleared when the animation starts, so the filter thread leaves message 1 to this
				// run's finish callback.
				animationFinished = false;
			}
			
			@Override
			public void finish() {
				animationFinished = true;
                if (filterApplied) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 101;
                    mHandler.sendMessage(msg);
                }
			}
		});
        starsAnimView.startAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // ScenePrefs marks the scene active while the activity is in use: set in onCreate and
        // onRestart, cleared in onStop.
        ScenePrefs.setActive(this, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ScenePrefs.setActive(this, true);
    }
}
