/*
 * Full-screen result screen that shows a saved image or video, up to three share buttons and a
 * shimmering action button. The media comes from the "share_uri" extra and the intent's MIME type,
 * and what the screen does depends on AppPrefs.getMode(). In mode 3 a scaled bitmap is shown.
 * Otherwise a video type plays on a loop in ShareVideoView and any other type is decoded from its
 * file into a cover image. A share tap first checks storage and network, then logs the channel and
 * hands a Bundle to another screen through a custom-scheme view intent. onPause and onResume pause
 * and resume the video, and the close button, the save-image container and back all finish the
 * screen.
 */
package com.zalratec.motionsticker.resultpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.motu.common.LoginState;

import com.duapps.resultcard.ui.ShimmerLJYFrameLayout;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.poster.PosterTemplateSelectActivity;
import com.zalratec.motionsticker.resultpage.share.FacebookShareHandler;
import com.zalratec.motionsticker.resultpage.share.InstagramShareHandler;
import com.zalratec.motionsticker.resultpage.share.ShareHandler;
import com.zalratec.motionsticker.resultpage.share.ShareHandlerFactory;
import com.zalratec.motionsticker.resultpage.share.SystemShareHandler;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.MediaTypeUtils;
import com.zalratec.motionsticker.utils.NetworkUtil;
import com.zalratec.motionsticker.utils.ScreenUtils;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.ShareVideoView;
import com.zalratec.motionstickerlib.MotionStickerManager;

import java.util.ArrayList;
import java.util.List;

public class FullScreenShareActivity extends Activity {

    private Uri mUri = null;
    private String mType;

    private String shareUrl = null;
    private String shareText = "";
    private String shareTitle = null;
    private String shareDesc = null;

    private ShareVideoView videoView;
    private ImageView saveImageView;
    private ImageView coverImageView;
    private View closeButton;

    private int resultType;

    private List<View> shareItemViews;
    private List<ShareHandler> shareItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // The "share_uri" extra must be present, because it is parsed right away and every display
        // and share path uses the result.
        mUri = Uri.parse(intent.getStringExtra("share_uri"));
        // The MIME type, not the mode, picks between the video and image branches here and in
        // launchShare.
        mType = intent.getType();
        
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // videoView stays null in mode 3 and for images, so the null check covers those cases.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.resume();
        }
        // Logged on every resume, including returning from a share.
        EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_sh");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    private void initViews(){
        this.setContentView(R.layout.full_screen_share_layout);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(clickListener);
        findViewById(R.id.save_img_container).setOnClickListener(clickListener);
        saveImageView = (ImageView) findViewById(R.id.save_img);
        int mode = AppPrefs.getMode();
        // In mode 3 the image is decoded at most screen-width square. If loading fails, the view
        // is left empty and no error is shown.
        if(mode == 3){
            int screenWidth = ScreenUtils.getScreenWidth(this);

            try {
                Bitmap bitmap = LocalImageLoader.loadScaledBitmap(this, mUri, screenWidth, screenWidth);
                saveImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }else{
            saveImageView.setVisibility(View.GONE);

            try {
                if(MediaTypeUtils.isVideoType(mType)){
                    videoView = (ShareVideoView) findViewById(R.id.save_video);
                    videoView.setVisibility(View.VISIBLE);

                    videoView.setVideoURI(mUri);
                    // The player starts and loops only after it is prepared. Starting earlier
                    // would act on media that is not loaded yet.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(true);
                            mp.start();
                        }
                    });
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });

                    videoView.requestFocus();
                }else{
                    coverImageView = (ImageView) findViewById(R.id.save_video_cover);
                    coverImageView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = null;
                    // The URI must resolve to a file path. If it does not, or decoding fails, the
                    // cover stays blank.
                    String videoPath = BitmapUtils.getFilePath(this, mUri);
                    if (!TextUtils.isEmpty(videoPath)) {
                        bitmap = LocalImageLoader.loadFileBitmap(videoPath);
                    }
                    if (bitmap != null) {
                        // Large bitmaps are stretched to fill the view, and smaller ones are shown
                        // centered at their own size.
                        if (MediaTypeUtils.isBitmapLarge(bitmap, 177f)) {
                            coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            coverImageView.setScaleType(ImageView.ScaleType.CENTER);
                        }
                        coverImageView.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception ignore) {

            }
        }
        // Keeps at most the first three handlers, one for each button view below. Button i always
        // shows handler i.
        shareItems = loadShareItems(3);
        shareItemViews = new ArrayList<View>();
        shareItemViews.add(findViewById(R.id.share_item_1));
        shareItemViews.add(findViewById(R.id.share_item_2));
        shareItemViews.add(findViewById(R.id.share_item_3));

        for (int i = 0; i < shareItemViews.size(); i++) {
            View view = shareItemViews.get(i);
            // Fewer handlers than views (no system share): the spare views are hidden.
            if (i >= shareItems.size()) {
                view.setVisibility(View.GONE);
                continue;
            }
            final ShareHandler sharehandler = shareItems.get(i);
            ImageView tableImageView = (ImageView) view.findViewById(R.id.share_table_icon);
            tableImageView.setImageResource(sharehandler.getIconResId());
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full storage card is reported before a missing network. The share is
                    // launched only if both checks pass.
                    if (LoginState.isSdCardFull()) {
                        ToastUtils.show(R.string.sdcard_full_text);
                    } else if (!NetworkUtil.isNetworkAvailable(FullScreenShareActivity.this)) {
                        ToastUtils.show(R.string.network_unavailable);
                    } else {
                        try {
                            // The handler is read from the list by index when the button is
                            // clicked.
                            final ShareHandler shareHandler = shareItems.get(index);
                            reportShareType(shareHandler);
                            launchShare(shareHandler, mUri);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        ShimmerLJYFrameLayout shimmerLayout = (ShimmerLJYFrameLayout) findViewById(R.id.back_home_btn);
        TextView actionBtn = (TextView) shimmerLayout.findViewById(R.id.ad_action_btn);

        // This label is logged only by the last click branch below.
        String type;
        if (MediaTypeUtils.isVideoType(mType)) {
            actionBtn.setText(R.string.result_page_video_btn_text);
            type = "video";
        }else{
            actionBtn.setText(R.string.collage_result_page_try_another_sticker);
            type = "image";
        }
        
        // Mode 3 reopens the image picker with pick mode, camera and the "decoration" source. Mode
        // 1 opens poster template selection and mode 2 opens the plain picker. CLEAR_TOP drops any
        // screens above an existing copy of the target. Other modes start no screen: they set the
        // sticker manager's callback and log the media type.
        if (mode == 3) {
            shimmerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(FullScreenShareActivity.this, ImagePickerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("is_pick_mode", true);
                    intent.putExtra("is_show_camera", true);
                    intent.putExtra("is_from", "decoration");
                    startActivity(intent);
                    EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_csc");
                }
            });
        } else if (mode == 1) {
            shimmerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(FullScreenShareActivity.this, PosterTemplateSelectActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_csc");
                }
            });
        } else if (mode == 2) {
            shimmerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(FullScreenShareActivity.this, ImagePickerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_csc");
                }
            });
        }else{
            shimmerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MotionStickerManager.getInstance().setCallback(PopCollageApplication.adCallback);
                    EventLogger.reportCategoryWithExtra("fssp_cate", "fssp_cate", "fssp_csc", type);
                }
            });
        }
        shimmerLayout.startShimmer();
    }

    private void reportShareType(ShareHandler shareHandler) {
        // Handlers of any other class are shared without a log event.
        if (shareHandler instanceof FacebookShareHandler) {
            EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_fc");
        } else if (shareHandler instanceof InstagramShareHandler) {
            EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_ic");
        } else if (shareHandler instanceof SystemShareHandler) {
            EventLogger.reportCategory("fssp_cate", "fssp_cate", "fssp_mc");
        }
    }

    // A count of -1 keeps every available share handler
    private List<ShareHandler> loadShareItems( int shareItemCount) {
        // Handlers are removed from the end, so the factory's order decides which are kept. For
        // example, five handlers with a count of 3 lose the last two. The list from the factory is
        // changed in place.
        List<ShareHandler> shareHandlers = ShareHandlerFactory.getShareHandlers(this);
        if (shareHandlers == null) {
            return null;
        }
        int shareCount = shareItemCount == -1 ? shareHandlers.size() : shareItemCount;
        while (shareHandlers.size() > shareCount) {
            shareHandlers.remove(shareHandlers.size() - 1);
        }

        return shareHandlers;
    }

    private void launchShare(ShareHandler shareHandler, Uri uri) {
        // The receiving screen is found by this custom-scheme URI, and it reads everything from
        // the Bundle.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("playcam://playcam.zalratec.com/send_share"));
        final Bundle bundle = new Bundle();

        if (uri != null) {
            bundle.putString("ShareURI", uri.toString());
        }

        final String url = shareUrl;
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("shareUrl", url);
        }

        // && binds tighter than ||, so this runs when resultType is 5, or when the entry is
        // special and a title exists. The URL is added to shareText, and a blank text becomes "url
        // ". The contains check stops a repeat share from adding it again, since shareText is a
        // field.
        if (resultType == 5 || SingleCardResultActivity.isSpecialEnter(resultType) && shareTitle != null) {
            bundle.putInt("ShareType", 4);
            bundle.putString("shareTitle", shareTitle);
            bundle.putString("shareDesc", shareDesc);
            if (TextUtils.isEmpty(shareText) || shareText.contains(url)) {
                shareText = url + " ";
            } else {
                shareText = shareText + " " + url + " ";
            }
        }
        
        if (MediaTypeUtils.isVideoType(mType)) {
            // For video, this later putInt replaces the ShareType 4 set above, so video shares
            // always go out as type 1.
            bundle.putInt("ShareType", 1);
            bundle.putString("videoUrl", uri.toString());
        }

        bundle.putString("ShareText", shareText);
        bundle.putBoolean("full_screen", true);
        // ShareID tells the receiver which channel to use, and full_screen marks that the request
        // came from this screen.
        bundle.putInt("ShareID", shareHandler.getShareType());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }
    
    /**
     * Shared by the close button and the save-image container. Only the close button logs, and
     * both stop any playing video before finishing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(closeButton == v){
                EventLogger.reportCount("fssp_ek", "fssp_close", 1);
            }
            
            if(videoView != null && videoView.isPlaying()){
                videoView.stopPlayback();
            }
            FullScreenShareActivity.this.finish();
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the screen first, then the back press is logged.
        super.onBackPressed();
        
        EventLogger.reportCount("fssp_ek", "fssp_back", 1);
    }
}
