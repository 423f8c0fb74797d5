/*
 * Feeds a horizontal RecyclerView strip of sticker icons and drives the capture button drawn over
 * its center slot. The adapter reports items.size()+5 positions: three empty slots before the
 * items and two after, with item i bound at position i+3. setScrollOffset stores the strip's
 * scroll offset and rebinds every holder, so each icon's scale follows its distance from the
 * center. updateCaptureState and playPressAnimation read the same offset to fade or swap the
 * capture icon. The items list is guarded by its own lock for insertion, lookup and count updates.
 */
package com.zalratec.motionstickerlib.cameraui.pickpanel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Implements the animator listener so the press and release animators share one update path that
 * scales the capture icon.
 */
public class PickPanelAdapter extends RecyclerView.Adapter<PickPanelAdapter.ItemViewHolder> implements ValueAnimator.AnimatorUpdateListener {

    public static interface OnItemClickListener {
        void onItemClick(int position);
    }

    private ImageView captureDefaultIcon;
    private CaptureProgressBar captureProgressBar;
    final private ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();

    private Context context;
    private int itemWidth;
    /**
     * Pixels the strip has scrolled: 0 puts the empty capture slot (position 2) at the center, and
     * itemWidth*(i+1) centers item i.
     */
    private int scrollOffset = 0;

    private int itemCount;
    /**
     * Number of loaded items; itemCount is this plus the five blank slots.
     */
    private int realItemCount;

    private OnItemClickListener clickListener = null;
    private View rootView;

    public PickPanelAdapter(Activity activity, ArrayList<ResourceItem> loadedItemList, View rootView) {
        this.context = activity;
        // Five slots fill the visible width, so each is one fifth, for example 1080 px gives 216.
        // DisplayUtils.measureVisibleFrame must have run first, or the width is 0.
        itemWidth = DisplayUtils.visibleWidth / 5;
        items.addAll(loadedItemList);
        updateItemCounts();

        this.rootView = rootView;
        captureDefaultIcon = (ImageView) this.rootView.findViewById(MotionStickerResources.IdRes.capture_default);
        captureProgressBar = (CaptureProgressBar) this.rootView.findViewById(MotionStickerResources.IdRes.capture_progress_bar);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(MotionStickerResources.LayoutRes.panel_sticker_item_vh, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // the first three positions are empty placeholders
        int itemIndex = position - 3;
        // Leading and trailing blanks are hidden rather than dropped, so the last item can still
        // reach the center with two slots to its right.
        if (itemIndex >= 0 && itemIndex < realItemCount) {
            holder.bind(context, items.get(itemIndex));
            holder.setItemScale(computeScale(position));
        } else {
            holder.hideItem();
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public int getRealItemCount() {
        return realItemCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        // Rebinds all visible holders so computeScale runs again with the new offset; without it
        // the icons keep their old sizes.
        notifyDataSetChanged();
    }

    public void addItem(int index, ResourceItem item) {
        synchronized (items) {
            items.add(index, item);
        }
        // Counts are refreshed before notifying, so getItemCount already reports the new size when
        // the view asks for it.
        updateItemCounts();
        notifyDataSetChanged();
    }

    public int indexOfItem(ResourceItem item) {
        synchronized (items) {
            return items.indexOf(item);
        }
    }

    public ResourceItem getItem(int index) {
        synchronized (items) {
            return items.get(index);
        }
    }

    private void updateItemCounts() {
        synchronized (items) {
            realItemCount = items.size();
            itemCount = realItemCount + 5;
        }
    }

    /**
     * Icons within 1.2 widths of the center grow linearly from 1 to 1.53. Example with width 216:
     * the limit is 259.2; a distance of 0 gives 1.53, 129.6 gives about 1.265, and anything past
     * 259.2 gives 1.
     */
    private float computeScale(int realPosition) {
        float scale = 0;
        int abs = Math.abs(computeOffset(realPosition));
        if (abs > itemWidth * 1.2f) {
            scale = 1;
        } else {
            scale = 1.53f - 0.53f * abs / (itemWidth * 1.2f);
        }
        return scale;
    }

    private int computeOffset(int realPosition) {
        // Position 2 sits at the center when the offset is 0, and each later position adds one
        // width. Example with width 216 and offset 216: position 3 gives 0, so it is centered.
        return (realPosition - 2) * itemWidth - scrollOffset;
    }

    /**
     * Below one width the icon and progress bar cross-fade; for example width 216 and offset 54
     * give icon alpha 0.75 and bar alpha 0.25. Past that, the icon is hidden and the bar alpha is
     * |2*(offset%width) - width|/width: 1 when snapped on an item and 0 halfway between items
     * (offset 324 gives 0).
     */
    public void updateCaptureState() {
        if (scrollOffset < itemWidth) {
            captureDefaultIcon.setVisibility(View.VISIBLE);
            captureProgressBar.setVisibility(View.VISIBLE);
            float offsetPercent = (float) (itemWidth - scrollOffset) / itemWidth;
            captureProgressBar.setAlpha(1 - offsetPercent);
            captureDefaultIcon.setAlpha(offsetPercent);
            captureDefaultIcon.setScaleX(1f);
            captureDefaultIcon.setScaleY(1f);
        } else {
            captureDefaultIcon.setVisibility(View.INVISIBLE);
            captureProgressBar.setVisibility(View.VISIBLE);
            float offsetPercent = (float) Math.abs(scrollOffset % itemWidth * 2 - itemWidth) / itemWidth;
            captureProgressBar.setAlpha(offsetPercent);
        }
    }

    public void playPressAnimation() {
        // Slot 0 is the capture slot and slot k≥1 shows items[k-1], which is why the index is
        // decremented below.
        int snappedIndex = scrollOffset / itemWidth;
        captureDefaultIcon.setVisibility(View.VISIBLE);
        captureDefaultIcon.setAlpha(1f);
        // Shrinks the capture icon to 0.6 over 200 ms through onAnimationUpdate.
        ValueAnimator captureIconAnim = ValueAnimator.ofFloat(1f, 0.6f).setDuration(200);
        captureIconAnim.addUpdateListener(this);
        captureIconAnim.start();
        if (snappedIndex >= 1) {
            snappedIndex--;
            ResourceItem item = getItem(snappedIndex);
            item.loadIcon(captureDefaultIcon);
            captureDefaultIcon.setBackgroundResource(MotionStickerResources.DrawableRes.ms_ring_for_icon);
        } else {
            // At the capture slot the icon switches to the white capture image and the bar is
            // shown fully opaque.
            captureDefaultIcon.setImageResource(MotionStickerResources.DrawableRes.ms_camera_capture_btn_white);
            captureProgressBar.setVisibility(View.VISIBLE);
            captureProgressBar.setAlpha(1f);
        }
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        float currentRadio = (Float) animation.getAnimatedValue();
        captureDefaultIcon.setScaleX(currentRadio);
        captureDefaultIcon.setScaleY(currentRadio);
    }

    public void playReleaseAnimation() {
        ValueAnimator captureIconAnim = ValueAnimator.ofFloat(0.6f, 1f).setDuration(200);
        captureIconAnim.addUpdateListener(this);
        captureIconAnim.start();
        captureDefaultIcon.setImageResource(MotionStickerResources.DrawableRes.ms_camera_capture_btn_default);
        // Clears the ring background set when pressed on an item; updateCaptureState then restores
        // visibility and alpha for the current offset.
        captureDefaultIcon.setBackground(null);
        updateCaptureState();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private View itemRootView;
        private ImageView icon;
        private View iconRing;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemRootView = itemView;
            ViewGroup.LayoutParams layoutParams = itemRootView.getLayoutParams();
            // Every slot is forced to exactly itemWidth, which the offset and scale arithmetic
            // assumes.
            layoutParams.width = itemWidth;
            itemRootView.setLayoutParams(layoutParams);
            icon = (ImageView) itemView.findViewById(MotionStickerResources.IdRes.item_icon);
            iconRing = itemView.findViewById(MotionStickerResources.IdRes.item_icon_ring);
        }

        public void setItemScale(float scale) {
            icon.setScaleX(scale);
            icon.setScaleY(scale);
            iconRing.setScaleX(scale);
            iconRing.setScaleY(scale);
        }

        public void bind(Context context, final ResourceItem resourceItem) {
            icon.setVisibility(View.VISIBLE);
            iconRing.setVisibility(View.VISIBLE);
            resourceItem.loadIcon(icon);
            icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the item's list index looked up at click time, so items inserted
                        // before it by addItem are counted; equals decides the match, and equal
                        // duplicates report the first one.
                        clickListener.onItemClick(items.indexOf(resourceItem));
                    }
                }
            });
        }

        public void hideItem() {
            // INVISIBLE rather than GONE keeps each blank slot taking its full width.
            icon.setVisibility(View.INVISIBLE);
            iconRing.setVisibility(View.INVISIBLE);
        }
    }
}
