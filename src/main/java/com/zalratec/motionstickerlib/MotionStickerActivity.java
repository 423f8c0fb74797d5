/*
 * Runs a full-screen camera screen that previews through a GL surface view and lets the user pick
 * a sticker from a horizontal snapping strip, a filter from a panel, or a sticker from a grid,
 * then take a photo with a tap or record video while the capture button is held. onCreate wires
 * the views in a fixed order, and later setup depends on earlier setup. A single mode field
 * (default, filter, sticker center) is changed by button clicks, touches on the preview and back
 * presses, and updateModeUi turns it into panel fades. Saved photos and videos are reported
 * through MotionStickerManager's callback. Face tracking and orientation listeners are registered
 * in onResume and removed in onPause.
 */
package com.zalratec.motionstickerlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.motionstickerlib.cameraui.HintFadeAnimator;
import com.zalratec.motionstickerlib.cameraui.filter.FilterController;
import com.zalratec.motionstickerlib.cameraui.filter.FilterItem;
import com.zalratec.motionstickerlib.cameraui.filter.PEFilterContainer;
import com.zalratec.motionstickerlib.cameraui.pickpanel.CaptureProgressBar;
import com.zalratec.motionstickerlib.cameraui.pickpanel.FadeAnimationHelper;
import com.zalratec.motionstickerlib.cameraui.pickpanel.PickPanelAdapter;
import com.zalratec.motionstickerlib.cameraui.pickpanel.ResourceItem;
import com.zalratec.motionstickerlib.cameraui.pickpanel.ScrollSnapListener;
import com.zalratec.motionstickerlib.cameraui.pickpanel.StickerListLoader;
import com.zalratec.motionstickerlib.cameraui.stickercenter.NetworkHintController;
import com.zalratec.motionstickerlib.cameraui.stickercenter.StickerAdapter;
import com.zalratec.motionstickerlib.cameraui.click.ClickDebouncer;
import com.zalratec.motionstickerlib.data.MediaScannerUtils;
import com.zalratec.motionstickerlib.display.CameraGLSurfaceView;
import com.zalratec.motionstickerlib.display.CameraHelper;
import com.zalratec.motionstickerlib.display.CameraUtil;
import com.zalratec.motionstickerlib.display.FaceTrackingManager;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;
import com.zalratec.motionstickerlib.encoder.AudioEncoder;
import com.zalratec.motionstickerlib.encoder.MediaEncoder;
import com.zalratec.motionstickerlib.encoder.MediaMuxerWrapper;
import com.zalratec.motionstickerlib.encoder.VideoEncoder;
import com.zalratec.motionstickerlib.util.CameraHintPrefs;
import com.zalratec.motionstickerlib.util.DeviceUtils;
import com.zalratec.motionstickerlib.util.DisplayUtils;
import com.zalratec.motionstickerlib.util.MsPreferences;
import com.zalratec.motionstickerlib.util.StatsReporter;
import com.zalratec.motionstickerlib.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks and touches for its own views itself and receives face-tracking results, which
 * only toggle the no-face hint.
 */
public class MotionStickerActivity extends Activity implements View.OnClickListener, View.OnTouchListener, FaceTrackingManager.TrackListener {

    /**
     * Values of the mode field; a value other than MODE_DEFAULT means a panel covers the bottom
     * strip, and the next preview touch or back press closes it.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_FILTER = 1;
    private static final int MODE_STICKER_CENTER = 2;

    private CameraGLSurfaceView cameraView;
    private TextView fpsText;
    private TextView faFpsText;
    private RelativeLayout takeShotButton;
    private View backButton;
    private View switchCameraButton;
    private View stickerButton;
    private View filterButton;
    private RecyclerView stickerRecyclerView;
    private HintFadeAnimator focusView;
    private View noFaceHint;
    /**
     * True only while a sticker is applied; onTrackResult shows the no-face hint only when this is
     * set.
     */
    private boolean faceDetected = false;
    private PickPanelAdapter stickerAdapter;
    private ScrollSnapListener stickerScrollListener;
    private View captureRing;
    private CaptureProgressBar captureProgressBar;
    private FadeAnimationHelper bottomPickPanel;
    private View holdToRecordHint;
    private boolean recording = false;
    private LinearLayout filtersMenu;
    private PEFilterContainer filterContainer;
    private FilterController filterPanel;
    private FilterItem currentFilter;
    private int mode = MODE_DEFAULT;
    private NetworkHintController stickerCenterPanel;
    private View moreStickersHint;
    private OrientationListener orientationListener;
    /**
     * Blocks a second photo while one is being taken; it is cleared by a failed save and on every
     * onResume, but not by a successful save.
     */
    private boolean shotInProgress = false;
    /**
     * Snapped strip position, where 0 is the no-sticker slot and position n shows adapter item n -
     * 1.
     */
    private int selectedStickerIndex = 0;
    private boolean paused;
    private long sessionStartMillis = 0;
    /**
     * True when back comes from the system key; the on-screen back button sets it false just
     * before calling onBackPressed so the stats can tell the two apart.
     */
    private boolean backPressedFromFilter = true;
    private String selectedStickerId = "default";
    private long recordStartMillis = 0;
    /**
     * Non-null only between startRecording and stopRecording; stopRecording uses it as its guard.
     */
    private MediaMuxerWrapper currentRecorder;

    /**
     * Posted with a delay in onResume and removed in onPause, so a pause within that delay keeps
     * the GL view from resuming after it was paused.
     */
    private Runnable resumeCameraRunnable = new Runnable() {
        @Override
        public void run() {
            cameraView.onResume();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, because Android does not accept
        // feature requests once content is set.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, flag);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.motion_sticker_activity);

        DisplayUtils.init(this);
        DisplayUtils.measureVisibleFrame(this);

        // Order matters: initCaptureButtons must run before initStickerList, which passes
        // takeShotButton to the adapter.
        initCameraViews();
        initCaptureButtons();
        initStickerList();
        initFilterMenu();
        initStickerCenter();
        initHoldHint();
    }

    private void initCameraViews() {

        cameraView = (CameraGLSurfaceView) findViewById(R.id.camera_surfaceview);
        fpsText = (TextView) findViewById(R.id.fps_text);
        fpsText.setVisibility(View.GONE);
        cameraView.setOnFpsListener(new CameraGLSurfaceView.OnFpsListener() {
        });
        faFpsText = (TextView) findViewById(R.id.fa_fps_text);
        faFpsText.setVisibility(View.GONE);
        cameraView.setOnFAFpsListener(new CameraGLSurfaceView.OnFAFpsListener() {
        });
        cameraView.setOnTouchListener(this);
        // Built with the application context and only enabled between onResume and onPause.
        orientationListener = new OrientationListener(this.getApplicationContext());
        focusView = new HintFadeAnimator(findViewById(R.id.focus_iv));
        noFaceHint = findViewById(R.id.no_face_hint);
    }

    private void initCaptureButtons() {
        takeShotButton = (RelativeLayout) findViewById(R.id.take_shot);
        takeShotButton.setOnClickListener(this);
        // Returning true consumes the long press, so the same press does not also fire onClick and
        // take a photo; releasing the finger ends the video in onTouch.
        takeShotButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startRecording();
                return true;
            }
        });
        // This listener returns false, so click and long-click handling still run after it sets
        // the pressed alpha.
        takeShotButton.setOnTouchListener(this);
        backButton = findViewById(R.id.back_btn);
        switchCameraButton = findViewById(R.id.switch_camera);
        // With one camera the switch button stays hidden; updateControlsVisibility checks the same
        // condition so it never shows it again.
        if (!CameraUtil.hasBothCameras()) {
            switchCameraButton.setVisibility(View.GONE);
        }
        stickerButton = findViewById(R.id.sticker_btn);
        filterButton = findViewById(R.id.filter_btn);
        captureRing = findViewById(R.id.capture_btn_ring);
        captureProgressBar = (CaptureProgressBar) findViewById(R.id.capture_progress_bar);
        RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.bottom_capture_container);
        bottomPickPanel = new FadeAnimationHelper(barLayout);

        backButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    private void initStickerList() {
        stickerRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecyclerView.setLayoutManager(layoutManager);
        ArrayList<ResourceItem> stickers = StickerListLoader.loadStickerList(this);
        // Without a sticker list the screen closes; the return skips adapter setup, which would
        // otherwise use the null list.
        if (stickers == null) {
            finish();
            return;
        }
        stickerAdapter = new PickPanelAdapter(this, stickers, takeShotButton);
        stickerAdapter.setOnItemClickListener(new PickPanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A click only scrolls; the sticker is applied later in onItemSnapped once the
                // strip settles.
                stickerScrollListener.snapToItem(position);
            }
        });
        stickerRecyclerView.setAdapter(stickerAdapter);
        stickerScrollListener = new ScrollSnapListener();
        stickerRecyclerView.addOnScrollListener(stickerScrollListener);
        stickerScrollListener.setItemWidth(stickerAdapter.getItemWidth());
        stickerScrollListener.setCallback(new ScrollSnapListener.ScrollCallback() {
            @Override
            public void onScrollOffsetChanged(int offset) {
                // The adapter gets every scroll offset so the item under the capture button can
                // update while scrolling.
                stickerAdapter.setScrollOffset(offset);
                stickerAdapter.updateCaptureState();
            }

            @Override
            public void onItemSnapped(int position) {
                // Position 0 is the no-sticker slot, so position 3 applies adapter item 2.
                if (position > 0) {
                    ResourceItem item = stickerAdapter.getItem(position - 1);
                    // The more-stickers hint appears on the last strip position only until the
                    // sticker-center button has been pressed once.
                    if (!CameraHintPrefs.isStickerCenterClicked() && (position == stickerAdapter.getRealItemCount())) {
                        moreStickersHint.setVisibility(View.VISIBLE);
                        StatsReporter.reportEvent(MotionStickerActivity.this, "ms_cpc", "ms_cpshs");
                    }
                    // Face tracking runs only while a sticker is active, and the no-face hint is
                    // armed with it.
                    faceDetected = true;
                    cameraView.setFaceTrackEnabled(true);
                    cameraView.setResources(item.toResourcesInfo());
                    selectedStickerId = item.getId();
                } else {
                    // With tracking off, the hint is hidden here because onTrackResult would no
                    // longer update it.
                    noFaceHint.setVisibility(View.GONE);
                    faceDetected = false;
                    cameraView.setFaceTrackEnabled(false);
                    cameraView.setResources(new MsResourcesInfo(null, true));
                    selectedStickerId = "default";
                }
                selectedStickerIndex = position;
            }
        });
    }

    private void initFilterMenu() {
        filtersMenu = (LinearLayout) findViewById(R.id.llyt_filters_menu);

        filterContainer = (PEFilterContainer) filtersMenu.findViewById(R.id.filter_container);
        filterContainer.setUpListeners();
        filterContainer.hideContainer(false);

        filterPanel = new FilterController(this, filterContainer,
            new FilterController.FilterChangeListener() {
                @Override
                public void onFilterSelected(FilterItem filter) {
                    applyFilter(filter);
                }
            },
            null
        );
    }

    private void initStickerCenter() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.menu_sticker_center);
        // Sticker center grid with five columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        StickerAdapter adapter = new StickerAdapter(this);
        recyclerView.setAdapter(adapter);
        stickerCenterPanel = new NetworkHintController(recyclerView, findViewById(R.id.no_network_hint));
        adapter.setListener(new StickerAdapter.StickerActionListener() {
            @Override
            public void onStickerClick(ResourceItem item) {
                // Choosing a sticker closes the grid, scrolls the strip to that item and applies
                // it right away, without waiting for the snap.
                mode = MODE_DEFAULT;
                updateModeUi();
                stickerScrollListener.snapToItem(stickerAdapter.indexOfItem(item));
                cameraView.setResources(item.toResourcesInfo());
                StatsReporter.reportEvent(MotionStickerActivity.this, "ms_scc", "ms_scdsc");
            }

            @Override
            public void onStickerDownloaded(ResourceItem item) {
                // The download is inserted at the front of the strip, and the strip is snapped
                // again to the stored index because the insertion changed the list.
                stickerAdapter.addItem(0, item);
                stickerScrollListener.snapToItem(selectedStickerIndex);
            }
        });
        moreStickersHint = findViewById(R.id.hint_more_stickers);
    }

    /**
     * Shows the hold-to-record hint according to a stored launch count that rises by one on every
     * launch: a count of 0 or less shows it until recording hides it, 1 or 2 shows it and fades it
     * out after 5 seconds, and above 2 hides it. For example, the first launch reads 0, the second
     * and third read 1 and 2 and fade, and the fourth reads 3 and hides it.
     */
    private void initHoldHint() {
        int launchCount = CameraHintPrefs.getHintLaunchCount();
        holdToRecordHint = findViewById(R.id.hint_hold_to_record);
        final int maxShowCount = 2;
        if (launchCount <= 0) {
            holdToRecordHint.setVisibility(View.VISIBLE);
        } else if (launchCount <= maxShowCount) {
            holdToRecordHint.setVisibility(View.VISIBLE);
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(holdToRecordHint, "alpha", 1f, 0f).setDuration(200);
            hideAnimator.setStartDelay(5000);
            hideAnimator.start();
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the fade the view is also set GONE, so the transparent hint no longer
                    // takes space.
                    holdToRecordHint.setVisibility(View.GONE);
                }
            });
        } else {
            holdToRecordHint.setVisibility(View.GONE);
        }
        launchCount++;
        CameraHintPrefs.setHintLaunchCount(launchCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag that makes onClick ignore input while paused.
        paused = false;
        cameraView.postDelayed(resumeCameraRunnable, 200);
        orientationListener.enable();
        FaceTrackingManager.getInstance().addListener(this);
        // Start time for the session length that onPause reports.
        sessionStartMillis = System.currentTimeMillis();
        MotionStickerManager.getInstance().notifyResume();
        // Lets a new photo be taken after returning, even if the last save succeeded.
        shotInProgress = false;
        StatsReporter.reportEvent(this, "ms_rassck", "ms_cpsh");
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Cancels a camera resume that is still pending, so it cannot run after
        // cameraView.onPause.
        cameraView.removeCallbacks(resumeCameraRunnable);
        FaceTrackingManager.getInstance().removeListener(this);
        cameraView.onPause();
        orientationListener.disable();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bask", "ms_cpsh");
            // Session length in whole seconds, for example 95,400 ms gives 95.
            jsonObject.put("bast", (System.currentTimeMillis() - sessionStartMillis) / 1000);
            StatsReporter.reportEventWithParams(this, "ms_basc", jsonObject);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (paused) {
            return;
        }
        if (v == takeShotButton) {
            // Fires only for a click that ClickDebouncer does not flag as a duplicate and when no
            // photo is pending.
            if (!ClickDebouncer.isDuplicateClick() && !shotInProgress) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fr", CameraHelper.isFrontCamera());
                    jsonObject.put("id", selectedStickerId);
                    StatsReporter.reportEventWithParams(this, "ms_cc", jsonObject);
                } catch (JSONException e) {
                }
                shotInProgress = true;
                // Undoes the half alpha that ACTION_DOWN set.
                takeShotButton.setAlpha(1f);
                cameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
                    @Override
                    public void onPictureTaken(Bitmap bitmap) {
                        saveSnapshot(bitmap);
                        // The bitmap is recycled as soon as saveSnapshot returns, so it must not
                        // be kept beyond that call.
                        bitmap.recycle();
                    }
                });
            }
        } else if (v == backButton) {
            backPressedFromFilter = false;
            onBackPressed();
        } else if (v == switchCameraButton) {
            cameraView.switchCamera();
        } else if (v == stickerButton) {
            mode = MODE_STICKER_CENTER;
            updateModeUi();
            // Stored so the more-stickers hint in onItemSnapped is not shown again.
            CameraHintPrefs.setStickerCenterClicked(true);
            StatsReporter.reportEvent(this, "ms_cpc", "ms_cpsp");
        } else if (v == filterButton) {
            mode = MODE_FILTER;
            updateModeUi();
            StatsReporter.reportEvent(this, "ms_cpc", "ms_cpfp");
        }
    }

    /**
     * Runs for every event the two views pass to it, including moves, not only the first touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == cameraView) {
            // While a panel is open, touching the preview closes it instead of focusing.
            if (mode == MODE_FILTER || mode == MODE_STICKER_CENTER) {
                mode = MODE_DEFAULT;
                updateModeUi();
            } else if (mode == MODE_DEFAULT && cameraView.canFocus()) {
                focusView.show(event.getX(), event.getY());
                cameraView.focusAt(event.getX(), event.getY());
            }
            // Returning false lets the GL view handle the touch as well.
            return false;
        }
        if (view == takeShotButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    takeShotButton.setAlpha(0.5f);
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Every release calls stopRecording, even after a plain tap; with no recorder
                    // it only resets the controls and plays the release animation.
                    stopRecording();

                    takeShotButton.setAlpha(1f);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open panel and reports how it was closed; the activity is
        // left only from default mode.
        if (mode == MODE_FILTER) {
            mode = MODE_DEFAULT;
            updateModeUi();
            StatsReporter.reportEvent(this, "ms_fc", backPressedFromFilter ? "ms_fcbp" : "ms_fcuap");
            // An empty name is reported when no filter was ever chosen.
            StatsReporter.reportEvent(this, "ms_fcoec", currentFilter != null ? currentFilter.name : "");
            // Resets the flag so the next system back press is not counted as the on-screen
            // button.
            backPressedFromFilter = true;
        } else if (mode == MODE_STICKER_CENTER) {
            mode = MODE_DEFAULT;
            updateModeUi();
            StatsReporter.reportEvent(this, "ms_scc", backPressedFromFilter ? "ms_scbp" : "ms_scuap");
            backPressedFromFilter = true;
        } else {
            StatsReporter.reportEvent(this, "ms_cpc", backPressedFromFilter ? "ms_cpbp" : "ms_cpup");
            MotionStickerManager.getInstance().onBackPressed(this);
            super.onBackPressed();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under the storage root and reports the path, or a
     * null path on any failure.
     */
    private void saveSnapshot(Bitmap bitmap) {
        File dir = new File(StoragePaths.getStorageRoot());
        dir.mkdirs();
        final String newPhotoName = StoragePaths.generateFileName();
        File file = new File(dir, newPhotoName + ".jpg");
        // A photo already at the generated name is kept; the new one gets a numbered name.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, newPhotoName + "_" + i + ".jpg");
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // Closed in finally so the stream is released even if compress or flush throws.
                fileOutputStream.close();
            }
            MediaScannerUtils.scanFile(this, file.getPath());
            MotionStickerManager.getInstance().notifySnapshot(this, true, file.getPath());
        } catch (Exception e) {
            // Only a failure clears the pending-shot flag, so the user can try again; the callback
            // gets a null path.
            shotInProgress = false;
            MotionStickerManager.getInstance().notifySnapshot(this, true, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the shared face tracker and drops the manager's callback and anchor.
        FaceTrackingManager.getInstance().destroy();
        MotionStickerManager.getInstance().release();
    }

    @Override
    public void onTrackResult(boolean hasFace) {
        int visibility = noFaceHint.getVisibility();
        if (hasFace && visibility == View.VISIBLE) {
            noFaceHint.setVisibility(View.GONE);
        } else if (!hasFace && visibility == View.GONE
            && faceDetected) {
            noFaceHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards raw device orientation, in degrees or ORIENTATION_UNKNOWN, to the face tracker.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            FaceTrackingManager.getInstance().setRotation(i);
        }
    }

    /**
     * Gives the video encoder to the GL view once it is prepared and takes it back when it stops;
     * audio encoder events are ignored.
     */
    private final MediaEncoder.Listener encoderListener = new MediaEncoder.Listener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) {
                cameraView.setVideoEncoder(null);
            }
        }
    };

    /**
     * Starts a held-button recording: it starts the progress bar, hides the controls, builds a
     * muxer with a video and an audio encoder, then prepares and starts it. prepare must run
     * before startRecording. An IOException from setup is rethrown as a RuntimeException.
     */
    private void startRecording() {
        try {
            recording = true;
            captureProgressBar.start(new CaptureProgressBar.ProgressFinishListener() {
                @Override
                public void onProgressFinished() {
                    // The progress-end callback is sent to the UI thread, so stopRecording touches
                    // views on the main thread whichever thread reports the end.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    });
                }
            });
            holdToRecordHint.setVisibility(View.GONE);
            updateControlsVisibility();
            takeShotButton.setAlpha(1f);
            stickerAdapter.playPressAnimation();
            currentRecorder = new MediaMuxerWrapper(".mp4");
            if (DeviceUtils.isLowPerformanceDevice(MotionStickerManager.getInstance().getContext())) {
                // Scale the video to the stored width, keeping the view's aspect ratio
                MsPreferences preferences = MsPreferences.getInstance();
                // On slow devices the stored preview height is used as the video width and the
                // height is scaled to match the view; for 480 and a 1080x1920 view, 1920 * 480 /
                // 1080 gives 853 after integer division.
                int width = preferences.getPreviewHeight();
                int height = cameraView.getHeight() * width / cameraView.getWidth();
                new VideoEncoder(currentRecorder, encoderListener, width, height);
            } else {
                new VideoEncoder(currentRecorder, encoderListener, cameraView.getWidth(), cameraView.getHeight());
            }
            new AudioEncoder(currentRecorder, encoderListener);
            currentRecorder.prepare();
            currentRecorder.startRecording();
            recordStartMillis = System.currentTimeMillis();
        } catch (IOException e) {
            throw new RuntimeException("startRecording Exception");
        }
    }

    /**
     * Ends a recording if one is running, reports its length, path and camera, then always
     * restores the controls.
     */
    private void stopRecording() {
        if (currentRecorder != null) {
            captureProgressBar.stopProgress();
            currentRecorder.stopRecording();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fr", CameraHelper.isFrontCamera());
                jsonObject.put("id", selectedStickerId);
                // Recording length in whole seconds since startRecording.
                jsonObject.put("t", (System.currentTimeMillis() - recordStartMillis) / 1000);
                StatsReporter.reportEventWithParams(this, "ms_rc", jsonObject);
            } catch (JSONException e) {
            }
            final String recordPath = currentRecorder.getOutputPath();
            // false marks the result as a video for the host callback.
            MotionStickerManager.getInstance().notifySnapshot(this, false, recordPath);
            // The file is scanned now and again after 500 ms on the current thread's looper.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaScannerUtils.scanFile(MotionStickerManager.getInstance().getContext(), recordPath);
                }
            }, 500);
            MediaScannerUtils.scanFile(MotionStickerManager.getInstance().getContext(), recordPath);
            // Clearing the recorder makes later release events skip this block.
            currentRecorder = null;
        }

        recording = false;
        updateControlsVisibility();
        stickerAdapter.playReleaseAnimation();
    }

    private void updateControlsVisibility() {
        // INVISIBLE rather than GONE keeps the layout from moving while recording.
        int visibility = recording ? View.INVISIBLE : View.VISIBLE;
        backButton.setVisibility(visibility);
        // Left alone on single-camera devices so the hidden switch button stays hidden.
        if (CameraUtil.hasBothCameras()) {
            switchCameraButton.setVisibility(visibility);
        }
        stickerButton.setVisibility(visibility);
        stickerRecyclerView.setVisibility(visibility);
        filterButton.setVisibility(visibility);
        captureRing.setVisibility(visibility);
    }

    private void updateModeUi() {
        if (mode == MODE_FILTER) {
            bottomPickPanel.fadeOut();
            // Opening the filter panel also sends the host callback the capture state, which is
            // true only when a preview anchor is set.
            filterPanel.showAd();
            MotionStickerManager.getInstance().notifyCaptureState();
        } else if (mode == MODE_DEFAULT) {
            bottomPickPanel.fadeIn();
            // Default mode hides both panels; the sticker-center branch does not touch the filter
            // panel.
            filterPanel.hideIfShown(false);
            stickerCenterPanel.hide();
        } else if (mode == MODE_STICKER_CENTER) {
            bottomPickPanel.fadeOut();
            // Each time the grid opens it reloads, with the no-network hint handled by its
            // controller.
            stickerCenterPanel.retryLoad();
            moreStickersHint.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a picked filter unless it matches the current one by label.
     */
    private void applyFilter(FilterItem item) {
        if (item == null) {
            return;
        }
        // Only switch when no filter is set yet or the label differs
        boolean shouldChange = currentFilter == null;
        // With a current filter, both labels must be non-null and different; for example, picking
        // a second filter with the same label leaves the GL filter unchanged, and so does a null
        // label.
        shouldChange = shouldChange || currentFilter != null && currentFilter.label != null && item != null
            && item.label != null && !currentFilter.label.equals(item.label);
        if (shouldChange) {
            currentFilter = item;
            cameraView.setFilter(currentFilter);
        }
    }
}
