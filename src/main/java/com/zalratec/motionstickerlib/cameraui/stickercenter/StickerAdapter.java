/*
 * Backs a RecyclerView of sticker tiles from a list of ResourceItem. Each holder loads the item's
 * icon and sets the badge and progress ring from isOnDevice and isSelected. isSelected is set when
 * a download starts and cleared when it finishes or fails. Downloads go to MaterialManager through
 * a PackDownloadTask whose callbacks drive the ring, refresh the item on completion and restore
 * the tile on error. Both outcomes are reported to StatsReporter.
 */
package com.zalratec.motionstickerlib.cameraui.stickercenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalratec.motionstickerlib.MotionStickerResources;
import com.zalratec.motionstickerlib.download.MaterialManager;
import com.zalratec.motionstickerlib.download.PackDownloadTask;
import com.zalratec.motionstickerlib.cameraui.common.CircleProgressBar;
import com.zalratec.motionstickerlib.cameraui.pickpanel.ResourceItem;
import com.zalratec.motionstickerlib.util.StatsReporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each sticker either goes to the listener on tap or is downloaded in place, depending on
 * isOnDevice().
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context mContext;
    /**
     * setItems keeps the given list by reference, so later changes to it outside the adapter need
     * a notify call; a null list makes getItemCount throw.
     */
    private ArrayList<ResourceItem> mItems;
    private StickerActionListener listener;

    public StickerAdapter(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();
    }

    public void setItems(ArrayList<ResourceItem> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    public void setListener(StickerActionListener listener) {
        this.listener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        bindSticker(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public StickerViewHolder createStickerHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflated with the parent for layout params but not attached, since RecyclerView adds the
        // view itself.
        View root = inflater.inflate(MotionStickerResources.LayoutRes.sticker_center_item_vh, parent, false);

        return new StickerViewHolder(root);
    }

    public void bindSticker(StickerViewHolder holder, int position) {

        ResourceItem item = mItems.get(position);

        holder.bind(item);
    }


    /**
     * Holders are recycled, so item is reassigned on each bind and the click listener reads it at
     * tap time, acting on whichever item is bound then.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView downloadBadge;
        private CircleProgressBar progressBar;

        private ResourceItem item;

        public StickerViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(MotionStickerResources.IdRes.item_icon);
            downloadBadge = (ImageView) itemView.findViewById(MotionStickerResources.IdRes.download_badge);
            progressBar = (CircleProgressBar) itemView.findViewById(MotionStickerResources.IdRes.progress_bar);
        }

        public void bind(ResourceItem item) {
            this.item = item;

            item.loadIconSimple(icon);

            // Items where isOnDevice() is false show the download badge and start a download on tap.
            // Items where it is true are handed to the listener.
            if (item.isOnDevice()) {
                downloadBadge.setVisibility(View.GONE);
            } else {

                downloadBadge.setImageResource(MotionStickerResources.DrawableRes.ms_download_badge);
                downloadBadge.setVisibility(View.VISIBLE);
            }

            // A selected item is one being downloaded, so a holder rebound to it shows the ring
            // again.
            progressBar.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (StickerViewHolder.this.item.isOnDevice()) {
                        if (listener != null) {
                            listener.onStickerClick(StickerViewHolder.this.item);
                        }
                    } else if (!StickerViewHolder.this.item.isSelected()) {

                        StickerViewHolder.this.item.setSelected(true);
                        startDownload();
                    }
                }
            });
        }

        public void startDownload() {
            // The callbacks finish this item, even when the holder is bound to another one by then.
            final ResourceItem item = this.item;
            downloadBadge.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            icon.setAlpha(0.5f);

            final long startTime = System.currentTimeMillis();

            MaterialManager.getInstance().startDownload(item.getId(), new PackDownloadTask(item, new PackDownloadTask.DownloadListener() {
                @Override
                public void onProgress(long downloadedSize, long totalSize) {

                    // Float division gives the fraction: 512 of 2048 bytes sets 0.25. This
                    // callback also detects completion once downloadedSize reaches totalSize; a
                    // totalSize of 0 counts as complete on the first call.
                    progressBar.setProgress((float) downloadedSize / totalSize);

                    if (downloadedSize >= totalSize) {

                        // The item's paths are refreshed and its selection cleared before the
                        // listener is told.
                        item.updatePaths(true);
                        item.setSelected(false);

                        progressBar.setVisibility(View.INVISIBLE);
                        icon.setAlpha(1.0f);

                        if (listener != null) {
                            listener.onStickerDownloaded(item);
                        }

                        try {
                            JSONObject extra = new JSONObject();
                            extra.put("id", item.getId());
                            // t is the time in milliseconds since startDownload ran.
                            extra.put("t", System.currentTimeMillis() - startTime);

                            StatsReporter.reportEventWithParams(mContext, "ms_scdc", extra);
                        } catch (JSONException e) {

                        }
                    }
                }

                @Override
                public void onError(final String errorCode) {
                    // The UI reset is posted to the icon's message queue rather than run inside
                    // the callback.
                    icon.post(new Runnable() {
                        @Override
                        public void run() {
                            icon.setAlpha(1.0f);
                            // The tile takes taps again, so the download can be retried.
                            item.setSelected(false);
                            progressBar.setVisibility(View.INVISIBLE);

                            // The redownload badge marks a failed attempt; the next bind shows the
                            // normal download badge again, because the item is still not on the
                            // device.
                            downloadBadge.setImageResource(MotionStickerResources.DrawableRes.ms_redownload_badge);
                            downloadBadge.setVisibility(View.VISIBLE);

                            try {
                                JSONObject extra = new JSONObject();

                                extra.put("er", errorCode != null ? errorCode : "er_client");
                                StatsReporter.reportEventWithParams(mContext, "ms_scdc", extra);
                            } catch (JSONException e) {

                            }

                        }
                    });
                }
            }));
        }
    }

    /**
     * onStickerClick fires for items with isOnDevice() true. onStickerDownloaded fires after an
     * in-place download reaches its total size.
     */
    public interface StickerActionListener {
        void onStickerClick(ResourceItem item);
        void onStickerDownloaded(ResourceItem item);
    }

}
