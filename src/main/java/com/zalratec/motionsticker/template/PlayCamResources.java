/*
 * Static tables for the collage editor, namely three colour palettes, text scale factors, text
 * size drawables and font names, plus helpers that build the app's folder paths on external
 * storage. CollageHelper.nearestPaletteIndex searches textColorPalette and returns an index into
 * it.
 */
package com.zalratec.motionsticker.template;

import android.os.Environment;

import com.zalratec.livefilters.R;

import java.io.File;

public class PlayCamResources {
	/**
	 * Computed once when the class loads and ends with a slash, whereas getPlayCamRootDir rebuilds
	 * the path on each call without one.
	 */
	private static final String playCamDir = Environment.getExternalStorageDirectory() + "/" + "PlayCam" + "/";

	public static final int[] textColorPalette = {
			0xFF00FF00,
			0xFFFFFFFF,
			0xFFFEF9E9,
			0xFFFDEBE4,
			0xFFE6E5FC,
			0xFFDEEDFF,
			0xFFB5DFE0,
			0xFFD9ECE4,
			0xFFF1E4C4,
			0xFFF4D3D2,
			0xFFF7B7C5,
			0xFFA6CFE6,
			0xFFCFC0D8,
			0xFFE9B4A5,
			0xFFE9B780,
			0xFFE9AACB,
			0xFF1D1D1D
	};

	public static final int[] fillColorPalette = {
			0xFFFFFFFF,
			0xFF717171,
			0xFFA9A279,
			0xFF785D4B,
			0xFF736587,
			0xFF101D40,
			0xFF0C1C39,
			0xFF57A7AD,
			0xFFBB6A15,
			0xFFB85E6A,
			0xFF6C3748,
			0xFF3F6989,
			0xFF826E93,
			0xFF5C3C2B,
			0xFF5D4336,
			0xFF69414F,
			0xFFD1D1D1,
			0xFF9B6823,
			0xFFA6806B,
			0xFFBDD8CF,
			0xFFE0D8C2,
			0xFFD0B2B2
	};
	public static final int[] borderColorPalette = {
			0xFFFFFFFF,
			0xFF717171,
			0xFFA9A279,
			0xFF785D4B,
			0xFF736587,
			0xFF101D40,
			0xFF0C1C39,
			0xFF57A7AD,
			0xFFBB6A15,
			0xFFB85E6A,
			0xFF6C3748,
			0xFF3F6989,
			0xFF826E93,
			0xFF5C3C2B,
			0xFF5D4336,
			0xFF69414F,
			0xFFFFFFFF,
	};
	/**
	 * Holds five factors, the same count as textSizeDrawables below.
	 */
	public static final float[] textScaleFactors = {
			0.6f,
			0.72f,
			0.88f,
			1.0f,
			1.2f,
	};

	public static final int[] textSizeDrawables = {
			R.drawable.collage_text_size_1,
			R.drawable.collage_text_size_2,
			R.drawable.collage_text_size_3,
			R.drawable.collage_text_size_4,
			R.drawable.collage_text_size_5
	};

	public static final String[] fontNames = {
            "317-CAI978",
            "RobotoCondensed-Bold",
            "Roboto-Light",
            "553-CAI978",
            "Cotillion Regular",
            "BAUBODBC",
            "BAUBODN",
            "BAUHAUSL",
            "BNHRDFAN",
            "FOLIOM",
            "Freestyle Script",
            "gotham-medium",
            "Gotham-XLight",
            "Helvetica Neue CE 35 Thin",
            "HelveticaInseratLT",
            "Roboto-Medium",
            "Roboto-Regular",

            "Airstream",
            "DEFTONE",
            "Diner-Fatt",
            "EastMarket",
            "FontleroyBrown",
            "HAMBH",
            "SEASRN",
            "riesling",
    };

	public static String getPlayCamRootDir()
	{
		return Environment.getExternalStorageDirectory() + "/" + "PlayCam";
	}

	public static String getCachedPlayCamDir(){
		return playCamDir;
	}

	public static String getPlayCamPictureDir() {
		// Pictures go under the public DCIM folder, not under the app folder above.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + "PlayCam" + "/";
	}

	public static String getTempDir() {
		String tempPath = playCamDir + ".temp" + "/";
		File tempDir = new File(tempPath);
		// Created on first request, including any missing parent folders; the returned path ends
		// with a slash.
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		return tempPath;
	}

	public static String getPlayCamFolderName() {
		return "PlayCam";
	}
}
