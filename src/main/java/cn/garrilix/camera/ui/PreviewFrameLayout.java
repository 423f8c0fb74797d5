package cn.garrilix.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.garrilix.camera.util.CameraConfig;
import cn.garrilix.camera.util.PreviewSize;
import cn.garrilix.camera.util.SizeUtil;
import cn.garrilix.lib.DeviceUtil;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.DensityUtils;
import com.zalratec.motionsticker.utils.ScreenUtils;

import jp.co.cyberagent.android.gpuimage.CameraLog;

/**
 * RelativeLayout that resizes its own layout params to fit the camera preview's aspect ratio and
 * reports size and layout changes.
 */
public class PreviewFrameLayout extends RelativeLayout implements LayoutChangeNotifier {

    public static interface OnSizeChangedListener {
        void onLayoutSize(int width, int height);
    }

    private LayoutChangeHelper layoutChangeNotifier;
    private OnSizeChangedListener mSizeChangeListener;
    private double mAspectRatio;
    private PreviewSize mPreviewSize = null;
    private CameraConfig mCameraConfig = null;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // default preview ratio, 4:3
        setAspectRatio(4.0d / 3.0d);
        layoutChangeNotifier = new LayoutChangeHelper(this);
    }

    @Override
    protected void onFinishInflate() {
        // The face view stub is inflated only when the flag is set and the stub exists.
        if (jp.co.cyberagent.android.gpuimage.DeviceCapabilities.hasFaceDetection) {
            ViewStub stub = (ViewStub) findViewById(R.id.face_view_stub);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    public void setAspectRatio(double ratio) {
        // Rejects ratios of zero or below; relayout happens only on a real change.
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);

        // Measures at the exact spec sizes whatever the mode; the aspect ratio is applied through
        // the layout params instead.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        if (mPreviewSize != null && mCameraConfig != null) {
            // Once setPreviewSize has run, every measure pass recomputes and re-applies the layout
            // params.
            mCameraConfig.setFitSize(computeFitSize(mPreviewSize));
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onLayoutSize(w, h);
        }
    }

    public void setOnLayoutChangeListener(LayoutChangeNotifier.Listener aChangeListener) {
        layoutChangeNotifier.setOnLayoutChangeListener(aChangeListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutChangeNotifier.onLayout(changed, l, t, r, b);
    }

    /**
     * Preview sizes are landscape, so height = width * pw / ph. A 1080 px screen with 1280x720
     * gives 1920; if that exceeds a 1800 px limit, height becomes 1800 and width 1800 * 720 / 1280
     * = 1012.
     */
    private Point computeLandscapeSize(PreviewSize previewSize, Activity activity) {
        ViewGroup.LayoutParams params1 = getLayoutParams();
        LayoutParams params2;
        if (params1 != null) {
            params2 = (LayoutParams) params1;
        } else {
            params2 = new RelativeLayout.LayoutParams(0, 0);
        }

        int w = ScreenUtils.getScreenWidth(activity);
        // The stored width and height never shrink: a smaller screen report keeps the largest size
        // seen before.
        int lastWidth = DeviceUtil.getLastPreviewWidth();
        if (w >= lastWidth) {
            lastWidth = w;
            DeviceUtil.setLastPreviewWidth(lastWidth);
        } else {
            CameraLog.e("CAM_preview", "1. width < lastWidth;  width=" + w + ";lastWidth=" + lastWidth);
        }

        int h = ScreenUtils.getScreenHeight(activity);
        // 高度小于之前的高度时，沿用之前的高度
        int lastHeight = DeviceUtil.getLastPreviewHeight();
        if (h >= lastHeight) {
            lastHeight = h;
            DeviceUtil.setLastPreviewHeight(lastHeight);
        } else {
            CameraLog.e("CAM_preview", "2. height < lastHeight;  height=" + h + ";lastHeight=" + lastHeight);
        }

        params2.width = lastWidth;
        params2.height = (int) ((double) params2.width * previewSize.width / previewSize.height);

        if (params2.height > lastHeight) {
            params2.height = lastHeight;
            params2.width = (int) ((double) params2.height * previewSize.height / previewSize.width);
        }

        // -1 is RelativeLayout.TRUE for these verb rules.
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // Needs mCameraConfig, which setPreviewSize assigns first.
        params2.setMargins(0, mCameraConfig.getPaddingTop(), 0, 0);

        setLayoutParams(params2);

        requestLayout();
        CameraLog.i("CAM_preview", "resize2 [" + params2.width + "x" + params2.height + "]");
        return new Point(params2.width, params2.height);
    }

    /**
     * Same fit as computeLandscapeSize, but from DensityUtils screen sizes and without remembered
     * maxima.
     */
    private Point computeFitSize(PreviewSize previewSize) {
        ViewGroup.LayoutParams params1 = getLayoutParams();
        LayoutParams params2;
        if (params1 != null) {
            params2 = (LayoutParams) params1;
        } else {
            params2 = new RelativeLayout.LayoutParams(0, 0);
        }

        params2.width = DensityUtils.screenWidth;
        params2.height = (int) ((double) params2.width * previewSize.width / previewSize.height);

        if (params2.height > DensityUtils.screenHeight) {
            params2.height = DensityUtils.screenHeight;
            params2.width = (int) ((double) params2.height * previewSize.height / previewSize.width);
        }

        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params2.setMargins(0, mCameraConfig.getPaddingTop(), 0, 0);
        setLayoutParams(params2);
        requestLayout();
        CameraLog.i("CAM_preview", "resize[" + params2.width + "x" + params2.height + "]");
        
        return new Point(params2.width, params2.height);
    }

    public Point setPreviewSize(CameraConfig config,
            PreviewSize previewSize, Activity activity) {
        mCameraConfig = config;
        mPreviewSize = previewSize;
        // Falls back to the config's preview size when the given one is invalid.
        if (!SizeUtil.isValid(mPreviewSize)) {
            mPreviewSize = new PreviewSize(config.getPreviewWidth(), config.getPreviewHeight());
        }

        // Returns the applied view size in pixels.
        return computeLandscapeSize(mPreviewSize, activity);
    }
}
