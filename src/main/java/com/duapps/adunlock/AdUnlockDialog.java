package com.duapps.adunlock;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.scene.R;

/**
 * Shows an ad; opening it unlocks the feature, and the dialog closes.
 */
public class AdUnlockDialog extends Dialog {

    public AdUnlockDialog(final Context context, NativeAd ad, final LockedFeature feature, final String source) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ds_adunlock_dialog);
        ((TextView) findViewById(R.id.ds_adunlock_ad_title)).setText(ad.getAdTitle());
        ((TextView) findViewById(R.id.ds_adunlock_ad_desc)).setText(ad.getAdBody());
        ((TextView) findViewById(R.id.ds_adunlock_ad_btn)).setText(ad.getAdCallToAction());
        ImageLoaderHolder.getInstance(context).displayImage(ad.getAdIconUrl(),
                (ImageView) findViewById(R.id.ds_adunlock_ad_icon));
        ad.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
            }

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdClick() {
                DuAdUnlockAgent.unlock(context, feature, source);
                dismiss();
            }
        });
        ad.registerViewForInteraction(findViewById(R.id.ds_adunlock_ad_card));
    }
}
