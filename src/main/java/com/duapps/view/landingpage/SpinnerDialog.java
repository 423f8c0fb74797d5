package com.duapps.view.landingpage;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner over the whole page while it loads.
 */
public class SpinnerDialog extends Dialog {

    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
