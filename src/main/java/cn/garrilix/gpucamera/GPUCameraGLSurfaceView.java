/*
 * GL preview surface whose measured size comes only from setSurfaceSize, not from layout
 * constraints; the one-argument constructor redraws only on request.
 */
package cn.garrilix.gpucamera;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GPUCameraGLSurfaceView extends GLSurfaceView {

    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    public GPUCameraGLSurfaceView(Context context) {
        super(context);
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public GPUCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 始终使用 setSurfaceSize 指定的尺寸
        setMeasuredDimension(surfaceWidth, surfaceHeight);
    }

    /**
     * Stores the size and requests layout so onMeasure reports it; until this is called, the view
     * measures 0 by 0.
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        requestLayout();
    }
}
