/*
 * Draws a circular capture ring that, once started, fills clockwise from the top over 15 seconds
 * and then calls a finish listener. The view sizes the ring in onSizeChanged and delegates drawing
 * to the nested ring class, which decides each frame whether another invalidate is needed, so the
 * animation runs only while progress is active. start and stopProgress flip the ring's running
 * state and request a redraw.
 */
package com.zalratec.motionstickerlib.cameraui.pickpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalratec.motionstickerlib.R;
import com.zalratec.motionstickerlib.util.DeviceUtils;

/**
 * 启动蓄力效果的拍照的进度条
 */

public class CaptureProgressBar extends View {
	private CaptureRing ring;

	private RectF bounds;

	private int radius;

	private Context mContext;

	public CaptureProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CaptureProgressBar(Context context) {
		this(context, null);
	}

	/**
	 * Field initializers run before the constructor body, so this color is already read when init
	 * copies it into the ring. The ring's own default color is kept only if the resource gives 0.
	 */
	private int yellowBg = getResources().getColor(R.color.capture_yellow_bg);

	/**
	 * 初始化
	 */
	private void init(Context conxt) {
		mContext = conxt;
		float scaleSize = DeviceUtils.dpToPxFloat(mContext, 5);
		ring = new CaptureRing(scaleSize);
		if (yellowBg != 0) {
			ring.color = yellowBg;
		}
		// Replaced by updateLayout once the view gets a size.
		radius = DeviceUtils.dpToPx(mContext, 33);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		//初始化画笔，视图大小可变
		ring.initPaints();
		// The paints just rebuilt copy ring.color when created, so the color must be set before
		// the first size change. drawRing draws nothing until then.
		updateLayout(w, h);
		invalidate();
	}

	/**
	 * 手动确定位置
	 */
	private void updateLayout(int w, int h) {
		float ringStroke = ring.strokeWidth;
		int maxStroke = (int) ringStroke;
		int smaller = Math.min(w, h);
		// Fits the ring in the smaller side with a stroke-width margin. A 100 px square with a 10
		// px stroke gives radius (100 - 20) / 2 = 40 and bounds (10, 10, 90, 90).
		radius = (smaller - maxStroke * 2) / 2;
		float leftMargin = ringStroke;
		float topMargin = ringStroke;
		int scaledWidth = radius * 2;
		int scaledHeight = radius * 2;
		bounds = new RectF(leftMargin,
				topMargin,
				leftMargin + scaledWidth,
				topMargin + scaledHeight);
		ring.setBounds(bounds);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Invalidates again only while drawRing reports unfinished progress, so an idle ring costs
		// a single draw.
		if (ring.drawRing(canvas)) {
			//每次需要重画
			invalidate();
		}
	}

	/**
	 * 开始进度的展示，需要上层提供listener
	 */
	public void start(ProgressFinishListener listener) {
		ring.start(listener);
		// postInvalidate lets the redraw request come from a non-UI thread.
		postInvalidate();
	}

	public void stopProgress() {
		// Stops without calling the finish listener; the next draw shows the idle circle.
		ring.stop();
		postInvalidate();
	}


	/**
	 * 进度环的绘制
	 */
	private static class CaptureRing {
		private Paint idlePaint;
		private Paint progressPaint;
		private Paint fillPaint;//半透明白色填充
		private float strokeWidth;
		private RectF ringRect;
		private RectF innerRect;

		private long startTime;

		private boolean running;
		private int color = 0xffe91e63;
		private ProgressFinishListener finishListener;

		private CaptureRing(float strokeWidth, boolean running) {
			this.ringRect = new RectF();
			this.innerRect = new RectF();
			this.startTime = 0;
			this.strokeWidth = strokeWidth;
			this.running = running;
		}

		CaptureRing(float strokeWidth) {
			this(strokeWidth, false);
		}

		void initPaints() {
			idlePaint = new Paint();
			idlePaint.setColor(color);//背景浅黄色
			idlePaint.setAntiAlias(true);
			idlePaint.setStyle(Paint.Style.STROKE);
			idlePaint.setStrokeWidth(this.strokeWidth);


			progressPaint = new Paint();
			progressPaint.setColor(color);//背景浅黄色
			progressPaint.setAntiAlias(true);
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(this.strokeWidth);
			progressPaint.setStrokeCap(Paint.Cap.ROUND);

			fillPaint = new Paint();
			fillPaint.setColor(0xffffffff);//填充白色
			fillPaint.setAlpha(125);
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			fillPaint.setStrokeWidth(this.strokeWidth);
		}

		void setBounds(RectF bounds) {
			this.ringRect = new RectF(bounds);
			this.innerRect = new RectF(bounds);
			// A negative inset grows the rect by a quarter of its height on every side. An 80 px
			// ring rect (10, 10, 90, 90) becomes 120 px, (-10, -10, 110, 110).
			float strokeWidth = -0.5f * 0.5f * bounds.height();
			this.innerRect.inset(strokeWidth, strokeWidth);
		}

		void start(ProgressFinishListener listener) {
			running = true;
			// The elapsed time in drawRing is measured from this uptime value.
			startTime = SystemClock.uptimeMillis();
			this.finishListener = listener;
		}

		void stop() {
			running = false;
		}

		boolean drawRing(Canvas canvas) {
			boolean bRet = false;
			// Draws nothing and returns false until initPaints has run.
			if (idlePaint != null && progressPaint != null && fillPaint != null) {

				if (running/*未结束*/) {
					long timeMillis = SystemClock.uptimeMillis() - startTime;//时间间隔

					//进度展示15秒
					//进度超过15秒时
					if (timeMillis >= 15_000 && finishListener != null) {
						// Reached once 15 s have passed and a listener exists. The listener is
						// called once, the full ring is drawn, and running is cleared, so bRet
						// stays false and invalidation stops. Without a listener the modulo below
						// wraps the time instead, so the ring restarts from empty.
						finishListener.onProgressFinished();
						canvas.drawArc(ringRect, 360, 360, false, progressPaint);
						running = false;
					} else {
						//以下逻辑，画进度和外环
						timeMillis %= 15_000;
						//前0.35s内圈逐渐放大
						long animateTime = 350;
						// The sweep grows linearly from the top (270 degrees); 7500 ms gives 360 /
						// 15000 * 7500 = 180 degrees.
						float finalSweep = 360 / 15_000f * timeMillis;
						if (timeMillis < animateTime) {
							// At 0 ms the rect is inset by half a stroke, and the inset turns
							// negative as time passes. With a 10 px stroke and an 80 px height,
							// 175 ms gives 5 - 0.125 * 80 = -5, so the disc extends 5 px beyond
							// ringRect on each side.
							float shirkWidth = (0.5f * strokeWidth - (0.25f * timeMillis) / 350f * ringRect.height());
							RectF tempRect = new RectF(ringRect);
							tempRect.inset(shirkWidth, shirkWidth);
							canvas.drawOval(tempRect, fillPaint); //画临时的内圈

							canvas.drawArc(tempRect, 270, finalSweep, false, progressPaint); //画进度
						} else {
							canvas.drawOval(innerRect, fillPaint);//画内圈
							canvas.drawArc(innerRect, 270, finalSweep, false, progressPaint); //画进度
						}
						bRet = true;//进度未结束时一直刷新
					}
				} else {
					// Idle state: a full circle on ringRect with the stroke paint.
					canvas.drawArc(ringRect, 360, 360, false, idlePaint);//画黄色圈
				}
			}
			return bRet;
		}
	}

	public interface ProgressFinishListener {
		void onProgressFinished();

	}
}
