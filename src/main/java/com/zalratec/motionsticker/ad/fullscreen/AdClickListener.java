/*
 * Click callback that FullScreenAdActivity hands to its full-screen card so it can log the click
 * and close.
 */
package com.zalratec.motionsticker.ad.fullscreen;

/**
 * 广告点击回调
 */
public interface AdClickListener {
	void onAdClick();
}
