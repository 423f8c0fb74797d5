/*
 * Feeds a grid of collage templates from three groups, collage_simple, collage_simple34 and
 * collage_simple11, placed one after another. Each group is padded to an even count, and
 * getTemplate, getItemViewType, isPadItem and findGroupStart all map a flat position to a group by
 * adding the padded group counts in that order. getView recycles views through a
 * TemplateViewHolder, sizes the item widget per group for one layout, hides padding cells and
 * binds the rest to a PosterItemWidget.
 */
package com.zalratec.motionsticker.poster;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.CollageHelper;
import com.zalratec.motionsticker.template.CollageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid view adapter class for collage layout templates.
 */
public class PosterTemplateAdapter extends BaseAdapter {

	protected PosterTemplateSelectActivity activity;
	protected LayoutInflater mInflater;

	private List<CollageTemplate> simpleTemplates = null;
	private List<CollageTemplate> simple34Templates = null;
	private List<CollageTemplate> simple11Templates = null;
	private int itemLayoutRes = R.layout.material_grid_item_layout;
	private boolean pendingFlag = false;
	
	private boolean showMask;

	private String[] templateNames = { "collage_simple", "collage_simple34", "collage_simple11" };
	private Point simpleSize = null;
	private Point simple34Size = null;
	private Point simple11Size = null;

	/**
	 * Null lists are replaced with empty ones so the count helpers can call size() without checks.
	 */
	public PosterTemplateAdapter(PosterTemplateSelectActivity activity,
			List<CollageTemplate> templates1, List<CollageTemplate> templates2,
			List<CollageTemplate> templates3, int itemLayoutRes) {
		this.activity = activity;
		this.simpleTemplates = templates1;
		if (simpleTemplates == null) {
			simpleTemplates = new ArrayList<CollageTemplate>();
		}
		this.simple34Templates = templates2;
		if (simple34Templates == null) {
			simple34Templates = new ArrayList<CollageTemplate>();
		}
		this.simple11Templates = templates3;
		if (simple11Templates == null) {
			simple11Templates = new ArrayList<CollageTemplate>();
		}
		this.itemLayoutRes = itemLayoutRes;
	}

	@Override
	public int getCount() {
		// Sums the padded group counts; e.g. 5, 4 and 3 templates give 6 + 4 + 4 = 14 positions.
		int count = 0;
		count += countSimpleRows();
		count += countSimple34Rows();
		count += countSimple11Rows();
		return count;
	}

	private int countSimpleRows() {
		// An odd size gains one padding slot so the group ends on an even count.
		return (simpleTemplates.size() % 2 == 0 ? simpleTemplates.size()
				: simpleTemplates.size() + 1);
	}

	private int countSimple34Rows() {
		return (simple34Templates.size() % 2 == 0 ? simple34Templates.size()
				: simple34Templates.size() + 1);
	}
	
	private int countSimple11Rows() {
		return (simple11Templates.size() % 2 == 0 ? simple11Templates.size()
				: simple11Templates.size() + 1);
	}

	public CollageTemplate getTemplate(int position) {
		CollageTemplate template = null;
		// Padding positions fall inside a group's range but past its list, so they yield null;
		// with 5 simple and 4 simple34 templates, position 5 is null and position 6 is
		// simple34Templates.get(0).
		if (position < countSimpleRows()) {
			if (position < simpleTemplates.size()) {
				template = simpleTemplates.get(position);
			}
		} else if (position < countSimpleRows() + countSimple34Rows()) {
			int pos = position - countSimpleRows();
			if (pos < simple34Templates.size()) {
				template = simple34Templates.get(pos);
			}
		} else if (position < countSimpleRows() + countSimple34Rows() + countSimple11Rows()) {
			int pos = position - countSimpleRows() - countSimple34Rows();
			if (pos < simple11Templates.size()) {
				template = simple11Templates.get(pos);
			}
		}

		return template;
	}

	@Override
	public Object getItem(int position) {
		return getTemplate(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The returned 0, 1 or 2 is also used by getView to index templateNames, so it must stay
		// aligned with that array and with getViewTypeCount.
		if (position < countSimpleRows()) {
			return 0;
		} else if (position < countSimpleRows() + countSimple34Rows()) {
			return 1;
		} else if (position < countSimpleRows() + countSimple34Rows() + countSimple11Rows()) {
			return 2;
		}
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mInflater == null) {
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		TemplateViewHolder holder;
		if (convertView == null) {
			// The holder is stored as the view tag so recycled views skip findViewById.
			convertView = mInflater.inflate(itemLayoutRes, parent, false);
			holder = new TemplateViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TemplateViewHolder) convertView.getTag();
		}
		CollageTemplate template = getTemplate(position);

		// Only this item layout is resized, to the cached collage size of the position's group.
		if (itemLayoutRes == R.layout.material_collage_grid_item_view) {
			LinearLayout.LayoutParams lls = (LinearLayout.LayoutParams) holder.itemWidget.getLayoutParams();
			Point size = getCachedSize(templateNames[getItemViewType(position)]);
			lls.width = size.x;
			lls.height = size.y;
		}

		convertView.setTag(R.id.material_item_widget, holder.itemWidget);
		if (isPadItem(position)) {
			// padding cell of an odd-sized group stays hidden
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			bindItem(holder, template);
		}

		return convertView;
	}

	private boolean isPadItem(int position) {
		// A position is padding only if it is the last of its group and that group was padded;
		// with 5 simple templates, position 5 matches since 6 - 5 > 0.
		return ((position == countSimpleRows() - 1) && (countSimpleRows() - simpleTemplates.size() > 0))
				|| ((position == countSimpleRows() + countSimple34Rows() - 1) && (countSimple34Rows() - simple34Templates
						.size() > 0))
				|| ((position == countSimpleRows() + countSimple34Rows() + countSimple11Rows() - 1) && (countSimple11Rows() - simple11Templates
						.size() > 0));
	}

	private void bindItem(TemplateViewHolder holder, CollageTemplate template) {
		holder.itemWidget.setItem(template, showMask);
	}

	/**
	 * Returns the first flat position of the named group, -1 when the group is empty, and 0 for an
	 * unknown name.
	 */
	public int findGroupStart(String groupName) {
		if (templateNames[0].equals(groupName)) {
			return countSimpleRows() == 0 ? -1 : 0;
		} else if (templateNames[1].equals(groupName)) {
			return countSimple34Rows() == 0 ? -1 : countSimpleRows();
		} else if (templateNames[2].equals(groupName)) {
			return countSimple11Rows() == 0 ? -1 : countSimpleRows() + countSimple34Rows();
		} else {
			return 0;
		}
	}

	private static class TemplateViewHolder {

		private PosterItemWidget itemWidget;

		public TemplateViewHolder(View view) {
			itemWidget = (PosterItemWidget) view.findViewById(R.id.widget_material_item);
		}
	}

	/**
	 * Each group's size is computed by CollageHelper on first use and kept for the adapter's
	 * lifetime; an unknown type falls to the default and gets the collage_simple size.
	 */
	private Point getCachedSize(String type) {
		Point size = null;
		switch (type) {
		case "collage_simple":
		default:
			if (simpleSize == null) {
				simpleSize = CollageHelper.getCollageSize(activity, "collage_simple");
			}
			size = simpleSize;
			break;
		case "collage_simple34":
			if (simple34Size == null) {
				simple34Size = CollageHelper.getCollageSize(activity, "collage_simple34");
			}
			size = simple34Size;
			break;
		case "collage_simple11":
			if (simple11Size == null) {
				simple11Size = CollageHelper.getCollageSize(activity, "collage_simple11");
			}
			size = simple11Size;
			break;
		}
		return size;
	}
}
