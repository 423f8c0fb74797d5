/*
 * Base for decoration panels: it holds the layer list, the touch tool and the active layer, and at
 * construction finds the screen layout and the controller's operation queue. resetState refits the
 * base layer and lets it scale and move; commitEdits draws any stickers into the base layer and
 * then resets the sticker editor's state.
 */
package com.zalratec.motionsticker.decoration.panel;

import android.widget.RelativeLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.decoration.DecorationController;
import com.zalratec.motionsticker.decoration.OperationQueue;
import com.zalratec.motionsticker.decoration.sticker.DecorationLayer;
import com.zalratec.motionsticker.imageeditor.MultiTouchEventWrapper;
import com.zalratec.motionsticker.imageeditor.TouchEventWrapper;

import java.util.ArrayList;

public abstract class DecorationBasePanel extends MenuController {
	/**
	 * List of layers
	 */
	protected ArrayList<DecorationLayer> layers = new ArrayList<DecorationLayer>();

	/**
	 * Current edit tool
	 */
	protected TouchEventWrapper editorTool = new MultiTouchEventWrapper();

	/**
	 * Currently selected layer
	 */
	protected DecorationLayer activeLayer = null;
	protected RelativeLayout screenLayout;
	protected OperationQueue manager;

	public DecorationBasePanel(DecorationController controller) {
		super(controller);
		// Looks the layout up in the controller's activity, so that activity's view must already
		// contain screenLayout.
		screenLayout = (RelativeLayout)controller.getActivity().findViewById(R.id.screenLayout);
		manager = controller.getOperationQueue();
	}

	@Override
	public void resetState() {
		getBaseLayer().fitImage();
		getBaseLayer().setScalable(true);
		getBaseLayer().setTranslatable(true);
	}

	private void clearEditorState() {
		// Does nothing when there is no sticker manager.
		if (getStickerManager() != null) {
			getStickerManager().resetLayers();
			getStickerManager().setStickerBarEnabled(false);

			getStickerManager().setFlagLocked(false);
		}
	}

	@Override
	public boolean commitEdits() {
		boolean dirtied = false;
		// Returns false with no change when there is no sticker manager or no stickers; otherwise
		// the stickers are drawn into the base layer's bitmap, editor state is cleared and true is
		// returned.
		if (getStickerManager() != null && !getStickerManager().getStickers().isEmpty()) {
			getStickerManager().getBaseLayer().flattenLayers(getStickerManager().getStickers());
			clearEditorState();
			dirtied = true;
		}
		return dirtied;
	}

}
