/*
 * Holds five filters built from FilterFactory ids 3 to 7 and forwards size, update, pause and draw
 * calls to each non-null one. Unlike the front chain, a filter is matched to its sub-resource by
 * its own getType() rather than by position. The order of filterIds therefore sets only the order
 * of calls. Until initFilters runs, every slot is null and every call does nothing.
 */
package com.zalratec.motionstickerlib.display;

import com.baidu.idl.facesdk.FaceInfo;

public class TypedFilterChain {

    private static final int[] filterIds = {3, 4, 5, 6, 7};

    private BaseFilter[] filters = new BaseFilter[filterIds.length];
    private int width;
    private int height;

    private MsResourcesInfo resourcesInfo;

    void initFilters() {
        for (int i = 0; i < filterIds.length; i++) {
            filters[i] = FilterFactory.create(filterIds[i]);
        }
    }


    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.onSizeChanged(this.width, this.height);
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
        for (BaseFilter filter : filters) {
            if (filter != null && info.getSubResources().containsKey(filter.getType())) {
                filter.setResourcesInfo(info.getSubResources().get(filter.getType()));
            }
        }
    }

    public void updateSize(int width, int height, RenderParams renderParams) {
        // width and height are only kept here; drawing never reads them.
        this.width = width;
        this.height = height;

        for (BaseFilter filter : filters) {
            if (filter != null) {
                filter.onUpdate(width, height, renderParams);
            }
        }
    }

    public void drawFrame(int textureId, float[] mvpMatrix, float[] transformMatrix, FaceInfo faceInfo) {
        // No filter draws until resource info with a sub-resource map is set. Even then, only
        // filters whose type is a key in that map are drawn.
        if (resourcesInfo == null || resourcesInfo.getSubResources() == null) return;
        for (BaseFilter filter : filters) {
            if (filter != null && resourcesInfo.getSubResources().containsKey(filter.getType())) {
                filter.draw(textureId, mvpMatrix, transformMatrix, faceInfo);
            }
        }
    }
}
