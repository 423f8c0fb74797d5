/*
 * Renders a native ad as a full-screen card with title, body, call to action, icon, and a cover
 * scaled to the screen width. The constructor stores the ad and calls bindData. bindData inflates
 * the layout once through initView, then fills the views and loads the images through the
 * inherited image loader. For channel types 2 and 12, an AdChoices view is added over the cover's
 * top-right corner.
 */
package com.zalratec.motionsticker.ad.fullscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalratec.livefilters.R;

public class FullScreenCardView extends BaseCardView {

	private NativeAd adData;
	private View mView;
	private int screenWidth;
	private int imageHeight;
	
	public FullScreenCardView(Context context, NativeAd nativeAd) {
		super(context, nativeAd);
		this.adData = nativeAd;
		adCardType = ADCardController.ADCardType.FULLSCREEN;
		// bindData runs last, after adData is set, because it reads every shown value from adData.
		bindData();
	}

	@Override
	protected void initView() {
		// viewInflated keeps repeated calls from inflating the layout again.
		if (!viewInflated) {
			// These options replace the inherited iconOptions, using the full-screen default icon
			// for loading, empty and failed images, with disk caching only.
			iconOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defualt_icon_fullscreen)
					.showImageForEmptyUri(R.drawable.defualt_icon_fullscreen)
					.showImageOnFail(R.drawable.defualt_icon_fullscreen)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.decodingOptions(new BitmapFactory.Options())
					.cacheInMemory(false).cacheOnDisk(true).build();
			screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// The cover keeps a 1.9:1 ratio: a 1080-pixel-wide screen gives 1080 / 1.9 = 568.4,
			// truncated to 568 pixels.
			imageHeight = (int) (screenWidth / 1.9);
			// With this card as root, the layout is attached to it, so mView and this find the
			// same children.
			mView = inflate(mContext,R.layout.pip_inner_ad_fullscreen_card_layout, this);
			titleView = (TextView) mView.findViewById(R.id.ad_title);
			descView = (TextView) findViewById(R.id.ad_desc);
			iconView = (ImageView) mView.findViewById(R.id.ad_icon);
			ctaView = (TextView) mView.findViewById(R.id.ad_dl);
			adImage = (ImageView) mView.findViewById(R.id.ad_image);
			ViewGroup.LayoutParams params = adImage.getLayoutParams();
			params.width = screenWidth;
			params.height = imageHeight;
			adImage.setLayoutParams(params);
			viewInflated = true;
            // Facebook渠道的广告添加AdChoices标识
            if (null != nativeAd && (nativeAd.getAdChannelType() == 2 || nativeAd.getAdChannelType() == 12)) {
                // For these channel types, the default left logo is swapped for the Facebook one.
                mView.findViewById(R.id.outer_ad_left_logo).setVisibility(View.GONE);
                mView.findViewById(R.id.outer_ad_facebook_left_logo).setVisibility(View.VISIBLE);
                // The ad's real data must be a Facebook NativeAd for this cast to succeed.
                AdChoicesView adChoicesView = new AdChoicesView(mContext, (com.facebook.ads.NativeAd) nativeAd.getRealData(), true);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The wrapper is pinned to the cover image's top-right corner inside the
                // ad_container RelativeLayout.
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ad_image);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ad_image);
                FrameLayout fl = new FrameLayout(mContext);
                fl.setLayoutParams(layoutParams);
                fl.addView(adChoicesView);
                ((RelativeLayout) mView.findViewById(R.id.ad_container)).addView(fl);
            }
		}

	}

	@Override
	protected void bindData() {
		initView();
		// initView must run first so the view fields exist before they are filled.
		titleView.setText(adData.getAdTitle());
		ctaView.setText(adData.getAdCallToAction());
		descView.setText(adData.getAdBody());
		// coverOptions is inherited unchanged; only iconOptions is replaced in initView.
		imageLoader.displayImage(adData.getAdCoverImageUrl(), adImage,coverOptions);
		imageLoader.displayImage(adData.getAdIconUrl(), iconView,iconOptions);
	}

	@Override
	protected void onCardClick(View v) {
	}

}
