package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import cn.garrilix.lib.WeakHandler;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.zalratec.livefilters.R;

import java.io.IOException;

/**
 * Overlay that steps down through number images one second apart, plays a tick sound, and hides
 * itself and notifies the listener at zero.
 */
public class CountDownView extends FrameLayout {
	/**
	 * showCount reads index countdown - 1 and accepts only 0..length, the longest self-timer
	 * being 10 seconds; any other value ends the chain silently.
	 */
	private static int[] countdownImages = { R.drawable.img_countdown_one,
			R.drawable.img_countdown_two, R.drawable.img_countdown_three,
			R.drawable.img_countdown_four, R.drawable.img_countdown_five,
			R.drawable.img_countdown_six, R.drawable.img_countdown_seven,
			R.drawable.img_countdown_eight, R.drawable.img_countdown_nine,
			R.drawable.img_countdown_ten };

    //计数
	private volatile int count = 0;

    //动画界面
    private RotateImageView imageView;

    //动画
	private Animation countAnimation;

	private final Handler mHandler = new CountDownHandler(this);

    //倒计时结束监听接口
	private OnCountDownFinishedListener finishedListener;

    //声音池
	private SoundPool soundPool;

    //声音id
	private int soundId;

    //动画标志位
    private boolean animationEnabled;

    //声音标志位
    private boolean soundEnabled;

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);

        //获取动画对象并加载动画文件
		countAnimation = AnimationUtils.loadAnimation(context,
                R.anim.anim_countdown);

		loadSoundPool();
	}
	
	/**
	 * Shows the view and counts down from the given seconds, each number with its animation and,
	 * in the last three seconds, the tick.
	 */
	public void start(int seconds) {
		animationEnabled = true;
		soundEnabled = true;
		setVisibility(View.VISIBLE);
		showCount(seconds);
	}

	public void setCountDownFinishedListener(OnCountDownFinishedListener listener) {
		this.finishedListener = listener;
	}
	
	private void showCount(int countdown) {
		if (countdown < 0 || countdown > countdownImages.length) {
			return ;
		}
		
		count = countdown;
		
        //判断countdown是否为0，如果是，隐藏该对话框，再利用监听器告诉调用方，倒计时结束
		if (count == 0) {
			setVisibility(View.GONE);
			imageView.setImageDrawable(null);
			
			if (finishedListener != null) {
				finishedListener.onCountDownFinished();
			}
		} else {
			final int drawable = countdownImages[countdown - 1];

            //设置数字图片
			imageView.setImageResource(drawable);

            //如果允许动画，就显示动画
			if (animationEnabled) {
                //先把之前的动画撤销，再重新显示动画
				countAnimation.reset();
				imageView.clearAnimation();
				imageView.startAnimation(countAnimation);
			}

            //播放声音
			if (soundEnabled && countdown <= 3 && soundPool != null) {
				soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
			}
			// Each step posts the next one with count - 1 after 1000 ms, so 2 shows "2", then "1"
			// one second later, then finishes one second after that.
			Message message = new Message();
			message.what = 1;
			message.arg1 = count - 1;
            //1s后执行这个消息
			mHandler.sendMessageDelayed(message, 1000);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// setDirection tolerates a call before this runs; setPortrait and showCount need imageView
		// set.
		imageView = (RotateImageView) findViewById(R.id.rotiv_countdown);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (soundPool == null) {
			loadSoundPool();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	private void loadSoundPool() {
        //获取声音池对象
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		AssetFileDescriptor afd = null;
		try {
            //读取音频文件，获取soundId
			afd = getContext().getResources().getAssets().openFd("raw/countdown.ogg");
			// If opening the asset fails, soundId stays 0.
			soundId = soundPool.load(afd, 1);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            //兼容处理，关闭AssetFileDescriptor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				IoUtils.closeSilently(afd);
			} else if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public interface OnCountDownFinishedListener {
		public void onCountDownFinished();
	}
	
	private class CountDownHandler extends WeakHandler<CountDownView> {

		public CountDownHandler(CountDownView activity) {
			super(activity);
		}

		@Override
		protected void dispatchMessage(CountDownView thiz, Message msg) {
			// Only what == 1 drives the countdown; other messages are ignored.
			if (msg.what == 1) {
				thiz.showCount(msg.arg1);
			}
		}
	}
	
	public void setPortrait(boolean isPortrait) {
		if (!isPortrait) {
			imageView.setRotateDirection(3);
		}
	}
	
	public void setDirection(int direction) {
		if (imageView != null) {
			imageView.setRotateDirection(direction);
		}
	}
}
