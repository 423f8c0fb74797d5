/*
 * Builds and sends the paged ad-list request for one slot and turns the reply into an
 * AdListResponse for an AdRequestCallback. setEnvironment picks the server base URLs, and the
 * grid.api system property can replace the server part for each request. doRequest calls onStart
 * on the caller's thread and then runs the HTTP call on ThreadPool's executor, so the outcome
 * callbacks come later. A 200 reply's "datas" object is cached in GridPrefs per slot with its
 * timestamp. That timestamp is handed to the next request, and a 304 reply is answered from the
 * cached copy.
 */
package com.dl.shell.grid.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.mobula.reportsdk.ReportSdk;
import com.dl.shell.grid.GridPrefs;
import com.dl.shell.scenerydispatcher.utils.Logger;
import com.dl.shell.scenerydispatcher.utils.NetworkUtils;

/**
 * 与云端交互，请求广告数据。
 */
public class AdApiClient {

	/**
	 * Read once when the class loads, so enabling logging afterwards does not turn these debug
	 * logs on.
	 */
	public static final boolean DEBUG = Logger.isLogEnabled();
	/**
	 * Each base URL ends in '?' so the encoded query string can be appended directly;
	 * setEnvironment may replace them.
	 */
	private static String dlAdUrl = "http://prod.example/adunion/slot/getDlAd?";
	private static String inmobiAdUrl = "http://prod.example/adunion/rtb/getInmobiAd?";
	private static String tpcAdUrl = "http://prod.example/adunion/slot/getTPC?";
	private static String coinsWallUrl = "http://staging.example:8124/adunion/slot/coinswall?";
	private static String fetchAdUrl = "http://prod.example/adunion/rtb/fetchAd?";

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static AdApiClient instance;
	private Context mContext;

	public static String coinsWallType = "coinswall";

	/**
	 * Unknown names, including null, leave the current URLs unchanged. Only requests started after
	 * the call use the new values, because loadNativeAds reads dlAdUrl at call time.
	 */
	public static void setEnvironment(String environmentName) {
		if ("prod".equals(environmentName)) {
			dlAdUrl = "http://prod.example/adunion/slot/getDlAd?";
			inmobiAdUrl = "http://prod.example/adunion/rtb/getInmobiAd?";
			tpcAdUrl = "http://prod.example/adunion/slot/getTPC?";
			coinsWallUrl = "http://prod2.example/adunion/slot/coinswall?";
			fetchAdUrl = "http://prod.example/adunion/rtb/fetchAd?";
		} else if ("dev".equals(environmentName) || "test".equals(environmentName)) {
			dlAdUrl = "http://staging.example:8124/adunion/slot/getDlAd?";
			inmobiAdUrl = "http://staging.example:8124/adunion/rtb/getInmobiAd?";
			tpcAdUrl = "http://staging.example:8124/adunion/slot/getTPC?";
			coinsWallUrl = "http://staging.example:8124/adunion/slot/coinswall?";
			fetchAdUrl = "http://staging.example:8124/adunion/rtb/fetchAd?";
		}
	}

	public static synchronized AdApiClient getInstance(Context context) {
		if (null == instance) {
			// Keeping the application context stops the singleton from holding a shorter-lived
			// context passed in by the caller; only the first caller's context is ever used.
			instance = new AdApiClient(context.getApplicationContext());
		}
		return instance;
	}

	private AdApiClient(Context context) {
		mContext = context;
	}

	public void loadNativeAds(int slotId, int pn, AdRequestCallback callback) {
		// doRequest fixes the page size at 20, so pn chooses which block of 20 ads is fetched;
		// dllv is always "normal" on this path.
		doRequest(slotId, "native", pn, serverUrl(dlAdUrl), "native_","normal",callback);
	}

	/**
	 * The "grid.api" setting (scheme, host and port, e.g. "http://127.0.0.1:8080") takes the place
	 * of the environment's server; the path stays.
	 */
	private static String serverUrl(String url) {
		String api = System.getProperty("grid.api");
		if (TextUtils.isEmpty(api)) {
			return url;
		}
		// indexOf("//") + 2 skips the scheme separator, and the next '/' is where the path starts,
		// so everything from that slash on, query mark included, is appended to the property
		// value.
		return api + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	private void doRequest(final int slotId, final String sType, final int pn, final String url, final String adType, final String dlLv, final AdRequestCallback callback) {

		// Read on the caller's thread and captured: the same license goes into the common query
		// parameters and into every AdListResponse built for this reply.
		final String license = ReportSdk.getInstance(mContext).getLicense();
		// Runs synchronously before the task is queued, so a busy flag set here is already true
		// when loadNativeAds returns.
		callback.onStart();
		//在线程池中执行
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				long start = SystemClock.elapsedRealtime();
				try {
					List<NameValuePair> params = RequestParams.buildCommonParams(mContext, license);
					String play;
					// play is "1" when the package com.android.vending is installed on the device,
					// otherwise "0".
					if (NetworkUtils.isAppInstalled(mContext, "com.android.vending")) {
						play = "1";
					}
					else {
						play = "0";
					}
					params.add(new BasicNameValuePair("play", play));
					params.add(new BasicNameValuePair("res", "1080*460,244*244,170*170,108*108")); // 支持的图片资源
					params.add(new BasicNameValuePair("ps", "20"));
					params.add(new BasicNameValuePair("pn", String.valueOf(pn)));
					params.add(new BasicNameValuePair("sid", String.valueOf(slotId)));
					params.add(new BasicNameValuePair("sType", sType));
					params.add(new BasicNameValuePair("dllv", dlLv));
					// Joins the pairs as UTF-8 percent-encoded name=value text separated by '&',
					// which lands right after the base URL's '?'.
					String requestParam = URLEncodedUtils.format(params, HTTP.UTF_8);
					URL requestUrl = new URL(url + requestParam);
					// The last argument is the timestamp stored from this slot's previous 200
					// reply; a 304 status is then answered from the cache below.
					HttpRequester.request(requestUrl, new HttpRequester.Callback() {
						@Override
						public  void onSuccess(int statusCode, Object data) {
							handleResponse(statusCode, (HttpRequester.Response) data);
						}

						public  void handleResponse(int statusCode, HttpRequester.Response result) {
							// Only a 200 that has a response object is parsed. A missing "datas"
							// object throws JSONException, which is reported through onAdFailed
							// with the exception message.
							if (statusCode == HttpURLConnection.HTTP_OK && result != null) {
								JSONException exception;
								try {
									JSONObject response = result.json;
									JSONObject resultObject = response.getJSONObject("datas");
									AdListResponse adListResponse = new AdListResponse(license, resultObject);
									if (null != callback) {
										// The callback gets the new list before the timestamp and
										// cache are written, so anything it reads from GridPrefs
										// synchronously is still the previous data.
										callback.onAdLoaded(statusCode,adListResponse);
									}
									GridPrefs.setLatestPullTime(mContext, slotId,result.timestamp);
									//更新本地数据
									GridPrefs.setPullSuccessTime(mContext,slotId,System.currentTimeMillis());
									// Caches the "datas" object alone, not the whole reply, so the
									// 304 path and AdRequestManager can rebuild an AdListResponse
									// from it directly.
									GridPrefs.setCloudAdData(mContext,slotId,resultObject.toString());
									return;
								} catch (JSONException e) {
									exception = e;
								}
								if (DEBUG) {
									Logger.d("GridAdRequestManager", "getWall sType :" + sType + ",parse JsonException :", exception);
								}
								callback.onAdFailed(statusCode, exception.getMessage());
							} else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
								try {
									String jsonData = GridPrefs.getCloudAdData(mContext,slotId);
									if(TextUtils.isEmpty(jsonData)) {
										callback.onAdFailed(statusCode,"NOT_MODIFIED no fill");
									} else {
										GridPrefs.setPullSuccessTime(mContext,slotId,System.currentTimeMillis());
										JSONObject jsonObject = new JSONObject(jsonData);
										AdListResponse response = new AdListResponse(license, jsonObject);
										if(callback != null) {
											callback.onAdLoaded(statusCode, response);
										}
									}
								}catch (JSONException e) {
									if (DEBUG) {
										Logger.d("GridAdRequestManager", "getWall sType :" + sType + ",parse JsonException :", e);
									}
									callback.onAdFailed(statusCode, e.getMessage());
								}
							} else {
								// Any other status, including a 200 with no response object, fails
								// with an "HTTP <code>" message.
								callback.onAdFailed(statusCode, "HTTP " + statusCode);
							}
						}

						@Override
						public  void onFailure(int errorCode, String error) {
							if (DEBUG) {
								Logger.d("GridAdRequestManager", "getWall sType :" + sType + ", parse failed: " + error);
							}
							callback.onAdFailed(errorCode, error);
						}
					}, GridPrefs.getLatestPullTime(mContext,slotId));
				} catch (MalformedURLException e) {
					if (DEBUG) {
						Logger.d("GridAdRequestManager", "getWall sType :" + sType + ", parse exception.", e);
					}
					// A malformed URL never reaches HttpRequester and is reported with status -1.
					callback.onAdFailed(-1, e.getMessage());
					return;
				}

			}


		});
	}


}
