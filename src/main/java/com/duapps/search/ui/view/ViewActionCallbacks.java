/*
 * Pager adapter that inflates one card per native ad, fills in the title, body and call-to-action,
 * and registers the card with its ad so the ad handles taps. Because getItemPosition always
 * answers POSITION_NONE, setData makes the pager rebuild every page. mShownAds pairs each live
 * card with its ad so that destroyItem can unregister it.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.search.AppResources;
import com.duapps.search.internal.report.StatsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The search page's ad cards, one page each. The ad handles a tap on its card.
 */
public class ViewActionCallbacks extends PagerAdapter {

    /**
     * Told when the user has acted on an ad, e.g. so that the search window closes.
     */
    public interface ClickListener {
        void onClick();
    }

    private final Context mContext;
    private List<NativeAd> ads = new ArrayList<NativeAd>();
    private final Map<View, NativeAd> mShownAds = new HashMap<View, NativeAd>();

    public ViewActionCallbacks(Context context) {
        mContext = context;
    }

    /**
     * The list is copied, so later changes to the caller's list reach the pager only through
     * another setData.
     */
    public void setData(List<NativeAd> ads) {
        this.ads = new ArrayList<NativeAd>(ads);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NativeAd ad = ads.get(position);
        View card = LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.search_ad_card_layout, container, false);
        ((TextView) card.findViewById(AppResources.IdRes.search_ad_title)).setText(ad.getAdTitle());
        ((TextView) card.findViewById(AppResources.IdRes.search_ad_body)).setText(ad.getAdBody());
        TextView action = (TextView) card.findViewById(AppResources.IdRes.search_ad_action);
        // An empty call-to-action keeps the button text from the layout.
        if (!TextUtils.isEmpty(ad.getAdCallToAction())) {
            action.setText(ad.getAdCallToAction());
        }
        container.addView(card);
        mShownAds.put(card, ad);
        ad.registerViewForInteraction(card);
        // Counted on each instantiation, so a page rebuilt after setData, or recreated by the
        // pager, is reported again.
        StatsReporter.getInstance(mContext).reportSearchAdShow();
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The ad paired with this card is removed from the map and unregistered from the view.
        NativeAd shown = mShownAds.remove(object);
        if (shown != null) {
            shown.unregisterView();
        }
    }
}
