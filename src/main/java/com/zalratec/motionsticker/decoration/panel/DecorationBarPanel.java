/*
 * Runs the decoration editing panel: a horizontal list of decoration packs and, above it, a banner
 * of the icons in the chosen pack, where tapping an icon adds it to the image as a sticker.
 * resetState, openPack and restorePack each start a LoadTask that rebuilds the catalog off the UI
 * thread and, when done, installs a fresh pager adapter and ItemAdapter and selects the pack whose
 * id matches packId, or the first entry. The panel and its ItemAdapter share itemSelected and
 * pendingScroll: getView shows the banner for the selected row only while itemSelected holds, and
 * icon taps and onIndexChanged clear it. next and back step the selection and need a finished
 * load, since itemAdapter is null until then.
 */
package com.zalratec.motionsticker.decoration.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.decoration.DecorationController;
import com.zalratec.motionsticker.decoration.StickerEditor;
import com.zalratec.motionsticker.decoration.sticker.DecorationLayer;
import com.zalratec.motionsticker.decoration.sticker.DecorationPagerAdapter;
import com.zalratec.motionsticker.decoration.sticker.ScalableSticker;
import com.zalratec.motionsticker.materialstore.MaterialUpdateChecker;
import com.zalratec.motionsticker.materialstore.StickerPackCloudPreviewActivity;
import com.zalratec.motionsticker.thirdsrc.bannerview.BannerView;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.view.HorizontalListView;

import java.util.List;

public class DecorationBarPanel extends DecorationBasePanel
		implements DecorationPagerAdapter.OnIconClickListener, StickerEditor.StickerListener,
		BannerView.OnScrollBoundsListener {
	/**
	 * Catalog from the most recently finished load; each LoadTask swaps in a catalog of its own.
	 */
	private DecorationCatalog catalog;
	private BannerView iconBanner;
	private DecorationPagerAdapter layerAdapter;
	private HorizontalListView packList;
	private String packPath;
	private ItemAdapter itemAdapter;
	/**
	 * Id of the pack to select after the next load; 0 selects the first list entry, and
	 * restorePack leaves it unchanged when given -1.
	 */
	private int packId;
	/**
	 * Whether the selected pack row should show the icon banner; getView reads it on every redraw.
	 */
	private boolean itemSelected;
	/**
	 * Set by goBack and passed once to the banner's refreshPage on the next showBanner, which then
	 * clears it.
	 */
	private boolean pendingScroll;

	public DecorationBarPanel(DecorationController controller) {
		super(controller);
	}

	@Override
	public void resetState() {
		super.resetState();
		packPath = null;
		// Rebuilds the views and clears stickers before the load starts, so onPostExecute later
		// fills its adapters into the new views.
		setupView();
		// 0 makes the load select index 0, which is always the recent entry because reload adds it
		// first.
		packId = 0;
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void openPack(String packPath, int packId) {
		super.openPack(packPath, packId);
		this.packPath = packPath;
		setupView();
		// onPostExecute reads packId only later on the UI thread, so the pack set here is the one
		// the load selects.
		this.packId = packId;
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void restorePack(String packPath, int packId) {
		super.restorePack(packPath, packId);
		this.packPath = packPath;
		// -1 keeps the pack chosen before. Unlike openPack the views are not rebuilt, so if the
		// reloaded catalog has as many entries as the list on screen, the load leaves adapters and
		// selection as they are.
		if (packId != -1) {
			this.packId = packId;
		}
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Clears all stickers and replaces iconBanner and packList with freshly inflated views, whose
	 * adapters the next load sets.
	 */
	private void setupView() {
		prepareItems();
		getBaseLayer().setTranslatable(true);
		getBaseLayer().setScalable(true);
		// Turns sticker controls back on, since commitEdits turns them off after flattening.
		getStickerManager().setControlsEnabled(true);
		getStickerManager().clearStickers();
		getStickerManager().initControls();
		getStickerManager().resetSelection();
		// Registers this panel for sticker callbacks; the handlers in this class have empty
		// bodies.
		getStickerManager().setListener(this);
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.decoration_bar_layout, null);
		layout.findViewById(R.id.bt_store).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the two flags that updateStoreBadge tests so that the red point ends up
				// hidden.
				AppPrefs.setDecorationStoreTabClicked(true);
				MaterialUpdateChecker.setMaterialChecked(false);
				updateStoreBadge(v);
				getActivity().startActivity(new Intent(getActivity(), StickerPackCloudPreviewActivity.class));

				EventLogger.report("dsc", "s", 1);
			}
		});

		updateStoreBadge(layout);

		iconBanner = (BannerView)layout.findViewById(R.id.decoration_icon_list);
		packList = (HorizontalListView)layout.findViewById(R.id.decoration_package_list);
		// Null makes the next load build new adapters, because onPostExecute keeps the old ones
		// only when an adapter exists and the item count is unchanged.
		itemAdapter = null;
		// This panel receives the banner's scroll bound callbacks.
		iconBanner.setScrollBoundsNotify(this);
		setupListViews(layout);
	}

	private void updateStoreBadge(View layout) {
		// The red point is hidden only when the store tab was clicked and the checker's flag is
		// false; every other combination shows it.
		if (AppPrefs.isDecorationStoreTabClicked() && !MaterialUpdateChecker.isMaterialChecked()) {
			layout.findViewById(R.id.view_red_point).setVisibility(View.GONE);
		} else {
			layout.findViewById(R.id.view_red_point).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty in this class; setupView calls it before anything else.
	 */
	@Override
	protected void prepareItems() {
	}

	@Override
	public boolean commitEdits() {
		boolean result = super.commitEdits();
		// Controls go off only when the base class actually flattened stickers; setupView turns
		// them on again.
		if (result) {
			getStickerManager().setControlsEnabled(false);
		}
		return result;
	}

	/**
	 * Adapter for the list of decoration packs
	 */
	class ItemAdapter extends BaseAdapter {
		/**
		 * The list of the catalog this adapter was built from, held by reference through getItems.
		 */
		private List<DecorationItem> items;
		/**
		 * Index into items of the highlighted pack; -1 until a click or selectIndex sets it.
		 */
		private int selectedIndex = -1;
		/**
		 * Index at the last click or selection, used to tell a repeated tap from a tap on a new
		 * row.
		 */
		private int prevIndex = -1;

		public ItemAdapter(DecorationCatalog catalog) {
			this.items = catalog.getItems();
		}

		public void markSelected() {
			// Forces the banner on and records the current index, so a following tap on the same
			// row toggles it off.
			itemSelected = true;
			prevIndex = selectedIndex;
			notifyDataSetChanged();
		}

		public void onItemClick2(View view, int index) {
			selectedIndex = index;
			DecorationItem clicked = items.get(selectedIndex);
			if (clicked instanceof RecentDecorationItem) {
				EventLogger.report("dsc", "r", 1);
			}

			layerAdapter.setCategory(clicked);
			// A tap on a new row always selects; a repeated tap toggles. Example: with prevIndex
			// -1, tapping row 2 gives true, tapping row 2 again gives false so the banner stays
			// hidden, and a third tap gives true.
			if (selectedIndex != prevIndex) {
				itemSelected = true;
			} else {
				itemSelected = !itemSelected;
			}
			prevIndex = selectedIndex;
			// The banner is hidden here and shown again by getView for the selected row only if
			// itemSelected is now true.
			hideBanner();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return getItemAt(arg0);
		}

		public DecorationItem getItemAt(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.decoration_bottom_image_view, parent, false);

				ImageView iconImageView = (ImageView)convertView.findViewById(R.id.decoration_item_image);
				// The tag holds the icon view so recycled rows skip findViewById.
				convertView.setTag(iconImageView);
			}

			ImageView iconImageView = (ImageView)convertView.getTag();

			// Drawing the selected row is what shows the banner, so any redraw while itemSelected
			// holds shows it again and uses up pendingScroll.
			if (position == selectedIndex && DecorationBarPanel.this.itemSelected) {
				showBanner();
				convertView.setSelected(true);
			} else {
				convertView.setSelected(false);
			}
			// Icon source by kind: the recent entry uses a drawable, downloaded packs a file path,
			// and all other entries an asset path.
			if (items.get(position) instanceof RecentDecorationItem) {
				iconImageView.setImageResource(R.drawable.decoration_recent_normal);
			} else if (items.get(position) instanceof PackDecorationItem) {
				iconImageView.setImageBitmap(LocalImageLoader.loadFileBitmap(items.get(position).getPreviewPath()));
			} else {
				iconImageView.setImageBitmap(
						LocalImageLoader.loadAssetBitmapStream(getActivity(), items.get(position).getPreviewPath()));
			}
			return convertView;
		}

		private void goBack() {
			// Callers must keep selectedIndex above 0, as back does. pendingScroll makes the next
			// showBanner pass true to refreshPage; goNext never sets it.
			selectedIndex--;
			DecorationBarPanel.this.layerAdapter.setCategory(items.get(selectedIndex));

			DecorationBarPanel.this.packList.setSelection(selectedIndex);

			this.prevIndex = selectedIndex;
			DecorationBarPanel.this.pendingScroll = true;
			notifyDataSetChanged();
		}

		private void goNext() {
			// next keeps the new index below getCount before calling this.
			selectedIndex++;
			DecorationBarPanel.this.layerAdapter.setCategory(items.get(selectedIndex));

			DecorationBarPanel.this.packList.setSelection(selectedIndex);

			this.prevIndex = selectedIndex;

			notifyDataSetChanged();
		}

		private void selectIndex(int index) {
			// Unlike onItemClick2 this always selects and does not hide the banner first; the
			// redraw shows it for the new index.
			itemSelected = true;
			selectedIndex = index;
			prevIndex = selectedIndex;
			layerAdapter.setCategory(items.get(selectedIndex));

			packList.setSelection(index);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onIndexChanged(int index) {
		// Hides the banner and deselects; the row highlight stays until the list next redraws.
		hideBanner();
		itemSelected = false;
	}

	@Override
	public void next() {
		// Past the last pack there is no next one.
		if (itemAdapter.selectedIndex < itemAdapter.getCount() - 1) {
			itemAdapter.goNext();
		}
	}

	@Override
	public void back() {
		// Before the first item there is no earlier one.
		if (itemAdapter.selectedIndex > 0) {
			itemAdapter.goBack();
		}
	}

	/**
	 * Adds the clicked icon as a sticker
	 *
	 * @param path
	 *            Image resource path
	 * @param fromAsset
	 *            Is it in asset
	 */
	@Override
	public void onIconClick(String path, boolean fromAsset) {
		Bitmap bitmap;
		if (fromAsset) {
			// Asset paths are opened through the controller's activity; other paths are read as
			// files.
			bitmap = LocalImageLoader.loadAssetBitmap(getController().getActivity(), path);
		} else {
			bitmap = LocalImageLoader.loadFileBitmap(path);
		}
		getStickerManager().addSticker(bitmap);
		// Keeps the next list redraw from showing the banner again; the banner itself is not
		// hidden here.
		itemSelected = false;
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loading indicator shown in onPreExecute and hidden in onPostExecute, both on the UI
		 * thread.
		 */
		private EditorHelper progress;
		/**
		 * Each load fills a catalog of its own, created on the UI thread, filled by reload in the
		 * background and read back in onPostExecute; a new intent and the resume after it start two
		 * loads at once.
		 */
		private final DecorationCatalog loading = new DecorationCatalog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new EditorHelper();
			progress.showLoading(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and touches only this task's own catalog until onPostExecute.
			loading.reload();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progress != null) {
				progress.hideLoading();
			}
			// The catalog is replaced even when the early return below keeps the current adapters.
			catalog = loading;

			// Same item count as the list on screen keeps the current adapters, selection and
			// banner. Example: 12 reloaded entries over a list of 12 return here, while 13 rebuild
			// everything.
			if (itemAdapter != null && !this.isDifferentSize(catalog.getItems(), itemAdapter.items)) {
				return;
			}
			// A new pager adapter, with this panel as its icon listener, replaces the banner's
			// content before the list adapter that feeds it categories is created.
			layerAdapter = new DecorationPagerAdapter(getActivity());
			layerAdapter.setListener(DecorationBarPanel.this);

			iconBanner.setAdapter(layerAdapter);

			iconBanner.notifyAdapterChanged();
			itemAdapter = new ItemAdapter(catalog);
			packList.setAdapter(itemAdapter);
			packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemAdapter.onItemClick2(view, position);
				}
			});
			// With selectedIndex still -1 this only sets itemSelected; selectIndex below sets the
			// real index.
			itemAdapter.markSelected();

			int selectedIndex = 0;
			// packId 0 keeps index 0. Otherwise the first PackDecorationItem with a matching id
			// wins, and no match also falls back to 0. Example: items [recent, pack at .../1234,
			// asset pack] with packId 1234 select index 1.
			if (packId != 0) {
				List<DecorationItem> items = catalog.getItems();
				for (int i = 0; i < items.size(); i++) {
					DecorationItem item = items.get(i);
					if (item instanceof PackDecorationItem) {
						if (((PackDecorationItem)item).getPackId() == packId) {
							selectedIndex = i;
							break;
						}
					}
				}
			}
			itemAdapter.selectIndex(selectedIndex);
		}

		private boolean isDifferentSize(List<DecorationItem> items1, List<DecorationItem> items2) {
			// A null list counts as different, so the load rebuilds.
			if (items1 == null || items2 == null) {
				return true;
			}
			return items1.size() != items2.size();
		}
	}

	@Override
	public void onStickerRemoved(ScalableSticker sticker) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onStickerRemoved(DecorationLayer layer) {
	}

	private void showBanner() {
		if (iconBanner != null) {
			iconBanner.setVisibility(View.VISIBLE);

			// pendingScroll is used for one refresh only and reset right after it.
			iconBanner.refreshPage(pendingScroll);
			pendingScroll = false;
		}
	}

	private void hideBanner() {
		if (iconBanner != null) {
			// INVISIBLE keeps the banner's space in the layout, unlike GONE.
			iconBanner.setVisibility(View.INVISIBLE);
		}
	}
}
