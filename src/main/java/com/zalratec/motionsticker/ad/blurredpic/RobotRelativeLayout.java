/*
 * RelativeLayout whose drawing is clipped to a circle sized from its width; the circle is rebuilt
 * on every size change.
 */
package com.zalratec.motionsticker.ad.blurredpic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RobotRelativeLayout extends RelativeLayout {
    private Path circleClip;

    public RobotRelativeLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RobotRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= 11) {
            // Drawing uses a software layer so path clipping works where the hardware canvas lacks
            // clipPath support.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        circleClip = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipPath(circleClip);
    }

    @Override
    protected  void onSizeChanged(int w,int h,int r1,int r2){
        super.onSizeChanged(w,h,r1,r2);
        circleClip.reset();
        // The circle's centre is (w/2, w/2) and its radius is w/2, using the width for both axes.
        // For example, w = 200 gives a 100 px circle centred at (100, 100), whatever the height.
        circleClip.addCircle(w/2, w/2, w/2, Path.Direction.CW);
    }
}
