/*
 * Switches a sticker list between a no-network hint and the list. retryLoad checks connectivity;
 * with a connection, it hides the hint and runs hideAnimator, whose start reloads stickers and
 * whose updates slide the list up 100 px while fading it in. Without a connection, it shows the
 * hint. hide runs showAnimator, which slides the list down while fading it out and sets it GONE at
 * the end. This object listens to both animators, attaching just before each start and detaching
 * in onAnimationEnd.
 */
package com.zalratec.motionstickerlib.cameraui.stickercenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.download.MaterialManager;
import com.zalratec.motionstickerlib.cameraui.pickpanel.ResourceItem;
import com.zalratec.motionstickerlib.cameraui.pickpanel.StickerListLoader;
import com.zalratec.motionstickerlib.util.NetworkUtils;
import com.zalratec.motionstickerlib.util.StatsReporter;

import java.util.ArrayList;

public class NetworkHintController implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    private Context mContext;

    private View hintView;
    private RecyclerView recyclerView;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private StickerAdapter adapter;

    public NetworkHintController(RecyclerView rc, View hintView) {

        this.recyclerView = rc;
        this.hintView = hintView;

        this.mContext = rc.getContext();

        hideAnimator = ValueAnimator.ofFloat(100.0f, 0.0f);
        hideAnimator.setDuration(200);

        showAnimator = ValueAnimator.ofFloat(0.0f, 100.0f);
        showAnimator.setDuration(200);

        // The RecyclerView must already hold a StickerAdapter here; any other adapter type fails
        // this cast.
        adapter = (StickerAdapter) recyclerView.getAdapter();

        this.hintView.findViewById(MotionStickerResources.IdRes.no_network_hint_retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                retryLoad();
            }
        });
    }

    public void retryLoad() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            hintView.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);

            // The listeners are attached for each run and removed in onAnimationEnd, so repeated
            // retries do not stack duplicate listeners.
            hideAnimator.addListener(this);
            hideAnimator.addUpdateListener(this);

            hideAnimator.start();

        } else {

            hintView.setVisibility(View.VISIBLE);

            StatsReporter.reportEvent(mContext, "ms_scc", "ms_scnn"); // network not connected when retry sticker downloading
        }
    }

    public void hide() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            showAnimator.addListener(this);
            showAnimator.addUpdateListener(this);
            showAnimator.start();
        }

        if (hintView.getVisibility() == View.VISIBLE) {
            hintView.setVisibility(View.GONE);
        }
    }

    private void loadLocalStickers() {
        ArrayList<ResourceItem> items = StickerListLoader.loadStickerList(mContext);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * The stickers on the device are shown at once; the async result replaces them only when it
     * has at least one item, so an empty or null result keeps the local list.
     */
    private void fetchStickers() {

        loadLocalStickers();

        StickerListLoader.loadStickerListAsync(mContext, new MaterialManager.ListCallback() {
            @Override
            public void onResult(ArrayList<ResourceItem> items) {

                if (items != null && items.size() > 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // The animated value drives position and the elapsed fraction drives alpha. A quarter of
        // the way into hideAnimator gives translationY 75 and alpha 0.25, while showAnimator at
        // the same point gives 25 and 0.75.
        float value = animation.getAnimatedFraction();
        float t = (float) animation.getAnimatedValue();
        recyclerView.setTranslationY(t);

        if (hideAnimator.equals(animation)) {
            recyclerView.setAlpha(value);
        } else {
            recyclerView.setAlpha(1 - value);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (hideAnimator.equals(animation)) {
            fetchStickers();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // Only these two animators ever have this object as a listener, so the else branch handles
        // hideAnimator ending.
        if (showAnimator.equals(animation)) {
            recyclerView.setVisibility(View.GONE);
            showAnimator.removeListener(this);
            showAnimator.removeUpdateListener(this);
        } else {
            hideAnimator.removeListener(this);
            hideAnimator.removeUpdateListener(this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
