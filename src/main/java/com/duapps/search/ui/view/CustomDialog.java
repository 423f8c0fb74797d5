/*
 * Builds a confirm/cancel dialog. CustomDialogBuilder gathers a message and up to two labelled
 * listeners. create then inflates the dialog layout, fills in the message, binds each button and
 * returns a new dialog themed FullHeightDialog. Each create call builds a fresh dialog from the
 * builder's current values.
 */
package com.duapps.search.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duapps.search.AppResources;

/**
 * A message with a confirm and a cancel button.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return the builder for chaining. Unset fields stay null, so a message that was never
     * set leaves the text view empty.
     */
    public static class CustomDialogBuilder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, AppResources.StyleRes.FullHeightDialog);
            // The layout is inflated with no parent, so layout_ attributes on its root are
            // ignored.
            View layout = LayoutInflater.from(context).inflate(AppResources.LayoutRes.search_custom_dialog_layout, null);
            ((TextView) layout.findViewById(AppResources.IdRes.search_dialog_message)).setText(message);
            bindButton((Button) layout.findViewById(AppResources.IdRes.search_dialog_ok), positiveText,
                    positiveListener, dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton((Button) layout.findViewById(AppResources.IdRes.search_dialog_cancel), negativeText,
                    negativeListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private static void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
                                       final Dialog dialog, final int which) {
            // A null listener hides the button even when its text was set, and GONE removes it
            // from the layout rather than leaving a gap.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only calls the listener with the dialog and BUTTON_POSITIVE or
                    // BUTTON_NEGATIVE. Nothing here dismisses the dialog, so the listener must
                    // call dismiss if the dialog should close.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
