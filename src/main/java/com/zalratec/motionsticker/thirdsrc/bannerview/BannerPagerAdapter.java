package com.zalratec.motionsticker.thirdsrc.bannerview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of a BannerView's adapter: pageCount pages, made by the subclass, whose pages that leave
 * the banner are kept by position for the subclass to fill again.
 */
public abstract class BannerPagerAdapter extends PagerAdapter {

    protected Context mContext;
    protected int pageCount;
    protected ViewCache viewCache = new ViewCache();

    public BannerPagerAdapter(Context context) {
        mContext = context;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The index in the data of the page at this position.
     */
    public abstract int toDataIndex(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is made again on notifyDataSetChanged, so a new category shows.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public static class ViewCache {
        private final SparseArray<FrameLayout> pages = new SparseArray<>();

        /**
         * The page kept for this position, taken out of the cache, or null.
         */
        public FrameLayout getCachedView(int position) {
            FrameLayout page = pages.get(position);
            pages.remove(position);
            return page;
        }

        public void cacheView(View page, int position) {
            pages.put(position, (FrameLayout) page);
        }
    }
}
