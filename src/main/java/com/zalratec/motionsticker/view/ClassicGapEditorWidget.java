/*
 * Inflates a panel with three range seek bars (margin, padding, round corner) and a close button,
 * and relays their events to an optional GapEditorCallback. Each bar event is routed by the bar's
 * view id, and events that arrive while no callback is set are dropped. The final value is
 * reported both on "changed" and on "stop changing", while in-drag "changing" events are ignored.
 * A receiver may therefore see the same value twice and must treat repeats as harmless.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalratec.livefilters.R;

public class ClassicGapEditorWidget extends LinearLayout implements View.OnClickListener, TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener {

	/**
	 * Filled in initView from the inflated layout; the switches match them by these same ids.
	 */
	private TwoWaysRangeSeekBar marginSeekBar, paddingSeekBar,
			roundCornerSeekBar;
	private int layoutId;
	private GapEditorCallback callback;
	private Context mContext;

	/**
	 * The one- and two-argument constructors chain here with defStyle 0. The layout must contain
	 * all four ids, or findViewById returns null and setting the listeners throws
	 * NullPointerException.
	 */
	public ClassicGapEditorWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.layoutId = R.layout.collage_gap_editor_layout;
		this.mContext = context;
		initView();
	}

	public ClassicGapEditorWidget(Context context) {
		this(context, null);
	}

	public ClassicGapEditorWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
		marginSeekBar = (TwoWaysRangeSeekBar) this
				.findViewById(R.id.margin_degree_layout);
		paddingSeekBar = (TwoWaysRangeSeekBar) this
				.findViewById(R.id.padding_degree_layout);
		roundCornerSeekBar = (TwoWaysRangeSeekBar) this
				.findViewById(R.id.roundcorner_degree_layout);

		marginSeekBar.setOnRangeSeekBarChangeListener(this);
		paddingSeekBar.setOnRangeSeekBarChangeListener(this);
		roundCornerSeekBar.setOnRangeSeekBarChangeListener(this);

		findViewById(R.id.btn_close).setOnClickListener(this);
		// Clicks on the panel background reach onClick, match no case, and stop there instead of
		// reaching views behind it.
		setOnClickListener(this);

	}

	public void setCallback(GapEditorCallback callback) {
		this.callback = callback;
	}

	/**
	 * Restores margin 0, padding 20 and corner 0. Whether this also notifies the callback depends
	 * on what setSeekValue reports.
	 */
	public void reset(){
		marginSeekBar.setSeekValue(0.0);
		paddingSeekBar.setSeekValue(20.0);
		roundCornerSeekBar.setSeekValue(0.0);
	}
	
	@Override
	public void onProgressValueChanging(TwoWaysRangeSeekBar bar, int value) {
	}

	@Override
	public void onProgressValueChanged(TwoWaysRangeSeekBar bar, int value,
			boolean fromUser) {
		switch (bar.getId()) {
		case R.id.padding_degree_layout:
			if (callback != null)
				callback.onPaddingChanged(value);
			break;
		case R.id.margin_degree_layout:
			if (callback != null)
				callback.onMarginChanged(value);
			break;
		case R.id.roundcorner_degree_layout:
			if (callback != null)
				callback.onRoundCornerChanged(value);
			break;
		}
	}

	@Override
	public void onProgressValueStopChanging(TwoWaysRangeSeekBar bar, int value) {
		switch (bar.getId()) {
		case R.id.padding_degree_layout:
			if (callback != null)
				callback.onPaddingChanged(value);
			break;
		case R.id.margin_degree_layout:
			if (callback != null)
				callback.onMarginChanged(value);
			break;
		case R.id.roundcorner_degree_layout:
			if (callback != null)
				callback.onRoundCornerChanged(value);
			break;
		}
	}

	public interface GapEditorCallback {
		public void onGapCloseClicked();

		public void onMarginChanged(int value);

		public void onPaddingChanged(int value);

		public void onRoundCornerChanged(int value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			if (callback != null)
				callback.onGapCloseClicked();
			break;
		}
	}

}
