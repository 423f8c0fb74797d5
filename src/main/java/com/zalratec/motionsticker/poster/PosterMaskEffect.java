/*
 * Cuts a photo slot's image to the slot's shape using the slot's mask bitmap, and uses the same
 * mask for hit testing and the editor overlay. configure must run first: it loads the mask and
 * overlay bitmaps at the given scale and records the slot's source size, which draw later uses to
 * rescale the mask. filterBitmap passes the input through a PosterEffect looked up by effectName,
 * or returns it as is. release recycles the held bitmaps and clears the effect name.
 */
package com.zalratec.motionsticker.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.zalratec.motionsticker.imageeditor.CollageCellLayout;
import com.zalratec.motionsticker.imageeditor.EditorItem;
import com.zalratec.motionsticker.imageeditor.Vector2;
import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

public class PosterMaskEffect implements EditorItem {
	private Bitmap maskBitmap = null;
	private float rotation = 0.0f;

	// mask colour that marks the hit area
	int transparentColor = Color.parseColor("#FF000000");
	private Bitmap overlayBitmap = null;
	private Bitmap extraBitmap = null;
	
	int maskWidth = 0;
	int maskHeight = 0;

	private String effectName = null;

	@Override
	public void configure(Context context, PhotoSlot slot, Vector2 topLeft, float scale, int imageCount) {
		maskBitmap = slot.getMaskBitmap(context, scale);
		overlayBitmap = slot.getEditBitmap(context, scale);
		maskWidth = slot.getSourceWidth();
		maskHeight = slot.getSourceHeight();
	}

	@Override
	public Bitmap filterBitmap(Context context, Bitmap input) {
		// PosterEffectFactory returns null for a tag it has no registry entry for; the input is
		// then returned as is.
		if (effectName != null && effectName.length() >= 0) {
			PosterEffect effect = PosterEffectFactory.createEffect(effectName);
			if (effect != null) {
				return effect.render(context, input);
			}
		}

		return input;
	}

	@Override
	public boolean hitTest(CollageCellLayout layout, int imageId, int x, int y) {
		// Converts view coordinates to mask pixel coordinates by subtracting this image's cell
		// top-left; e.g. a touch at (150, 90) with top-left (100, 50) reads mask pixel (50, 40).
		int bitmapX = (int) (x - layout.topLeft[imageId].x);
		int bitmapY = (int) (y - layout.topLeft[imageId].y);

		if (bitmapX < 0 || bitmapY < 0
				|| bitmapX >= maskBitmap.getWidth() || bitmapY >= maskBitmap.getHeight())
			return false;

		int pixel = maskBitmap.getPixel(bitmapX, bitmapY);

		// Any pixel whose alpha equals that of transparentColor, 255, counts as a hit, whatever
		// its RGB.
		return pixel == transparentColor || Color.alpha(pixel) == Color.alpha(transparentColor);
	}

	@Override
	public void draw(Canvas canvas, Bitmap bitmap,
			Rect filterSrcRect, Rect destRect, AlphaPaint paint, float scale) {
		// The mask is rescaled from the slot's source size on every call; e.g. a 400-pixel-wide
		// source at scale 0.5 gives a 200-pixel-wide mask.
		Bitmap mask = Bitmap.createScaledBitmap(maskBitmap, (int) (maskWidth * scale),
				(int) (maskHeight * scale), false);
		Bitmap resultBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(resultBmp);
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		resultCanvas.drawBitmap(bitmap, matrix, paint);

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the rotated photo only where the mask is opaque and scales its alpha by the
		// mask's alpha, cutting the photo to the slot shape.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		resultCanvas.drawBitmap(mask, null, filterSrcRect, mPaint);

		// Only the filterSrcRect region, where the mask was stretched, is copied to destRect.
		canvas.drawBitmap(resultBmp, filterSrcRect, destRect, paint);
	}

	@Override
	public EditorImageView createOverlayView(Context context) {
		return new EditorImageView(context, maskBitmap, rotation,
				overlayBitmap, extraBitmap);
	}

	@Override
	public boolean clipsToShape() {
		return true;
	}

	@Override
	public boolean isRotatable() {
		return (effectName!= null && effectName.length() > 0);
	}

	@Override
	public void release() {
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (extraBitmap != null && !extraBitmap.isRecycled()) {
			extraBitmap.recycle();
			extraBitmap = null;
		}
		effectName = null;
	}
}
