/*
 * Applies a custom typeface chosen by index from XML attributes, and can switch between two fixed
 * text sizes based on the measured text width. Fonts are applied only when FontUtils reports them
 * enabled or forceFont is set. With autoFit on, text changes, width changes and measure passes
 * each re-run autoSizeText. That method picks the fallback size only when the text at the default
 * size fills the available width and the fallback is smaller.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.daldato.lockscreen.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.FontUtils;

public class FontTextView extends TextView {
    /**
     * -1 means no custom typeface has been applied yet; setFontType skips an index equal to this.
     */
    private int fontType = -1;

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers run after TextView's constructor returns and before applyAttributes.
     * During super() autoFit is still false, so the overrides do nothing, and the XML values set
     * afterwards are not overwritten.
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are matched by their position in the styleable: 0 font, 1 autoFit, 2
            // default size, 3 fallback size, 4 forceFont. getIndexCount lists only attributes
            // present in XML, so absent ones keep the field defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lsFontTextView);

            int index;
            // Font index 1 is used when XML sets none. Views built without attrs get no custom
            // font until setFontType is called.
            int fontIndex = 1;
            int attrCount = a.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                index = a.getIndex(i);
                if (index == 0) {
                    fontIndex = a.getInteger(index, fontIndex);
                } else if (index == 1) {
                    autoFit = a.getBoolean(index, autoFit);
                } else if (index == 2) {
                    defaultTextSize = a.getDimensionPixelSize(index, defaultTextSize);
                } else if (index == 3) {
                    fallbackTextSize = a.getDimensionPixelSize(index, fallbackTextSize);
                } else if (index == 4) {
                    forceFont = a.getBoolean(index, false);
                }
            }
            a.recycle();

            setFontType(fontIndex);
        }
    }

    public void setFontType(int index) {
        if (index != fontType) {
            if (forceFont || FontUtils.isFontEnabled(getContext())) {
                Typeface tt = FontUtils.getTypeface(PopCollageApplication.getInstance(), index);
                // A null typeface leaves fontType unchanged, so the same index can be retried
                // later.
                if (tt != null) {
                    setIncludeFontPadding(false);
                    setTypeface(tt);
                    fontType = index;
                }
            }
        }
    }

    public int getFontType() {
        return fontType;
    }

    /**
     * If true, the text will automatically be resized to fit the specified width.
     */
    private boolean autoFit = false;

    /**
     * Pixel sizes. With these defaults the fallback (70) is not smaller than the default (50), so
     * autoSizeText keeps 50 unless XML changes them.
     */
    private int defaultTextSize = 50;
    private int fallbackTextSize = 70;

    private boolean forceFont = false;

    private TextPaint textPaint;

    /**
     * Re size the font so the specified text fits in the text box assuming the text box is the
     * specified width.
     */
    private void autoSizeText(String text, int wid) {
        // Example: width 300 with 10px padding on each side gives 280. Text measuring 300 at size
        // 50 switches to the fallback size when that size is smaller.
        int targetWidth = wid - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        int textSize = defaultTextSize;

        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // Measures on a reused copy of the view's paint, so trying a size does not touch the paint
        // used for drawing.
        textPaint.set(getPaint());
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text);
        // Only two outcomes are possible. Example: target 280 and text 250 wide at size 50 keep
        // 50.
        if (textWidth >= targetWidth && fallbackTextSize < textSize) {
            textSize = fallbackTextSize;
        }

        // Pixel units, because both sizes come from getDimensionPixelSize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (autoFit && length() > 0) {
            // Before layout getWidth() is 0, so autoSizeText returns early; onSizeChanged and
            // onMeasure apply the size once a width exists.
            autoSizeText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && autoFit && length() > 0) {
            autoSizeText(getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoFit && length() > 0) {
            autoSizeText(getText().toString(), getMeasuredWidth());
        }
    }
}
