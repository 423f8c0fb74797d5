/*
 * Adds a flag handle to the bordered focus frame, placed on the selected sticker's top-right
 * corner. The flag is built from a drawable resource and added to the layout invisible. Each
 * updateFrame first runs the parent's border and mirror steps, then moves the flag and makes it
 * visible. hide also hides the flag, and checkFlagHit reports hits only while it is visible.
 */
package com.zalratec.motionsticker.decoration.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.decoration.StickerEditor;
import com.zalratec.motionsticker.imageeditor.Vector2;

public class FlagSticker extends BorderedSticker {
	DecorationLayer flagSticker;

	public FlagSticker(ImageView imageView, Bitmap mBitmap, ImageView mirror,
			Bitmap mirrorBit, StickerEditor editor) {
		super(imageView, mBitmap, mirror, mirrorBit, editor);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Context mContext=imageView.getContext();
		this.container = editor.getLayout();
		ImageView flag = new ImageView(mContext);
		flag.setLayoutParams(layoutParams);
		flag.setScaleType(ImageView.ScaleType.MATRIX);
		// The resource must decode to a BitmapDrawable, or this cast fails in the constructor.
		Bitmap flagbit = ((BitmapDrawable) mContext.getResources()
				.getDrawable(R.drawable.flag_convert_n)).getBitmap();

		flagSticker = new DecorationLayer(flag, flagbit, editor);
		flagSticker.setRotatable(false);
		flagSticker.setScalable(false);

		// Like the mirror, the flag view is added once here and only moved or hidden afterwards.
		container.addView(flagSticker.imageView);
		flagSticker.imageView.setVisibility(View.INVISIBLE);
	}

	public boolean checkFlagHit(Vector2 point, int actionIndex) {
		return flagSticker.getImageView().getVisibility() == View.VISIBLE ? flagSticker
				.containsPoint(point, actionIndex) : false;
	}

	@Override
	protected void updateFrame(DecorationLayer sticker) {
		super.updateFrame(sticker);
		alignFlag(sticker);
	}

	private void alignFlag(DecorationLayer sticker) {
		float[] values = new float[9];
		sticker.getImageMatrix().getValues(values);
		// (bitmapWidth, 0) is the sticker bitmap's top-right corner. Mapping it through the image
		// matrix follows rotation and scale: with no rotation, translation (100, 50) and width
		// 200, it lands at (300, 50).
		Point held = new Point(sticker.bitmapWidth, 0);
		held = Vector2.transformPoint(held, sticker.getImageMatrix());
		Matrix m = new Matrix();
		// This centers the flag on the corner. A 40x40 flag at (300, 50) is translated to (280,
		// 30).
		m.postTranslate(held.x - flagSticker.bitmapWidth / 2, held.y
				- flagSticker.bitmapHeight / 2);
		flagSticker.setMatrix(m);
		flagSticker.imageView.bringToFront();
		flagSticker.imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		// The parent hides the border and mirror and clears the visible flag before the flag view
		// is hidden.
		super.hide();
		hideFlag();
	}

	private void hideFlag() {
		if (flagSticker != null) {
			flagSticker.imageView.setVisibility(View.GONE);
		}
	}
}
