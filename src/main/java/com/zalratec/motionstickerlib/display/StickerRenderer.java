/*
 * Renders one output frame into an offscreen frame buffer: a base stage draws the camera texture,
 * up to five face stages each draw one face from FaceTrackingManager, and an overlay stage draws
 * last. init builds the stages; onSizeChanged, onPreviewChanged and setResources pass sizes,
 * preview parameters and sticker resources to every stage. draw renders, and getFrameBufferTexture
 * exposes the result. The frame buffer is read and replaced under this object's lock in draw,
 * onPause and getFrameBufferTexture.
 */
package com.zalratec.motionstickerlib.display;

import android.opengl.GLES20;

public class StickerRenderer  {

    private int width;
    private int height;
    /**
     * False after a size change until the next draw has rebuilt the frame buffer at the new size.
     */
    private boolean initialized;

    private GlUtil.RenderTarget frameBuffer;
    private BaseFilter baseStage;
    private TypedFilterChain[] stages;
    private FrontCameraFilterChain overlayStage;
    private MsResourcesInfo resourcesInfo;

    public StickerRenderer() {
        // The slots hold null until init, which is why every loop skips null stages.
        stages = new TypedFilterChain[5];
    }

    /**
     * The base stage comes from FilterFactory.create(1); each face chain and the overlay chain
     * build their filters here.
     */
    void init() {
        baseStage = FilterFactory.create(1);
        for (int i = 0; i < 5; i++) {
            stages[i] = new TypedFilterChain();
            stages[i].initFilters();
        }

        overlayStage = new FrontCameraFilterChain();
        overlayStage.initFilters();
    }

    /**
     * Called when the surface size changes; the frame buffer is recreated on the next draw.
     *
     * @param w int
     * @param h int
     */
    public void onSizeChanged(final int w, final int h) {
        // Clearing initialized makes the next draw destroy the old frame buffer and create one of
        // w by h.
        initialized = false;
        width = w;
        height = h;

        if (baseStage != null) {
            baseStage.onSizeChanged(w, h);
        }

        for (TypedFilterChain stage : stages) {
            if (stage != null) {
                stage.setSize(w, h);
            }
        }

        if (overlayStage != null) {
            overlayStage.setSize(w, h);
        }
    }

    public void onPause() {
        synchronized (this) {
            if (frameBuffer != null) {
                GlUtil.destroyRenderTarget(frameBuffer);
                frameBuffer = null;
            }
        }

        // The base stage releases its resources, while the chains only receive onPause.
        if (baseStage != null) {
            baseStage.release();
        }

        for (TypedFilterChain stage : stages) {
            if (stage != null) {
                stage.onPause();
            }
        }
        if (overlayStage != null) {
            overlayStage.onPause();
        }
    }

    /**
     * setResources
     *
     * @param resourcesInfo MsResourcesInfo
     */
    public void setResources(MsResourcesInfo resourcesInfo) {
        // A null set or one without sub-resources is ignored and the previous resources stay; the
        // base stage gets only the sub-resource keyed by its getType, the chains the whole set.
        if (resourcesInfo != null && resourcesInfo.getSubResources() != null) {
            this.resourcesInfo = resourcesInfo;

            if (baseStage != null) {
                baseStage.setResourcesInfo(resourcesInfo.getSubResources().get(baseStage.getType()));
            }

            for (TypedFilterChain stage : stages) {
                if (stage != null) {
                    stage.setResourcesInfo(resourcesInfo);
                }
            }

            if (overlayStage != null) {
                overlayStage.setResourcesInfo(resourcesInfo);
            }
        }
    }

    /**
     * onPreviewChanged
     *
     * @param w            int
     * @param h            int
     * @param renderParams RenderParams
     */
    public void onPreviewChanged(int w, int h, RenderParams renderParams) {
        width = w;
        height = h;

        if (baseStage != null) {
            baseStage.onUpdate(w, h, renderParams);
        }

        for (TypedFilterChain stage : stages) {
            if (stage != null) {
                stage.updateSize(w, h, renderParams);
            }
        }

        if (overlayStage != null) {
            overlayStage.updateSize(w, h, renderParams);
        }
    }

    /**
     * Draws all stages into the frame buffer, one face stage per tracked face.
     *
     * @param textureId     int
     * @param vertices      float
     * @param textureMatrix float
     */
    public void draw(int textureId, float[] vertices, float[] textureMatrix) {
        // A zero texture or zero size skips the frame and leaves the frame buffer untouched.
        if (textureId != 0 && width != 0 && height != 0) {
            if (!initialized) {
                initialized = true;
                synchronized (this) {
                    if (frameBuffer != null) {
                        GlUtil.destroyRenderTarget(frameBuffer);
                    }
                    frameBuffer = GlUtil.createRenderTarget(width, height);
                }
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.framebufferId);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f); // 设置透明色
            // Cleared to transparent black so areas no stage covers stay transparent.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            if (baseStage != null) {
                baseStage.draw(textureId, vertices, textureMatrix, null);
            }

            // Stages pair with faces in order: with 2 faces stages 0 and 1 each draw the next face
            // and the other three draw nothing; faces beyond five are never fetched.
            int faceCount = FaceTrackingManager.getInstance().faceCount();
            int currentFace = 0;
            for (TypedFilterChain stage : stages) {
                if (stage != null) {
                    if(currentFace < faceCount) {
                        stage.drawFrame(textureId, vertices, textureMatrix, FaceTrackingManager.getInstance().nextFace());
                        currentFace++;
                    }
                }
            }

            if (overlayStage != null) {
                overlayStage.drawFrame(textureId, vertices, textureMatrix, null);
            }

            // Rebinding 0 returns drawing to the default frame buffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * getFrameBufferTexture
     *
     * @return int
     */
    public int getFrameBufferTexture() {
        // Returns 0 when no frame buffer exists, as before the first draw or after onPause.
        synchronized (this) {
            return frameBuffer != null ? frameBuffer.textureId : 0;
        }
    }
}
