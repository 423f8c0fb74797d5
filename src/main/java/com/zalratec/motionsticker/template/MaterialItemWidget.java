/*
 * A FrameLayout that inflates the material item layout into itself and hands out the icon
 * ImageView found in it; each constructor ends in the same setup.
 */
package com.zalratec.motionsticker.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalratec.livefilters.R;

public class MaterialItemWidget extends FrameLayout {
    private int layoutResId;
    private ImageView iconImage;
    private Context mContext;

    public MaterialItemWidget(Context context) {
        this(context, null);
    }

    public MaterialItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialItemWidget(Context context,
                              AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutResId = R.layout.material_item_layout;
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot true makes the layout's views children of this frame, so findViewById below
        // can find the icon.
        layoutInflater.inflate(layoutResId, this, true);
        iconImage = (ImageView) findViewById(R.id.image_material_icon);
    }

    public ImageView getIconImage() {
        return iconImage;
    }
}
