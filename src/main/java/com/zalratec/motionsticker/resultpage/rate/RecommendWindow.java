/*
 * Shows a full-screen overlay that guides the user toward rating: the stars and a bottom card fade
 * in, and a hand image nudges and then slides up. A single shared instance owns the window.
 * scheduleShow and hide only post messages, and the main-thread handler adds or removes the view,
 * so the window view and the isShowing and homeKeyRegistered flags change on one thread. Each show
 * arms an automatic hide after four seconds, and a home-key press reported by the system also
 * hides the overlay. The hand sequence runs at most twice per show.
 */
package com.zalratec.motionsticker.resultpage.rate;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.utils.AppListUtils;
import com.zalratec.motionsticker.utils.FontUtils;
import com.zalratec.motionsticker.utils.RegionUtils;
import com.zalratec.motionsticker.utils.ScreenUtils;

public class RecommendWindow {

    private WindowManager mWindowManager;
    private View windowView;

    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater mInflater;
    private Context mAppContext;
    /**
     * True from the moment MSG_SHOW adds the window until MSG_HIDE removes it; a repeated show
     * while this is true reuses the existing view instead of adding another.
     */
    private boolean isShowing = false;
    /**
     * Set false when a show is handled and true when hide posts MSG_HIDE, so repeated hide calls
     * after one show send only one message.
     */
    private boolean idle = true;

    private ImageView handImage;
    private ImageView triangleImage;
    private TextView tipText;
    private LinearLayout bottomCard;

    /**
     * Reset on each new show and set once the hand sequence has been replayed, so the replay
     * happens only once.
     */
    private boolean isHandAnimationDone = false;

    private final String reasonKey = "reason";
    private final String homeKeyValue = "homekey";
    IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private boolean homeKeyRegistered = false;
    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra; only the home-key reason
     * hides the overlay, and other reasons are ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    hide();
                }
            }
        }
    };

    private RecommendWindow() {
        mAppContext = PopCollageApplication.getInstance();
        mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();

        if (!AppListUtils.shouldUseSystemAlert()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        // Neither focusable nor touchable, so key and touch input pass through to whatever lies
        // beneath; the overlay is for display only.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.RGBA_8888;

        mInflater = (LayoutInflater) mAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static RecommendWindow instance;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build only one instance.
     */
    public static RecommendWindow getInstance() {
        synchronized (RecommendWindow.class) {
            if (instance == null) {
                instance = new RecommendWindow();
            }
        }
        return instance;
    }

    private final static int MSG_SHOW = 1;
    private final static int MSG_HIDE = 2;

    /**
     * Bound to the main looper, so messages posted from any thread run their window and view work
     * on the UI thread.
     */
    private Handler handler = new Handler(PopCollageApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW: {
                    // Registers the home-key receiver on each show message; MSG_HIDE unregisters
                    // it.
                    mAppContext.registerReceiver(homeKeyReceiver, homeKeyFilter);
                    homeKeyRegistered = true;
                    if (!isShowing) {
                        // Inflates a new view only when nothing is shown; otherwise the view
                        // already in the window is kept and its children are looked up again
                        // below.
                        windowView = mInflater.inflate(R.layout.rate_recommend_window_layout, null);
                    }
                    tipText = (TextView) windowView.findViewById(R.id.rating_dialog_2_go_gp_tip);
                    tipText.setTypeface(FontUtils.getTypeface(PopCollageApplication.getInstance(), 1));

                    handImage = (ImageView) windowView.findViewById(R.id.gp_ratehand);
                    triangleImage = (ImageView) windowView.findViewById(R.id.gp_ratetritip);
                    bottomCard = (LinearLayout) windowView.findViewById(R.id.rate_bottom_card);

                    final GplayRatingStar starRating = (GplayRatingStar)windowView.findViewById(R.id.star);
                    if (!isShowing) {
                        isShowing = true;
                        mWindowManager.addView(windowView, layoutParams);

                        // The stars start after 300 ms and the hand after 400 ms, while the card
                        // fades in at once, so the pieces appear in a staggered order.
                        starRating.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                starRating.startStarAnimation();
                            }
                        }, 300);
                        fadeInCard(bottomCard);

                        isHandAnimationDone = false;

                        handImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // start hand animation
                                animateHand(handImage);
                            }
                        }, 400);
                    }

                    // Marks the overlay as active so that a later hide call posts MSG_HIDE.
                    setIdle(false);
                    // Arms the automatic hide 4000 ms out unless one is already pending, so
                    // repeated shows neither push the hide further back nor queue several hides.
                    if (!handler.hasMessages(MSG_HIDE)) {
                        handler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
                    }
                    break;
                }
                case MSG_HIDE: {
                    // Removes the view only when a show actually added it; windowView is cleared
                    // so the next show inflates a fresh one.
                    if (windowView != null && isShowing) {
                        isShowing = false;
                        if (windowView.getParent() != null) {
                            // Any exception from removeView is swallowed, so the hide still goes
                            // on to the receiver and animation cleanup below.
                            try {
                                mWindowManager.removeView(windowView);
                            } catch (Exception e) {
                            }
                        }
                        windowView = null;
                    }

                    // Marked after unregistering so a second MSG_HIDE does not unregister again,
                    // which would throw IllegalArgumentException. The receiver stays for the next
                    // show.
                    if (homeKeyRegistered) {
                        PopCollageApplication.getInstance().unregisterReceiver(homeKeyReceiver);
                        homeKeyRegistered = false;
                    }

                    // The image fields outlive the cleared windowView, so this clears animations
                    // on the views from the last show.
                    if (handImage != null) {
                        handImage.clearAnimation();
                    }

                    if (triangleImage != null) {
                        triangleImage.clearAnimation();
                    }

                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Delays the show by 400 ms; the message goes through the handler, so this can be called from
     * any thread.
     */
    public void scheduleShow() {
        handler.sendEmptyMessageDelayed(MSG_SHOW, 400);
    }

    public void hide() {
        // Skipped while idle, so a hide before any show, or a second hide, posts nothing.
        if (!idle)  {
            handler.sendEmptyMessage(MSG_HIDE);
            setIdle(true);
        }
    }

    private void setIdle(boolean idle) {
        this.idle = idle;
    }

    /**
     * Fades in the rate guide card.
     * @param card the card item which contains the guide tips
     */
    private void fadeInCard(View card) {
        ObjectAnimator animFade = ObjectAnimator.ofFloat(card, "alpha", 0f, 1.0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animFade);
        animSet.setDuration(600);

        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        animSet.start();
    }

    /**
     * Nudges and tilts the hand view, then shows the triangle tip and slides both out.
     */
    private void animateHand(final View view) {
        view.setVisibility(View.VISIBLE);

        // Moves the hand down 3 px while tilting it 10 degrees on X and -10 degrees on Y, all
        // together over 500 ms.
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", 0.0f, 3f);
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "rotationX", 0.0f, 10f);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(view, "rotationY", 0.0f, -10f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animY, animX, animY2);
        animSet.setDuration(500);

        // Once the nudge finishes, the triangle tip becomes visible and both views begin to slide
        // out.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                triangleImage.setVisibility(View.VISIBLE);

                view.clearAnimation();

                slideOutTips(handImage, triangleImage);
            }

        });
        animSet.start();
    }

    private void slideOutTips(final View view, final View triangleImage) {
        int height = ScreenUtils.dpToPx(PopCollageApplication.getInstance(), 200);

        // Slide distance: screen height minus 200dp
        int move2NegativeY = mWindowManager.getDefaultDisplay().getHeight() - height;

        // Worked example: on a display 1920 px tall where 200 dp is 600 px, the distance is 1320,
        // so the hand rises 1320 px over 600 ms while the triangle rises 660 px over 300 ms, and
        // both fade out.
        ObjectAnimator animFadeHand = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);
        ValueAnimator animSlideOutHand = ObjectAnimator.ofObject(view, "translationY", new IntEvaluator(), 0, -move2NegativeY);

        ObjectAnimator animFadeTri = ObjectAnimator.ofFloat(triangleImage, "alpha", 1.0f, 0f);
        ValueAnimator animSlideOutTri = ObjectAnimator.ofObject(triangleImage, "translationY", new IntEvaluator(), 0, -move2NegativeY/2);

        animFadeTri.setDuration(300);
        animSlideOutTri.setDuration(300);
        animFadeHand.setDuration(600);
        animSlideOutHand.setDuration(600);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animFadeHand, animSlideOutHand, animFadeTri, animSlideOutTri);

        animSet.start();
        // The listener is attached right after start and still gets the end callback, because the
        // set finishes later.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            @SuppressLint("NewApi")
            public void onAnimationEnd(Animator animation) {
                // setAlpha below is an API 11 method, which is why the lint warning is suppressed;
                // the replay happens only when RegionUtils.isNewApiSupported returns true.
                if (RegionUtils.isNewApiSupported()) {
                    view.clearAnimation();
                    triangleImage.clearAnimation();

                    if (!isHandAnimationDone) {
                        // Restores full opacity after the fade so the replayed hand is visible;
                        // animateHand sets translationY back to 0 when it starts.
                        view.setAlpha(1.0f);
                        animateHand(handImage);

                        // Set after the replay starts so that the next slide-out end stops the
                        // loop, which gives at most two hand cycles per show.
                        isHandAnimationDone = true;
                    }
                }
            }
        });
    }
}
