/*
 * Builds the bar's three children in code: a back button pinned left, a right button pinned right
 * and a centred title, all coloured from app resources. A click on either button is passed to the
 * matching listener field, which may be null. The right button is shown only while a right
 * listener is set.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;

/**
 * The top bar of the app's pages: a back button, the page title (android:text in the layout, or
 * setTitle) and a right button, shown once a page listens to it.
 */
public class TopBarLayout extends RelativeLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    private final TextView titleView;
    private final TextView rightView;
    private OnBackClickListener backClickListener;
    private OnRightClickListener rightClickListener;

    public TopBarLayout(Context context) {
        this(context, null);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.app_top_bar_bg));
        int padding = getResources().getDimensionPixelSize(R.dimen.app_top_bar_padding);

        // The back button is always shown; with no listener set, its taps do nothing.
        TextView backView = newButton(R.id.app_top_bar_back, R.string.app_top_bar_back, padding);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    backClickListener.onBackClick();
                }
            }
        });

        rightView = newButton(R.id.app_top_bar_right, R.string.app_top_bar_done, padding);
        // Stays hidden until setOnRightClickListener gives it a listener.
        rightView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightView, rightParams);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick();
                }
            }
        });

        titleView = new TextView(context);
        titleView.setId(R.id.app_top_bar_title);
        titleView.setTextColor(getResources().getColor(R.color.app_top_bar_text));
        // The size is in sp, so it follows the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Reads android:text from the layout's attributes; without that attribute the title starts
        // empty. recycle hands the TypedArray back and must come after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        titleView.setText(a.getText(0));
        a.recycle();
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Because it is added last, the centred title is drawn above the buttons if a long title
        // reaches them.
        addView(titleView, titleParams);
    }

    private TextView newButton(int id, int textId, int padding) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(textId);
        button.setGravity(Gravity.CENTER);
        // Padding only on the sides widens the tap target; the height comes from MATCH_PARENT and
        // the gravity centres the text.
        button.setPadding(padding, 0, padding, 0);
        button.setTextColor(getResources().getColor(R.color.app_top_bar_text));
        return button;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        rightClickListener = listener;
        // Passing null hides the button again, so a page can take the button away.
        rightView.setVisibility(listener != null ? VISIBLE : GONE);
    }
}
