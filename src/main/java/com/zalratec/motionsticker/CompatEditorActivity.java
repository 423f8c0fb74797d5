package com.zalratec.motionsticker;

import android.os.Handler;

import com.zalratec.motionsticker.view.JigsawTextView;

/**
 * Base of the two collage screens (the classic collage and the poster editor). CollageEditor and
 * CollageLayout drive the screen through these roles; each editor fills them with its own panels.
 */
public abstract class CompatEditorActivity extends BaseActivity {

    /** Width in pixels that the collage canvas may take. */
    public abstract int getRenderAreaWidth();

    /** Height in pixels that the collage canvas may take. */
    public abstract int getRenderAreaHeight();

    /** Shows the rotate, flip and replace menu of a cell at screen position x, y. */
    public abstract void showEditMenu(int x, int y);

    public abstract void hideEditMenu();

    /** Closes the background panel. */
    public abstract void dismissPanels();

    /** Closes the gap panel. */
    public abstract void dismissPopups();

    /** Called on each touch of the canvas, after the panels are closed. */
    public abstract void refreshMenus();

    /** Called once the editor has built the views of a layout. */
    public abstract void onLayoutRebuilt();

    /** A text of the template was tapped for editing. */
    public abstract void onTextViewSelected(JigsawTextView textView);

    /** The photos could not be loaded; the screen closes. */
    public abstract void onBitmapLoadFailed();

    /** Index of the chosen background pattern, -1 for none. */
    public abstract int getSelectedBackgroundIndex();

    /** Marks a background pattern as chosen in the background panel. */
    public abstract void setBackgroundSelection(int index);

    /** Marks a palette colour as chosen in the background panel; -1 for none. */
    public abstract void setSelectedColorIndex(int index);

    /** true: the collage has changed since the last save, so saving renders it again. */
    public abstract void setProgressVisible(boolean visible);

    /** true while the cells may be moved freely instead of being kept inside their frames. */
    public abstract boolean isSelectMode();

    /** The main-thread handler that receives the editor's load results. */
    public abstract Handler getHandler();
}
