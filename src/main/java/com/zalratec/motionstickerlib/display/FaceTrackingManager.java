/*
 * Tracks faces in camera preview frames and caches animated sticker bitmaps for drawing.
 * onPreviewFrame needs setPreviewParams to have supplied a size first; it shrinks each frame into
 * a reused buffer (a full Y plane followed by interleaved chroma) and picks the frame angle from
 * the device rotation and camera mirroring. It then runs TrackTask on the calling thread, which
 * converts the frame to ARGB and lets FaceWorker run the tracker on its own thread with a 60 ms
 * wait. Results go into faces under lock and are announced to listeners on the main thread.
 * Renderers read them by calling faceCount and then nextFace. Separately, loadResources advances
 * each part's animation frame on a loader thread and loadBitmap hands out the current bitmap; both
 * synchronize on the manager.
 */
package com.zalratec.motionstickerlib.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.util.BitmapLoader;
import com.zalratec.motionstickerlib.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaceTrackingManager {

    /**
     * Computed once at class initialization from MotionStickerManager's context: 2 on devices
     * DeviceUtils reports as high end, 1 otherwise.
     */
    public static final int scaleWhenLandscape = DeviceUtils.isHighEndDevice(MotionStickerManager.getInstance().getContext()) ? 2 : 1;
    public static final int scaleWhenPortrait = DeviceUtils.isHighEndDevice(MotionStickerManager.getInstance().getContext()) ? 2 : 1;
    public static int frameRate = 12;
    /**
     * Integer division gives 83 ms for 12 fps; it is computed once, so changing frameRate later
     * does not update it.
     */
    public static long frameIntervalMs = 1000 / frameRate;
    /**
     * Static and shared; setPreviewParams sets it to 6 for a 1920x1080 preview on high-end devices
     * and to 4 otherwise.
     */
    public static int downsampleFactor = 4;

    private static FaceTrackingManager instance;

    /**
     * Static, so every init replaces it; FaceWorker's runnable calls track on the "track" thread
     * and TrackTask reads the result afterwards.
     */
    private static FaceTracker tracker = null;
    private RenderParams cameraParams;

    private int previewWidth;
    private int previewHeight;
    private boolean mirrored;
    /**
     * Set by setPreviewParams so the next onPreviewFrame rebuilds the downsample buffer and
     * FrameData at the new size.
     */
    private boolean sizeChanged;
    private boolean mirroredPortrait;
    /**
     * setRotation keeps the rotation bucket here and the remaining offset in rotationDegree; for
     * inputs from 0 to 359 the offset falls between -44 and 45.
     */
    private Rotation rotation = Rotation.NORMAL;
    private int rotationDegree = 0;

    /**
     * Latest tracker result, replaced and read under lock; null means no faces to draw.
     */
    FaceInfo faces[] = null;
    /**
     * ARGB buffer sized to the rotated frame and reused while the pixel count stays the same.
     */
    private int argbPixels[] = null;
    /**
     * Its data field refers to yuvBuffer, so each downsampleYuv call refills the frame in place.
     */
    private FrameData frame = null;
    /**
     * TrackTask decrements this and onPreviewFrame increments it after the synchronous run, so a
     * completed call leaves it where it started.
     */
    private int pendingFrames = 0;
    /**
     * Passed to FaceWorker as a strictly increasing request id, so a run belonging to an older
     * frame can recognize that it is stale.
     */
    private long frameCounter = 0;
    private FaceWorker worker = new FaceWorker();

    /**
     * Guards faces, faceIndex and the argbPixels reset after a failed run.
     */
    private Object lock = new Object();

    /**
     * Describes the downsampled YUV frame; angle and mirror tell FaceSDK how to rotate and flip it
     * during ARGB conversion.
     */
    public class FrameData {
        public byte[] data;
        public int width;
        public int height;
        public int angle = 0;
        public int mirror = 0;

        public FrameData(byte[] data, int width, int height, int angle, int mirror) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.angle = angle;
            this.mirror = mirror;
        }
    }

    /**
     * onPreviewFrame calls run directly rather than posting it, so this work happens on the thread
     * that delivers preview frames.
     */
    private class TrackTask implements Runnable {
        /**
         * onPreviewFrame creates a new TrackTask for every frame, so this flag is false at the
         * start of each run there.
         */
        private boolean hadFace = false;

        @Override
        public void run() {
            // Changes the priority of the current thread, which is the preview callback thread,
            // and the change outlasts this task.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            if (frame != null) {
                int width = 0, height = 0;
                // For 90 and 270 the ARGB image swaps the frame's width and height; for 0 and 180
                // they are kept, e.g. a 320x180 frame at angle 90 is tracked as 180x320.
                if (frame.angle / 90 % 2 != 0) {
                    width = frame.height;
                } else {
                    width = frame.width;
                }

                if (frame.angle / 90 % 2 != 0) {
                    height = frame.width;
                } else {
                    height = frame.height;
                }
                // A 1280x720 preview with factor 4 gives a 320x180 frame, so 57600 ints; the array
                // is kept while that count stays the same.
                if (argbPixels == null || argbPixels.length != width * height) {
                    argbPixels = new int[width * height];
                }

                FaceSDK.getARGBFromYUVimg(frame.data, argbPixels, frame.width, frame.height, frame.angle, frame.mirror);
                // Blocks for at most about 60 ms; the post-increment gives each call a new request
                // id.
                boolean track = worker.track(frameCounter++, width, height, argbPixels);
                // Publishing under lock keeps nextFace and faceCount from seeing faces half
                // replaced.
                synchronized (lock) {
                    if (track == false) {
                        // A timed-out run may still read the old array, so the next frame gets a new one.
                        argbPixels = null;
                        if (hadFace) {
                            faces = null;
                            notifyTracking(false);
                        }
                        hadFace = true;
                    } else {
                        // Only read after a successful run; a null result is reported to listeners
                        // as no face.
                        faces = tracker.get_TrackedFaceInfo();
                        notifyTracking(faces != null);
                        // Sorts in place the same array just stored in faces, while still holding
                        // lock.
                        sortFaces(faces);
                        hadFace = false;
                    }
                }
                pendingFrames--;
            }
        }
    }

    /**
     * 贴图资源加载线程
     */
    private HandlerThread trackThread;
    /**
     * Receives the loader tasks from loadResources; destroy sets it to null, after which
     * loadResources does nothing.
     */
    private Handler trackHandler;
    /**
     * Last posted loader task; it is removed before a new one is posted, so at most one pass is
     * ever queued.
     */
    private Runnable trackTask;

    /**
     * 人脸贴图可视化，贴图缓存
     */
    private Map<String, Integer> trackIndexMap;
    /**
     * Bitmaps displaced by the loader, kept per partName until loadBitmap recycles them on the
     * drawing side.
     */
    private Map<String, Bitmap> previousBitmaps;
    /**
     * Bitmap currently shown for each partName.
     */
    private Map<String, Bitmap> currentBitmaps;
    /**
     * Volatile so the loader thread sees clearBitmaps running and stops between parts.
     */
    private volatile boolean clearing;

    /**
     * Listener callbacks are always posted to the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list itself; clearListeners sets it to null, after which add
     * and remove do nothing.
     */
    private List<TrackListener> listeners;

    /**
     * YUV 数据相关
     */
    private byte[] yuvBuffer;
    /**
     * Preview size divided by downsampleFactor, so 1920x1080 with factor 6 gives 320x180.
     */
    private int dataWidth;
    private int dataHeight;
    /**
     * Width times height times 1.5 for a full Y plane plus quarter-size interleaved chroma, e.g.
     * 320x180 gives 86400 bytes.
     */
    private int yuvSize;

    /**
     * Time of the last accepted loadResources call, used for throttling.
     */
    private long lastResourceTime;

    /**
     * Runs the tracker on a dedicated "track" thread so the caller can wait with a timeout and
     * give up on a slow run.
     */
    private class FaceWorker {
        private final long timeoutMs;
        private HandlerThread mHandlerThread;
        private Handler handler;
        private Runnable mRunnable;
        /**
         * Written by the caller and read by the worker thread; when a newer request replaces it,
         * an older runnable neither starts tracking nor reports done.
         */
        private long lastRequestId;

        public FaceWorker() {
            timeoutMs = 60;

            mHandlerThread = new HandlerThread("track");
            mHandlerThread.start();
            handler = new Handler(mHandlerThread.getLooper());
        }

        /**
         * Returns true only if the tracker finished this request within timeoutMs; a timeout or an
         * interrupt returns false.
         */
        boolean track(final long requestId, final int width, final int height, final int[] pixels) {
            lastRequestId = requestId;
            boolean ok = false;
            try {
                final Object waitLock = new Object();
                final boolean[] done = {false};

                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Skips a run that a newer request has already superseded before it
                        // started.
                        if (lastRequestId != requestId)
                            return;
                        tracker.track(pixels, width, height, FaceSDK.ImgType.ARGB.ordinal(), 5);
                        // A run that ends after a newer request was issued does not mark itself
                        // done.
                        if (lastRequestId != requestId) return;
                        // done is set before the notify, so the waiter sees true once it wakes.
                        done[0] = true;
                        synchronized (waitLock) {
                            waitLock.notifyAll();
                        }
                    }
                };
                handler.post(mRunnable);

                // done is read again after the wait, so a result set by then counts even if the
                // wait ran out.
                if (!done[0]) {
                    synchronized (waitLock) {
                        waitLock.wait(timeoutMs);
                    }
                }
                // Drops the runnable only if it has not started; one already running keeps using
                // pixels, which is why TrackTask discards argbPixels after a timeout.
                handler.removeCallbacks(mRunnable);
                ok = done[0];
            } catch (InterruptedException e) {
            }
            return ok;
        }

        /**
         * Quitting the looper discards any messages still queued on the "track" thread.
         */
        public void destroy() {
            if (handler != null && mRunnable != null) {
                handler.removeCallbacks(mRunnable);
            }
            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }
        }
    }

    /**
     * Lazy double-checked singleton; destroy resets instance, so the next call builds a new
     * manager with a new tracker and threads.
     */
    public static FaceTrackingManager getInstance() {
        if (instance == null) {
            synchronized (FaceTrackingManager.class) {
                if (instance == null) {
                    instance = new FaceTrackingManager();
                }
            }
        }
        return instance;
    }

    private FaceTrackingManager() {
        init();
    }

    /**
     * 初始化
     */
    protected void init() {
        // Builds the tracker from the app assets and sticker directory with 7-point alignment,
        // fine alignment and liveness checks off, and a minimum face size of 30 on high-end
        // devices or 25 otherwise; it then starts the loader thread and creates the empty maps.
        Context appContext = MotionStickerManager.getInstance().getContext().getApplicationContext();
        tracker = new FaceTracker(appContext.getAssets(),
                appContext, MotionStickerManager.getInstance().getStickerDir(), null,
                FaceSDK.AlignMethodType.SDM_7PTS, FaceSDK.ParsMethodType.NOT_USE);
        tracker.set_isFineAlign(false);
        tracker.set_isVerifyLive(false);
        if (DeviceUtils.isHighEndDevice(MotionStickerManager.getInstance().getContext())) {
            tracker.set_min_face_size(30);
        } else {
            tracker.set_min_face_size(25);
        }

        trackThread = new HandlerThread("track_bpd");
        trackThread.start();
        trackHandler = new Handler(trackThread.getLooper());

        currentBitmaps = new HashMap<>();
        previousBitmaps = new HashMap<>();
        trackIndexMap = new HashMap<>();
        listeners = new ArrayList<>();
    }

    /**
     * 在相机回调中获取YUV数据，并进行人脸跟踪
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while the SDK is not authorized or while pendingFrames is positive.
        if (!FaceSDK.isAuthoritySucceeded() || pendingFrames > 0) {
            return;
        }

        // Frames are also ignored until setPreviewParams has given a nonzero preview size.
        if (data == null || data.length == 0 || previewWidth == 0 || previewHeight == 0) {
            return;
        }

        //获取YUV数据
        if (frame == null || sizeChanged) {
            // Rebuilds the buffer and FrameData on the first frame and after each size change; the
            // mirror flag set here stays, while the angle is recomputed below on every frame.
            sizeChanged = false;
            //下采样YUV数据
            dataWidth = previewWidth / downsampleFactor;
            dataHeight = previewHeight / downsampleFactor;
            yuvSize = (int) (dataWidth * dataHeight * 1.5f);
            if (yuvBuffer == null || yuvBuffer.length != yuvSize) {
                yuvBuffer = new byte[yuvSize];
            }

            if (!mirrored) {
                frame = new FrameData(yuvBuffer, dataWidth, dataHeight, 90, 0);
            } else {
                // Reads cameraParams, so setPreviewParams must already have run.
                frame = new FrameData(yuvBuffer, dataWidth, dataHeight, cameraParams.orientation, 1);
            }
        }

        //根据设备方向与摄像头朝向计算帧旋转角度
        if (!mirrored) {
            // Unmirrored: if getDegrees() returns 90, the angle is (90 + 90) % 360 = 180.
            frame.angle = (rotation.getDegrees() + 90) % 360;
        } else {
            if (cameraParams.orientation == 90) {
                // Mirrored with orientation 90: a getDegrees() of 180 gives (90 - 180 + 360) % 360
                // = 270.
                frame.angle = ((90 - rotation.getDegrees()) + 360) % 360;
            } else {
                // No wrap is applied here: a getDegrees() of 0 gives 270 and 270 gives 0.
                frame.angle = 270 - rotation.getDegrees();
            }
        }

        //下采样YUV数据
        downsampleYuv(data, yuvBuffer, previewWidth, previewHeight, downsampleFactor);

        //人脸跟踪
        new TrackTask().run();
        pendingFrames++;
    }

    /**
     * 下采样YUV数据
     */
    private static void downsampleYuv(byte[] src, byte[] dst, int srcWidth, int srcHeight, int downsamplingFactor) {
        int dstIndex = 0;

        // Copy Y data
        for (int y = 0; y < srcHeight; y += downsamplingFactor) {
            for (int x = 0; x < srcWidth; x += downsamplingFactor) {
                dst[dstIndex++] = src[y * srcWidth + x];
            }
        }

        // Copy interleaved U & V data
        final int yRowSize = srcWidth;
        final int yPlaneSize = srcWidth * srcHeight;
        // Chroma rows are half as many as Y rows, so stepping by the factor here keeps the same
        // vertical ratio as the Y plane.
        for (int y = 0; y < srcHeight / 2; y += downsamplingFactor) {
            // Each step of 2 * factor bytes takes one U/V byte pair and skips the next factor - 1
            // pairs.
            for (int x = 0; x < yRowSize; x += 2 * downsamplingFactor) {
                dst[dstIndex++] = src[yPlaneSize + y * yRowSize + x];
                dst[dstIndex++] = src[yPlaneSize + y * yRowSize + x + 1];
            }
        }
    }

    /**
     * 设置YUV data width，height，是否旋转
     */
    public void setPreviewParams(RenderParams params) {
        // Records the preview size, mirroring and camera params, and marks the size as changed so
        // the next frame rebuilds its buffers.
        previewWidth = params.viewWidth;
        previewHeight = params.viewHeight;
        sizeChanged = true;
        mirrored = params.mirror;
        this.cameraParams = params;
        if (DeviceUtils.isHighEndDevice(MotionStickerManager.getInstance().getContext())) {
            // Factor 6 applies only to exactly 1920x1080 on high-end devices; like 1280x720 at
            // factor 4, it yields a 320x180 frame.
            if (previewWidth == 1920 && previewHeight == 1080) {
                downsampleFactor = 6;
            } else {
                downsampleFactor = 4;
            }
        } else {
            downsampleFactor = 4;
        }

        boolean mirroredPortrait = false;
        // Portrait-mirrored means the preview is mirrored and the camera orientation is 90.
        if (cameraParams.mirror && cameraParams.orientation == 90) {
            mirroredPortrait = true;
        }
        this.mirroredPortrait = mirroredPortrait;
    }

    /**
     * 更新资源信息
     */
    public void loadResources(final MsResourcesInfo resources) {
        //按帧间隔限制贴图加载频率
        long currentTime = System.currentTimeMillis();
        // Calls within 83 ms of the last accepted one are dropped, not delayed.
        if (currentTime - lastResourceTime < frameIntervalMs) {
            return;
        }
        lastResourceTime = currentTime;

        if (trackHandler != null) {
            if (trackTask != null) {
                // Removes a loader pass that has not started yet, so only the newest resources are
                // loaded.
                trackHandler.removeCallbacks(trackTask);
            }
            if (currentBitmaps == null) {
                currentBitmaps = new HashMap<>();
            }
            if (previousBitmaps == null) {
                previousBitmaps = new HashMap<>();
            }
            if (trackIndexMap == null) {
                trackIndexMap = new HashMap<>();
            }
            // For each part, advances the frame index modulo frameCount (with 3 frames: 0, 1, 2,
            // 0), loads that PNG into currentBitmaps and moves the displaced bitmap to
            // previousBitmaps for loadBitmap to recycle.
            trackTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, MsResourcesInfo.MsSubResourcesInfo> resourcesInfoMap = resources.getSubResources();
                        if (resourcesInfoMap == null) {
                            return;
                        }

                        Set<Map.Entry<String, MsResourcesInfo.MsSubResourcesInfo>> entries = resourcesInfoMap.entrySet();
                        for (Map.Entry<String, MsResourcesInfo.MsSubResourcesInfo> entry : entries) {
                            if (clearing) {
                                return;
                            }

                            MsResourcesInfo.MsSubResourcesInfo resourcesInfo = entry.getValue();
                            Context appContext = MotionStickerManager.getInstance().getContext().getApplicationContext();

                            // A null entry ends the whole pass; the remaining parts are not
                            // loaded.
                            if (resourcesInfo == null) {
                                return;
                            }

                            Integer trackIndex = null;
                            Bitmap previousBitmap = null;
                            // Frame index and bitmaps are keyed by partName, as loadBitmap looks
                            // them up.
                            synchronized (FaceTrackingManager.this) {
                                trackIndex = trackIndexMap.get(resourcesInfo.partName);
                                if (trackIndex != null) {
                                    trackIndex = (trackIndex + 1) % resourcesInfo.frameCount;
                                } else {
                                    trackIndex = 0;
                                }
                                trackIndexMap.put(resourcesInfo.partName, trackIndex);
                                // Remembers the bitmap that this load will displace.
                                previousBitmap = currentBitmaps.get(resourcesInfo.partName);
                            }

                            if (clearing) {
                                return;
                            }

                            // Decoding happens outside the lock, so loadBitmap on the drawing side
                            // is not blocked meanwhile.
                            Bitmap bitmap = BitmapLoader.loadBitmap(appContext,
                                    BitmapLoader.formatFileName(resourcesInfo.mPath, resourcesInfo.partName, trackIndex, ".png"),
                                    resourcesInfo.sourceType);
                            synchronized (FaceTrackingManager.this) {
                                currentBitmaps.put(resourcesInfo.partName, bitmap);

                                if (previousBitmap != null) {
                                    previousBitmaps.put(resourcesInfo.partName, previousBitmap);
                                }
                            }
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            };
            trackHandler.post(trackTask);
        }
    }

    /**
     * 获取当前用于绘制的贴图，若尚未加载则同步加载，并回收上一帧贴图。
     */
    public synchronized Bitmap loadBitmap(MsResourcesInfo.MsSubResourcesInfo resourcesInfo) {
        if (currentBitmaps == null) {
            currentBitmaps = new HashMap<>();
        }
        if (previousBitmaps == null) {
            previousBitmaps = new HashMap<>();
        }
        if (trackIndexMap == null) {
            trackIndexMap = new HashMap<>();
        }

        if (currentBitmaps.get(resourcesInfo.partName) == null) {
            try {
                Integer trackIndex = trackIndexMap.get(resourcesInfo.partName);
                if (trackIndex != null) {
                    trackIndex = (trackIndex + 1) % resourcesInfo.frameCount;
                } else {
                    trackIndex = 0;
                }
                trackIndexMap.put(resourcesInfo.partName, trackIndex);
                Bitmap bitmap = BitmapLoader.loadBitmap(MotionStickerManager.getInstance().getContext().getApplicationContext(),
                        BitmapLoader.formatFileName(resourcesInfo.mPath, resourcesInfo.partName, trackIndex, ".png"),
                        resourcesInfo.sourceType);
                currentBitmaps.put(resourcesInfo.partName, bitmap);
            } catch (Exception e) {

            }
        }

        Bitmap previousBitmap = previousBitmaps.get(resourcesInfo.partName);
        if (previousBitmap != null) {
            previousBitmap.recycle();
            previousBitmaps.remove(resourcesInfo.partName);
        }
        return currentBitmaps.get(resourcesInfo.partName);
    }

    /**
     * 清除当前人脸数据
     */
    public void clearFaces() {
        synchronized (lock) {
            faces = null;
        }
    }

    /**
     * Cursor for nextFace, reset by faceCount and guarded by lock.
     */
    int faceIndex;

    /**
     * 获取检测到的所有人脸中的一个人脸
     */
    public FaceInfo nextFace() {
        // Meant to follow faceCount: with 2 faces, successive calls return faces[0], faces[1] and
        // then null; the cursor wraps after 5, so with 6 faces the sixth call returns faces[0].
        FaceInfo face = null;
        synchronized (lock) {
            if (faces != null && faces.length > faceIndex) {
                face = faces[faceIndex];
                faceIndex++;
                faceIndex = faceIndex % 5;
            }
        }
        return face;
    }

    /**
     * 重置FaceIndex，并获取检测到的人脸总数
     */
    public int faceCount() {
        int count = 0;
        synchronized (lock) {
            faceIndex = 0;
            if (faces != null) {
                count = faces.length;
            }
        }
        return count;
    }

    public void setRotation(int rotationDegree) {
        // 100 gives ROTATION_90 with offset 10, 200 gives ROTATION_180 with offset 20, and 300
        // gives ROTATION_270 with offset 30.
        if (rotationDegree <= 315 && rotationDegree > 45) {
            if (rotationDegree > 45 && rotationDegree <= 135) {
                rotation = Rotation.ROTATION_90;
                this.rotationDegree = rotationDegree - 90;
            } else if (rotationDegree > 135 && rotationDegree <= 225) {
                rotation = Rotation.ROTATION_180;
                this.rotationDegree = rotationDegree - 180;
            } else {
                rotation = Rotation.ROTATION_270;
                this.rotationDegree = rotationDegree - 270;
            }
        } else {
            // Values up to 45 are kept as is (0 stays 0); values above 315 have 360
            // subtracted (330 becomes -30).
            rotation = Rotation.NORMAL;
            if (rotationDegree <= 45) {
                this.rotationDegree = rotationDegree;
            } else {
                this.rotationDegree = rotationDegree - 360;
            }
        }
    }

    public Rotation getRotation() {
        return rotation;
    }

    public boolean isMirroredPortrait() {
        return mirroredPortrait;
    }

    public int getRotationDegree() {
        return rotationDegree;
    }

    /**
     * Stops the worker and loader threads, clears the listeners and frame state, resets the
     * singleton and recycles every cached bitmap.
     */
    public void destroy() {
        if (tracker != null) {
            tracker.set_isFineAlign(false);
        }
        if (worker != null) {
            worker.destroy();
        }
        if (trackHandler != null) {
            if (trackTask != null) {
                trackHandler.removeCallbacks(trackTask);
            }
            trackHandler = null;
        }
        if (trackThread != null) {
            trackThread.quit();
            trackThread = null;
        }
        clearListeners();
        faces = null;
        argbPixels = null;
        frame = null;
        instance = null;
        releaseAll();
    }

    public synchronized void clearBitmaps() {
        // Holds the manager's monitor, like the loader's map updates and loadBitmap, so no bitmap
        // is recycled while they hold it; clearing stops a running loader pass, and the cleared
        // index map makes the next load start at frame 0.
        clearing = true;

        if (trackIndexMap != null) {
            trackIndexMap.clear();
        }
        if (currentBitmaps != null) {
            Set<Map.Entry<String, Bitmap>> entries = currentBitmaps.entrySet();
            for (Map.Entry<String, Bitmap> entry : entries) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            currentBitmaps.clear();
        }
        if (previousBitmaps != null) {
            Set<Map.Entry<String, Bitmap>> entries = previousBitmaps.entrySet();
            for (Map.Entry<String, Bitmap> entry : entries) {
                Bitmap bitmap = entry.getValue();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            previousBitmaps.clear();
        }

        clearing = false;
    }

    /**
     * After this, loadResources and loadBitmap recreate the maps on demand.
     */
    private synchronized void releaseAll() {
        clearBitmaps();
        trackIndexMap = null;
        currentBitmaps = null;
        previousBitmaps = null;
    }

    public void addListener(TrackListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                if (listeners != null) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * The result is captured when posted, and listeners run later on the main thread.
     */
    private void notifyTracking(final boolean result) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        synchronized (listeners) {
                            if (listeners != null) {
                                for (TrackListener listener : listeners) {
                                    listener.onTrackResult(result);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void removeListener(TrackListener listener) {
        if (listeners != null) {
            synchronized (listeners) {
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    private void clearListeners() {
        if (listeners != null) {
            synchronized (listeners) {
                if (listeners != null) {
                    listeners.clear();
                    listeners = null;
                }
            }
        }
    }

    /**
     * Receives true when the tracker returned a face array, and false when it returned none or a
     * failed run cleared the faces.
     */
    public interface TrackListener {
        void onTrackResult(boolean hasFace);
    }

    /**
     * 按 landmarks[11] 与 landmarks[3] 差值的绝对值排序，差值小的人脸移到数组前部
     */
    private void sortFaces(FaceInfo[] faces) {
        // Only the first count / 2 slots are settled, each by exchange with any later smaller key:
        // with 2 faces both end up ordered, with 3 only faces[0] is sure to be the smallest.
        if (faces != null && faces.length > 1) {
            int count = faces.length;
            int num = count / 2;
            for (int i = 0; i < num; i++) {
                for (int j = i + 1; j < count; j++) {
                    if (Math.abs(faces[i].landmarks[11] - faces[i].landmarks[3]) >
                            Math.abs(faces[j].landmarks[11] - faces[j].landmarks[3])) {
                        FaceInfo faceInfo = faces[i];
                        faces[i] = faces[j];
                        faces[j] = faceInfo;
                    }
                }
            }
        }
    }
}
