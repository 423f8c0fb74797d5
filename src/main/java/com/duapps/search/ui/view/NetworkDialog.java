/*
 * Builds a dialog offering a mobile data choice, a Wi-Fi choice and a cancel control. A builder
 * collects a message and three click callbacks; create() then inflates the layout and sizes it to
 * the screen width minus the dimension margin on each side. Each control is wired only if its
 * callback was set, so controls without one do nothing on tap. Tapping mobile or Wi-Fi first
 * switches that choice's icon and text colour to the enabled look, then forwards to the callback
 * with the dialog as its source.
 */
package com.duapps.search.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.search.AppResources;

/**
 * 联网对话框
 */
public class NetworkDialog extends Dialog {

    /**
     * theme is a style resource id; create() passes the full-height dialog style.
     */
    public NetworkDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        private DialogInterface.OnClickListener mobileClickListener;
        private DialogInterface.OnClickListener wlanClickListener;
        private DialogInterface.OnClickListener cancelClickListener;
        /**
         * These are view references found in create() and read by the click handlers; each
         * create() call overwrites them.
         */
        private ImageView wlanImage;
        private TextView wlanText;
        private ImageView mobileImage;
        private TextView mobileText;
        private ImageView cancelImage;

        /**
         * Constructor
         */
        public Builder(Context ctx) {
            context = ctx;
        }

        /**
         * @param message <code>String</code>
         * @return <code>NetworkDialog.Builder</code>
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Mobile图片点击事件回调
         * @param listener <code>DialogInterface.OnClickListener</code>
         * @return <code>NetworkDialog.Builder</code>
         */
        public Builder setMobileClickListener(final OnClickListener listener) {
            mobileClickListener = listener;
            return this;
        }

        /**
         * Wlan图片点击事件回调
         * @param listener <code>DialogInterface.OnClickListener</code>
         * @return <code>NetworkDialog.Builder</code>
         */
        public Builder setWlanClickListener(final OnClickListener listener) {
            wlanClickListener = listener;
            return this;
        }

        /**
         * 设置取消点击回调
         * @param listener <code>DialogInterface.OnClickListener</code>
         * @return <code>NetworkDialog.Builder</code>
         */
        public Builder setCancelClickListener(final OnClickListener listener) {
            cancelClickListener = listener;
            return this;
        }

        /**
         * Creates the dialog
         */
        public NetworkDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the full-height style
            final NetworkDialog dialog = new NetworkDialog(context,
                    AppResources.StyleRes.FullHeightDialog);
            View layout = inflater.inflate(
                    AppResources.LayoutRes.search_enable_network_dialog_layout, null);
            wlanImage = (ImageView) layout.findViewById(AppResources.IdRes.search_wlan_image);
            wlanText = (TextView) layout.findViewById(AppResources.IdRes.search_wlan_text);
            mobileImage = (ImageView) layout.findViewById(AppResources.IdRes.search_mobile_image);
            mobileText = (TextView) layout.findViewById(AppResources.IdRes.search_mobile_text);

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int margin = context.getResources()
                    .getDimensionPixelSize(AppResources.DimenRes.yahoo_search_dialog_margin);
            // margin << 1 doubles the margin. For example, a 1080 px screen with a 48 px margin
            // gives 1080 - 96 = 984 px of width, and the height wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(screenWidth - (margin << 1),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the mobile data button
            if (mobileClickListener != null) {
                layout.findViewById(AppResources.IdRes.search_mobile_image).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                mobileImage.setImageDrawable(context.getResources()
                                        .getDrawable(AppResources.DrawableRes.search_mobile_enable));
                                // The same colour is applied to the Wi-Fi text when that choice is
                                // tapped.
                                mobileText.setTextColor(Color.parseColor("#FF00D32D"));
                                // The mobile choice reports BUTTON_POSITIVE as which. The Wi-Fi
                                // and cancel handlers both report BUTTON_NEGATIVE, so a shared
                                // listener can tell only the mobile choice apart by which.
                                mobileClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
            // set the wlan button
            if (wlanClickListener != null) {
                layout.findViewById(AppResources.IdRes.search_wlan_image).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                wlanImage.setImageDrawable(context.getResources()
                                        .getDrawable(AppResources.DrawableRes.search_wlan_enable));
                                wlanText.setTextColor(Color.parseColor("#FF00D32D"));
                                wlanClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
            // set the cancel button
            if (cancelClickListener != null) {
                // The cancel icon is looked up only when a cancel callback is set.
                cancelImage = (ImageView) layout.findViewById(AppResources.IdRes.cancel);
                layout.findViewById(AppResources.IdRes.cancel_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The surrounding area forwards its taps to the icon through performClick,
                        // so both reach the one cancel callback below.
                        cancelImage.performClick();
                    }
                });
                cancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(AppResources.IdRes.title)).setText(message);
            }
            // The dialog is returned unshown; the caller must call show().
            return dialog;
        }
    }
}
