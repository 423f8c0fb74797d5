/*
 * Stores recently used decoration strings, newest first, as one comma-separated preference value;
 * getRecentList splits it back into a list, which addRecent reads, reorders and writes back.
 */
package com.zalratec.motionsticker.decoration;

import android.text.TextUtils;

import com.zalratec.motionsticker.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentList {
	public static List<String> getRecentList () {
		List<String> list = new ArrayList<String>();
		String recentDecorationList = AppPrefs.getRecentDecorationList();
		if (!TextUtils.isEmpty(recentDecorationList)) {
			String[] split = recentDecorationList.split(",");
			Collections.addAll(list, split);
		}
		return list;
	}
	
	public static void addRecent(String trimedText) {
		if (TextUtils.isEmpty(trimedText)) return;
		
		List<String> recentDecorationList = getRecentList();
		StringBuilder output = new StringBuilder();
		output.append(trimedText).append(",");
		// At most 19 old entries are scanned, and the new text's older copy is skipped, so at most
		// 20 are saved; split drops the empty entry after the trailing comma.
		for (int i = 0; i < 19 && i < recentDecorationList.size(); ++i) {
			if (!trimedText.equals(recentDecorationList.get(i)))
				output.append(recentDecorationList.get(i)).append(",");
		}
		AppPrefs.setRecentDecorationList(output.toString());
	}
}
