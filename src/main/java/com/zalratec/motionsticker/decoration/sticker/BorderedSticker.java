/*
 * Draws a focus frame around one selected sticker, made of three views in the editor's layout:
 * this layer centered on the sticker, a border view holding a stroked rectangle, and a mirror
 * handle. show checks the index, records it in host.pendingIndex and calls updateFrame, which
 * draws the border and then places the mirror. Only after that does show position and raise this
 * layer. hide undoes each step, resets pendingIndex to -1, and clears the shared visible flag that
 * toggleVisible flips.
 */
package com.zalratec.motionsticker.decoration.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratec.motionsticker.decoration.StickerEditor;
import com.zalratec.motionsticker.imageeditor.Vector2;

public class BorderedSticker extends DecorationLayer {

	/**
	 * The editor's layout; the mirror, the border view and this layer are all placed in it.
	 */
	protected RelativeLayout container;
	/**
	 * Added invisible in the constructor and shown by alignMirror; checkHit reports hits on it
	 * only while it is VISIBLE.
	 */
	protected DecorationLayer mirrorSticker;
	private ImageView borderView;
	private Bitmap borderBitmap;
	public boolean visible = true;

	public BorderedSticker(ImageView imageView, Bitmap mBitmap,
			ImageView mirror, Bitmap mirrorBit, StickerEditor editor) {
		super(imageView, mBitmap, editor);
		container = editor.getLayout();
		mirrorSticker = new DecorationLayer(mirror, mirrorBit, editor);
		mirrorSticker.setRotatable(false);
		mirrorSticker.setScalable(false);

		// The mirror is added only once, here, so show and hide only move it or change its
		// visibility.
		container.addView(mirrorSticker.imageView);
		mirrorSticker.imageView.setVisibility(View.INVISIBLE);

		this.setRotatable(false);
		this.setScalable(false);
	}

	@Override
	public boolean fitImage() {
		return super.fitImage();
	}

	/**
	 * A hit on this layer itself (the rotate button) while it is shown.
	 */
	public boolean checkRotateHit(Vector2 point, int actionIndex) {
		return visible && containsPoint(point, actionIndex);
	}

	public boolean checkHit(Vector2 point, int actionIndex) {
		// Returns false while the mirror is INVISIBLE (after construction) or GONE (after hide).
		return mirrorSticker.getImageView().getVisibility() == View.VISIBLE ? mirrorSticker
				.containsPoint(point, actionIndex) : false;
	}

	public void toggleVisible() {
		visible = !visible;
		refreshVisibility();
	}

	private void refreshVisibility() {
		if (visible) {
			// Targets the last sticker in the host list. With an empty list this passes -1, and
			// show throws.
			show(host.getStickers().size() - 1);
		} else {
			hide();
		}
	}

	public void show(int stickerIndex) {
		if (stickerIndex < 0 || stickerIndex >= host.getStickers().size()) {
			throw new IllegalArgumentException();
		}
		DecorationLayer sticker = (DecorationLayer) host.getStickers().get(stickerIndex);
		// A hidden sticker gets no frame; this returns early and leaves pendingIndex unchanged.
		if (sticker.getImageView().getVisibility() != View.VISIBLE) {
			return;
		}

		host.pendingIndex = stickerIndex;
		visible = true;
		updateFrame(sticker);
		double centerX = sticker.getBoundingBox().center.x;
		double centerY = sticker.getBoundingBox().center.y;
		// bitmapWidth is an int, so the halving truncates: for a center x of 100 and a width of
		// 61, left is 100 - 30 = 70.
		double left = centerX - bitmapWidth / 2;
		double top = centerY - bitmapHeight / 2;
		// Resetting first drops any earlier transform, so this layer is only translated.
		matrix.reset();
		matrix.postTranslate((float) left, (float) top);
		imageView.setImageMatrix(matrix);

		int viewCount = container.getChildCount();
		int index = container.indexOfChild(imageView);
		// hide removes this view, so it is re-added here. Either way it ends above the border and
		// the mirror, which updateFrame raised just before.
		if (index >= 0 && index < viewCount) {
			imageView.bringToFront();
		} else {
			container.addView(imageView);
		}
		imageView.invalidate();
	}

	protected void updateFrame(DecorationLayer sticker) {
		// If drawBorder throws, alignMirror is skipped. Errors, including an OutOfMemoryError from
		// bitmap allocation, are only printed, and show continues.
		try {
			drawBorder(sticker);
			alignMirror(sticker);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏当前焦点sticker
	 */
	public void hide() {
		host.pendingIndex = -1;
		int viewCount = container.getChildCount();
		int index = container.indexOfChild(imageView);
		if (index >= 0 && index < viewCount) {
			container.removeView(imageView);
		}
		hideBorder();
		hideMirror();
		visible = false;
	}

	private void alignMirror(DecorationLayer sticker) {
		float[] values = new float[9];
		sticker.getImageMatrix().getValues(values);
		Matrix m = new Matrix();
		// values[2] and values[5] are the translation terms, where the sticker bitmap's top-left
		// corner lands. For example, (120.7, 40.2) with a 40x40 mirror gives (100, 20).
		m.postTranslate((int) (values[2]) - mirrorSticker.bitmapWidth / 2,
				(int) (values[5]) - mirrorSticker.bitmapHeight / 2);
		mirrorSticker.setMatrix(m);
		mirrorSticker.imageView.bringToFront();
		mirrorSticker.imageView.setVisibility(View.VISIBLE);
	}

	private Paint createBorderPaint() {
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(216, 255, 255, 255));
		paint.setStrokeWidth(8);
		return paint;
	}

	private void drawBorder(DecorationLayer sticker) {
		// A zero-sized sticker gets no border, because a bitmap cannot be created with a zero
		// dimension.
		if (sticker.bitmapWidth == 0 || sticker.bitmapHeight == 0) {
			return;
		}
		if (borderView == null) {
			borderView = new ImageView(imageView.getContext());
			// The first call builds a full-view ImageView in MATRIX mode, so the sticker's matrix
			// can map the border bitmap onto the sticker. On this call the stroke keeps its 8 px
			// width.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
			borderView.setLayoutParams(layoutParams);
			borderView.setScaleType(ImageView.ScaleType.MATRIX);
			borderBitmap = Bitmap.createBitmap(sticker.bitmapWidth,
					sticker.bitmapHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(borderBitmap);
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			Paint paint = createBorderPaint();
			// The rectangle ends at width-1 and height-1 so the right and bottom edges fall inside
			// the bitmap.
			canvas.drawRect(new Rect(0, 0, sticker.bitmapWidth - 1,
					sticker.bitmapHeight - 1), paint);
			borderView.setImageBitmap(borderBitmap);
			container.addView(borderView);
		} else {
			borderBitmap = Bitmap.createBitmap(sticker.bitmapWidth,
					sticker.bitmapHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(borderBitmap);
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			float[] values = new float[9];
			sticker.matrix.getValues(values);
			// The x-axis scale length is independent of rotation. Dividing the stroke by it keeps
			// the border about 8 px on screen: at scale 2, 4 bitmap px map to 8 screen px.
			float scale = (float) Math.sqrt(values[Matrix.MSCALE_X]
					* values[Matrix.MSCALE_X] + values[Matrix.MSKEW_X]
					* values[Matrix.MSKEW_X]);
			Paint paint = createBorderPaint();
			paint.setStrokeWidth(8 / scale);
			canvas.drawRect(new Rect(0, 0, sticker.bitmapWidth - 1,
					sticker.bitmapHeight - 1), paint);
			borderView.setImageBitmap(borderBitmap);
		}
		// The border bitmap is sticker-sized, so the sticker's own matrix lines it up exactly with
		// the sticker.
		borderView.setImageMatrix(sticker.matrix);
		borderView.bringToFront();
		borderView.setVisibility(View.VISIBLE);
	}

	private void hideBorder() {
		if (borderView != null) {
			borderView.setVisibility(View.GONE);
		}
	}

	private void hideMirror() {
		if (mirrorSticker != null) {
			mirrorSticker.imageView.setVisibility(View.GONE);
		}
	}
}
