package com.dl.shell.grid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dl.shell.scenerydispatcher.SceneryResources;

/**
 * TextView that can draw with a font from the app's assets, given in the layout (fontFamily) or
 * by setFontTypeFromAssets.
 */
public class CommonTextView extends TextView {

    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, SceneryResources.StyleableIds.CommonTextView);
        String font = a.getString(SceneryResources.StyleableIds.CommonTextView_fontFamily);
        int maxLines = a.getInt(SceneryResources.StyleableIds.CommonTextView_maxLines, 0);
        a.recycle();
        if (!TextUtils.isEmpty(font)) {
            setFontTypeFromAssets(font);
        }
        if (maxLines > 0) {
            setMaxLines(maxLines);
        }
    }

    /**
     * The path is relative to the assets folder, e.g. "fonts/Roboto-Medium.ttf".
     */
    public void setFontTypeFromAssets(String path) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
    }
}
