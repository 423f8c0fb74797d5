/*
 * Backs a picture grid with three cell kinds: an optional camera header in the first cell, local
 * image thumbnails, and ad cells. setItems rebuilds the item list, putting a placeholder object
 * first when a header is wanted. getView then picks each cell's kind from its position and item
 * class, creates a view only when none is recycled, and sizes every cell as a square of the grid's
 * column width. Thumbnails load asynchronously through a shared image loader, using options fixed
 * in the constructor.
 */
package com.zalratec.motionsticker.imagepicker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.view.CustomGridView;
import com.zalratec.motionsticker.view.ForegroundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ImageGridAdapter extends BaseAdapter {
    
    protected ImagePickerActivity activity;
    private final DisplayImageOptions displayOptions;
    private List<Object> items = new ArrayList<>();
    /**
     * One ad view, created the first time it is needed and then returned for each ad cell that
     * arrives without a recycled view.
     */
    private AdItemView adView;
    private boolean hasHeader;
    
    private final int VIEW_TYPE_COUNT = 3;
    private final int TYPE_IMAGE = 0;
    private final int TYPE_AD = 1;
    
    public ImageGridAdapter(ImagePickerActivity activity) {
        this.activity = activity;
        // RGB_565 stores two bytes per pixel instead of four. Thumbnails are cached on disk but
        // not in memory, and EXIF orientation is applied when decoding.
        this.displayOptions = new DisplayImageOptions.Builder().
                bitmapConfig(Bitmap.Config.RGB_565).
                decodingOptions(new BitmapFactory.Options()).
                considerExifParams(true).
                cacheInMemory(false).
                cacheOnDisk(true).
                build();
    }
    
    public void setItems(List<ImageItem> images, boolean hasHeader) {
        items.clear();
        this.hasHeader = hasHeader;
        if(hasHeader) {
        	// The placeholder shifts every image one position later, so with a header the image at
        	// index 0 of images sits at position 1.
        	items.add(new Object());
        	EventLogger.logEvent("ipcsk", "ipcsv");
        }
        items.addAll(images);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item after setItems changes the list.
        return position;
    }
    
    // type 2 is the camera header shown in the first cell
    @Override
    public int getItemViewType(int position) {
        // Outside the header cell, any item that is not an ImageItem is treated as an ad and is
        // later cast to NativeAd in getView.
        return position == 0 && hasHeader ? 2 : (items.get(position) instanceof ImageItem) ? TYPE_IMAGE : TYPE_AD;
    }
    
    @Override
    public int getViewTypeCount() {
        // Reporting three types lets the list pass getView only recycled views of the same kind,
        // which the casts below rely on.
        return VIEW_TYPE_COUNT;
    }
    
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        int viewType = getItemViewType(position);
        View v = convertView;
        if (convertView == null) {
            switch (viewType) {
                case TYPE_AD:
                    if (adView == null) {
                        adView = new AdItemView(activity);
                    }
                    v = adView;
                    break;
                case TYPE_IMAGE:
                case 2:
                    ForegroundImageView squareImageView = new ForegroundImageView(activity);
                    squareImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    squareImageView.setBackgroundColor(activity.getResources().getColor(R.color.content_background_color));
                    v = squareImageView;
                	break;
            }
        }
        // The parent must be a CustomGridView. Each cell becomes a square of its column width, for
        // example 360 by 360 pixels for a 360-pixel column.
        int width = ((CustomGridView) parent).getColumnWidth();
        switch (viewType) {
            case TYPE_IMAGE:
            	ImageView imageView = (ImageView) v;
                ImageItem image = (ImageItem) item;
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                // The tag records which file this view is now meant to show.
                imageView.setTag(image.path);
                // Builds a file URI and then decodes its percent escapes, so a path containing a
                // space is passed with the space rather than %20.
                String url = Uri.decode(Uri.fromFile(new File(image.path)).toString());
                // Clearing first keeps a recycled view from showing the previous cell's picture
                // until the new load finishes.
                imageView.setImageDrawable(null);
                ImageLoaderHolder.getInstance(activity).displayImage(url, imageView, displayOptions);
                break;
            case TYPE_AD:
                NativeAd ad = (NativeAd) item;
                AdItemView adView = (AdItemView) v;
                adView.setData(ad);
                v.setLayoutParams(new AbsListView.LayoutParams(width, width));
                break;
            case 2:
            	ImageView imageView1 = (ImageView) v;
            	imageView1.setLayoutParams(new AbsListView.LayoutParams(width, width));
            	imageView1.setImageDrawable(null);
            	imageView1.setImageResource(R.drawable.photo_icon);
                break;
        }
        return v;
    }
    
}
