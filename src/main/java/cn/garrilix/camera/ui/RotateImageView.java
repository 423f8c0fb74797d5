package cn.garrilix.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that turns against the device, a quarter turn per direction, so that it stays upright
 * on a screen fixed in portrait.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateDirection(int direction) {
        setRotation(-90 * direction);
    }
}
