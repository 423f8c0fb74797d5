/*
 * Inflates a list layout and fills it with one row per running app, showing the app's label and
 * icon. On request it plays a slide-out animation over the list and then notifies a listener.
 * setItems rebuilds the rows from scratch each time. The animation call both starts the animation
 * and registers the listener, so the rows present at that moment are the ones that animate.
 */
package com.duapps.view.landingpage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.resultcard.anim.SimpleAnimationListener;
import com.duapps.scene.R;
import com.duapps.scene.appinfo.ProcessItem;

import java.util.List;

/**
 * The landing page's list of apps running in the background, with the button (bottom_content)
 * that stops them.
 */
public class LandingPageRunAppBackView extends FrameLayout {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private final LinearLayout appList;

    public LandingPageRunAppBackView(Context context) {
        super(context);
        inflate(context, R.layout.ds_landing_page_run_app_view, this);
        appList = (LinearLayout) findViewById(R.id.lp_run_app_list);
    }

    public void setItems(List<ProcessItem> items) {
        PackageManager pm = getContext().getPackageManager();
        // Old rows are removed first, so repeated calls replace the list rather than append to it.
        appList.removeAllViews();
        for (ProcessItem item : items) {
            TextView row = (TextView) inflate(getContext(), R.layout.ds_landing_page_run_app_item, null);
            row.setText(item.getLabel(pm));
            // The icon goes on the left side of the row at its own size.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(pm), null, null, null);
            appList.addView(row);
        }
    }

    /**
     * Plays the animation of the apps leaving the list, and tells the listener when it ends.
     */
    public void setAnimationEndListener(final AnimationEndListener listener) {
        // Calling this starts the animation at once; the animation is loaded fresh on each call.
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_fade_out);
        out.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the list's space, so the layout does not shift
                // before the listener acts.
                appList.setVisibility(View.INVISIBLE);
                listener.onAnimationEnd();
            }
        });
        appList.startAnimation(out);
    }
}
