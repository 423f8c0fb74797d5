package com.zalratec.motionsticker.decoration.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.motionsticker.decoration.DecorationController;
import com.zalratec.motionsticker.decoration.MatrixGestureController;
import com.zalratec.motionsticker.decoration.StickerEditor;

/**
 * Base of the sticker editor's menus: the editor opens a pack (or the default item), refreshes
 * the packs when it comes back, and ends the editing before it saves. A menu shows its views in
 * the controller's action area.
 */
public abstract class MenuController {

    private final DecorationController controller;

    public MenuController(DecorationController controller) {
        this.controller = controller;
    }

    public DecorationController getController() {
        return controller;
    }

    public Activity getActivity() {
        return controller.getActivity();
    }

    public StickerEditor getStickerManager() {
        return controller.getStickerManager();
    }

    public MatrixGestureController getBaseLayer() {
        return getStickerManager().getBaseLayer();
    }

    /**
     * Opens the pack with this id (path "" when only the id is known).
     */
    public void selectItem(String packPath, int packId) {
        openPack(packPath, packId);
    }

    /**
     * Opens the menu on its default item.
     */
    public void selectDefault() {
        resetState();
    }

    /**
     * Reloads the packs and opens the one with this id; -1 keeps the open one.
     */
    public void updateItem(String packPath, int packId) {
        restorePack(packPath, packId);
    }

    /**
     * Ends the editing; true when it changed the image.
     */
    public boolean finishEditing() {
        return commitEdits();
    }

    public abstract void resetState();

    public abstract boolean commitEdits();

    public void openPack(String packPath, int packId) {
    }

    public void restorePack(String packPath, int packId) {
    }

    protected abstract void prepareItems();

    /**
     * Shows the menu's views in the action area, in place of the ones before.
     */
    protected void setupListViews(View layout) {
        ViewGroup actionLayout = controller.getActionLayout();
        actionLayout.removeAllViews();
        actionLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
