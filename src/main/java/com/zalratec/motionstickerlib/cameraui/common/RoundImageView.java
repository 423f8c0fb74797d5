/*
 * An ImageView that draws its image, and optionally its background, with rounded corners, an oval
 * shape, a border and tile modes by wrapping drawables in RoundedDrawable. Every image setter
 * wraps the incoming drawable. Every style setter stores its value and then reapplies all style
 * fields to the image, and also to the background when background mutation is on. The view itself
 * keeps FIT_XY or MATRIX scaling, and the requested scale type is passed to the wrapped drawable;
 * styling reaches nested layers by recursing through LayerDrawable.
 */
package com.zalratec.motionstickerlib.cameraui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.zalratec.motionstickerlib.MotionStickerResources;

public class RoundImageView extends ImageView {

    public static final Shader.TileMode DEFAULT_TILE_MODE = Shader.TileMode.CLAMP;

    /**
     * The scaleType attribute value is used as an index into this array, so the entries must stay
     * in this order.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private Drawable mDrawable;
    private Drawable backgroundDrawable;

    private ScaleType scaleType;

    /**
     * Id of the image loaded through setImageResource, or 0 after any other image setter or a
     * failed load; it lets a repeated call with the same id skip reloading.
     */
    private int resId;
    /**
     * Set only from the riv_mutate_background attribute; while false, the background is passed
     * through unwrapped and unstyled.
     */
    private boolean mutateBackground = false;
    private float cornerRadius = 0;
    private float borderWidth = 0;

    private ColorStateList borderColors = ColorStateList.valueOf(0xFF000000);
    private boolean oval = false;
    private Shader.TileMode tileModeX = DEFAULT_TILE_MODE;
    private Shader.TileMode tileModeY = DEFAULT_TILE_MODE;

    public RoundImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, MotionStickerResources.StyleableRes.RoundImageView, defStyle, 0);

        int i = a.getInt(MotionStickerResources.StyleableRes.RoundImageView_android_scaleType, -1);
        if (i >= 0) {
            setScaleType(SCALE_TYPES[i]);
        } else {
            // default scaletype to FIT_CENTER
            setScaleType(ScaleType.FIT_CENTER);
        }

        // A missing dimension reads as -1 and is clamped to 0 below, so an unset radius or border
        // means none.
        cornerRadius = a.getDimensionPixelSize(MotionStickerResources.StyleableRes.RoundImageView_riv_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(MotionStickerResources.StyleableRes.RoundImageView_riv_border_width, -1);

        if (cornerRadius < 0) {
            cornerRadius = 0f;
        }

        if (borderWidth < 0) {
            borderWidth = 0f;
        }

        borderColors = a.getColorStateList(MotionStickerResources.StyleableRes.RoundImageView_riv_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(0xFF000000);
        }

        mutateBackground = a.getBoolean(MotionStickerResources.StyleableRes.RoundImageView_riv_mutate_background, false);
        oval = a.getBoolean(MotionStickerResources.StyleableRes.RoundImageView_riv_oval, false);

        // -2 marks an absent attribute. The shared mode is applied first so the per-axis
        // attributes can override it: tile_mode 1 with tile_mode_x 2 gives MIRROR on X and REPEAT
        // on Y.
        final int tileMode = a.getInt(MotionStickerResources.StyleableRes.RoundImageView_riv_tile_mode, -2);
        if (tileMode != -2) {
            setTileModeX(toTileMode(tileMode));
            setTileModeY(toTileMode(tileMode));
        }

        final int tileModeX = a.getInt(MotionStickerResources.StyleableRes.RoundImageView_riv_tile_mode_x, -2);
        if (tileModeX != -2) {
            setTileModeX(toTileMode(tileModeX));
        }

        final int tileModeY = a.getInt(MotionStickerResources.StyleableRes.RoundImageView_riv_tile_mode_y, -2);
        if (tileModeY != -2) {
            setTileModeY(toTileMode(tileModeY));
        }

        // The image is styled with the attribute values just read, and any background already held
        // is wrapped now; it is installed as the view background only when mutation is enabled.
        refreshDrawable();
        updateBackground(true);
        if (mutateBackground) {
            super.setBackgroundDrawable(backgroundDrawable);
        }
        a.recycle();
    }

    /**
     * Maps attribute values 0, 1 and 2 to CLAMP, REPEAT and MIRROR; any other value yields null.
     */
    private static Shader.TileMode toTileMode(int value) {
        switch (value) {
            case 0:
                return Shader.TileMode.CLAMP;
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
            default:
                return null;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // A null scale type differs from the stored one, so it reaches the switch below, which
        // throws NullPointerException.
        assert scaleType != null;

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    // Every type except MATRIX stretches the wrapped drawable to the view; the
                    // requested type is passed to the RoundedDrawable through applyRoundStyle
                    // instead.
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            refreshDrawable();
            updateBackground(false);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id makes a later setImageResource with the previous id load again instead
        // of being skipped.
        resId = 0;
        mDrawable = RoundedDrawable.fromDrawable(drawable);
        refreshDrawable();
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resId = 0;
        mDrawable = RoundedDrawable.fromBitmap(bm);
        refreshDrawable();
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setImageResource(int id) {
        // An id equal to the current one is ignored, so nothing is reloaded or restyled.
        if (resId != id) {
            resId = id;
            mDrawable = loadDrawableFromResource();
            refreshDrawable();
            super.setImageDrawable(mDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // The platform loads the URI first, then the resulting drawable goes back through
        // setImageDrawable to be wrapped and styled.
        super.setImageURI(uri);
        setImageDrawable(getDrawable());
    }

    private Drawable loadDrawableFromResource() {
        Drawable d = null;

        Resources rsrc = getResources();
        if (rsrc != null) {
            // A failed lookup leaves d null and clears resId so the same id can be tried again; d
            // goes through RoundedDrawable.fromDrawable in both cases.
            if (resId != 0) {
                try {
                    d = rsrc.getDrawable(resId);
                } catch (Exception e) {
                    resId = 0;
                }
            }
            d = RoundedDrawable.fromDrawable(d);
        }

        return d;
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through the deprecated setter so every background path is wrapped the same way.
        setBackgroundDrawable(background);
    }

    private void refreshDrawable() {
        applyRoundStyle(mDrawable);
    }

    /**
     * With create true, the current background is rewrapped in a new RoundedDrawable, as needed
     * after a new background arrives; with false, the style fields are only reapplied to the
     * existing one. Nothing happens unless mutation is enabled.
     */
    private void updateBackground(boolean create) {
        if (this.mutateBackground) {
            if (create) {
                this.backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
            }
            applyRoundStyle(backgroundDrawable);
        }
    }

    private void applyRoundStyle(Drawable dr) {
        if (dr != null) {
            // Null drawables and drawables that are neither RoundedDrawable nor LayerDrawable are
            // left untouched; layers are styled recursively, so nested layer lists are reached
            // too.
            if (dr instanceof RoundedDrawable) {
                ((RoundedDrawable) dr).setScaleType(scaleType)
                        .setCornerRadius(cornerRadius)
                        .setBorderWidth(borderWidth)
                        .setBorderColor(borderColors)
                        .setOval(oval)
                        .setTileModeX(tileModeX)
                        .setTileModeY(tileModeY);
            } else if (dr instanceof LayerDrawable) {
                // loop through layers and set drawable attributes
                LayerDrawable ld = (LayerDrawable) dr;
                for (int i = 0, layers = ld.getNumberOfLayers(); i < layers; i++) {
                    applyRoundStyle(ld.getDrawable(i));
                }
            }
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // The raw background is stored first so updateBackground can wrap it before it is handed
        // to the platform.
        this.backgroundDrawable = background;
        updateBackground(true);
        super.setBackgroundDrawable(this.backgroundDrawable);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * resId here names a dimension resource, which getDimension converts to pixels.
     */
    public void setCornerRadius(int resId) {
        setCornerRadius(getResources().getDimension(resId));
    }

    public void setCornerRadius(float radius) {
        if (cornerRadius == radius) {
            return;
        }

        cornerRadius = radius;
        refreshDrawable();
        updateBackground(false);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    public void setBorderWidth(float width) {
        if (borderWidth == width) {
            return;
        }

        borderWidth = width;
        refreshDrawable();
        updateBackground(false);
        invalidate();
    }

    /**
     * Returns the default color of the state list, ignoring any state-specific colors.
     */
    public int getBorderColor() {
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * borderColors is never null, so a null argument never matches here and resets the border to
     * opaque black. A redraw is requested only when the border width is above 0, because otherwise
     * no border is drawn.
     */
    public void setBorderColor(ColorStateList colors) {
        if (borderColors.equals(colors)) {
            return;
        }

        borderColors = (colors != null) ? colors : ColorStateList.valueOf(0xFF000000);
        refreshDrawable();
        updateBackground(false);
        if (borderWidth > 0) {
            invalidate();
        }
    }

    /**
     * Unlike the other setters there is no equality check, so every call restyles and redraws.
     */
    public void setOval(boolean oval) {
        this.oval = oval;
        refreshDrawable();
        updateBackground(false);
        invalidate();
    }

    public Shader.TileMode getTileModeX() {
        return this.tileModeX;
    }

    public void setTileModeX(Shader.TileMode tileModeX) {
        if (this.tileModeX == tileModeX) {
            return;
        }

        this.tileModeX = tileModeX;
        refreshDrawable();
        updateBackground(false);
        invalidate();
    }

    public Shader.TileMode getTileModeY() {
        return this.tileModeY;
    }

    public void setTileModeY(Shader.TileMode tileModeY) {
        if (this.tileModeY == tileModeY) {
            return;
        }

        this.tileModeY = tileModeY;
        refreshDrawable();
        updateBackground(false);
        invalidate();
    }
}
