/*
 * A plain View that adds nothing to its base class beyond the XML attributes it is inflated with.
 */
package com.duapps.resultcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The result page's header background.
 */
public class SpringRectView extends View {

    public SpringRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
