/*
 * Parses one "datas" object from the ad server, or its cached copy, into page metadata and a list
 * of AdData. Each object in the "list" array becomes an AdData stamped with this response's logId
 * and slotId. Non-object elements are skipped, and a missing array leaves ads empty. The license
 * is stored as the caller passed it.
 */
package com.dl.shell.grid.download;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dl.shell.scenerydispatcher.utils.Logger;

/**
 * 推荐列表数据。
 *
 */
public class AdListResponse {

	public  static final boolean DEBUG = Logger.isLogEnabled();
	public int pageNumber;
	public int total;
	public String logId;
	public int slotId;
	public String slotType;
	public String license;
	/**
	 * Starts empty, so a response without "list" still has a non-null, empty ads list.
	 */
	public List<AdData> ads = new ArrayList<AdData>();

	public AdListResponse(String license, JSONObject jsonObject) {
		this.license = license;
		pageNumber = jsonObject.optInt("pn");
		total = jsonObject.optInt("total");
		logId = jsonObject.optString("logId");
		slotId = jsonObject.optInt("sId");
		slotType = jsonObject.optString("sType");
		JSONArray inlets = jsonObject.optJSONArray("list");
		if (null != inlets) {
			int leng = inlets.length();
			for (int i = 0; i < leng; i++) {
				JSONObject adData = inlets.optJSONObject(i);
				if (null != adData) {
					AdData data = new AdData(adData, logId, slotId);
					ads.add(data);
					// Only ads that carry a package name are logged, and only when logging was on
					// at class load.
					if (!TextUtils.isEmpty(data.pkgName)) {
						if(DEBUG) {
							Logger.d("GridAdRequestManager", "sid:" + slotId + " adData " + i + " (" + data.pkgName + ")\n" + data.toString());
						}
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("license=").append(license).append("\n");
		builder.append("pn=").append(pageNumber).append("\n");
		builder.append("total=").append(total).append("\n");
		builder.append("logId=").append(logId).append("\n");
		builder.append("sid=").append(slotId).append("\n");
		builder.append("sType=").append(slotType).append("\n");
		for (AdData adData : ads) {
			builder.append(adData.pkgName).append("------\n").append(adData.toString());
		}
		return builder.toString();
	}
}
