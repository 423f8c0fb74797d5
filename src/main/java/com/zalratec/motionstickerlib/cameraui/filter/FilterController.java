/*
 * Builds a fixed list of fourteen camera filters, inflates one icon view per filter into the
 * container's linear layout, and keeps one of them highlighted as the current filter. Construction
 * must run in order: the filter list is built first, then the views are created from it, then the
 * filter at the index stored in default shared preferences is restored and reported. A tap on an
 * icon passes a debounce check and then either reports a reselect of the current filter or calls
 * selectFilter. selectFilter creates the GPU filter for the label, moves the highlight, notifies
 * the listener and saves the new index. Filters are identified by label throughout: the view map,
 * the GPU filter factory chain and the click handler all match on it.
 */
package com.zalratec.motionstickerlib.cameraui.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.R;
import com.zalratec.motionstickerlib.cameraui.click.ClickDebouncer;
import com.zalratec.motionstickerlib.gpuimage.GpuDrawFilter;
import com.zalratec.motionstickerlib.gpuimage.GpuFilterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理滤镜状态，构造各个滤镜
 */
public class FilterController {
	private Context mContext;


	private FilterChangeListener filterChangeListener;

	private ReselectListener reselectListener;

	//偶数时切换滤镜会滚动到对应位置
	private int filterSaveFlag = 4;
	/**
	 * Each key is a FilterItem label. Each value is the inflated icon whose selected state shows
	 * the highlight, and whose index is the filter's position in filters.
	 */
	private Map<String, FilterView> filterViews;//用于在滤镜选中的 item高亮
	private List<FilterItem> filters;
	/**
	 * Set by selectFilter and restoreSavedFilter. The click handler compares its label to detect a
	 * second tap on the same filter.
	 */
	private FilterItem currentFilter;

	private PEFilterContainer filterContainer;
	private boolean animateOnSelect;

	private boolean flagUnused = false;


	@SuppressWarnings({"unchecked", "ConstantConditions"})
	public FilterController(boolean animateOnSelect, @NonNull Context context,
							@NonNull PEFilterContainer filterContainer,
							@Nullable FilterChangeListener filterChangeListener,
							@Nullable ReselectListener reselectListener) {

		this.animateOnSelect = animateOnSelect;
		this.mContext = context;
		this.filterContainer = filterContainer;
		this.filterChangeListener = filterChangeListener;
		this.reselectListener = reselectListener;

		// Order matters: initFilterViews iterates filters, and restoreSavedFilter looks up
		// filterViews, so each step needs the one before it.
		buildFilterList(this.mContext);
		initFilterViews(filterContainer);
		restoreSavedFilter();
	}

	//避免在切滤镜还未加载时，又会弹出面板。
	private boolean clickable = true;

	/**
	 * Counts ad views inserted at the front of the layout; addAdView lets it reach at most 1.
	 */
	private int adCount = 0; //标记是否插入了广告
	private int adOffset = 0;

	public void addAdView(View adView) {
		if (adCount == 0 && adView != null) {
			// Inserting at child 0 puts the ad before every filter icon and shifts each icon's
			// child position by one. setAdOffset passes the count to the container.
			filterContainer.getLinearLayout().addView(adView, 0);
			adCount++;
			filterContainer.setAdOffset(adCount);
		}
	}

	public FilterController(@NonNull Context context,
							@NonNull PEFilterContainer filterContainer,
							@Nullable FilterChangeListener filterChangeListener,
							@Nullable ReselectListener reselectListener) {
		this(false, context, filterContainer, filterChangeListener, reselectListener);
	}


	/** 恢复上次的选中的滤镜 */
	private void restoreSavedFilter() {
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing key defaults to 0, the "original" entry. The value is a position in the list
		// from buildFilterList, so reordering that list changes which filter a saved index
		// restores.
		int savedIndex = myPrefs.getInt("saved_camera_filter", 0);
		currentFilter = filters.get(savedIndex);
		// When clickable, selectFilter already highlights, notifies and re-saves the same index.
		// The steps below repeat the highlight and notification directly, so they happen even if
		// selectFilter did nothing, and the listener then receives the restored item twice.
		this.selectFilter(currentFilter);
		this.clearSelections();
		FilterView filterView = filterViews.get(currentFilter.label);
		filterView.setSelected(true);
		// filterSaveFlag is never reassigned, so 4 % 2 == 0 holds and a scroll is requested.
		filterContainer.scrollToIndex(filterView.getIndex(), filterSaveFlag % 2 == 0);
		if (filterChangeListener != null) {
			filterChangeListener.onFilterSelected(currentFilter);
		}
		filterContainer.setDefaultIndex(filterView.getIndex());
	}

	/**
	 * 重新选中当前滤镜，通常是为了点亮 filter item
	 */
	private void reselectCurrent(boolean scroll) {
		// Does nothing before a filter is chosen. Otherwise it clears every icon and highlights
		// only the current one, so exactly one is selected, then hands its index and the scroll
		// flag to scrollToIndex.
		if (currentFilter != null) {
			FilterView filterView = filterViews.get(currentFilter.label);
			clearSelections();
			filterView.setSelected(true);
			filterContainer.scrollToIndex(filterView.getIndex(), scroll);
		}
	}

	/**
	 * 构造不同滤镜的实现类GpuDrawFilter
	 */
	public static GpuDrawFilter createGpuFilter(
			Context context, String filterLabel) {
		// A null label or any label not matched below yields "original", so a label added to
		// buildFilterList without a branch here renders as the original image. Each of the
		// fourteen labels in buildFilterList has a branch, and each branch passes the same string
		// to the factory.
		if (filterLabel == null || filterLabel.equals("original")) {
			return GpuFilterFactory.createFilter(context, "original");
		}
		if (filterLabel.equals("lomopath")) {
			return GpuFilterFactory.createFilter(context,
					"lomopath");
		} else if (filterLabel.equals("qiu_se")) {
			return GpuFilterFactory.createFilter(context,
					"qiu_se");
		} else if (filterLabel.equals("hei_bai")) {
			return GpuFilterFactory.createFilter(context,
					"hei_bai");
		} else if (filterLabel.equals("hui_yi")) {
			return GpuFilterFactory.createFilter(context,
					"hui_yi");
		} else if (filterLabel.equals("fu_gu")) {
			return GpuFilterFactory.createFilter(context,
					"fu_gu");
		} else if (filterLabel.equals("cmeibai_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "cmeibai_smooth_speedup");
		} else if (filterLabel.equals("ctianmei_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "ctianmei_smooth_speedup");
		} else if (filterLabel.equals("cllomo_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "cllomo_smooth_speedup");
		} else if (filterLabel.equals("cqingxin_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "cqingxin_smooth_speedup");
		} else if (filterLabel.equals("clrixi_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "clrixi_smooth_speedup");
		} else if (filterLabel.equals("clweimei_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "clweimei_smooth_speedup");
		} else if (filterLabel.equals("clvivid_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "clvivid_smooth_speedup");
		} else if (filterLabel.equals("clfugu_smooth_speedup")) {
			return GpuFilterFactory.createFilter(context, "clfugu_smooth_speedup");
		}

		return GpuFilterFactory.createFilter(context, "original");
	}

	/**
	 * 构造全部滤镜列表
	 */
	private void buildFilterList(Context context) {
		// Insertion order fixes each filter's icon position and the index saved in preferences;
		// index 0, the default restore, is "original".
		filters = new ArrayList<>();
		FilterItem filterItem = new FilterItem("original",
				context.getString(R.string.yuan_tu),
				R.drawable.camera_yuantu, null);
		filters.add(filterItem);

		filterItem = new FilterItem("ctianmei_smooth_speedup",
				context.getString(R.string.filters_name_tianmei),
				R.drawable.camera_tianmi, null);
		filters.add(filterItem);

		filterItem = new FilterItem("cmeibai_smooth_speedup",
				context.getString(R.string.filters_name_meibai),
				R.drawable.camera_nenbai, null);
		filters.add(filterItem);

		filterItem = new FilterItem("cllomo_smooth_speedup",
				context.getString(R.string.filters_name_lomopath),
				R.drawable.camera_shenmi, null);
		filters.add(filterItem);

		filterItem = new FilterItem("cqingxin_smooth_speedup",
				context.getString(R.string.filters_name_qingxin),
				R.drawable.camera_qingxin, null);
		filters.add(filterItem);

		filterItem = new FilterItem("clrixi_smooth_speedup",
				context.getString(R.string.filters_name_rixi),
				R.drawable.camera_sennv, null);
		filters.add(filterItem);


		filterItem = new FilterItem("clfugu_smooth_speedup",
				context.getString(R.string.shi_guang),
				R.drawable.camera_shiguang, null);
		filters.add(filterItem);

		filterItem = new FilterItem("clweimei_smooth_speedup",
				context.getString(R.string.filters_name_weimei),
				R.drawable.camera_nvshen, null);
		filters.add(filterItem);

		filterItem = new FilterItem("clvivid_smooth_speedup",
				context.getString(R.string.filters_name_vivid),
				R.drawable.camera_muse, null);
		filters.add(filterItem);

		filterItem = new FilterItem("qiu_se",
				context.getString(R.string.qiu_se),
				R.drawable.camera_qiuse, null);
		filters.add(filterItem);

		filterItem = new FilterItem("fu_gu",
				context.getString(R.string.filters_name_fugu),
				R.drawable.camera_fugu, null);
		filters.add(filterItem);

		filterItem = new FilterItem("lomopath",
				context.getString(R.string.lomo),
				R.drawable.camera_lomo, null);
		filters.add(filterItem);

		filterItem = new FilterItem("hui_yi",
				context.getString(R.string.hui_yi),
				R.drawable.camera_huiyi, null);
		filters.add(filterItem);

		filterItem = new FilterItem("hei_bai",
				context.getString(R.string.hei_bai),
				R.drawable.camera_heibai, null);
		filters.add(filterItem);

	}

	private void initFilterViews(PEFilterContainer contentView) {
		contentView.getLinearLayout();

		filterViews = new HashMap<String, FilterView>();
		LayoutInflater inflater = (LayoutInflater) contentView.getContext().getSystemService
				("layout_inflater");
		// Position i in filters becomes the view's tag, its index and its child slot in the
		// layout.
		for (int i = 0; i < filters.size(); i++) {
			final FilterItem item = filters.get(i);
			addFilterView(item, i);
		}
	}

	/**
	 * 添加滤镜view
	 */
	private void addFilterView(final FilterItem item, int index) {
		// Inflated without a parent, then added at child position index; adding from 0 upward
		// keeps the icons in list order.
		FilterView v = (FilterView) ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.item_livefilter_icon, null);
		v.setIcon(item.iconId);
		v.setText(item.name);
		v.setTag(index);
		v.setIndex(index);

		filterContainer.getLinearLayout().addView(v, index);
		// The map is keyed by label, so a repeated label would keep only the last view.
		filterViews.put(item.label, v);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are dropped before any state is read.
				if (ClickDebouncer.isDuplicateClick()) {
					return;
				}
				if (currentFilter != null) {
					if (item != null)
						if (currentFilter.label.equals(item.label)) { //再次点击当前滤镜
							if (reselectListener != null) {
								reselectListener.onReselected();
							}
							return;
						}
				}
				selectFilter(item);
			}
		});
	}

	/**
	 * 选择新滤镜
	 */
	private void selectFilter(FilterItem item) {
		if (isClickable()) {
			// A new GpuDrawFilter is created on every selection and stored on the item, replacing
			// any earlier one.
			item.gpuFilter = FilterController.createGpuFilter(mContext, item.label);
			currentFilter = item;
			reselectCurrent(filterSaveFlag % 2 == 0);
			if (filterChangeListener != null) {
				filterChangeListener.onFilterSelected(item);
			}
			// Stores the position found by indexOf so that restoreSavedFilter picks the same entry
			// next time.
			saveFilterIndex(mContext, filters.indexOf(currentFilter)); //保存选择的滤镜，以便下次重新进入时恢复滤镜的选择
		}
	}


	/**
	 * Uses the same "saved_camera_filter" key that restoreSavedFilter reads. apply updates memory
	 * at once and writes to disk in the background.
	 */
	public static void saveFilterIndex(Context ct, int index) {
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putInt("saved_camera_filter", index).apply();
	}

	/**
	 * Returns true only when the container was visible and a hide was requested, so the caller can
	 * tell whether this call changed anything.
	 */
	public boolean hideIfShown(boolean animate) {
		if (filterContainer.isShown()) {
			filterContainer.hideContainer(animate);
			return true;
		}
		return false;
	}

	public void showAd() {
		// Acts only while the container is hidden. It shows the container animated and offers the
		// preview anchor view to addAdView, which ignores a null view and any view after the
		// first.
		if (!filterContainer.isShown()) {
			filterContainer.showContainer(true);
			addAdView(MotionStickerManager.getInstance().getPreviewAnchor());
		}
	}

	private void clearSelections() {
		for (Map.Entry<String, FilterView> entry : filterViews.entrySet()) {
			entry.getValue().setSelected(false);
		}
	}

	public interface ReselectListener {
		void onReselected();
	}

	//滤镜选中回调
	public interface FilterChangeListener {
		void onFilterSelected(FilterItem item);
	}

	public boolean isClickable() {
		return clickable;
	}
}
