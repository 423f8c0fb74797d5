/*
 * Fills a two-column grid with sticker pack cards, one for each ProductInformation in the list. A
 * static block computes the square cell size once from the screen width and the divider dimension.
 * getView inflates a card or reuses a recycled one, sizes the cover and its click overlay to the
 * cell, and starts the cover image load. While loading, on failure or for an empty URL, the load
 * shows a default picture. It then sets the name, description and the new and downloaded badges,
 * and pads the card on its outer side according to its column. onClick passes a clicked view's tag
 * to the item click listener.
 */
package com.zalratec.motionsticker.materialstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.ScreenUtils;

import java.util.List;

/**
 * Adapter for displaying sticker packs
 */
public class StickerPackAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Integer division floors the result: a 1080 px screen with a 12 px divider gives (1080 - 36)
     * / 2 = 522.
     */
    private static int itemSize;
    private static int dividerWidth;

    static {
        Context context = PopCollageApplication.getInstance();
        // 背景宽度为屏幕宽度减去GridView两侧的padding和中间的分割线的显示宽度
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        dividerWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_item_divider);
        itemSize = (screenWidth - 3 * dividerWidth) / 2;
    }

    private Context mContext;
    private RequestQueue requestQueue;
    private List<ProductInformation> products;
    private DisplayImageOptions imageOptions;

    /**
     * Starts null, and onClick does nothing while it remains null.
     */
    private ItemClickListener itemClickListener = null;

    public interface ItemClickListener {
        void onItemClick(View view, ProductInformation product);
    }

    /**
     * Leaves the list null, so getCount reports 0.
     */
    public StickerPackAdapter() {
    }

    public StickerPackAdapter(Context context, List<ProductInformation> list) {
        mContext = context;
        products = list;
        requestQueue = Volley.newRequestQueue(mContext);
        // The queue Volley starts is stopped at once, so its dispatcher threads are not running
        // while this adapter holds it.
        requestQueue.stop();
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(
                new BitmapFactory.Options())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.sticker_item_default)
                .showImageOnFail(R.drawable.sticker_item_default)
                .showImageOnLoading(R.drawable.sticker_item_default)
                .build();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        return null == products ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StickerViewHolder holder;
        // Sizing happens only when a card is inflated; recycled cards keep the size they already
        // have.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sticker_pack_cloud_preview, parent, false);
            holder = new StickerViewHolder(convertView);
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            holder.coverImage.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams1 = holder.clickStatusView.getLayoutParams();
            layoutParams1.width = itemSize;
            layoutParams1.height = itemSize;
            holder.clickStatusView.setLayoutParams(layoutParams1);

            convertView.setTag(holder);
        } else {
            holder = (StickerViewHolder) convertView.getTag();
        }
        // The load targets the recycled ImageView, so a fast scroll rebinds it to the URL of the
        // new position.
        ImageLoaderHolder
                .getInstance(mContext)
                .displayImage(products.get(position).mCoverUrl, holder.coverImage, imageOptions);
        final ProductInformation product = products.get(position);
        holder.nameView.setText(product.mProductName);
        holder.descView.setText(product.mDescription);
        // The badge shows only for a product marked new whose id has no flag set in AppPrefs.
        // INVISIBLE keeps the badge's space, so the card layout does not shift.
        holder.newIcon.setVisibility(product.mIsNew &&
                !AppPrefs.isFlagSet(product.getProductId()) ? View.VISIBLE : View.INVISIBLE);
        holder.downloadedIcon.setVisibility(product.isDownloaded() ?
                View.VISIBLE : View.INVISIBLE);
        // Even positions get the divider on their left and odd positions on their right; for
        // example, position 0 is padded left and position 1 is padded right.
        if (position % 2 == 0) {
            convertView.setPadding(dividerWidth, 0, 0, 0);
        } else {
            convertView.setPadding(0, 0, dividerWidth, 0);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets any recycled card be reused at any position.
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (null != itemClickListener) {
            // The clicked view's tag must be a ProductInformation; it is passed to the listener
            // along with the view.
            itemClickListener.onItemClick(v, (ProductInformation) v.getTag());
        }
    }

    /**
     * Holds the card's child views so that a recycled card skips its findViewById lookups.
     */
    static final class StickerViewHolder {
        private ImageView coverImage;
        private ImageView downloadedIcon;
        private ImageView newIcon;
        private View clickStatusView;
        private TextView nameView;
        private TextView descView;

        public StickerViewHolder(View itemView) {
            coverImage =
                    (ImageView) itemView.findViewById(R.id.img_sticker_pack_cloud_preview);
            downloadedIcon = (ImageView) itemView.findViewById(R.id.img_downloaded);
            newIcon = (ImageView) itemView.findViewById(R.id.ic_new);
            clickStatusView = itemView.findViewById(R.id.click_status);
            nameView = (TextView) itemView.findViewById(R.id.tv_sticker_name);
            descView = (TextView) itemView.findViewById(R.id.tv_sticker_des);
        }
    }

}
