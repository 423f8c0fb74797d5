/*
 * A text-entry view built from a TextLayer template: it applies the template's color, font, text,
 * pixel size and gravity, then tracks which palette color and which size step are current. The
 * size setters here compute size as the template's pixel size times the constructor's sizeScale,
 * optionally times an entry of PlayCamResources.textScaleFactors. setTextColor keeps
 * currentColorIndex matched against PlayCamResources.fillColorPalette. Fonts load from assets by
 * id. The size and font setters rely on mContext and templateElement, which only the
 * template-taking constructor assigns.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.template.layer.TextLayer;

public class JigsawTextView extends BorderEditText {

    private TextLayer templateElement;
    private Context mContext;

    private String currentFontId = null;
    /**
     * Index into PlayCamResources.textScaleFactors reported by getCurrentSizeIndex; it stays 3
     * until a size setter changes it.
     */
    private int currentSizeIndex = 3;
    private int currentColorIndex = -1; // -1 means not in the fillColorPalette
    /**
     * Multiplier from the constructor, applied on top of the template's text size in every size
     * calculation in this class.
     */
    private float sizeScale;
    private AssetManager assetManager;

    private boolean colorFilterEnabled;

    public JigsawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JigsawTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JigsawTextView(Context context, TextLayer templateText, float sizeScale) {
        super(context);
        // Assigned before setCurrentFontId below, which reads it to fetch the AssetManager.
        mContext = context;
        templateElement = templateText;
        this.sizeScale = sizeScale;

        // Goes through the overridden setTextColor, so the alpha rule and palette-index matching
        // apply to the template color too.
        setTextColor(templateElement.getTextColor());
        setCurrentFontId(templateElement.getFont());
        setText(templateElement.getText());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, templateElement.getTextSize() * this.sizeScale);
        setGravity(templateElement.getGravity());
    }

    public void setTextSizeScale(float scale) {
        // Resulting pixel size is template size × sizeScale × scale, e.g. 20 × 1.5 × 1.2 = 36 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, templateElement.getTextSize() * sizeScale * scale);

        // update selected index
        for (int i = 0; i< PlayCamResources.textScaleFactors.length; i++) {
            // Exact float comparison: a scale that matches no factor leaves the previous index in
            // place.
            if (scale == PlayCamResources.textScaleFactors[i]) {
                currentSizeIndex = i;
                break;
            }
        }
    }

    @Override
    public void setTextColor(int argb) {

        int alpha = Color.alpha(argb);
        // An alpha of 0 or 255 counts as unspecified and keeps the view's current alpha, so
        // setting 0xFFFF0000 over a color with alpha 0x80 gives red at alpha 0x80.
        if (alpha <= 0 || alpha >= 255) {
            alpha = Color.alpha(getCurrentTextColor());
        }

        int red = Color.red(argb);
        int green = Color.green(argb);
        int blue = Color.blue(argb);

        super.setTextColor(Color.argb(alpha, red, green, blue));

        for (int i = 0; i< PlayCamResources.fillColorPalette.length; i++) {
            // Matching uses the argument as passed, not the recombined color, so the index
            // reflects the requested palette entry even when the alpha was replaced.
            if (argb == PlayCamResources.fillColorPalette[i]) {
                currentColorIndex = i;
                return;
            }
        }

        currentColorIndex = -1;
    }

    public int getCurrentColorIndex() {
        return currentColorIndex;
    }

    public void setCurrentColorIndex(int colorIndex) {
        this.currentColorIndex = colorIndex;
        // Calls super directly, skipping the alpha rule; the index must lie within
        // fillColorPalette, so passing -1 throws.
        super.setTextColor(PlayCamResources.fillColorPalette[currentColorIndex]);
    }

    public int getCurrentSizeIndex() {
        return currentSizeIndex;
    }

    public void setCurrentSizeIndex(int sizeIndex) {
        this.currentSizeIndex = sizeIndex;
        // The index must lie within textScaleFactors or the array lookup throws.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, templateElement.getTextSize() * sizeScale
            * PlayCamResources.textScaleFactors[currentSizeIndex]);
    }

    public String getCurrentFontId() {
        return currentFontId;
    }

    public void setCurrentFontId(String fontId) {
        // Reference comparison: only the same String instance skips the reload; an equal string
        // held in a different object loads the font again.
        if (currentFontId == fontId) {
            return;
        }

        if (assetManager == null) {
            assetManager = mContext.getAssets();
        }

        try {
            // The id is stored before the load, so if createFromAsset throws, the new id is kept
            // while the previous typeface stays on screen.
            currentFontId = fontId;
            // Fonts are looked up as fonts/<id>.ttf inside the app's assets.
            Typeface typeface = Typeface.createFromAsset(assetManager, "fonts/"+ currentFontId +".ttf");
            setTypeface(typeface);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setColorFilterEnabled(boolean enabled) {
        colorFilterEnabled = enabled;
    }

    public Boolean getColorFilterEnabled() {
        return colorFilterEnabled;
    }

}
