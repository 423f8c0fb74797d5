/*
 * Pages a category's icon paths through a banner pager, ten icons per page. setCategory loads and
 * reorders the paths and sets pageCount. instantiateItem reuses page views from viewCache through
 * a PageHolder stored in the view tag, and bindPage fills its ten slots. A click records the icon
 * path as recent and passes the matching img path to the listener. A "new" tag can appear on a
 * page's first slot, marked through a sequence string kept in PosterDownloadConfig.
 */
package com.zalratec.motionsticker.decoration.sticker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duapps.utils.StringUtils;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.decoration.AccessoryUtils;
import com.zalratec.motionsticker.decoration.RecentList;
import com.zalratec.motionsticker.decoration.panel.DecorationItem;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.thirdsrc.bannerview.BannerPagerAdapter;
import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.utils.LocalImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DecorationPagerAdapter extends BannerPagerAdapter {
    private Context mContext;
    private List<String> iconPaths;
    private DecorationItem category;
    private OnIconClickListener listener;
    /**
     * Keys 0, 2 and 4 name download groups. groupIndexOf hard-codes the same mapping, so both must
     * change together.
     */
    private SparseArray<String> folderNames;

    public DecorationPagerAdapter(Context context) {
        super(context);
        this.mContext = context;
        folderNames = new SparseArray<>();
        folderNames.append(0, "a1/icon");
        folderNames.append(2, "a2/icon");
        folderNames.append(4, "a3/icon");
    }

    public void setCategory(DecorationItem aCategory) {
        if (iconPaths == null) {
            iconPaths = new ArrayList<String>();
        }

        iconPaths.clear();
        category = aCategory;
        iconPaths = category.getIconPaths();
        // The exact-simple-name test leaves out subclasses of DecorationItem that have a different
        // simple name.
        if (!iconPaths.isEmpty() && category.getClass().getSimpleName().equals(DecorationItem.class.getSimpleName())) {
            // The first icon is removed and put back in front only when a finished group's folder
            // matches its path. Ids are matched by substring of the stored sequence.
            String firstIconPath = iconPaths.remove(0);
            String finishIds = PosterDownloadConfig.getStickerFinishSeq();
            if (!TextUtils.isEmpty(finishIds)) {
                int size = folderNames.size();
                for (int i = 0; i < size; i++) {
                    int key = folderNames.keyAt(i);
                    // For example, a stored sequence of "2," matches key 2, and the first icon is
                    // put back only if its path contains "a2/icon". With no match, that icon stays
                    // out of the list.
                    if (finishIds.contains(String.valueOf(key))) {
                        String fileName = folderNames.get(key);
                        if (firstIconPath.contains(fileName)) {
                            iconPaths.add(0, firstIconPath);
                        }
                    }
                }
            }
        }

        int size = getIconCount();
        // The page count rounds up, and an empty list still gets one page for the empty view: 0
        // icons give 1 page, 10 give 1, 11 give 2.
        pageCount = (size == 0 ? 1 : (size % 10 == 0 ? size / 10 : size / 10 + 1));
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(View container, int postion) {
        // toDataIndex is the identity, so the pager position is the page index that bindPage turns
        // into an icon offset.
        int index = toDataIndex(postion);
        FrameLayout page = viewCache.getCachedView(postion);
        PageHolder holder = null;

        if (page == null) {
            page = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.decoration_icon_page, null, false);
            holder = new PageHolder(page);
            page.setTag(holder);
        } else {
            // A cached page already carries its holder in the tag, so findViewById runs only once
            // per page view.
            holder = (PageHolder) page.getTag();
        }

        bindPage(index, holder);
        ((ViewPager) container).addView(page);
        return page;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        FrameLayout page = (FrameLayout) object;
        // The removed page is kept by position for instantiateItem to reuse.
        viewCache.cacheView(page, position);
    }

    @Override
    public int toDataIndex(int postion) {
        return postion;
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    public int getIconCount() {
        return iconPaths.size();
    }

    /**
     * Holds the ten slot views of one page, matching the ten icons per page used everywhere else.
     * newTagView overlays only the first slot.
     */
    static class PageHolder {
        private ImageView[] iconViews;
        private View emptyView;
        private ImageView newTagView;

        public PageHolder(View page) {
            iconViews = new ImageView[10];
            emptyView = page.findViewById(R.id.view_empty);

            iconViews[0] = (ImageView) page.findViewById(R.id.iv_1);
            newTagView = (ImageView) page.findViewById(R.id.iv_1_tag);
            iconViews[1] = (ImageView) page.findViewById(R.id.iv_2);
            iconViews[2] = (ImageView) page.findViewById(R.id.iv_3);
            iconViews[3] = (ImageView) page.findViewById(R.id.iv_4);
            iconViews[4] = (ImageView) page.findViewById(R.id.iv_5);
            iconViews[5] = (ImageView) page.findViewById(R.id.iv_6);
            iconViews[6] = (ImageView) page.findViewById(R.id.iv_7);
            iconViews[7] = (ImageView) page.findViewById(R.id.iv_8);
            iconViews[8] = (ImageView) page.findViewById(R.id.iv_9);
            iconViews[9] = (ImageView) page.findViewById(R.id.iv_10);
        }

        public ImageView[] getIconViews() {
            return iconViews;
        }
    }

    private void bindPage(int index, PageHolder holder) {
        // Page n covers icons 10n to 10n+9. Page 2 of 23 icons shows slots 0 to 2; slots 3 to 9
        // become invisible and unclickable.
        int pos = index * 10;
        ImageView[] iconViews = holder.getIconViews();
        int size = getIconCount();
        holder.emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        if (size == 0) {
            holder.newTagView.setVisibility(View.GONE);
        }
        for (int i = 0; i < 10; i++) {
            if (i + pos >= size) {
                // INVISIBLE rather than GONE keeps the grid layout fixed. Clearing the listener
                // stops clicks left over from a reused page.
                iconViews[i].setVisibility(View.INVISIBLE);
                iconViews[i].setOnClickListener(null);
                continue;
            }
            String path = iconPaths.get(i + pos);
            if (i == 0) {
                int tag = groupIndexOf(path);
                String check = PosterDownloadConfig.getStickerDlNewTagSeq();
                // The tag shows only for the 001.png icon of a known group whose index is not yet
                // in the stored sequence. It is then appended as "index," so later binds hide it.
                // A null sequence hides the tag and records nothing.
                if (tag != -1 && check != null && !check.contains(String.valueOf(tag))) {
                    holder.newTagView.setVisibility(View.VISIBLE);
                    PosterDownloadConfig.setStickerDlNewTagSeq(check + tag + ",");
                } else {
                    holder.newTagView.setVisibility(View.GONE);
                }
            }
            // The bitmap is loaded from the path each time a page is bound.
            iconViews[i].setImageBitmap(LocalImageLoader.loadBitmapFromPath(path));
            iconViews[i].setVisibility(View.VISIBLE);
            // The click handler reads the path from the view tag, so a reused view always reports
            // the path from its latest bind.
            iconViews[i].setTag(R.id.decoration_icon_path, path);
            iconViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(FastClickGuard.isFastClick()){
                        return;
                    }
                    if (listener != null) {
                        String path = (String) v.getTag(R.id.decoration_icon_path);
                        RecentList.addRecent(path);
                        // The recent list keeps the icon path, but the listener gets the image
                        // path: "a1/icon/001.png" becomes "a1/img/001.png". Every "icon/" in the
                        // path is replaced.
                        path = path.replace("icon/", "img/");
                        listener.onIconClick(path,AccessoryUtils.isAccessoryId(path));
                    }
                }
            });
        }
    }

    private int groupIndexOf(String path) {
        // Only a group's 001.png icon gets an index. Every other path, or an empty one, gives -1
        // and never shows the tag.
        if (StringUtils.isEmpty(path) || !path.contains("001.png")) {
            return -1;
        } else {
            int index = -1;
            if (path.contains("a1/icon")) {
                index = 0;
            } else if (path.contains("a2/icon")) {
                index = 2;
            } else if (path.contains("a3/icon")) {
                index = 4;
            }
            return index;
        }
    }

    public void setListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    public interface OnIconClickListener {
        public void onIconClick(String path, boolean isAccessory);
    }

}
