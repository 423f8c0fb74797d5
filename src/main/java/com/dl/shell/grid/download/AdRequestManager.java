/*
 * Keeps the ad list for one slot and decides when to fetch it again. refresh checks the slot id,
 * the network, a protect interval since the last successful pull and an in-flight flag, in that
 * order, and only then asks AdApiClient for page 1. The shared callback clears that flag and
 * replaces the list on a non-empty reply. On failure it rebuilds the list from the JSON cached in
 * GridPrefs and clears the success time, so the protect interval no longer blocks a retry.
 * getRecommendList returns a copy and loads the cache when the list is empty.
 */
package com.dl.shell.grid.download;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobula.reportsdk.ReportSdk;
import com.dl.shell.grid.GridLibrary;
import com.dl.shell.grid.GridPrefs;
import com.dl.shell.grid.report.GridReport;
import com.dl.shell.scenerydispatcher.utils.Logger;
import com.dl.shell.scenerydispatcher.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据请求的管理类
 * 每个sid创建一个AdRequestManager实例
 *
 */
public class AdRequestManager {
	public  static final boolean DEBUG = Logger.isLogEnabled();
	/**
	 * Set by onStart, which AdApiClient calls before queuing the request, and cleared on either
	 * outcome; volatile so that a clear made on another thread is seen by refresh.
	 */
	private volatile boolean requesting = false; // 保证同一时间只请求一次数据
	private volatile boolean requestFailed = false;
	private int slotId;
	//记录请求失败的次数
	private int failCount = 0;
	/**
	 * Reaching this many failures triggers the single write of the pull-fail time.
	 */
	private int maxFailCount = 3;
	private Context mContext;

	/**
	 * Guards failCount only; adList is guarded by synchronizing on the list itself.
	 */
	private Object lock = new Object();

	//存储请求的广告数据
	private List<AdData> adList = new ArrayList<>();

	public AdRequestManager(int slotId) {
		this.slotId = slotId;
		mContext = GridLibrary.getAppContext();
	}

	/**
	 * The first matching condition wins, and each skip branch only logs or reports; for example, a
	 * slot with no network is reported as such even while a request is in flight.
	 */
	public void refresh() {
		if (slotId == 0) {
			if (DEBUG) {
				Logger.d("GridAdRequestManager", "sid=0,sid不合法，不进行数据请求");
			}
		} else if (!NetworkUtils.isNetworkAvailable(mContext)) {
			if (DEBUG) {
				Logger.d("GridAdRequestManager", "sid " + slotId + " 网络不可用，请求失败");
			}
			GridReport.reportPasta(mContext, "g_r_k_f", "g_r_f_n_n", 1);
		} else if (!isProtectTimeOver(mContext, slotId)) {
			if (DEBUG) {
				Logger.d("GridAdRequestManager", "sid " + slotId + " protect time");
			}
			GridReport.reportPasta(mContext, "g_r_k_f", "g_r_f_p_t", 1);
		} else if(requesting){
			if (DEBUG){
				Logger.d("GridAdRequestManager", "sid " + slotId + " 正在请求数据...");
			}
		}else {
			AdApiClient.getInstance(mContext).loadNativeAds(slotId, 1, callback);
			// Records the attempt time whether or not the request later succeeds.
			GridPrefs.setPullTime(mContext, slotId, System.currentTimeMillis());
		}
	}

	private void recordFailure(){
		synchronized (lock) {
			failCount ++;
			// Uses == so the fail time is written once, on the third failure since the last reset.
			// Later failures keep counting without rewriting it until a non-empty load resets the
			// count.
			if(failCount == maxFailCount) {
				GridPrefs.setPullFailTime(mContext,slotId,System.currentTimeMillis());
				if(DEBUG) {
					Logger.d("GridAdRequestManager","记录了请求的时间--");
				}
			}
		}
	}

	private void resetFailCount() {
		synchronized (lock) {
			failCount = 0;
		}
	}

	private AdRequestCallback callback = new AdRequestCallback() {
		@Override
		public void onStart() {
			requesting = true;
			if (DEBUG) {
				Logger.d("GridAdRequestManager", "sid " + slotId+ " 开始请求数据");
			}
		}

		@Override
		public void onAdLoaded(int statusCode,AdListResponse response) {
			requesting = false;
			requestFailed = false;
			// A reply with no ads keeps the previous list and does not reset the fail count; it is
			// only reported.
			if(response != null && response.ads != null && response.ads.size() != 0) {
				resetFailCount();
				synchronized (adList) {
					adList.clear();
					adList.addAll(response.ads);
				}
				//请求成功之后清零展示次数
				if(statusCode == HttpURLConnection.HTTP_OK){
					synchronized (adList) {
						int size = adList.size();
						for(int i=0; i<size; i++) {
							if(adList.get(i).pkgName != null) {
								GridPrefs.setAlreadyShowCount(mContext, slotId, adList.get(i).pkgName, 0);
							}
						}
					}
					if (Logger.isLogEnabled()){
						Logger.d("SDKGrid","云端数据发生改变。。。。");
					}
				}
			} else {
				GridReport.reportPasta(mContext, "g_r_k_f", "g_r_f_c_n", 1);
			}
		}

		@Override
		public void onAdFailed(int errorCode, String errMsg) {
			try {
				if(mContext == null) {
					mContext = GridLibrary.getAppContext();
				}
				// Falls back to the cached "datas" JSON. The contains("list") check skips caches
				// that cannot hold an ad array, and a parse error leaves the current list as it
				// was.
				String jsonData = GridPrefs.getCloudAdData(mContext,slotId);
				String license = ReportSdk.getInstance(mContext).getLicense();
				if(!TextUtils.isEmpty(jsonData) && jsonData.contains("list")) {
					JSONObject jsonObject = new JSONObject(jsonData);
					AdListResponse response = new AdListResponse(license,jsonObject);
					synchronized (adList) {
						adList.clear();
						adList.addAll(response.ads);
					}
					if (Logger.isLogEnabled()){
						Logger.d("SDKGrid","云端数据拉取失败，读取缓存数据成功.....");
					}
				} else {
					if (Logger.isLogEnabled()){
						Logger.d("SDKGrid","云端数据拉取失败，读取缓存数据失败.....");
					}
				}

			} catch (JSONException e) {
				if (Logger.isLogEnabled()){
					Logger.d("SDKGrid","云端数据拉取失败，缓存数据解析失败: " + e.getMessage());
				}
			}

			requesting = false;
			requestFailed = true;
			if (DEBUG) {
				Logger.d("GridAdRequestManager", "sid " + slotId + "请求失败， msg = " + errMsg);
			}

			GridReport.reportPasta(mContext, "g_r_k_f", "g_r_f_e", 1);

			GridReport.reportFailure(mContext, errorCode, errMsg);
			// A success time of 0 makes isProtectTimeOver pass on the next refresh, so a failed
			// slot can be retried at once.
			GridPrefs.setPullSuccessTime(mContext,slotId,0);

			//更新失败时间
			recordFailure();
		}
	};

	/**
	 * 	sdk限制拉取广告的时间间隔
	 */
	private boolean isProtectTimeOver(Context context, int slotId) {
		// Example: with a protect time of 2 hours and a last success 1 hour ago, dTime is
		// 3,600,000 ms against 7,200,000 ms, so the check fails and refresh reports the
		// protect-time case.
		long lastTime = GridPrefs.getPullSuccessTime(context, slotId);
		long currTime = System.currentTimeMillis();
		int time = GridPrefs.getProtectTime(context);
		if(Logger.isLogEnabled()){
			Logger.d("SDKGrid","protect time :" + time + "  hours");
		}
		long dTime = currTime - lastTime;
		return dTime >= 3600000 * time;
	}

	//获取广告列表数据
	public List<AdData> getRecommendList(){
		// Fills an empty list from the cache under the list's lock and returns a copy, so callers
		// can iterate while the callback replaces the contents.
		synchronized (adList){
			if(adList.size() == 0) {
				//读取缓存
				try {
					if(Logger.isLogEnabled()){
						Logger.d("SDKGrid","getRecommendList size=0 读取缓存。。。。");
					}
					if(mContext == null) {
						mContext = GridLibrary.getAppContext();
					}
					String jsonData = GridPrefs.getCloudAdData(mContext,slotId);
					String license = ReportSdk.getInstance(mContext).getLicense();
					if(!TextUtils.isEmpty(jsonData) && jsonData.contains("list")) {
						JSONObject jsonObject = new JSONObject(jsonData);
						AdListResponse response = new AdListResponse(license,jsonObject);
						adList.addAll(response.ads);
						if(Logger.isLogEnabled()){
							Logger.d("SDKGrid","getRecommendList size="+adList.size()+" 成功读取缓存");
						}
					}

				} catch (JSONException e) {
					if(Logger.isLogEnabled()){
						Logger.d("SDKGrid","getRecommendList 缓存数据解析失败: " + e.getMessage());
					}
				}

			}
			return new ArrayList<>(adList);
		}
	}
}
