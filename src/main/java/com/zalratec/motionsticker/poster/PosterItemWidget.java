/*
 * Shows one poster template as a list item. It inflates an item layout that a styleable attribute
 * can replace, then loads the template's thumbnail and sets the badge overlays. setItem must
 * receive a non-null template before useTemplate hands that template its own image-picking step.
 */
package com.zalratec.motionsticker.poster;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.BitmapLoader;

/**
 * 模板项视图类
 */
public class PosterItemWidget extends FrameLayout {
    protected CollageTemplate template;
    private Context mContext;
    private ImageView iconImage;//模板图片
    /**
     * Default layout, replaced in the constructor when the first MaterialItemWidget attribute
     * supplies one.
     */
    private int layoutResId = R.layout.material_item_layout;//xml配置
    private ImageView usedIdentifier, deletedIdentifier, newIdentifier, priceIdentifier;
    private TextView priceText;
    private boolean isLocked=false;//素材是否被锁

    public PosterItemWidget(Context context) {
        this(context, null);
    }

    public PosterItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PosterItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The attribute is read before initViews because inflation uses layoutResId, and recycle
        // releases the TypedArray afterwards.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, com.zalratec.resources.R.styleable.MaterialItemWidget);
        layoutResId = typedArray.getResourceId(0, layoutResId);
        typedArray.recycle();
        initViews();

    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        iconImage = (ImageView) findViewById(R.id.image_material_icon);
        usedIdentifier = (ImageView) findViewById(R.id.image_used_identifier);
        deletedIdentifier = (ImageView) findViewById(R.id.image_deleted_identifier);
        newIdentifier = (ImageView) findViewById(R.id.image_new_identifier);
        priceIdentifier = (ImageView) findViewById(R.id.image_price_identifier);
        priceText = (TextView) findViewById(R.id.text_price_identifier);
    }

    public void setItem(CollageTemplate aItem, boolean aIsLocked) {
        isLocked = aIsLocked;
        template = aItem;
        // A null item leaves the previous icon and badges unchanged, while template itself becomes
        // null.
        if (template != null) {
            updateIcon();
        }
    }

    private void updateIcon() {
        // Every template type loads its icon from getThumbnailPath through BitmapLoader.
        if (!template.getType().equals("collage_classic")) {
            iconImage.setImageBitmap(BitmapLoader.loadBitmap(iconImage.getContext(), template.getThumbnailPath()));
        } else {
            iconImage.setImageBitmap(BitmapLoader.loadBitmap(iconImage.getContext(), template.getThumbnailPath()));
        }

        // The new badge shows for product 207 unless the tag sequence contains "1", and for
        // product 208 unless it contains "3". Every other product hides it.
        if (String.valueOf(template.getProductId()).equalsIgnoreCase("207") && !PosterDownloadConfig.getPosterDlNewTagSeq().contains(String.valueOf(1))) {
            setNewBadgeVisible(true);
        } else if(String.valueOf(template.getProductId()).equalsIgnoreCase("208") && !PosterDownloadConfig.getPosterDlNewTagSeq().contains(String.valueOf(3))){
            setNewBadgeVisible(true);
        } else{
            setNewBadgeVisible(false);

        }
    }

    /**
     * Every other identifier and the price text are hidden on each call, so only the new badge can
     * appear.
     */
    private void setNewBadgeVisible(boolean isShow){
        if (template != null) {
            usedIdentifier.setVisibility(INVISIBLE);
            deletedIdentifier.setVisibility(INVISIBLE);
            newIdentifier.setVisibility(isShow?VISIBLE:INVISIBLE);
            priceIdentifier.setVisibility(INVISIBLE);
            priceText.setVisibility(INVISIBLE);
            usedIdentifier.setVisibility(INVISIBLE);
        }

    }
    /**
     * template must be set through setItem first; otherwise this call fails on null.
     */
    public void useTemplate(boolean aIsMasterTag) {
        template.returnOrPickImages(mContext, aIsMasterTag);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

}
