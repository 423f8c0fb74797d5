/*
 * A HeaderGridView that tells a pull container it never allows a downward pull. An upward pull is
 * allowed when enabled and the grid is either empty or showing its last item with that item's
 * bottom edge inside the view.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.util.AttributeSet;

public class PullListView extends HeaderGridView implements Pullable {

	private boolean pullDownEnabled = true;
	private boolean pullUpEnabled = true;

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context) {
		super(context);
	}

	@Override
	public boolean canPullDown() {
		return false;
	}

	@Override
	public boolean canPullUp() {
		if(!pullUpEnabled) {
			return false;
		}
		else if (getCount() == 0) {
			// 没有item的时候也可以上拉加载
			return true;
		} else if (getLastVisiblePosition() == (getCount() - 1)) {
			// 滑到底部时处理，即最后一个item完全显示出来
			if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
					&& getChildAt(
							getLastVisiblePosition() - getFirstVisiblePosition())
							.getBottom() <= getMeasuredHeight())
				return true;
		}
		return false;
	}

    public void setPullDownEnable(boolean flag) {
		pullDownEnabled = flag;
	}

	public void setPullUpEnable(boolean flag) {
		pullUpEnabled = flag;
	}

}
