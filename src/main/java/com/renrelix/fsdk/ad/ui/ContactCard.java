/*
 * Info card for a caller that shows the name only when one is present, plus the number, formatted
 * start time, optional tag, location and carrier, with no action button. As with the other cards,
 * initViews must inflate the views before bindData fills them from callInfo and startTime. It
 * keeps the base class's empty destroy.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.callmonitor.helper.TimeFormatter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

public class ContactCard extends BaseCard {

	// 顶部大标题
	private TextView titleView;
	// 电话号码
	private TextView numberView;
	// 时间
	private TextView timeView;
	// 标签
	private TextView tagView;
	// 地址
	private TextView locationView;
	// 服务商
	private TextView serverView;

	/**
	 * Null until initViews runs; getView and setBackground depend on it.
	 */
	private View rootView;

	public ContactCard(Activity activity) {
		super(activity);
	}

	public ContactCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType,
			boolean missed, long duration, long startTime, boolean callTracked) {
		super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
	}


	@Override
	protected void initViews() {
		if (contextRef != null) {
			rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_adcontact_layout, null);
			titleView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_title);
			numberView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_number);
			timeView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_time);
			tagView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_tag);
			locationView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_loc);
			serverView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_server);
		}
	}

	@Override
	protected void bindData() {
		// Without callInfo nothing is bound, and the views from initViews must already exist.
		if (contextRef != null && callInfo != null) {
			// Unlike CallInfoCard, there is no fallback to the number: a null or empty name leaves
			// the layout's own title text.
			if (!TextUtils.isEmpty(callInfo.name)) {
				titleView.setText(callInfo.name);
			}
			// A startTime of 0, the intent default, hides the time view completely.
			if (startTime > 0) {
				String timeStr = TimeFormatter.formatCallTime(startTime);
				timeView.setText(timeStr);
			} else {
				timeView.setVisibility(View.GONE);
			}

			numberView.setText(callInfo.number);
			// The tag view is shown only for a non-empty tag.
			if (TextUtils.isEmpty(callInfo.tag)) {
				tagView.setVisibility(View.GONE);
			} else {
				tagView.setVisibility(View.VISIBLE);
				tagView.setText(callInfo.tag);
			}
			locationView.setText(callInfo.location);
			serverView.setText(callInfo.carrier);
		}
	}

	@Override
	protected void setBackground(int resId) {
		if (rootView != null) {
			rootView.setBackgroundResource(resId);
		}
	}

	@Override
	protected View getView() {
		return rootView;
	}

}
