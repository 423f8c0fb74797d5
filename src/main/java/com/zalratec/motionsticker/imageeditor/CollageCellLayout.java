/*
 * Abstract base that turns a CollageTemplate's photo slots into per-cell screen geometry and
 * per-cell transform state, held in parallel public arrays indexed by cell. The constructor has
 * the template parse its layers for the number of selected images. initLayout then sizes every
 * array to that count, scales each slot rectangle to fit the target canvas, and resets offsets,
 * scales and scale limits. Subclasses supply setupCells, computeCellLayout and setBitmapAt, and
 * may override drawCell, createOverlayView and processBitmap. Touch code reads and writes the
 * arrays directly; they are null before initLayout and after release.
 */
package com.zalratec.motionsticker.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.poster.PosterMaskEffect;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.template.layer.BackgroundLayer;
import com.zalratec.motionsticker.template.layer.BaseLayer;
import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.template.layer.TextLayer;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

import java.util.ArrayList;

abstract public class CollageCellLayout {

	/**
	 * Corners of each cell's unrotated box in fitted canvas pixels; findCellAt tests touches
	 * against them.
	 */
	public Vector2[]	topLeft;
	public Vector2[]	bottomRight;
    public int[]		cellWidths;
    public int[]		cellHeights;
    /**
     * Per-cell pan offset, zeroed by initLayout and resetCell.
     */
    public int[]		offsetX;
    public int[]		offsetY;
    /**
     * Per-cell zoom, kept within minScale..maxScale by setScale; initLayout sets those limits to
     * 0.3 and 2.
     */
    public float[]		scales;
	public float[]		cellRotations;
	
	protected float[]	maxScale;
	protected float[]	minScale;
	public float[]		fillScales;
	public int[]		centerX;
	public int[]		centerY;
    /**
     * Set in initLayout from the image selection count, not from the template's slot count; every
     * per-cell array has this length.
     */
    public int			cellCount;
    protected boolean	isReady = false;
    /**
     * Only read in release, where each non-null entry is released before the array is dropped.
     */
    protected EditorItem[] itemEffects = null;
    protected CollageTemplate template;
    
    public String sourceName = null;
    
	/**
	 * initLayout divides the requested size by these, so they hold the template's design size on
	 * entry; it then replaces them with the fitted size that createBackground uses.
	 */
	public int			canvasWidth;
	public int			canvasHeight;
    
    public CollageCellLayout(Context context, CollageTemplate template) {
    	// With a null template nothing is parsed and template stays null, and getTemplateElements
    	// and getTemplateFrames then return null.
    	if (template != null) {
    		// Layers are parsed for the number of images selected at construction time, so the
    		// parsed template depends on the selection manager's state at that moment.
    		int selected = ImageSelectionManager.getInstance().getSelectedCount();
    		if (template instanceof CollageTemplate) {
    			this.template = template;
    			this.template.parseLayers(context, selected);
    		}
    	}
    }

    /**
     * Returns the first cell whose box strictly contains the point, so points on an edge don't
     * match and overlapping boxes go to the lower index; -1 when nothing matches or the layout
     * isn't built. Example: box (10,10)-(110,60) contains (50,30) but not (10,30).
     */
    public int findCellAt(int x, int y) {
    	if (topLeft == null || bottomRight == null)
    		return -1;
    	
        for (int i = 0; i < cellCount; i++) {
            if (topLeft[i].x < x && bottomRight[i].x > x && topLeft[i].y < y && bottomRight[i].y > y) {
                return i;
            }
        }
        return -1;
    }

    public int hitTest(int[] offset, float x, float y) {
        // Coordinates are truncated to int, and offset is not used.
        return findCellAt((int) x, (int) y);
    }

    /**
     * Out-of-range indexes are ignored. fillScales is left as it is.
     */
    public void resetCell(int index) {
        if ((index < 0) || (index >= cellCount))
            return;
        
        offsetX[index] = 0;
        offsetY[index] = 0;
        // cellRotations keeps its template value.
        scales[index] = 1.0f;
    }

    /**
     * Empty in this class, so the two-finger rotation gesture changes nothing unless a subclass
     * overrides it.
     */
    public void setRotation(int index, double angle) {
    }

    /**
     * Stores the value, then clamps it. With limits 0.3 and 2, a request of 2.5 stores 2 and 0.1
     * stores 0.3. The index is not range-checked.
     */
    public void setScale(int index, float scale) {
    	scales[index] = scale;
    	if (scale > maxScale[index]) {
    		scales[index] = maxScale[index];
    	}
    	if (scale < minScale[index]) {
    		scales[index] = minScale[index];
    	}
    }

    /**
     * Passes the whole array for each index 0..cellCount-1; setBitmapAt decides which entry to
     * use.
     */
    public void setBitmaps(Bitmap[] bitmaps) {
        for (int i = 0; i < cellCount; i++) {
            setBitmapAt(bitmaps, i);
        }
    }

    // template类的函数，封装一下
    public Bitmap createBackground(Context context){
    	// Returns the fill layer's pattern at the current canvasWidth x canvasHeight, or null when
    	// the template has no fill layer or the layer yields no pattern.
    	BackgroundLayer colorLay = template.getFillLayer();
    	if (colorLay != null) {
    		Bitmap result = colorLay.loadPattern(context, canvasWidth, canvasHeight);
    		if (result != null) {
    			return result;
    		}
    	}
    	return null;
    }
    
    public int getBackgroundColor(Context context){
    	BackgroundLayer colorLay = template.getFillLayer();
    	if (colorLay != null) {
    		return colorLay.getColor();
    	}
    	// White is the fallback when the template has no fill layer.
    	return Color.WHITE;
    }

    public void initLayout(Context context, int canvasW, int canvasH){
    	ArrayList<PhotoSlot> layouts = template.getImageLayers();
    	// layouts.get(i) below assumes the template has at least as many image layers as there are
    	// selected images.
    	cellCount = ImageSelectionManager.getInstance().getSelectedCount();
    	
        // setupCells runs before the arrays are reallocated, so on the first call it sees them as
        // null.
        setupCells(layouts, cellCount);
        
        topLeft = new Vector2[cellCount];
        bottomRight = new Vector2[cellCount];
        offsetX = new int[cellCount];
        cellWidths = new int[cellCount];
        cellHeights = new int[cellCount];
        offsetY = new int[cellCount];
        scales = new float[cellCount];
        cellRotations = new float[cellCount];
        
		maxScale = new float[cellCount];
		minScale = new float[cellCount];
		fillScales = new float[cellCount];
		
		centerX = new int[cellCount];
		centerY = new int[cellCount];
		
		// A uniform fit with the smaller ratio keeps the aspect. Example: design 1000x1500 into
		// 720x1280 gives 0.72 and 0.853, so 0.72 is used and the canvas becomes 720x1080.
		float scaleX = ((float) canvasW) / canvasWidth;
		float scaleY = ((float) canvasH) / canvasHeight;
		float scaleFactor = scaleX;
		if (scaleY < scaleFactor) {
			scaleFactor = scaleY;
		}
		
		canvasWidth = (int) (canvasWidth * scaleFactor);
		canvasHeight = (int) (canvasHeight * scaleFactor);
		
        for (int i = 0; i < cellCount; i++) {
        	// Runs before this cell's corners are set; its return value is discarded.
        	computeCellLayout(i);
        	PhotoSlot curLay = layouts.get(i);
            topLeft[i] = new Vector2();
            bottomRight[i] = new Vector2();

            // Example at factor 0.72: a slot centred at (500,400) sized 300x200 becomes 216x144,
            // with topLeft (252,216), centre (360,288) and bottomRight (468,360). Halving uses
            // integer division, so odd sizes lose half a pixel.
            cellWidths[i] = (int) (curLay.getWidth() * scaleFactor);
            cellHeights[i] = (int) (curLay.getHeight() * scaleFactor);
            topLeft[i].x = curLay.getCenterX() * scaleFactor - cellWidths[i] / 2;
            topLeft[i].y = curLay.getCenterY() * scaleFactor - cellHeights[i] / 2;
			centerX[i] = (int) (topLeft[i].x + cellWidths[i] / 2);
			centerY[i] = (int) (topLeft[i].y + cellHeights[i] / 2);
            bottomRight[i].x = (topLeft[i].x + cellWidths[i]);
            bottomRight[i].y = (topLeft[i].y + cellHeights[i]);

            cellRotations[i] = curLay.getRotate();
            offsetX[i] = 0;
            offsetY[i] = 0;
            
            scales[i] = 1.0f;

            maxScale[i] = 2f;
            minScale[i] = 0.3f;
        }
        
    }

    public boolean canSelect(){
    	return true;
    }
    
    public ArrayList<? extends BaseLayer> getTemplateElements(){
    	if (template != null)
    		return template.getDecorationLayers();
    	else
    		return null;
    }
    
    public ArrayList<? extends TextLayer> getTemplateFrames(){
    	if (template != null)
    		return template.getTextLayers();
    	else
    		return null;
    }

    /**
     * The parameters shadow the fields of the same name. The template's config size for cellCount
     * is fitted into them, with the config height capped at 1920 first. Example: config 1080x2400
     * into 720x1000 uses a height of 1920, giving 0.667 and 0.521, so 0.521 is returned.
     */
    public float computeScale(int canvasWidth, int canvasHeight) {
        int sampleWidth = template.getConfigWidth(cellCount);
        int sampleHeight = template.getConfigHeight(cellCount);
		if (sampleHeight > 1920) {
            sampleHeight = 1920;
        }
        final float scaleW = (float) canvasWidth / sampleWidth;
        final float scaleH = (float) canvasHeight / sampleHeight;
        if (scaleH < scaleW) {
            return scaleH;
        } else {
            return scaleW;
        }
    }

    /**
     * Nulls every per-cell array and releases each non-null editor item. Afterwards findCellAt
     * returns -1, and every other array user needs initLayout to run again.
     */
    public void release() {
    	if (topLeft != null) {
    		for (int i=0; i<topLeft.length;i++) {
    			topLeft[i] = null;
    		}
    		topLeft = null;
    	}
    	
    	if (bottomRight != null) {
    		for (int i=0; i<bottomRight.length;i++) {
    			bottomRight[i] = null;
    		}
    		bottomRight = null;
    	}
    	
    	cellWidths = null;
    	cellHeights = null;
    	offsetX = null;
    	offsetY = null;
    	scales = null;
    	cellRotations = null;
    	
    	maxScale = null;
    	minScale = null;
    	fillScales = null;
    	centerX = null;
    	centerY = null;

    	sourceName = null;

    	if (itemEffects != null && itemEffects.length > 0) {
    		for (EditorItem item : itemEffects) {
    			if (item != null)
    				item.release();
    		}
    	}
    	
    	itemEffects = null;
    }

    // Creates the editor item for the given item type
    protected EditorItem createItem(int type) {
        EditorItem item;
        // Type 1 gives a BlankEditorItem, 3 a PosterMaskEffect, and 2 or any other value a
        // ShapeItem.
        switch (type) {
            case 1:
                item = new BlankEditorItem();
                break;
            case 2:
                item = new ShapeItem();
                break;
            case 3:
                item = new PosterMaskEffect();
                break;
            default:
                item = new ShapeItem();
                break;
        }
        return item;
    }


    /**
     * Called first in initLayout, with the template's image layers and the selected count.
     */
    abstract protected void setupCells(ArrayList<? extends PhotoSlot> layouts, int cellCount);

    /**
     * Called by setBitmaps once for each index.
     */
    abstract public void setBitmapAt(Bitmap[] bitmaps, int index);

    /**
     * Draws a cell's Bitmap. The default implementation will just scale and
     * draw the original Bitmap.
     *
     * @param canvas            The canvas that the image should be drawn on
     * @param bitmap            The Bitmap to be drawn inside the cell
     * @param cellRect          The source rectangle of the Bitmap
     * @param precisionCellRect The rectangle where the cell content should be drawn
     * @param paint             The paint used for drawing
     */
    protected void drawCell(int cellIndex, Canvas canvas, Bitmap bitmap, Rect cellRect, Rect precisionCellRect,
                            AlphaPaint paint, float scaleNow) {
        canvas.drawBitmap(bitmap, cellRect, precisionCellRect, paint);
    }

    /**
     * A layout can implement an additional view that appears on top of the
     * editor image. The default implementation returns a view without a clip
     * path.
     *
     * @param context The application context
     * @return An EditorImageView meant to be displayed on top of the editor
     * image
     */
    public EditorImageView createOverlayView(Context context, int cellIndex) {
        return new EditorImageView(context, (Path) null);
    }

    /**
     * Processes a Bitmap of a cell. The default implementation returns the
     * input unchanged.
     *
     * @param context    The context
     * @param input      The input Bitmap
     * @return The modified Bitmap
     */
    public Bitmap processBitmap(Context context, Bitmap input, int cellIndex) {
        return input;
    }

    /**
     * Called once per cell at the start of initLayout's loop, which ignores the returned int.
     */
    abstract protected int computeCellLayout(int cellIndex);

}
