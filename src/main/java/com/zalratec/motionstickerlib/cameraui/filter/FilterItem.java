/*
 * Holds one filter choice as a plain record: a display label, a name, an icon resource id and the
 * GpuDrawFilter it applies, all public and mutable.
 */
package com.zalratec.motionstickerlib.cameraui.filter;

import com.zalratec.motionstickerlib.gpuimage.GpuDrawFilter;

public class FilterItem {

	public String label;
	public String name;
	public int iconId;
	public GpuDrawFilter gpuFilter;

	public FilterItem(String label, String name, int iconId, GpuDrawFilter gpuFilter) {
		super();
		this.label = label;
		this.name = name;
		this.iconId = iconId;
		this.gpuFilter = gpuFilter;
	}

}
