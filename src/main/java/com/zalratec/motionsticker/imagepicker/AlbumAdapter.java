/*
 * Backs the album list: it keeps its own copy of the albums, shows each album's name, item count
 * and a square cover thumbnail, and recycles rows through a ViewHolder stored in the row's tag.
 * The space for names is measured once from the first row laid out and reused for every later row.
 */
package com.zalratec.motionsticker.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.MediaWatcher;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    protected Context mContext;
    protected int iconWidth = 0;
    protected int maxTextWidth = 0;
    protected List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    protected class ViewHolder {
        ImageView photoView;
        LinearLayout textWrapper;
        TextView nameView;
        TextView countView;

        public String position;
    }

    public AlbumAdapter(Context context, List<AlbumInfo> albums) {
        mContext = context;
        // The list is copied, so later changes to the caller's list show only after setAlbums.
        this.albums.addAll(albums);
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which callers receive as a null album.
        return position >= 0 &&  position < albums.size()  ? albums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private float measureTextWidth(TextView view) {
        String text = view.getText().toString();
        return view.getPaint().measureText(text, 0, text.length());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.albums_activity_item, parent, false);

            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlbumInfo entity = albums.get(position);
        String name = entity.name;
        String count = String.valueOf(entity.count);

        holder.countView.setText("(" + count + ")");

        // Worked out once, from the first row and its parent. With a 720 parent, no padding, a 120
        // photo with 16 and 16 margins and count margins of 8 and 8, the width is 552, and the
        // photo width becomes the thumbnail size.
        if (maxTextWidth == 0) {
            // Although named for the count, these are the photo view's params.
            LinearLayout.LayoutParams countParams = (LinearLayout.LayoutParams) holder.photoView.getLayoutParams();
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) holder.countView.getLayoutParams();

            iconWidth = countParams.width;
            maxTextWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - countParams.leftMargin - countParams.rightMargin - countParams.width - textParams.leftMargin - textParams.rightMargin;
        }

        // The name is limited to what the measured count text leaves: with 552 available and
        // "(12)" measuring 40, the name gets at most 512.
        holder.nameView.setMaxWidth((int) (maxTextWidth - measureTextWidth(holder.countView)));
        holder.nameView.setText(name);

        holder.position = String.valueOf(position);

        // The thumbnail is requested as a square iconWidth on each side.
        MediaWatcher.getInstance(mContext).loadThumbnail(entity.coverPath, entity.coverType, entity.dateModified, holder.photoView, iconWidth, iconWidth);
        holder.photoView.setTag(entity);

        return convertView;
    }

    protected ViewHolder createViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.photoView = (ImageView) view.findViewById(R.id.iv_albums_item_photo);
        viewHolder.textWrapper = (LinearLayout) view.findViewById(R.id.albums_textwrapper);
        viewHolder.nameView = (TextView) view.findViewById(R.id.tv_albums_name);
        viewHolder.countView = (TextView) view.findViewById(R.id.tv_album_count);

        return viewHolder;
    }
}
