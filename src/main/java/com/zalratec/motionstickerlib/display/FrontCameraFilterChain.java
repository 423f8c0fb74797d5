/*
 * Runs four filters built from FilterFactory id 2 over the same frame, each paired by position
 * with a resource key from "front" to "front4". Slots stay null until initFilters runs, and every
 * loop skips null slots. A filter receives its sub-resource, and is drawn, only when the current
 * resource info holds its key.
 */
package com.zalratec.motionstickerlib.display;

import com.baidu.idl.facesdk.FaceInfo;

public class FrontCameraFilterChain {

    private static final int[] filterIds = {2, 2, 2, 2};

    private static final String[] filterKeys = {"front", "front2", "front3", "front4"};

    private BaseFilter[] filters = new BaseFilter[filterIds.length];

    private MsResourcesInfo resourcesInfo;

    void initFilters() {
        for (int i = 0; i < filterIds.length; i++) {
            filters[i] = FilterFactory.create(filterIds[i]);
        }
    }

    public void setSize(int width, int height) {
        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.onSizeChanged(width, height);
            }
        }
    }

    public void onPause() {
        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.release();
            }
        }
    }

    public void setResourcesInfo(MsResourcesInfo info) {
        this.resourcesInfo = info;
        int i = 0;
        // i advances for every slot, null or not, so filters[n] always pairs with filterKeys[n].
        for (BaseFilter filter : filters) {
            if (filter != null && info.getSubResources().containsKey(filterKeys[i])) {
                filter.setResourcesInfo(info.getSubResources().get(filterKeys[i]));
            }
            i++;
        }
    }

    public void updateSize(int width, int height, RenderParams renderParams) {

        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.onUpdate(width, height, renderParams);
            }
        }
    }

    public void drawFrame(int textureId, float[] mvpMatrix, float[] transformMatrix, FaceInfo faceInfo) {
        // Nothing draws until resource info with a sub-resource map has been set.
        if (resourcesInfo == null || resourcesInfo.getSubResources() == null) return;
        int i = 0;
        for (BaseFilter filter : filters) {
            if (filter != null && resourcesInfo.getSubResources().containsKey(filterKeys[i])) {
                filter.draw(textureId, mvpMatrix, transformMatrix, faceInfo);
            }
            i++;
        }
    }
}
