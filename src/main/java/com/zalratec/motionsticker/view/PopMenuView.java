/*
 * A pop-up menu that inflates a layout and adds one TextView row per id in itemIds, tagging each
 * row with its id. A click dispatches on that id to open a screen or start an action, informs the
 * optional MenuItemClickListener, and hides the menu. itemIds and itemTitles are parallel arrays,
 * and only the first itemCount entries are considered, so the third entry appears only when an
 * emergency update is reported available. A touch that reaches the menu's own onTouchEvent also
 * hides it.
 */
package com.zalratec.motionsticker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.lazyswipe.SwipeManager;
import com.duapps.search.internal.settings.SearchSettings;
import com.duapps.search.ui.act.FloatSearchSettingsActivity;
import com.ftes.emergency.EmergencyUpdateManager;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.AboutActivity;
import com.zalratec.motionsticker.LockScreenSettingActivity;
import com.zalratec.motionsticker.TestActivity;
import com.zalratec.motionsticker.settings.SettingActivity;
import com.zalratec.motionsticker.utils.FontUtils;

public class PopMenuView extends FrameLayout {
    /**
     * Number of leading itemIds entries to show; init raises it by one when an update is
     * available.
     */
    public int itemCount = 2;
    // item ids: 7 settings, 4 about, 5 emergency update
    private int[] itemIds = { 7,
            4, 5 };
    private Context mContext;
	/**
	 * Must stay in the same order as itemIds; getResources works here because field initializers
	 * run after the superclass constructor.
	 */
	private String[] itemTitles = new String[]{
			getResources().getString(R.string.common_settings),
			getResources().getString(R.string.collage_about),
			getResources().getString(R.string.emergency_update),
		};
    private LinearLayout menuArea;

	private MenuItemClickListener itemClickListener;

	public PopMenuView(Context context) {
		super(context);
		init(context);
	}

	public PopMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PopMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.collage_menu_view, this);

        menuArea = (LinearLayout) findViewById(R.id.menu_area);
        if (EmergencyUpdateManager.getInstance().isUpdateAvailable()) {
        	// Reported each time a menu is built while an update is available.
        	EmergencyUpdateManager.getInstance().reportUpdateShown();
			itemCount ++;
		}

        for(int i = 0; i < itemCount; i++) {
            // search settings item only when search is enabled
            if (itemIds[i] == 2 && !SearchSettings.isSettingEntryVisible(mContext)) {
                continue;
            }

            // swipe item only when swipe is available
            if (itemIds[i] == 3 && !SwipeManager.getInstance().isAvailable()) {
            	continue;
            }

            LayoutInflater.from(context).inflate(R.layout.collage_menu_item_view, menuArea);

            // Inflating with menuArea as root appends the row, so the new row is always menuArea's
            // last child.
            TextView itemView = (TextView) menuArea.getChildAt(menuArea.getChildCount() - 1);
            itemView.setOnClickListener(clickListener);
            itemView.setTag(itemIds[i]);
            itemView.setText(itemTitles[i]);
            itemView.setTypeface(FontUtils.getTypeface(getContext(), 1));

        }

    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that no row handles, closing the menu when the user taps outside
		// the items.
		setVisibility(View.GONE);

		return true;
	}

	public void setOnMenuItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // The tag holds the boxed id set on the row during init.
            final int id = (Integer) view.getTag();

			switch (id) {
			case 7:
				mContext.startActivity(new Intent(mContext, SettingActivity.class));
				break;
			case 4:
                Intent about = new Intent(PopMenuView.this.getContext(),
                        AboutActivity.class);
                getContext().startActivity(about);
				break;
			case 2:
                Intent searchIntent = new Intent(mContext,
                    	FloatSearchSettingsActivity.class);
                mContext.startActivity(searchIntent);
                break;
            case 3:
                SwipeManager swipeManager = SwipeManager.getInstance();
				swipeManager.showSettings(mContext);
                break;
            case 6:
                mContext.startActivity(new Intent(mContext, TestActivity.class));
                break;
			case 1:
                mContext.startActivity(new Intent(mContext, LockScreenSettingActivity.class));
				break;
			case 5:
				EmergencyUpdateManager.getInstance().startUpdate();
				break;
			default:
				break;
			}

			// The listener runs after the action for every id, including ids without a case.
			if (itemClickListener != null) {
				itemClickListener.onMenuItemSelected(id);
			}

			setVisibility(View.GONE);
        }
    };

	public interface MenuItemClickListener {
		void onMenuItemSelected(int itemId);
	}
}
