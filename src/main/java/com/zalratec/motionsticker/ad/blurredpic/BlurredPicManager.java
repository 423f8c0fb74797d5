/*
 * Keeps one source image and a blurred copy of it. The source rotates between three fixed asset
 * slots and images downloaded into a 10 MiB disk cache kept in the "blurred_image" directory.
 * Downloads walk imageKeys in order: scheduleNextLoad picks the key at the persisted download
 * index, downloadIfMissing either reports a cache hit or hands downloadAndCache to a thread pool,
 * and onCacheResult advances the index and schedules the next key. prepareBlurredBitmaps asks
 * nextIndex which image to show, decodes it into sourceBitmap, then blurs it on a new thread. The
 * disk cache is opened lazily by whichever method first needs it.
 */
package com.zalratec.motionsticker.ad.blurredpic;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.DataCallbackManager;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.BlurUtils;
import com.zalratec.motionsticker.utils.NetworkUtil;
import com.zalratec.motionsticker.utils.image.cache.DiskCacheUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import com.zalratec.motionsticker.utils.image.cache.ThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BlurredPicManager {
    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static BlurredPicManager instance;
    private final Context mContext;
    /**
     * Image last decoded by loadCurrentBitmap; blurredBitmap is assigned later from a worker
     * thread in getBlurredBitmapAsync.
     */
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    /**
     * Holds "blurred/<name>" for each non-empty file name in the asset folder.
     */
    private ArrayList<String> assetPaths;
    /**
     * Download URLs from DataCallbackManager. Each URL hashed by DiskCacheUtils.hashKeyForDisk is
     * its disk cache key, and its position in the list is what the stored download index counts.
     */
    private ArrayList<String> imageKeys;
    /**
     * Stays null until initDiskCache runs; each cache user checks for null and opens it first.
     */
    private DiskLruCache diskCache = null;

    /**
     * Asset file name or URL of the image last loaded; "-1" until one is loaded.
     */
    public static String currentImageName = "-1";
    /**
     * In-memory count of consecutive failed downloads; a success resets it, and it is not
     * persisted, so a new instance starts at zero.
     */
    private int failCount = 0;

    private BlurredPicManager() {
        // Uses the application context, which lives as long as this singleton.
        mContext = PopCollageApplication.getInstance();
        loadAssetPaths();
        loadImageKeys();
    }

    private void loadImageKeys() {
        imageKeys = DataCallbackManager.getBlurredPicUrls();
    }

    public void restart() {
        // Reloads the keys and resets the stored index to 0 so the walk restarts at the first key;
        // keys already cached are reported as hits and passed over without downloading.
        loadImageKeys();
        AppPrefs.setBlurredPicDownloadIndex(0);
        scheduleNextLoad();
    }

    public void scheduleNextLoad() {
        // Without a network it returns without scheduling anything, so the chain resumes only when
        // this method is called again.
        if(!NetworkUtil.isNetworkConnected(mContext)){
            return;
        }
        final int downloadIndex = AppPrefs.getBlurredPicDownloadIndex();
        // An index at or past the end means every key has been handled.
        if (imageKeys == null || downloadIndex >= imageKeys.size()) {
            return;
        }
        // Network type 1 downloads at once; any other type waits 20 minutes (20 × 60 × 1000 =
        // 1,200,000 ms) on a new Timer thread.
        if (NetworkUtil.getNetworkType(mContext) == 1) {
            downloadIfMissing(imageKeys.get(downloadIndex));
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // downloadIndex was captured at scheduling time, so the timer fetches that key
                    // even if the stored index moves in the meantime.
                    downloadIfMissing(imageKeys.get(downloadIndex));
                }
            };

            Timer timer = new Timer();
            long delay = 20 * 60 * 1000L;
            timer.schedule(task, delay);
        }
    }

    /**
     * 读取Assets目录下所有图片
     */
    private void loadAssetPaths() {
        assetPaths = new ArrayList<>();
        AssetManager am = mContext.getAssets();
        try {
            // AssetManager.list returns bare file names, so the folder prefix is added back below.
            String[] assets = am.list("blurred");
            for (String asset : assets) {
                if (!TextUtils.isEmpty(asset)) {
                    assetPaths.add("blurred" + File.separator + asset);
                }
            }
        } catch (IOException e) {
        }
    }

    public static BlurredPicManager getInstance() {
        // The second check inside the lock keeps two threads that both saw null from each building
        // an instance.
        if (instance == null) {
            synchronized (DeblurringAdController.class) {
                if (instance == null) {
                    instance = new BlurredPicManager();
                }
            }
        }
        return instance;
    }

    public boolean isReady() {
        return sourceBitmap != null && blurredBitmap != null;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }

    /**
     * Returns whatever blurredBitmap held at call time (null or the previous blur), because the
     * new blur is assigned only when the thread finishes; the fresh result is read later through
     * getBlurredBitmap or isReady.
     */
    public Bitmap getBlurredBitmapAsync() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Copying the field to a local means a clearBitmaps call between the check and the
                // blur cannot pass null to blurBitmap.
                Bitmap source = sourceBitmap;
                if (source != null) {
                    blurredBitmap = blurBitmap(source);
                }
            }
        });
        thread.start();
        return blurredBitmap;
    }

    /**
     * 准备模糊图片
     */
    public void prepareBlurredBitmaps() {
        // Order matters: the blur thread reads sourceBitmap, which loadCurrentBitmap has to set
        // first.
        loadCurrentBitmap();
        getBlurredBitmapAsync();
    }

    /**
     * 模糊一张图片
     */
    public static Bitmap blurBitmap(Bitmap sourceBitmap) {
        // Blurring a shrunken copy is cheaper. For example, a 1080×1920 image becomes 135×240, and
        // the radius becomes 32 / 8 = 4.
        int scaleRatio = 8;
        float blurRadius = 32;
        // 缩小图片
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / scaleRatio, 1.0f / scaleRatio);
        // Reassigning the parameter only changes the local reference; the caller's bitmap is left
        // as it was. Filtering smooths the downscale.
        sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                true);
        return BlurUtils.blur(sourceBitmap,
                (int) (blurRadius / scaleRatio));
    }

    public void clearBitmaps() {
        // Only drops the references; isReady stays false until prepareBlurredBitmaps runs again.
        sourceBitmap = null;
        blurredBitmap = null;
    }

    /**
     * 先内置的模糊图片，再从线上获取的
     */
    public Bitmap loadCurrentBitmap() {
        // nextIndex advances the persisted rotation even if the image then fails to load.
        final int nextIndex = nextIndex();
        if (nextIndex == -1) {
            return null;
        }
        // Indexes 0–2 are asset slots; higher indexes are cached downloads, so index 4 maps to key
        // 1.
        if (nextIndex < getAssetSlotCount()) {
            AssetManager am = mContext.getResources().getAssets();
            try {
                List<String> assets = new ArrayList<>();
                // Lists the folder again and picks by position among non-empty names. If the
                // folder has fewer files than the slot index, nothing matches and sourceBitmap
                // keeps its previous value.
                String[] temp = am.list("blurred");
                for (int i = 0; i < temp.length; i++) {
                    if (!TextUtils.isEmpty(temp[i])) {
                        assets.add(temp[i]);
                    }
                }
                int count = assets.size();
                for (int i = 0; i < count; i++) {
                    if (i == nextIndex) {
                        currentImageName = assets.get(i);
                        sourceBitmap = BitmapUtils.decodeAsset(mContext, "blurred" + File.separator + assets.get(i));
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int index = nextIndex - getAssetSlotCount();
            int saveImage = countCachedImages();
            if (imageKeys == null) {
                return null;
            }
            // Only positions below the cached count are loaded, and the i-th key is taken as the
            // i-th cached image, since downloads advance through imageKeys in order.
            for (int i = 0; i < saveImage; i++) {
                if (i == index) {
                    currentImageName = imageKeys.get(i);
                    sourceBitmap = loadBitmapFromDiskCache(currentImageName);
                    break;
                }
            }
        }

        return sourceBitmap;
    }

    /**
     * Returns null on a cache miss or an IOException. The stream belongs to the snapshot, so the
     * image is decoded before the snapshot is closed.
     */
    private Bitmap loadBitmapFromDiskCache(String imageKey) {
        Bitmap sourceBitmap = null;
        InputStream bitmapIn = null;
        try {
            String key = DiskCacheUtils.hashKeyForDisk(imageKey);
            if (diskCache == null) {
                initDiskCache();
            }
            DiskLruCache.Snapshot snapShot = diskCache.get(key);
            if (snapShot != null) {
                bitmapIn = snapShot.getInputStream(0);
                sourceBitmap = BitmapFactory.decodeStream(bitmapIn);
                snapShot.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sourceBitmap;
    }

    /**
     * 计算下一个Bitmap索引
     */
    public int nextIndex() {
        // Cycles through assetNum + savedImage positions using the persisted show number, but
        // jumps to the first newly downloaded image once a full pass has been shown. With no
        // images at all it returns -1.
        int savedImage = countCachedImages();
        int assetNum = getAssetSlotCount();
        if (savedImage + assetNum <= 0) return -1;

        // beforePicCount is the cached count seen on the previous call; storing the current count
        // now is how the next call detects new downloads.
        int beforePicCount = AppPrefs.getDeblurringPicCount();
        AppPrefs.setDeblurringPicCount(savedImage);

        final int __DEBLURRING_SHOW_NUM = AppPrefs.getDeblurringPicShowNum();
        // 新下载的第一张图片的索引
        int firstNewIndex = assetNum + beforePicCount;

        // The repeat flag is set when the position about to be returned is the last one known on
        // the previous call or beyond it. For example, with firstNewIndex 5 and show number 4, 4 +
        // 1 >= 5.
        if (__DEBLURRING_SHOW_NUM + 1 >= firstNewIndex) {
            AppPrefs.setDeblurringPicRepeat(true);
        }

        int index = __DEBLURRING_SHOW_NUM;
        // Example: with 3 slots, 2 cached images, the repeat flag set, and a third image now
        // cached, 2 < 3 gives index 3 + 2 = 5. The stored show number becomes 6 % 6 = 0, and 5 is
        // returned, which loadCurrentBitmap maps to key 2.
        if (beforePicCount < savedImage && AppPrefs.isDeblurringPicRepeat()) {
            AppPrefs.setDeblurringPicRepeat(false);
            index = firstNewIndex;
        }

        index += 1;

        // Stores the position after the returned one, wrapped: returning 4 out of 5 images stores
        // 0.
        AppPrefs.setDeblurringPicShowNum(index % (savedImage + assetNum));

        return index - 1;
    }

    /**
     * 计算已经保存的有几张图片，assets目录下的不计算
     */
    public int countCachedImages() {

        // 记录保存图片的总数量
        int i = 0;

        File cacheDir = DiskCacheUtils.getDiskCacheDir(
                PopCollageApplication.getInstance(), "blurred_image");
        try {
            // A missing directory or null keys gives 0; an IOException during counting returns the
            // partial count.
            if (!cacheDir.exists() || imageKeys == null) {
                return i;
            }

            if (diskCache == null) {
                initDiskCache();
            }

            int size = imageKeys.size();
            // Counts keys that have an entry in the disk cache, skipping empty URLs.
            for (int k = 0; k < size; k++) {
                String url = imageKeys.get(k);
                if (!TextUtils.isEmpty(url)) {
                    String key = DiskCacheUtils.hashKeyForDisk(url);
                    DiskLruCache.Snapshot snapShot = diskCache.get(key);
                    if (snapShot != null) {
                        snapShot.close();
                        i++;
                    }
                }
            }
        } catch (IOException e) {
        }
        return i;
    }

    /**
     * 获取内置的槽位个数
     */
    public int getAssetSlotCount() {
        // Fixed at three whether or not the asset folder holds that many files; nextIndex and
        // loadCurrentBitmap both offset cached images by it.
        return 3;
    }

    public void downloadIfMissing(final String imageUrlKey) {
        try {

            if (diskCache == null) {
                initDiskCache();
            }

            String key = DiskCacheUtils.hashKeyForDisk(imageUrlKey);
            DiskLruCache.Snapshot snapShot = diskCache.get(key);
            // On a miss the download runs on the shared pool, off the timer or caller thread. On a
            // hit, success is reported at once so the chain moves to the next key without network
            // use.
            if (snapShot == null) {
                ThreadPools.getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        downloadAndCache(imageUrlKey);
                    }
                });
            } else {
                snapShot.close();
                //bitmap has been in disk cache
                onCacheResult(true);
            }
        } catch (IOException e) {
        }
    }

    private void initDiskCache() throws IOException {
        File cacheDir = DiskCacheUtils.getDiskCacheDir(
                PopCollageApplication.getInstance(),
                "blurred_image");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // App version 1, one value per entry, and at most 10 × 1024 × 1024 = 10,485,760 bytes.
        diskCache = DiskLruCache.open(cacheDir, 1, 1, 10 * 1024 * 1024L);
    }

    public void downloadAndCache(String imageUrlKey) {
        try {
            if (diskCache == null) {
                initDiskCache();
            }

            String key = DiskCacheUtils.hashKeyForDisk(imageUrlKey);
            // edit returns null while another editor holds this key; then nothing is written and
            // no result is reported.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                OutputStream out = editor.newOutputStream(0);
                // downloadTo closes the stream, which flushes the buffered bytes into the entry
                // before commit.
                if (downloadTo(imageUrlKey, out)) {
                    try {
                        editor.commit();
                        onCacheResult(true);
                    } catch (Exception e) {
                        // A failed commit counts as a download failure and skips the flush below.
                        onCacheResult(false);
                        return;
                    }
                } else {
                    editor.abort();
                    onCacheResult(false);
                }
            }
            // Flushes the cache journal so the new entry is recorded on disk.
            diskCache.flush();
        } catch (IOException e) {
            onCacheResult(false);
        }
    }

    public void onCacheResult(boolean succ) {
        if (imageKeys == null) {
            return;
        }
        // An index already past the list means the walk is over, so the result is ignored.
        final int downloadIndex = AppPrefs.getBlurredPicDownloadIndex();
        if (downloadIndex >= imageKeys.size()) {
            return;
        }
        if (succ) {
            // Success persists the next index before scheduling, so the next step reads the new
            // key.
            AppPrefs.incrementBlurredPicDownloadIndex();
            scheduleNextLoad();
            failCount = 0;
        } else {
            failCount++;
            // Retries the same key: failures 1–4 in a row reschedule it, and the fifth stops the
            // chain until restart or a later scheduleNextLoad call.
            if (failCount < 5) {
                scheduleNextLoad();
            }
        }
    }

    /**
     * Copies the response byte by byte through 8 KiB buffers, and returns false on any IOException
     * while connecting or copying.
     */
    private boolean downloadTo(String url, OutputStream out) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream outputStream = null;
        boolean success = true;
        try {
            URL websource = new URL(url);
            urlConnection = (HttpURLConnection) websource.openConnection();

            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            outputStream = new BufferedOutputStream(out, 8 * 1024);

            int data = in.read();
            while (data != -1) {
                outputStream.write(data);
                data = in.read();
            }
        } catch (IOException e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }
            success = false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                // Closing the buffered wrapper also closes out; if the wrapper was never made, out
                // is closed directly, so the cache stream is closed either way.
                if (outputStream != null) {
                    outputStream.close();
                } else {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
        return success;
    }
}
