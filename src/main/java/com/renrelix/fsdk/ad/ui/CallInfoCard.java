/*
 * Info card for a call, showing a title (the name, or the number when no name is set), a tips
 * line, the number, the formatted start time, an optional tag, the location and the carrier. Its
 * action button adds the caller to contacts. initViews inflates and caches the views, and bindData
 * fills them from callInfo and startTime and wires the button; destroy does nothing.
 */
package com.renrelix.fsdk.ad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrelix.fsdk.ResourceIds;
import com.renrelix.fsdk.callmonitor.helper.ContactHelper;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.helper.TimeFormatter;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

public class CallInfoCard extends BaseCard {
	private TextView titleView;

	private TextView infoView;

	private TextView numberView;

	private TextView timeView;

	private TextView tagView;

	private TextView locationView;

	private TextView serverView;

	private Button actionButton;

	private View rootView;

	public CallInfoCard(Activity activity) {
		super(activity);
	}

	public CallInfoCard(PhoneNumberInfo callInfo, String packageName, int pid, String adType, int infoType,
			boolean missed, long duration, long startTime, boolean callTracked) {
		super(callInfo, packageName, pid, adType, infoType, missed, duration, startTime, callTracked);
	}


	@Override
	protected void initViews() {
		if (contextRef != null) {
			// The layout is inflated from the application context that BaseCard holds, with no
			// parent view.
			rootView = View.inflate(contextRef.get(), ResourceIds.LayoutIds.renrelix_call_info_layout, null);
			titleView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_title);
			infoView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info);
			numberView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_number);
			timeView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_time);
			tagView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_tag);
			locationView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_loc);
			serverView = (TextView) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_server);
			actionButton = (Button) rootView.findViewById(ResourceIds.ViewIds.du_caller_call_info_act);
		}
	}

	@Override
	protected void bindData() {
		// Without callInfo nothing is bound and the layout keeps its defaults. The views from
		// initViews must already exist.
		if (contextRef != null && callInfo != null) {
			// Falls back to the number when the name is null or empty.
			if (!TextUtils.isEmpty(callInfo.name)) {
				titleView.setText(callInfo.name);
			} else {
				titleView.setText(callInfo.number);
			}

			// The default startTime of 0 hides the time view completely.
			if (startTime > 0) {
				String timeStr = TimeFormatter.formatCallTime(startTime);
				timeView.setText(timeStr);
			} else {
				timeView.setVisibility(View.GONE);
			}

			// Type 9 hides the tips line but keeps its space (INVISIBLE, not GONE).
			if (infoType == 9) {
				infoView.setVisibility(View.INVISIBLE);
			} else {
				infoView.setText(ResourceIds.StringIds.du_caller_call_tips);
			}
			numberView.setText(callInfo.number);
			// A null or empty tag removes the tag view from the layout.
			if (TextUtils.isEmpty(callInfo.tag)) {
				tagView.setVisibility(View.GONE);
			} else {
				tagView.setVisibility(View.VISIBLE);
				tagView.setText(callInfo.tag);
			}
			locationView.setText(callInfo.location);
			serverView.setText(callInfo.carrier);

			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stat key tells banner ("A") ad types from all others. The contact is
					// inserted before the listener is told of the click.
					if ("A".equals(adType)) {
						StatsReporter.getInstance().reportByType(infoType, "banner_add");
					} else {
						StatsReporter.getInstance().reportByType(infoType, "native_add");
					}
					ContactHelper.insertContact(callInfo);
					if (listener != null) listener.onCardClick();
				}
			});
		}
	}

	@Override
	protected View getView() {
		return rootView;
	}

	@Override
	protected void setBackground(int resId) {
		if (rootView != null) {
			rootView.setBackgroundResource(resId);
		}
	}

	@Override
	protected void destroy(int dis_type) {
	}
}
