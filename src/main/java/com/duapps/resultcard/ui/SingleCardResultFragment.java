/*
 * Shows the single-card result page. playEntranceAnimations creates the ad card from the
 * entrance's controller, animates the header and card in, and reports the card show for the two
 * card types that support it. Two seconds after the card animation ends (outside the picture
 * scenes), a weakly held task offers either an ad-unlock page or a recommendation, alternating
 * through a stored preference. onResume records a start time, and onStop reports the elapsed time
 * when the page is shown.
 */
package com.duapps.resultcard.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.duapps.adunlock.AdUnlockHelper;
import com.duapps.adunlock.LockedFeature;
import com.duapps.resultcard.adbase.ADCardController;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.resultcard.anim.SimpleAnimationListener;
import com.duapps.scene.R;
import com.duapps.scene.SceneConfigManager;
import com.duapps.scene.ScenePrefs;
import com.duapps.scene.SceneType;
import com.duapps.utils.NetworkUtils;
import com.duapps.utils.PackageUtils;
import com.duapps.utils.StatsManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新结果页，单卡片布局的展示Fragment
 */
public class SingleCardResultFragment extends BaseResultFragment {

    private SingleCardResultPageLayout resultPageLayout;
    /**
     * Set in every onResume and read in onStop to measure how long the page stayed up.
     */
    private long resumeTimeMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ds_fragment_single_result_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultPageLayout = (SingleCardResultPageLayout) view.findViewById(R.id.result_page);
        // resultParams comes from the base fragment; the layout needs the entrance type before any
        // card is added.
        resultPageLayout.setEntranceType(resultParams.entranceType);
    }

    @Override
    void playEntranceAnimations() {
        // 广告区域先隐藏，等入场动画开始时再显示
        resultPageLayout.adLayout.setVisibility(View.INVISIBLE);
        resultPageLayout.setVisibility(View.VISIBLE);
        resultPageLayout.applyStyle(resultStyle);
        final Activity activity = getActivity();
        // The card type is chosen by the controller registered for this entrance; the result may
        // be a NativeAdCardView, a ResultAdCardView or another BaseCardView.
        BaseCardView adView = ResultCardHelper.getController(resultParams.entranceType.getControllerId()).createCardView(ADCardController.ADCardType.NEWRESULTCARD, resultParams.entranceType);
        resultPageLayout.addCardView(adView);
        // The header background and ad area stay invisible until their animations start, so they
        // do not flash in their final state.
        resultPageLayout.headBgImage.setVisibility(View.INVISIBLE);
        resultPageLayout.adLayout.setVisibility(View.INVISIBLE);
        resultPageLayout.setVisibility(View.VISIBLE);
        resultPageLayout.applyStyle(resultStyle);
        //拍图推荐就在这一块显示了
        if (SceneType.COFFEE_PICTURE == resultPageLayout.sceneType || SceneType.PINK_PICTURE == resultPageLayout.sceneType) {
            resultPageLayout.showPictureRecommend();
        } else {
            Animation headBgScale = AnimationUtils.loadAnimation(activity, R.anim.new_result_page_head_icon_in);
            Animation headBgInAnimation = AnimationUtils.loadAnimation(activity, R.anim.new_result_page_head_text_in);
            headBgScale.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                }
            });
            resultPageLayout.resultIcon.setVisibility(View.VISIBLE);
            resultPageLayout.commonTextLayout.setVisibility(View.VISIBLE);
            resultPageLayout.resultIcon.startAnimation(headBgScale);
            resultPageLayout.commonTextLayout.startAnimation(headBgInAnimation);
        }
        Animation resultInCardAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.new_result_page_ad_in);
        resultInCardAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // 非拍图场景延迟尝试展示解锁
                if (SceneType.COFFEE_PICTURE != resultPageLayout.sceneType && SceneType.PINK_PICTURE != resultPageLayout.sceneType) {
                    // Posted on the layout with a 2000 ms delay; the task holds the fragment only
                    // weakly.
                    resultPageLayout.postDelayed(new DelayedUnlockTask(SingleCardResultFragment.this), 2000);
                }
            }
        });
        resultPageLayout.adLayout.setVisibility(View.VISIBLE);
        resultPageLayout.adLayout.startAnimation(resultInCardAnimation);
        onResultShown();

        // 上报广告卡片展示
        if (adView instanceof NativeAdCardView) {
            NativeAdCardView nativeAdCardView = (NativeAdCardView) adView;
            nativeAdCardView.reportAdAction("sh");
        } else if (adView instanceof ResultAdCardView) {
            ResultAdCardView adMobView = (ResultAdCardView) adView;
            adMobView.reportAdAction("sh");
        }
    }

    /**
     * Being static with a weak reference, the pending post does not keep the fragment reachable.
     * It runs tryAutoUnlock only if the fragment still exists and its activity is attached and not
     * finishing.
     */
    private static class DelayedUnlockTask implements Runnable {

        private WeakReference<SingleCardResultFragment> fragmentRef;

        public DelayedUnlockTask(SingleCardResultFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            SingleCardResultFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Activity activity = fragment.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    fragment.tryAutoUnlock();
                }
            }
        }
    }

    /**
     * A stored "adunlock" prefers the ad-unlock page and "recommd" prefers the recommendation.
     * After showing either one, the other type is stored, so offers alternate. E.g. stored
     * "adunlock" with no ad unlock but an eligible recommendation shows the recommendation and
     * keeps "adunlock". Any other stored value, or neither option being available, shows nothing.
     */
    private void tryAutoUnlock() {
        // 是否有广告解锁
        boolean hasFbAdUnlock = AdUnlockHelper.checkAdUnlock(getActivity(), resultParams.entranceType, true);
        // 是否可以显示 RenreLix 推荐
        boolean hasRenrelixUnlock = isCallerIdPromoEligible(getActivity());
        String unlockApp = ScenePrefs.getUnlockRecommendType(getActivity());
        //广告解锁与推荐交替展示
        if ("adunlock".equals(unlockApp)) {
            if (hasFbAdUnlock) {
                resultPageLayout.showAdUnlockPage(hasFbAdUnlock, LockedFeature.AUTO_KILL_APP);
                ScenePrefs.setUnlockRecommendType(getActivity(), "recommd");
            } else if (hasRenrelixUnlock) {
                resultPageLayout.showRenrelixPage();
                ScenePrefs.setUnlockRecommendType(getActivity(), "adunlock");
            }
        } else if ("recommd".equals(unlockApp)) {
            if (hasRenrelixUnlock) {
                resultPageLayout.showRenrelixPage();
                ScenePrefs.setUnlockRecommendType(getActivity(), "adunlock");
            } else if (hasFbAdUnlock) {
                resultPageLayout.showAdUnlockPage(hasFbAdUnlock, LockedFeature.AUTO_KILL_APP);
                ScenePrefs.setUnlockRecommendType(getActivity(), "recommd");
            }
        }
    }

    private boolean isCallerIdPromoEligible(Context context) {
        // The recommendation is eligible only when its config switch is on, the caller-ID package
        // is not installed, and a network is available.
        return SceneConfigManager.getRecommendConfig(context).recommendSwitch && !PackageUtils.isInstalled(context, "com.whosthat.callerid") && NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    String getName() {
        return "single card";
    }

    @Override
    boolean isPageShown() {
        // View.isShown is true only when the layout and all its ancestors are visible and attached
        // to a window.
        return resultPageLayout.isShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
        // If the feature was unlocked earlier, the unlocked state is reapplied each time the page
        // resumes.
        if (resultPageLayout.adUnlocked) {
            resultPageLayout.setAdUnlockStatus(LockedFeature.AUTO_KILL_APP);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Elapsed time since the last onResume, e.g. 12000 when stopped 12 s after resuming. It is
        // reported as "ds_rpage_time" only when the page is shown.
        long lastingTimeMillis = System.currentTimeMillis() - resumeTimeMillis;
        if (isPageShown()) {
            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("time", lastingTimeMillis);
                StatsManager.getInstance(getActivity().getApplicationContext()).report("ds_rpage_time", paramsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
