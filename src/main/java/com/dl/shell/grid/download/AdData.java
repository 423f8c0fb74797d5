/*
 * Holds one ad from the server's list, filled either from a JSON object or from a Parcel. The JSON
 * constructor reads every field with opt* calls, so missing keys fall back to defaults instead of
 * throwing. It also takes the first image URL from each image array and may split shortDesc into
 * up to three parts. writeToParcel and the Parcel constructor must list fields in the same order
 * and types, and several fields are not parceled at all.
 */
package com.dl.shell.grid.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单个广告内容
 */
public class AdData implements Parcelable {
	/**
	 * index, alreadyShowCount and showCount are neither set from JSON nor parceled, so they are 0
	 * after unparceling; bannerType and reserved are parceled but not set from JSON either.
	 */
	public int index;
	public long id;
	public String logId;
	public String title;
	public String shortDesc;
	public String description;
	public String pkgName;
	public String source;
	public String adUrl;
	public int openType;
	public float rating;
	public int adType;
	public String contentRating;
	public int label;
	public int preClick;
	public String buttonDescription;
	public long cacheTime;
	public String imageUrl;
	public String iconUrl;
	public String bigImageUrl;
	public int bannerType;
	public String subDesc;
	public int slotId;
	public int alreadyShowCount;
	public int reserved;
	public int showCount;
	public String extraDesc;
	public boolean hot;

	/**
	 * logId and slotId come from the enclosing list, not the ad object. Missing string keys become
	 * "", missing numbers 0, except pts (stored as rating), which defaults to 4.5, and cacheTime,
	 * which defaults to 120.
	 */
	public AdData(JSONObject adData, String logId, int slotId) {
		this.logId = logId;
		this.slotId = slotId;
		id = adData.optLong("id");
		title = adData.optString("title");
		shortDesc = adData.optString("shortDesc");
		description = adData.optString("description");
		pkgName = adData.optString("pkg");
		source = adData.optString("source");
		adUrl = adData.optString("adUrl");
		openType = adData.optInt("openType");
		rating = (float) adData.optDouble("pts", 4.5);
		adType = adData.optInt("adType");
		contentRating = adData.optString("contentRating");
		label = adData.optInt("label");
		preClick = adData.optInt("preClick");
		buttonDescription = adData.optString("buttonDes");
		cacheTime = adData.optLong("cacheTime", 120);
		// hot is true only when label exists and equals 1; any other value, including the fallback
		// 2 used when label is not a number, leaves it false.
		if (adData.has("label")) { // 1表示热门
			int labelReponse = adData.optInt("label", 2);
			if (labelReponse == 1) {
				hot = true;
			}
			else {
				hot = false;
			}
		}
		else {
			hot = false;
		}
		JSONArray images = adData.optJSONArray("images");
		// Each array yields the url of its first object element, or "" when the array is absent,
		// empty or holds no objects.
		imageUrl = parseFirstUrl(images);
		JSONArray bigImages = adData.optJSONArray("bigImages");
		bigImageUrl = parseFirstUrl(bigImages);
		JSONArray icons = adData.optJSONArray("customIcons");
		iconUrl = parseFirstUrl(icons);

		// shortDesc may pack extra text as "a|b|c": three parts fill shortDesc, subDesc and
		// extraDesc, and two parts fill shortDesc and subDesc. Any other count leaves shortDesc
		// unchanged; for example "a|" splits into one part because split drops trailing empty
		// strings, so it stays "a|".
		if (!TextUtils.isEmpty(shortDesc) && shortDesc.contains("|")) {
			// The bar is escaped because split takes a regular expression, where a bare | matches
			// the empty string and would split between every character.
			String[] splits = shortDesc.split("\\|");// 解决不能split的trick
			if (splits.length == 3) {
				shortDesc = splits[0];
				subDesc = splits[1];
				extraDesc = splits[2];
			} else if (splits.length == 2) {
				shortDesc = splits[0];
				subDesc = splits[1];
			}
		}

	}

	/**
	 * Stops at the first non-null JSONObject even when it lacks a url key, returning "" for it
	 * instead of checking later elements.
	 */
	private String parseFirstUrl(JSONArray jsonArray) {
		if (jsonArray != null) {
			int leng = jsonArray.length();
			for (int i = 0; i < leng; i++) {
				JSONObject json = jsonArray.optJSONObject(i);
				if (json != null) {
					return json.optString("url", "");
				}
			}
		}
		return "";
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\tid=").append(id).append("\n");
		builder.append("\ttitle=").append(title).append("\n");
		builder.append("\tshortDesc=").append(shortDesc).append("\n");
		builder.append("\tdescription=").append(description).append("\n");
		builder.append("\tpkgName=").append(pkgName).append("\n");
		builder.append("\tsource=").append(source).append("\n");
		builder.append("\tadUrl=").append(adUrl).append("\n");
		builder.append("\topenType=").append(openType).append("\n");
		builder.append("\tpts=").append(rating).append("\n");
		builder.append("\tadType=").append(adType).append("\n");
		builder.append("\tcontentRating=").append(contentRating).append("\n");
		builder.append("\tlabel=").append(label).append("\n");
		builder.append("\tpreClick=").append(preClick).append("\n");
		builder.append("\tbuttonDes=").append(buttonDescription).append("\n");
		builder.append("\tcacheTime=").append(cacheTime).append("\n");
		builder.append("\timageUrl=").append(imageUrl).append("\n");
		builder.append("\tbigImageUrl=").append(bigImageUrl).append("\n");
		builder.append("\ticonurl=").append(iconUrl).append("\n");
		builder.append("\tlogId=").append(logId).append("\n");
		builder.append("\tishot=").append(hot).append("\n");

		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.logId);
		dest.writeString(this.title);
		dest.writeString(this.shortDesc);
		dest.writeString(this.description);
		dest.writeString(this.pkgName);
		dest.writeString(this.source);
		dest.writeString(this.adUrl);
		dest.writeInt(this.openType);
		dest.writeFloat(this.rating);
		dest.writeInt(this.adType);
		dest.writeString(this.contentRating);
		dest.writeInt(this.label);
		dest.writeInt(this.preClick);
		dest.writeString(this.buttonDescription);
		dest.writeLong(this.cacheTime);
		dest.writeString(this.imageUrl);
		dest.writeString(this.iconUrl);
		dest.writeString(this.bigImageUrl);
		dest.writeInt(this.bannerType);
		dest.writeString(this.subDesc);
		dest.writeInt(this.slotId);
		dest.writeInt(this.reserved);
		dest.writeString(this.extraDesc);
		// The boolean goes out as one byte, 1 for true; the reader treats any nonzero byte as
		// true.
		dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
	}

	public static final Creator<AdData> CREATOR = new Creator<AdData>() {
		public AdData createFromParcel(Parcel source) {
			return new AdData(source);
		}

		public AdData[] newArray(int size) {
			return new AdData[size];
		}
	};

	protected AdData(Parcel in) {
		this.id = in.readLong();
		this.logId = in.readString();
		this.title = in.readString();
		this.shortDesc = in.readString();
		this.description = in.readString();
		this.pkgName = in.readString();
		this.source = in.readString();
		this.adUrl = in.readString();
		this.openType = in.readInt();
		this.rating = in.readFloat();
		this.adType = in.readInt();
		this.contentRating = in.readString();
		this.label = in.readInt();
		this.preClick = in.readInt();
		this.buttonDescription = in.readString();
		this.cacheTime = in.readLong();
		this.imageUrl = in.readString();
		this.iconUrl = in.readString();
		this.bigImageUrl = in.readString();
		this.bannerType = in.readInt();
		this.subDesc = in.readString();
		this.slotId = in.readInt();
		this.reserved = in.readInt();
		this.extraDesc = in.readString();
		this.hot = in.readByte() != 0;
	}
}
