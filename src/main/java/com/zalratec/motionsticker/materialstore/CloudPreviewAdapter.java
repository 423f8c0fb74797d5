/*
 * Shows one preview image per URL in a RecyclerView, loading each one through the shared image
 * loader. The display options are built once in the constructor and reused on every bind.
 * onCreateViewHolder inflates an item and caches its ImageView in PreviewViewHolder, and
 * onBindViewHolder passes the URL at that position to the loader. A null URL array is treated as
 * an empty list.
 */
package com.zalratec.motionsticker.materialstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;

public class CloudPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private String[] imageUrls;
    private DisplayImageOptions imageOptions;

    public CloudPreviewAdapter(Context context, String[] imageUrls) {
        mContext = context;
        this.imageUrls = imageUrls;
        // RGB_565 stores two bytes per pixel instead of four, roughly halving decoded bitmap
        // memory. Memory and disk caching let items scrolled back into view reload from cache
        // instead of the network.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(
                new BitmapFactory.Options()).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_material_layout, parent, false));
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PreviewViewHolder) {
            try {
                // An OutOfMemoryError thrown while starting the load is swallowed, so that item
                // keeps whatever image it had instead of crashing the list.
                ImageLoaderHolder.getInstance(mContext)
                        .displayImage(imageUrls[position],
                                ((PreviewViewHolder) holder).previewImage, imageOptions);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    @Override public int getItemCount() {
        // A null URL array gives zero items, so onBindViewHolder is never asked to index into it.
        return imageUrls == null ? 0 : imageUrls.length;
    }

    /**
     * There is only one view type, and onCreateViewHolder always builds a PreviewViewHolder, so
     * the instanceof check in onBindViewHolder always passes.
     */
    @Override public int getItemViewType(int position) {
        return 0;
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            previewImage = (ImageView) itemView.findViewById(R.id.img_sticker_pack_cloud_preview);
        }
    }
}
