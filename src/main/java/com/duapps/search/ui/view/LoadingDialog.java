/*
 * Builds a full-height dialog from a fixed layout and keeps its text view, so the message can be
 * swapped by string resource while the dialog is shown.
 */
package com.duapps.search.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.duapps.search.AppResources;

/**
 * A spinner with a message, shown while the search page loads.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, AppResources.StyleRes.FullHeightDialog);
        setContentView(AppResources.LayoutRes.search_loading_dialog_layout);
        // The layout must contain search_loading_text, or setMessage has no view to write to.
        messageView = (TextView) findViewById(AppResources.IdRes.search_loading_text);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
