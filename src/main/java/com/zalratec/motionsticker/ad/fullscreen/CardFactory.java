/*
 * Builds a full-screen ad card view from a context and native ad, or returns null when it cannot.
 */
package com.zalratec.motionsticker.ad.fullscreen;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * 创建AD卡片类工厂
 */
public class CardFactory {

	/**
	 * 创建广告卡片View
	 */
	public static BaseCardView create(Context context,
                                      ADCardController.ADCardType cardType, NativeAd nativeAd) {
		// The type is logged before the null checks, so it appears in the log even when no card is
		// built.
		LogHelper.d("BaseCardView", "createAdCard -> " + cardType);
		if (context == null || nativeAd == null) {
			return null;
		}
		//全屏广告卡片
		if(cardType == ADCardController.ADCardType.FULLSCREEN) {
			return new FullScreenCardView(context, nativeAd);
		}
			
		// Every other type, such as NOTIFICATION or TRIGGER, falls through to null.
		return null;
	}
}
