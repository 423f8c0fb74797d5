package com.zalratec.motionstickerlib.gpuimage;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The live filters of the filter strip, by label, built on GPUImage's filters. An unknown label
 * gives the original picture.
 */
public class GpuFilterFactory {

    public static GpuDrawFilter createFilter(Context context, String label) {
        return new GpuDrawFilter(createGpuImageFilter(label));
    }

    private static GPUImageFilter createGpuImageFilter(String label) {
        switch (label) {
            case "ctianmei_smooth_speedup": // sweet: a touch of pink
                return new GPUImageRGBFilter(1.08f, 0.95f, 1.02f);
            case "cmeibai_smooth_speedup": // whiten
                return new GPUImageBrightnessFilter(0.12f);
            case "cllomo_smooth_speedup": // lomo: dark corners
                return new GPUImageVignetteFilter();
            case "cqingxin_smooth_speedup": // fresh: cooler light
                return new GPUImageWhiteBalanceFilter(4300f, 0f);
            case "clrixi_smooth_speedup": // japanese: bright and soft
                return new GPUImageExposureFilter(0.3f);
            case "clfugu_smooth_speedup": // time: half sepia
                return new GPUImageSepiaToneFilter(0.5f);
            case "clweimei_smooth_speedup": // lovely: muted colours
                return new GPUImageSaturationFilter(0.7f);
            case "clvivid_smooth_speedup": // vivid
                return new GPUImageSaturationFilter(1.6f);
            case "qiu_se": // autumn: warmer light
                return new GPUImageWhiteBalanceFilter(7000f, 0f);
            case "fu_gu": // retro
                return new GPUImageSepiaToneFilter(1f);
            case "lomopath": // lomo: hard contrast
                return new GPUImageContrastFilter(1.6f);
            case "hui_yi": // memory: faded brown
                return new GPUImageMonochromeFilter(0.7f, new float[]{0.6f, 0.45f, 0.3f, 1f});
            case "hei_bai": // black and white
                return new GPUImageGrayscaleFilter();
            default: // "original"
                return new GPUImageFilter();
        }
    }
}
