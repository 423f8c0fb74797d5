/*
 * Wraps one content view between a header and a footer and moves all three by a vertical offset
 * that a drag builds up. pullDownDistance grows positive to reveal the header, pullUpDistance
 * grows negative to reveal the footer, and onLayout stacks the views at their sum.
 * dispatchTouchEvent turns finger movement into those distances and steps the state from idle to
 * release-to-refresh or release-to-load, then to refreshing or loading on release, calling the
 * listener. Retraction runs on a timer whose ticks reach uiHandler on the main thread and shrink
 * the offset step by step. A running refresh or load keeps the header or footer out until
 * finishRefresh marks it done.
 */
package com.zalratec.motionsticker.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;

import java.util.Timer;
import java.util.TimerTask;

public class PullToRefreshLayout extends RelativeLayout {
    /**
     * States move from NONE to RELEASE_TO_REFRESH or RELEASE_TO_LOAD while dragging past the
     * header or footer height, then to REFRESHING or LOADING on release, then to DONE through
     * finishRefresh. They return to NONE once the offset shrinks to zero or a new drag stays
     * within the threshold. REFRESHING and LOADING end only through finishRefresh.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_RELEASE_TO_LOAD = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_DONE = 5;

    private View headerView;
    private ProgressBar headProgressBar;
    private ImageView headArrowImage;
    private TextView headHintText;

    private View refreshFooterView;
    private ProgressBar footProgressBar;
    private ImageView footArrowImage;
    private TextView footHintText;

    /**
     * Set to -1 when a second pointer goes down or up. The next ACTION_MOVE then only clears it
     * and re-reads downY without moving, so the y reading across the pointer change is not counted
     * as finger travel.
     */
    private int touchFlag;
    /**
     * Child at index 2, because init adds the header and footer first. It must implement Pullable,
     * since dispatchTouchEvent casts it to that type.
     */
    private View contentView;// content view

    private ResourceConfig resourceConfig;

    private boolean showRefreshResult;

    private RefreshTimer refreshTimer;

    /**
     * Y of the previous event. Each move adds only the travel since then, so the damping applies
     * step by step.
     */
    private float downY;

    private int state = STATE_NONE;

    /**
     * Header offset, zero or positive. pullUpDistance is the footer offset, zero or negative.
     * dispatchTouchEvent clamps each to the view's measured height, and onLayout uses their sum.
     */
    public float pullDownDistance = 0;
    private float pullUpDistance = 0;
    /**
     * The 200 defaults are replaced on every layout by the measured height of the first child
     * inside the header or footer. That height is the release threshold and the resting offset
     * while a refresh or load runs.
     */
    private float headHeight = 200;// header height
    private float footHeight = 200;// footer height
    /**
     * Pixels taken off the offset per timer tick, recomputed on every tick in uiHandler.
     */
    public float moveSpeed = 8;

    // record whether is the first onLayout() in the lifetime
    private boolean firstLayout = true;

    // set when the user drags while refreshing or loading
    private boolean isTouchBlocked = false;

    /**
     * Divisor for finger travel, recomputed on each move as 2 + 2 * tan(pi/2 * total / height). At
     * rest it is 2, and at half the height tan(pi/4) = 1 gives 4. It grows without bound near the
     * full height, so each further pixel of drag moves the view less.
     */
    private float dampingFactor = 2;

    private OnRefreshListener refreshListener;

    //-----control the response range of onTouch events
    private boolean canPullDown = true;
    /**
     * Both flags start true and are reset on each ACTION_DOWN. Dragging one side back past zero
     * turns that side off and the other on, so the same gesture can carry on in the other
     * direction.
     */
    private boolean canPullUp = true;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Header and footer become children 0 and 1 here, so a child declared in XML is added after
     * them and onLayout finds it at index 2. uiHandler is set by its field initialiser after
     * super() returns, so it already exists when the timer takes it.
     */
    private void init(Context context) {
        refreshTimer = new RefreshTimer(uiHandler);
        // Default config used until setResourceConfig replaces it. Both custom hooks return null.
        resourceConfig = new ResourceConfig() {
            @Override
            public int[] customImageResources() {
                return null;
            }

            @Override
            public int[] customTextResources() {
                return null;
            }
        };

        headerView = LayoutInflater.from(context).inflate(
                R.layout.layout_ptr_refresh_head, this, false);
        refreshFooterView = LayoutInflater.from(context).inflate(
                R.layout.layout_ptr_load_foot, this, false);
        addView(headerView);
        addView(refreshFooterView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first layout picks up the content child and looks up the header and footer
        // subviews. Until then finishRefresh does nothing, because footProgressBar is still null.
        if (firstLayout) {
            firstLayout = false;
            contentView = getChildAt(2);
            // Header, footer and one content child make three children, and any more fails.
            if (getChildCount() > 3) {
                throw new IllegalArgumentException("PullToRefreshLayout should only has one direct child !");
            }
            findViews();
        }

        headHeight = ((ViewGroup) headerView).getChildAt(0).getMeasuredHeight();
        footHeight = ((ViewGroup) refreshFooterView).getChildAt(0).getMeasuredHeight();

        // All three views are stacked at the current offset. With pullDownDistance 120 and a 200
        // px header, the header spans -80 to 120 and the content starts at 120. With
        // pullUpDistance -150, the content starts at -150 and the footer sits right under its
        // bottom, 150 px higher than at rest.
        headerView.layout(0, (int) (pullDownDistance + pullUpDistance) - headerView.getMeasuredHeight(),
                headerView.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance));
        contentView.layout(0, (int) (pullDownDistance + pullUpDistance),
                contentView.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance)
                        + contentView.getMeasuredHeight());
        refreshFooterView.layout(0,
                (int) (pullDownDistance + pullUpDistance) + contentView.getMeasuredHeight(),
                refreshFooterView.getMeasuredWidth(), (int) (pullDownDistance + pullUpDistance)
                        + contentView.getMeasuredHeight() + refreshFooterView.getMeasuredHeight());
    }

    private void findViews() {
        headArrowImage = (ImageView) headerView.findViewById(R.id.head_xw_ptr_arrow_img);
        headHintText = (TextView) headerView.findViewById(R.id.head_xw_ptr_hint_text);
        headProgressBar = (ProgressBar) headerView.findViewById(R.id.head_xw_ptr_progress_bar);

        footArrowImage = (ImageView) refreshFooterView.findViewById(R.id.foot_xw_ptr_arrow_img);
        // At rest rotateArrow turns the footer arrow to 180 degrees. It then points the opposite
        // way to the header arrow, although both are given the same image below.
        rotateArrow(footArrowImage);
        footHintText = (TextView) refreshFooterView.findViewById(R.id.foot_xw_ptr_hint_text);
        footProgressBar = (ProgressBar) refreshFooterView.findViewById(R.id.foot_xw_ptr_progress_bar);

        if (resourceConfig != null) {
            headArrowImage.setImageResource(resourceConfig.getImageResources()[0]);
            footArrowImage.setImageResource(resourceConfig.getImageResources()[0]);
        }
    }

    private void hide() {
        // The argument is the tick period: the first tick runs at once, then one follows every 5
        // ms, each handled by uiHandler.
        refreshTimer.scheduleTask(5);
    }

    /**
     * Ends a refresh or load. The header shows the result if the state is REFRESHING, otherwise
     * the footer does, and both spinners are hidden either way.
     */
    public void finishRefresh(final boolean result) {
        if (footProgressBar != null && footHintText != null) {
            boolean head = state == STATE_REFRESHING;
            TextView resultText = head ? headHintText : footHintText;
            headProgressBar.clearAnimation();
            headProgressBar.setVisibility(View.INVISIBLE);
            footProgressBar.clearAnimation();
            footProgressBar.setVisibility(View.INVISIBLE);
            if (showRefreshResult) {
                if (result) {
                    // The header shows text slots 3 and 4 with image slots 1 and 2, the footer
                    // text slots 8 and 9 with image slots 3 and 4, for success and failure.
                    resultText.setText(resourceConfig.getTextResources()[head ? 3 : 8]);
                    Drawable indicatorDrawable = ContextCompat.getDrawable(getContext(), resourceConfig.getImageResources()[head ? 1 : 3]);
                    resultText.setCompoundDrawablesWithIntrinsicBounds(indicatorDrawable, null, null, null);
                    resultText.setCompoundDrawablePadding(dp2px(10f));
                } else {
                    resultText.setText(resourceConfig.getTextResources()[head ? 4 : 9]);
                    Drawable indicatorDrawable = ContextCompat.getDrawable(getContext(), resourceConfig.getImageResources()[head ? 2 : 4]);
                    resultText.setCompoundDrawablesWithIntrinsicBounds(indicatorDrawable, null, null, null);
                    resultText.setCompoundDrawablePadding(dp2px(10f));
                }
            }

            // With the header or footer showing, the result stays visible for 1000 ms before
            // retracting. Otherwise retraction starts at once.
            if (pullDownDistance > 0 || pullUpDistance < 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting DONE before the ticks start stops the handler from holding the
                        // header or footer at its height. The offset then runs down to zero, where
                        // the state returns to NONE.
                        setState(STATE_DONE);
                        hide();
                    }
                }, showRefreshResult ? 1000 : 0);
            } else {
                setState(STATE_DONE);
                hide();
            }
        }

    }

    /**
     * Stores the state and updates the hint views for it. Text slots are 0 header idle, 1 release
     * to refresh, 2 refreshing, 5 footer idle, 6 release to load and 7 loading. DONE changes
     * nothing, so a result text from finishRefresh stays until NONE.
     */
    private void setState(int state) {
        this.state = state;
        switch (this.state) {
            case STATE_NONE:
                headHintText.setText(resourceConfig.getTextResources()[0]);
                // Removes the result drawable that finishRefresh may have put beside the text.
                headHintText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                headArrowImage.setVisibility(View.VISIBLE);
                // With the header closed this returns the arrow to 0 degrees; otherwise it turns
                // the arrow half a turn.
                rotateArrow(headArrowImage);

                footHintText.setText(resourceConfig.getTextResources()[5]);
                footHintText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                footArrowImage.setVisibility(View.VISIBLE);
                rotateArrow(footArrowImage);

                break;
            case STATE_RELEASE_TO_REFRESH:
                headHintText.setText(resourceConfig.getTextResources()[1]);
                rotateArrow(headArrowImage);
                break;
            case STATE_REFRESHING:
                // The arrow is hidden and the spinner shown in its place while the refresh runs.
                headArrowImage.clearAnimation();
                headProgressBar.setVisibility(View.VISIBLE);
                headArrowImage.setVisibility(View.INVISIBLE);
                headHintText.setText(resourceConfig.getTextResources()[2]);
                break;
            case STATE_RELEASE_TO_LOAD:
                footHintText.setText(resourceConfig.getTextResources()[6]);
                rotateArrow(footArrowImage);
                break;
            case STATE_LOADING:
                footArrowImage.clearAnimation();
                footProgressBar.setVisibility(View.VISIBLE);
                footArrowImage.setVisibility(View.INVISIBLE);
                footHintText.setText(resourceConfig.getTextResources()[7]);
                break;
            default:
                break;
        }
    }

    /**
     * Built on the main looper, so ticks from the timer thread touch views only on the UI thread.
     * Each message is one retraction step.
     */
    private Handler uiHandler = new Handler(getContext().getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Step size is 8 + 5 * tan(pi/2 * total / height). That gives 8 px per tick at rest
            // and 13 px at half the height, rising steeply near the full height, so a long pull
            // springs back fast and slows near the end.
            moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight()
                    * (pullDownDistance + Math.abs(pullUpDistance))));

            if (!isTouchBlocked) {
                // This runs unless the user is dragging during a refresh or load. Once the header
                // is at or under its height while refreshing, or the footer while loading, the
                // offset is reset to that height and the timer stops, so this is the last tick.
                if (state == STATE_REFRESHING && pullDownDistance <= headHeight) {
                    pullDownDistance = headHeight;
                    refreshTimer.cancel();
                } else if (state == STATE_LOADING
                        && -pullUpDistance <= footHeight) {
                    pullUpDistance = -footHeight;
                    refreshTimer.cancel();
                }
            }

            // Only one side moves per tick, the header first.
            if (pullDownDistance > 0) {
                pullDownDistance -= moveSpeed;
            } else if (pullUpDistance < 0) {
                pullUpDistance += moveSpeed;
            }

            // A step past zero is clamped to zero. The state goes back to NONE unless a refresh or
            // load is still running, and ticking stops.
            if (pullDownDistance < 0) {
                pullDownDistance = 0;
                headArrowImage.clearAnimation();

                if (state != STATE_REFRESHING && state != STATE_LOADING) {
                    setState(STATE_NONE);
                }
                refreshTimer.cancel();
                requestLayout();
            }

            // Same for the footer, whose offset rises back toward zero from below.
            if (pullUpDistance > 0) {
                pullUpDistance = 0;
                footArrowImage.clearAnimation();
                if (state != STATE_REFRESHING && state != STATE_LOADING) {
                    setState(STATE_NONE);
                }
                refreshTimer.cancel();
                requestLayout();
            }

            // onLayout repositions the views from the new offset.
            requestLayout();
            if (pullDownDistance + Math.abs(pullUpDistance) == 0) {
                refreshTimer.cancel();
            }
        }
    };

    /**
     * rotate the target view to make it pointing to a different direction
     */
    private void rotateArrow(ImageView target) {
        // At rest the header arrow goes to 0 degrees and the footer arrow to 180. Otherwise the
        // arrow turns half a turn. A rotation left between multiples of 180 by an interrupted
        // animation goes to 180 when its count of whole half turns is even, so 90 goes to 180, and
        // to 0 when odd, so 270 goes to 0. A whole multiple adds 180, so 0 goes to 180 and 180 to
        // 360.
        if (target == headArrowImage && pullDownDistance == 0) {
            ObjectAnimator.ofFloat(target, "rotation", 0f).setDuration(150).start();
        } else if (target == footArrowImage && pullUpDistance == 0) {
            ObjectAnimator.ofFloat(target, "rotation", 180f).setDuration(150).start();
        } else {
            if (target.getRotation() % 180 != 0) {
                if ((int) (target.getRotation() / 180) % 2 == 0) {
                    ObjectAnimator.ofFloat(target, "rotation", 180f).setDuration(150).start();
                } else {
                    ObjectAnimator.ofFloat(target, "rotation", 0f).setDuration(150).start();
                }
            } else {
                ObjectAnimator.ofFloat(target, "rotation", target.getRotation() + 180f).setDuration(150).start();
            }

        }
    }


    /**
     * Converts dp to px for this display, dropping any fraction.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, getResources().getDisplayMetrics());
    }


    /**
     * Runs at most one repeating task on a java.util.Timer. The task only posts an empty message,
     * so all view work happens in the handler.
     */
    class RefreshTimer {
        private Timer timer;
        private HandlerTask timerTask;
        private Handler handler;

        public RefreshTimer(Handler handler) {
            this.handler = handler;
            timer = new Timer();
        }

        public void scheduleTask(long delay) {
            // Any running task is dropped first, so two tick streams never run at once and double
            // the retraction speed.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            // After release the Timer is gone, and a new one is created on demand.
            if (timer == null) {
                timer = new Timer();
            }
            timerTask = new HandlerTask(handler);
            timer.schedule(timerTask, 0, delay);
        }

        /**
         * Stops the task and ends the timer's thread. Called when the view leaves the window.
         */
        private void release() {
            cancel();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void cancel() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }

        class HandlerTask extends TimerTask {
            private Handler handler;

            public HandlerTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                // Runs on the timer thread. sendToTarget delivers the message to handleMessage on
                // the handler's looper.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Handles the gesture before any child sees it, then still passes the event on. It always
     * returns true, so this view keeps receiving the whole gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A new touch stops any retraction, so the finger takes over from the current
                // offset.
                refreshTimer.cancel();
                touchFlag = 0;
                resetTouchFlags();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchFlag = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchFlag = -1;
                break;
            case MotionEvent.ACTION_UP:
                // After a drag past the threshold, the hold in uiHandler applies again. If the
                // finger lifts within the threshold while refreshing or loading, isTouchBlocked
                // stays set and the offset is not held.
                if (pullDownDistance > headHeight || -pullUpDistance > footHeight) {
                    isTouchBlocked = false;
                }
                // A release past the threshold starts the refresh or load and tells the listener.
                // hide then runs in every case, bringing the offset back to zero, or to the header
                // or footer height while refreshing or loading.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    setState(STATE_REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (state == STATE_RELEASE_TO_LOAD) {

                    setState(STATE_LOADING);
                    if (refreshListener != null) {
                        refreshListener.onLoadMore(this);
                    }

                }
                hide();
                break;
            case MotionEvent.ACTION_MOVE:
                // First move after a pointer change is skipped; only downY is re-read below.
                if (touchFlag != 0) {
                    touchFlag = 0;
                } else if (pullDownDistance > 0 || (((Pullable) contentView).canPullDown()
                        && canPullDown && state != STATE_LOADING)) {
                    // down slide
                    pullDownDistance += (ev.getY() - downY) / dampingFactor;
                    // Dragging the header back above its rest point switches the gesture to the
                    // footer side. Pulling down stays off until the next ACTION_DOWN or until the
                    // footer side comes back to zero.
                    if (pullDownDistance < 0) {
                        pullDownDistance = 0;
                        canPullDown = false;
                        canPullUp = true;
                    }

                    // Clamped to the view's height, where the damping formula would reach
                    // tan(pi/2).
                    if (pullDownDistance > getMeasuredHeight())
                        pullDownDistance = getMeasuredHeight();

                    // A drag during a refresh stops the handler from holding the header until a
                    // release past the threshold.
                    if (state == STATE_REFRESHING) {
                        isTouchBlocked = true;
                    }

                } else if (pullUpDistance < 0 || (((Pullable) contentView).canPullUp() && canPullUp
                        && state != STATE_REFRESHING)) {
                    // up slide
                    pullUpDistance += (ev.getY() - downY) / dampingFactor;
                    // Mirror of the header case: dragging the footer back below its rest point
                    // turns pulling up off and pulling down on.
                    if (pullUpDistance > 0) {
                        pullUpDistance = 0;
                        canPullDown = true;
                        canPullUp = false;
                    }

                    if (pullUpDistance < -getMeasuredHeight()) {
                        pullUpDistance = -getMeasuredHeight();
                    }

                    if (state == STATE_LOADING) {
                        isTouchBlocked = true;
                    }

                } else {
                    resetTouchFlags();
                }
                downY = ev.getY();

                //dampingFactor is determined by pullDownDistance,pullUpDistance
                dampingFactor =
                        (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight()
                                * (pullDownDistance + Math.abs(pullUpDistance))));

                // Layout is requested only while something is pulled out.
                if (pullDownDistance > 0 || pullUpDistance < 0) {
                    requestLayout();
                }

                if (pullDownDistance > 0) {
                    // With a 150 px threshold, reaching 160 from NONE shows release to refresh,
                    // and coming back to 140 returns to NONE. A DONE left from the last refresh
                    // also goes back to NONE once within the threshold, so a new pull can start.
                    if (pullDownDistance <= headHeight
                            && (state == STATE_RELEASE_TO_REFRESH || state == STATE_DONE)) {
                        setState(STATE_NONE);
                    }
                    if (pullDownDistance >= headHeight && state == STATE_NONE) {
                        setState(STATE_RELEASE_TO_REFRESH);
                    }

                } else if (pullUpDistance < 0) {
                    if (-pullUpDistance <= footHeight
                            && (state == STATE_RELEASE_TO_LOAD || state == STATE_DONE)) {
                        setState(STATE_NONE);
                    }
                    if (-pullUpDistance >= footHeight && state == STATE_NONE) {
                        setState(STATE_RELEASE_TO_LOAD);
                    }
                }

                // Past 8 px of total pull, the event reaching the children becomes ACTION_CANCEL,
                // so the content drops the touch and, for example, does not register a click.
                if (pullDownDistance + Math.abs(pullUpDistance) > 8) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }

        super.dispatchTouchEvent(ev);
        return true;
    }


    /**
     * Re-enables pulling in both directions.
     */
    private void resetTouchFlags() {
        canPullDown = true;
        canPullUp = true;
    }

    /**
     * whether to show the refresh result by textual hint + drawable
     *
     * @param result whether to show the refresh result
     */
    public void setShowRefreshResultEnable(boolean result) {
        showRefreshResult = result;
    }

    /**
     * Set resource configuration for this layout
     *
     * @param resourceConfig resource configuration
     */
    public void setResourceConfig(ResourceConfig resourceConfig) {
        // The config is applied to the views now only if the first layout has found them.
        // Otherwise findViews sets the arrow images from it later.
        this.resourceConfig = resourceConfig;
        if (headArrowImage != null) {
            headArrowImage.setImageResource(this.resourceConfig.getImageResources()[0]);
            footArrowImage.setImageResource(this.resourceConfig.getImageResources()[0]);
            headHintText.setText(this.resourceConfig.getTextResources()[0]);
            footHintText.setText(this.resourceConfig.getTextResources()[5]);
        }
    }

    public View getRefreshHeaderView() {
        return headerView;
    }

    public View getRefreshFooterView() {
        return refreshFooterView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued ticks and ends the timer thread so nothing runs after detach. A later hide
        // creates a new Timer.
        uiHandler.removeCallbacksAndMessages(null);
        refreshTimer.release();
    }

    /**
     * onRefresh fires on a release in release-to-refresh, and onLoadMore on a release in
     * release-to-load. Each must be answered with finishRefresh, the only call that ends the
     * refreshing or loading state.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * set the refresh listener
     *
     * @param listener refresh listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }
}
