/*
 * Keeps one shared registry of running material downloads and starts each MaterialDownloadTask at
 * most once per key on a low-priority thread pool. It also builds the list of installed accessory
 * products by scanning their storage directory newest first. It holds a cache of those items,
 * which MaterialDownloadTask extends after installing a product. When a task finishes, it calls
 * removeTask with its product id.
 */
package com.zalratec.motionsticker.materialstore;

import android.os.AsyncTask;
import android.os.Build;

import com.zalratec.motionsticker.decoration.panel.PackDecorationItem;
import com.zalratec.motionsticker.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    private final static String TAG = DownloadManager.class.getName();

    private static DownloadManager instance;

    /**
     * Every executor here shares this factory, so all their threads are numbered from one counter
     * and run at minimum priority, letting downloads yield to the UI.
     */
    private final static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            final Thread thread = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue(10);

    /**
     * Starts up to 5 threads, then queues up to 10 tasks, then grows toward 128 threads. Threads
     * above 5 end after 1 second idle. Once all are busy and the queue is full, the oldest queued
     * task is dropped to make room for the new one.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);

    public static final Executor FIXED_POOL_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);

    private Executor mExecutor = THREAD_POOL_EXECUTOR;

    /**
     * 下载完成的product
     **/
    private List<PackDecorationItem> downloadedProducts = new LinkedList<>();

    private ConcurrentHashMap<String, MaterialDownloadTask> runningTasks = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * A key already in runningTasks means a task for it is registered, so the new task is not run.
     * The task is registered before it starts, so a second call during its run is turned away.
     */
    public void startTask(String url, MaterialDownloadTask task) {
        if (runningTasks.containsKey(url)) {
            Logger.debug(TAG, "task ");
        } else {
            runningTasks.put(url, task);
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(mExecutor);
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public MaterialDownloadTask getTask(String stickerId) {
        return runningTasks.get(stickerId);
    }

    public void removeTask(String stickerId) {
        runningTasks.remove(stickerId);
    }

    public ArrayList<PackDecorationItem> listDownloadedProducts() {
        File dir = new File(MaterialTypeMapper.getMaterialPath(ProductType.ACCESSORY, true));
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // Long.compareTo gives -1, 0 or 1, so the cast keeps the sign. Negating it puts newer
            // files first: a file modified at 2000 sorts before one modified at 1000.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long l = -1 * Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());

                    return (int) l;
                }
            });

            // When the directory has entries, the cache is rebuilt from them, replacing any items
            // added by addDownloadedProduct. Otherwise the existing cache is returned as it
            // stands.
            if (files != null && files.length > 0) {
                downloadedProducts = new ArrayList<>();
                for (int i = 0;i < files.length;i++) {
                    PackDecorationItem item = new PackDecorationItem(files[i].getPath());
                    downloadedProducts.add(item);
                }
            }

        }
        // Returns a copy, so callers can change their list without touching the cache.
        return new ArrayList<>(downloadedProducts);
    }

    /**
     * 获得已下载的Product id列表
     *
     * @return 已经下载过的product id列表
     */
    public List<Integer> listDownloadedIds() {
        List<PackDecorationItem> downloadedStickers = listDownloadedProducts();
        List<Integer> ids = new ArrayList<>();
        if (downloadedStickers != null && downloadedStickers.size() > 0) {
            for (int i = 0;i < downloadedStickers.size();i++) {
                PackDecorationItem item = downloadedStickers.get(i);

                try {
                    // Uses the last path segment as the id: a directory named 1234 gives 1234,
                    // while a non-numeric name is skipped.
                    ids.add(Integer.parseInt(item.getPath().substring(item.getPath().lastIndexOf("/") + 1, item.getPath().length())));
                } catch (NumberFormatException e) {
                }
            }
        }

        return ids;
    }

    /**
     * 缓存下载下来的product
     */
    public void addDownloadedProduct(PackDecorationItem item) {
        downloadedProducts.add(item);
    }


}
