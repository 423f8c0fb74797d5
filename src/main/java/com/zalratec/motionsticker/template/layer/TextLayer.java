/*
 * A text block of a collage template read from JSON. It holds a placement rectangle, the text, its
 * size, an optional font, a gravity code, a parsed color and a color-filter flag. getGravity turns
 * the numeric code into Android Gravity flags.
 */
package com.zalratec.motionsticker.template.layer;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextLayer {
	private Rect rect;
	private String content;
	private String fontName = null;
	private int fontSize;
	private int mTextColor;
	private int mGravity;
	private Boolean colorFilterEnabled = true;

	/**
	 * Fields are read in order and a JSONException stops at that point. So a missing "textSize"
	 * leaves fontName null, while an object that has no "font" gives an empty string.
	 */
	public TextLayer(JSONObject jsonObject, String prefix) {
		if (jsonObject == null) {
			return;
		}

		try {
			JSONArray rectArray = jsonObject.getJSONArray("rect");
			rect = new Rect(rectArray.getInt(0), rectArray.getInt(1), rectArray.getInt(2), rectArray.getInt(3));
			content = jsonObject.getString("text");
			fontSize = jsonObject.getInt("textSize");
			fontName = jsonObject.optString("font");
			// An absent gravity reads as 0, which getGravity treats as its default.
			mGravity = jsonObject.optInt("gravity");
			mTextColor = Color.parseColor(jsonObject.getString("textColor"));
			colorFilterEnabled = jsonObject.optBoolean("color_filter_enabled", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Rect getRect() {
		return rect;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public String getText() {
		return content;
	}

	public int getTextSize() {
		return fontSize;
	}

	public String getFont() {
		return fontName;
	}

	/**
	 * Codes follow a 3×3 grid read row by row: 1 to 3 are the top row from left to right, 5 is the
	 * centre, 6 the middle right, and 7 to 9 the bottom row. Code 4, 0 and any other value give
	 * vertically centred, left-aligned text.
	 */
	public int getGravity() {
		int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		switch (mGravity) {
		case 1:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 2:
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 3:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		case 6:
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case 7:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 8:
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 9:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		}

		return gravity;
	}

	public boolean isColorFilterEnabled() {
		return colorFilterEnabled;
	}
}
