/*
 * Abstract base for the cards that AdCardBuilder stacks. It holds the call record and display
 * parameters, filled either from an activity's intent extras or from explicit arguments, plus a
 * weak reference to the application context and a shared image loader. Subclasses inflate their
 * views in initViews, fill them in bindData and return the root from getView. They may override
 * destroy, which does nothing by default.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public abstract class BaseCard {
	/**
	 * Wraps AdConfig.appContext as it is when the card is built, so subclasses inflate from the
	 * application context, not from the activity.
	 */
	protected WeakReference<Context> contextRef = new WeakReference<Context>(AdConfig.appContext);
	protected ImageLoader imageLoader = ImageLoaderHolder.getInstance(AdConfig.appContext);
	
	/**
	 * Optional; set through setListener, and subclasses check it for null before calling it.
	 */
	protected CardClickListener listener;

	protected PhoneNumberInfo callInfo;
	/**
	 * Ad placement id that BannerAdCard uses to fetch or create its ad.
	 */
	protected int pid;
	protected String adType;
	protected int infoType;
	protected boolean missed;
	protected long duration;
	protected long startTime;
	protected String packageName;
	protected boolean callTracked;

	/**
	 * Stores every value as given, with no intent involved.
	 */
	public BaseCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType, boolean missed,
			long duration, long startTime, boolean callTracked) {
		this.callInfo = callInfo;
		this.packageName = packageName;
		this.pid = pid;
		this.adType = adType;
		this.infoType = infoType;
		this.missed = missed;
		this.duration = duration;
		this.startTime = startTime;
		this.callTracked = callTracked;
	}

	/**
	 * Reads the same extras as AdCardBuilder, with info_type defaulting to 3. "sid" defaults to
	 * AdConfig.getFirstAdId() when absent.
	 */
	public BaseCard(Activity activity) {
		Intent intent = activity.getIntent();
		callInfo = intent.getParcelableExtra("call_info");
		pid = intent.getIntExtra("sid", AdConfig.getFirstAdId());
		adType = intent.getStringExtra("ad_type");
		infoType = intent.getIntExtra("info_type", 3);
		// Missing extras give false or 0; cards treat a startTime of 0 as "no time" and hide the
		// time view.
		missed = intent.getBooleanExtra("missed", false);
		duration = intent.getLongExtra("duration", 0);
		startTime = intent.getLongExtra("startTime", 0);
		packageName = intent.getStringExtra("packageName");
		callTracked = intent.getBooleanExtra("callT", false);
	}

	protected abstract void initViews();

	protected abstract View getView();

	protected abstract void setBackground(int resId);

	protected abstract void bindData();

	protected void destroy(int dis_type) {

	}

	public void setListener(CardClickListener listener) {
		this.listener = listener;
	}

	interface CardClickListener {
		public void onCardClick();
	}
}
