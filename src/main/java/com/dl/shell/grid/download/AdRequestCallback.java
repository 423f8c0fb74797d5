/*
 * Receives a request's start, then its loaded or failed result.
 */
package com.dl.shell.grid.download;

public interface AdRequestCallback {
	void onStart();
	void onAdLoaded(int statusCode, AdListResponse response);
	void onAdFailed(int statusCode, String errMsg);
}
