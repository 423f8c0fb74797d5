/*
 * Static checks of Build.MODEL against fixed model names, alongside public static quirk settings
 * that any caller can change.
 */
package jp.co.cyberagent.android.gpuimage;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelChecks {

	// device-specific variances
	public static int deviceQuirkLevel = 0;
	public static int quirkCountB = 0;
	public static int quirkCountC = 0;
	public static int quirkCountD = 0;
	public static boolean quirkFlagA = false;
	public static boolean quirkFlagB = true;

	/**
	 * Matched by List.contains, so the comparison is exact and case-sensitive.
	 */
	private static List<String> blacklistedModels = new ArrayList<String>() {
		private static final long serialVersionUID = -3109499413176368955L;
		{
			add("HE-E760");
			add("C8650");
			add("HTC Wildfire");
			add("DROID2");
			add("Nexus One");
			add("ME811");
		}
	};

    /**
     * Evaluated once at class load; true unless the model equals one of the five names listed.
     */
    public static boolean notExcludedDevice = isNotExcludedModel();

	/**
	 * A case-insensitive match on one of three models sets deviceQuirkLevel to 0 and returns true;
	 * any other model leaves it unchanged and returns false.
	 */
	public static boolean applyModelQuirks() {
		if (android.os.Build.MODEL.equalsIgnoreCase("m9")) {
			deviceQuirkLevel = 0;
			return true;
		} else if (android.os.Build.MODEL.equalsIgnoreCase("vivo V1")) {
			deviceQuirkLevel = 0;
			return true;
		} else if (android.os.Build.MODEL.equalsIgnoreCase("GT-S5830i")) {
			deviceQuirkLevel = 0;
			return true;
		}
		return false;
	}

	public static boolean isBlacklistedModel() {
		return blacklistedModels.contains(android.os.Build.MODEL);
	}

    private static boolean isNotExcludedModel() {
        return !(Build.MODEL.equals("GT-I9300") || Build.MODEL.equals("GT-N7100")
                || Build.MODEL.equals("GT-N7102") || Build.MODEL.equals("GT-N7108") || Build.MODEL.equals("SCH-N719"));
    }

	public static boolean isMiOnePlus() {
		// Exact, case-sensitive equality with a single model name.
		return android.os.Build.MODEL.equals("MI-ONE Plus");
	}

}
