/*
 * Wraps one ad record and binds it to an app-supplied view tree. Registration puts a single shared
 * click/touch listener on each clickable view, records the binding in a static weak map keyed by
 * root view, and reports an impression when data is present. The map keeps a view bound to at most
 * one wrapper: registering a view that another wrapper owns unregisters that wrapper first. Clicks
 * notify the callback and go through a click handler plus optional third-party click tracking. The
 * getters read fields of the record; most return null or zero when there is no record.
 */
package com.duapps.ad.nativead;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ToolClickHandler;
import com.duapps.ad.stats.AdStatsData;
import com.duapps.ad.stats.AdStatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 操作Native result
 */
public class NativeAdWrapper implements NativeAd{

    /**
     * Null means "not loaded"; registration and clicks then skip all reporting.
     */
    private AdData adData;
    private Context mContext;
    private DuAdDataCallBack callBack;

    private static final String TAG = DuNativeAd.class.getSimpleName();
    private ToolClickHandler clickHandler;
    private View.OnTouchListener touchListener;
    /**
     * Root view of the current binding and its key in viewAdMap; non-null means this wrapper is
     * registered.
     */
    private View registeredView;
    /**
     * Views currently carrying interactionListener; emptied by clearListeners.
     */
    private  List<View> clickableViews;
    private ClickTouchListener interactionListener;

    //A map used to keep track of View adata bindings
    private static WeakHashMap<View, WeakReference<NativeAdWrapper>> viewAdMap = new WeakHashMap<>();

    public NativeAdWrapper(Context context,AdData data,DuAdDataCallBack callBack){
        adData = data;
        mContext = context;
        this.callBack = callBack;
        clickableViews = new ArrayList<>();
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack listener) {
        callBack = listener;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Collects the root and every descendant, so the whole tree becomes clickable; for
        // example, a layout with two children yields three views.
        List<View> clickViews = new ArrayList<>();
        collectClickableViews(clickViews,view);
        registerViewForInteraction(view,clickViews);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        if (view == null) {
            throw new IllegalArgumentException("Must provide a view");
        }
        if (clickableViews == null || clickableViews.size() == 0) {
            throw new IllegalArgumentException("Invalid set of clickable views");
        }
        // A missing record only logs here; listeners are still attached and only the reporting at
        // the end is skipped.
        if (!isAdLoaded()) {
            LogHelper.e(TAG,"Ad not loaded");
        }

        // Unregistering first strips the listeners from the previous views before the list is
        // reused for the new ones.
        if (registeredView != null) {
            LogHelper.w(TAG, "Native Ad was already registered with a View, Auto unregistering and proceeding");
            unregisterView();
        }

        // Hands the view over from whichever live wrapper held it, so the map lookup in that
        // wrapper's unregisterView matches and does not throw.
        if(viewAdMap.containsKey(view) && (viewAdMap.get(view).get() != null)) {
            viewAdMap.get(view).get().unregisterView();
        }

        // A new listener per registration starts with no recorded touch.
        interactionListener = new ClickTouchListener();

        registeredView = view;
        for (View v : clickableViews) {
            attachListeners(v);
        }
        // Weak keys and weak values, so the map keeps neither the view nor the wrapper alive.
        viewAdMap.put(view, new WeakReference<>(this));

        // 上报统计
        if (!isAdLoaded()) {
            return;
        }
        AdStatsReporter.reportImpression(mContext, new AdStatsData(adData));
        // The first-party impression above is sent on every registration of a loaded ad.
        // Third-party tracking needs both tracking URLs and a network connection.
        if(adData.impressionTrackUrls != null && adData.impressionTrackUrls.length > 0 && Utils.checkNetWork(mContext) ){
            // 上报展示第三方
            AdStatsReporter.reportThirdPartyImpression(adData);
        }
    }

    private boolean isAdLoaded() {
        return adData != null;
    }

    @Override
    public void unregisterView() {
        // Calling this when nothing is registered does nothing.
        if (registeredView == null) {
            return;
        }

        // Throws when the map no longer ties registeredView to this wrapper.
        if (!viewAdMap.containsKey(registeredView) || viewAdMap.get(registeredView).get() != this) {
            throw new IllegalArgumentException("View not regitered with this NativeAd");
        }

        viewAdMap.remove(registeredView);
        clearListeners();

        registeredView = null;
    }

    /**
     * Setting null replaces whatever listeners these views hold, including any the app set after
     * registration.
     */
    private void clearListeners() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
        clickableViews.clear();
    }

    private void attachListeners(View view) {
        clickableViews.add(view);

        view.setOnClickListener(interactionListener);
        view.setOnTouchListener(interactionListener);
    }

    /**
     * One instance serves all clickable views of a registration. ACTION_DOWN records geometry that
     * later clicks check through touchRecorded.
     */
    class ClickTouchListener implements View.OnClickListener,View.OnTouchListener{

        private int touchX;
        private int touchY;
        private int width;
        private int height;
        /**
         * Position of the registered view in its window, not the raw touch point.
         */
        private float downRawY;
        private float downRawX;
        private boolean touchRecorded;
        /**
         * Size of the registered view's on-screen visible rectangle.
         */
        private int visibleWidth;
        private int visibleHeight;

        @Override
        public void onClick(View v) {
            // The callback hears the click even when there is no ad record.
            if(callBack != null){
                callBack.onAdClick();
            }
            // Only onTouch sets this flag, so a click with no earlier ACTION_DOWN logs the
            // warning.
            if (!touchRecorded) {
                LogHelper.e(TAG, "No touch data recorded,please ensure touch events reach the ad View by returing false if you intercept the event.");
            }

            // Created on the first click and reused afterwards.
            if(clickHandler == null){
                clickHandler = new ToolClickHandler(mContext);
            }

            if (!isAdLoaded()) {
                return;
            }

            LogHelper.d(TAG, "mClickHandler handleClick");
            clickHandler.handleClick(new AdStatsData(adData));
            if(adData.clickTrackUrls != null && adData.clickTrackUrls.length > 0 && Utils.checkNetWork(mContext) ){
                // 上报点击第三方
                AdStatsReporter.reportThirdPartyClick(adData);
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed =false;

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && registeredView != null) {
                width = registeredView.getWidth();
                height = registeredView.getHeight();

                int[] edges = new int[2];
                registeredView.getLocationInWindow(edges);
                downRawX = edges[0];
                downRawY = edges[1];

                Rect r = new Rect();
                registeredView.getGlobalVisibleRect(r);
                visibleWidth = r.width();
                visibleHeight = r.height();

                int[] edges1 = new int[2];
                v.getLocationInWindow(edges1);

                // Turns the touch from the touched view's coordinates into the registered view's
                // coordinates. Example: v at window x 120, registered view at x 100, local x 15
                // gives touchX = 15 + 120 - 100 = 35.
                touchX = (int) event.getX() + edges1[0] - edges[0];
                touchY = ((int) event.getY())+edges1[1]-edges[1];

                touchRecorded = true;
            }

            // Returns false unless touchListener consumes the event, so onClick still fires.
            if (touchListener != null) {
                consumed = touchListener.onTouch(v, event);
            }
            return consumed;
        }
    }

    /**
     * Pre-order walk: the parent is added before its children.
     */
    private void collectClickableViews(List<View> clickableViews, View rootView) {
        clickableViews.add(rootView);

        if (rootView instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup)rootView;
            int childCount = vp.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectClickableViews(clickableViews, vp.getChildAt(i));
            }
        }
    }

    @Override
    public String getAdCoverImageUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return adData.imageUrl;
    }

    @Override
    public String getAdIconUrl() {
        if (!isAdLoaded()) {
            return null;
        }
        return adData.iconUrl;
    }

    @Override
    public String getAdSocialContext() {
        if (!isAdLoaded()) {
            return null;
        }
        return adData.socialContext;
    }

    @Override
    public String getAdCallToAction() {
        if (!isAdLoaded()) {
            return null;
        }
        return adData.callToAction;
    }

    @Override
    public String getAdBody() {
        if (!isAdLoaded()) {
            return null;
        }
        return adData.body;
    }

    @Override
    public String getAdTitle() {
        if (!isAdLoaded()) {
            return null;
        }
        return adData.name;
    }

    @Override
    public float getAdStarRating() {
        if (!isAdLoaded()) {
            return 0.0f;
        }
        return adData.rating;
    }

    @Override
    public int getAdmobAdType() {
        return -1;
    }

    /**
     * Unlike unregisterView, this skips the ownership check, never throws, and also drops the
     * callback.
     */
    @Override
    public void destroy() {
        callBack = null;
        clearListeners();
        if (registeredView != null) {
            viewAdMap.remove(registeredView);
            registeredView = null;
        }
    }


    @Override
    public String getId() {
        if (!isAdLoaded()) {
            return null;
        }
        return  String.valueOf(adData.id);
    }

    @Override
    public String getGifUrl() {
        if(!isAdLoaded()) {
            return null;
        }
        return adData.gifUrl;
    }


    @Override
    public String getPkgName() {
        if(!isAdLoaded()) {
            return null;
        }
        return adData.pkgName;
    }

    @Override
    public int getAdChannelType() {
        return 7;
    }

    @Override
    public String getSourceType() {
        if(!isAdLoaded()) {
            return null;
        }
        // Joins the source and its subtype with an underscore.
        return adData.adSource + "_" + adData.sourceSubType;
    }

    @Override
    public String getAdSource() {
        if(!isAdLoaded()) {
            return null;
        }
        return adData.adSource;
    }

    @Override
    public String getBrand() {
        return adData.brand;
    }

    /**
     * Returns the held AdData instance itself.
     */
    @Override
    public Object getRealData() {
        return adData;
    }


}
