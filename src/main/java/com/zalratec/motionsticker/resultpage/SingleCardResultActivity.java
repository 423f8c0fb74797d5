/*
 * Shows a single result page for a saved image or video: a thumbnail that opens
 * FullScreenShareActivity, an ad card and a top bar, with usage events logged. onCreate reads the
 * share uri and MIME type from the intent and stops if the page was finished for lack of a uri;
 * otherwise it builds the views and logs the open. Each onResume may post a rate dialog 500 ms
 * later. onPause dismisses that dialog once its card is ready, so a later resume can show it
 * again.
 */
package com.zalratec.motionsticker.resultpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duapps.filterlib.exception.OtherException;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.ADCardController;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.ad.savead.SaveAdLoader;
import com.zalratec.motionsticker.resultpage.item.RateCardItem;
import com.zalratec.motionsticker.resultpage.rate.RateDialog;
import com.zalratec.motionsticker.resultpage.rate.RecommendWindow;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.MediaTypeUtils;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.TopBarLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleCardResultActivity extends BaseActivity {

    /**
     * Shared by every instance; readIntentExtras clears it each time a page opens.
     */
    public static String sharedText = "";

    private TopBarLayout topBar;
    private String shareVideoPath;
    private String originalPath;
    private boolean sendJifen;
    private boolean snsShareCardEnabled;

    private int activityEnter = 1;
    private Uri mUri = null;
    /**
     * MIME type of the intent, possibly null. It picks image or video handling for the thumbnail,
     * goes on to the full screen page and sets the reported media kind.
     */
    private String mType;
    private String shareUrl = null;
    private String shareText = "";
    private String shareUrlTitle = null;
    private String shareUrlDescription = null;

    private boolean listTopPending = true;

    @Override
    protected String getPageName() {
        return "ResultPage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_card_result_activity_layout);
        readIntentExtras();
        // A page without a uri was finished by readIntentExtras; it builds no views.
        if (isFinishing()) {
            return;
        }
        initViews();
        reportResultOpen();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mType = intent.getType();
        String uriStr = intent.getStringExtra("share_uri");
        // finish() does not end this method: the other extras are still read, and onCreate stops
        // after it.
        if (TextUtils.isEmpty(uriStr) || (mUri = Uri.parse(uriStr)) == null) {
            ToastUtils.show(R.string.share_err_uri);
            finish();
        }
        this.shareVideoPath = intent.getStringExtra("share_video_path");
        this.originalPath = intent.getStringExtra("mOriginalPath");
        this.sendJifen = intent.getBooleanExtra("isSendJifen", false);
        this.shareText = intent.getStringExtra("share_text");
        this.shareUrl = intent.getStringExtra("share_url");
        this.shareUrlTitle = intent.getStringExtra("share_url_title");
        this.shareUrlDescription = intent.getStringExtra("share_url_description");
        this.activityEnter = intent.getIntExtra("activity_enter", 1);
        this.snsShareCardEnabled = intent.getBooleanExtra("sns_share_card_enabled", true);

        sharedText = "";
    }

    /**
     * Pages opened with one of these entry codes get the share_top string as their top bar title.
     */
    public static boolean isSpecialEnter(int activityEnter) {
        return activityEnter == 9 || activityEnter == 11
                || activityEnter == 10;
    }

    /**
     * Runs only after readIntentExtras has set mUri, which loadThumbnail and its click handler
     * use.
     */
    protected void initViews() {
        initTopBar();
        loadThumbnail();
        addAdCard();
    }

    private void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.topMenu);
        if (isSpecialEnter(activityEnter)) {
            topBar.setTitle(R.string.share_top);
        }
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                EventLogger.reportEvent("scrp_cate", "scrp_cate", "scrp_uc");
                SingleCardResultActivity.this.finish();
            }
        });
        topBar.setOnRightClickListener(new TopBarLayout.OnRightClickListener() {
            @Override
            public void onRightClick() {
                EventLogger.reportEvent("scrp_cate", "scrp_cate", "scrp_hc");
                SingleCardResultActivity.this.exit(1);
            }
        });
    }

    /**
     * The thumbnail dimension bounds both the width and the height. An image is loaded scaled
     * through LocalImageLoader, while a video gives one frame through MediaMetadataRetriever and
     * shows the play button. Any other type leaves the bitmap null, which clears the image view.
     */
    private void loadThumbnail() {
        int size = getResources()
                .getDimensionPixelOffset(R.dimen.achieve_area_thumbnail_size);
        Bitmap bitmap = null;
        // An IOException or OtherException leaves the thumbnail empty; the click handler below is
        // still attached.
        try {
            ImageView imageView = (ImageView) findViewById(R.id.achieve_thumbnail);
            if (MediaTypeUtils.isImage(mType)) {
                bitmap = LocalImageLoader.loadScaledBitmap(
                        PopCollageApplication.getInstance(), mUri, size, size);
            } else if (MediaTypeUtils.isVideo(mType)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // setDataSource takes the uri's path as a plain file path.
                retriever.setDataSource(mUri.getPath());
                bitmap = retriever.getFrameAtTime();
                findViewById(R.id.btn_video_play).setVisibility(View.VISIBLE);
            }
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
        } catch (OtherException e) {
        }
        findViewById(R.id.result_page_achieve)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full screen page with the same MIME type and the uri as a
                        // string under share_uri; FLAG_ACTIVITY_CLEAR_TOP brings an instance
                        // already in the task to the front by finishing the activities above it.
                        Intent intent = new Intent(SingleCardResultActivity.this, FullScreenShareActivity.class);
                        intent.putExtra("from_result_page", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setType(mType);
                        Bundle bundle = new Bundle();
                        bundle.putString("share_uri", mUri.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        EventLogger.reportEvent("scrp_cate", "scrp_cate", "scrp_aac");
                    }
                });
    }

    /**
     * The ad card comes from the ResultCardHelper controller for StickerConfig.codeId10 and fills
     * the width of the result_page_ad container, at its own height.
     */
    private void addAdCard(){
        ADCardController controller = ResultCardHelper.getController(StickerConfig.codeId10);
        BaseCardView adcard = controller.createCardView(ADCardController.ADCardType.NEWRESULTCARD, EntranceType.INNER_SINGLE);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.result_page_ad);
        parent.addView(adcard, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Built on first show and then kept; resultShown is true from the moment it is shown until
     * onPause dismisses it.
     */
    private RateDialog resultDialog = null;
    private boolean resultShown = false;

    @Override
    protected void onResume() {
        super.onResume();
        RecommendWindow.getInstance().hide();
        // The dialog is posted only when RateCardItem allows it, SaveAdLoader holds no cached ad,
        // and no dialog is already showing from an earlier resume.
        if (RateCardItem.shouldShowRateDialog(this)) {
            if (!SaveAdLoader.getInstance().hasCachedAd()) {
               if(!resultShown){
                   PopCollageApplication
                           .postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   // A page finished or destroyed in the meantime shows no dialog.
                                   if (isFinishing() || Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                                       return;
                                   }
                                   // Reuses the dialog built on an earlier resume, if there is
                                   // one.
                                   if (resultDialog == null) {
                                       resultDialog = new RateDialog(SingleCardResultActivity.this);
                                   }
                                   resultDialog.show();
                                   resultShown = true;
                               }
                           }, 500);
               }
            }
        }
        // The show event is logged on every resume, whether or not a dialog was posted.
        EventLogger.reportEvent("scrp_cate", "scrp_cate", "scrp_sh");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a dialog whose card is ready is dismissed and marked as not shown. Otherwise it
        // stays up, resultShown stays true and the next resume posts nothing.
        if(resultDialog != null && resultDialog.isCardReady()){
            resultDialog.dismiss();
            resultShown = false;
        }
    }

    //分享界面退出
    private void exit(int activityEnter) {
        // With nextEnabled set, returns RESULT_OK with the exit and next flags, plus save_url when
        // albumSaved is set, and finishes. Otherwise starts StartActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and the uri as data.
        if (nextEnabled) {
            Intent intent = new Intent();
            intent.putExtra("exit", true);
            intent.putExtra("next", true);
            if (albumSaved) {
                intent.putExtra("net_album_save_succeeded",
                        albumSaved);
                intent.putExtra("save_url", mUri);// 保存成功
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, StartActivity.class);
            intent.putExtra("from_save_and_share", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The argument, which the right button passes as 1, is sent rather than the field.
            intent.putExtra("activity_enter", activityEnter);
            intent.putExtra("is_from", "result");
            intent.setData(mUri);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the page first, and the back event is logged after it.
        super.onBackPressed();
        EventLogger.reportEvent("scrp_cate", "scrp_cate", "scrp_bc");
    }

    /**
     * The open event carries the mode from AppPrefs under wm. Only in mode 5 is the media kind
     * added, and any type that isVideo rejects is reported as image. A JSON error skips the
     * report.
     */
    private void reportResultOpen() {
        JSONObject j = new JSONObject();
        try {
            j.put("rp_k", "rp_osk");
            int m = AppPrefs.getMode();
            j.put("wm", m);
            if(m == 5){
                j.put("rp_ctype", MediaTypeUtils.isVideo(mType) ? "video" : "image");
            }
            EventLogger.reportJson("rp_k", j);
        } catch (JSONException e) {
        }
    }

    /**
     * Read by exit: albumSaved adds the save result, and nextEnabled picks the return-to-caller
     * branch.
     */
    private boolean albumSaved = false;
    private boolean nextEnabled = false;
    private int resultStyle = 2;
}
