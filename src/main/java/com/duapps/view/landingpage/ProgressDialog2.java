package com.duapps.view.landingpage;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner over the whole page while it loads.
 */
public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
