/*
 * Process-wide coordinator for sticker materials: it owns the executors that run download tasks,
 * tracks one running PackDownloadTask per id, lists materials already unpacked on disk and fetches
 * the remote list. startDownload registers a task before executing it, and PackDownloadTask
 * removes itself through removeTask when it finishes, so an id can be downloaded again only after
 * its previous task has ended. fetchMaterialList wraps a MaterialListTask whose listener reports
 * failures as stats events and parses a successful body into ResourceItem objects for the caller.
 */
package com.zalratec.motionstickerlib.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zalratec.motionstickerlib.MotionStickerManager;
import com.zalratec.motionstickerlib.cameraui.pickpanel.ResourceItem;
import com.zalratec.motionstickerlib.util.StatsReporter;
import com.zalratec.motionstickerlib.util.StoragePaths;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialManager {
    private static final String TAG = MaterialManager.class.getName();
    private static MaterialManager instance;

    /**
     * Threads are named with a running counter and run at minimum priority, so downloads yield to
     * the UI thread.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread th = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
            th.setPriority(Thread.MIN_PRIORITY);
            return th;
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * Keeps 5 core threads and adds more, up to 128, only once the queue of 10 is full; extra
     * threads end after 1 second idle. When all 128 threads are busy and the queue is full, the
     * oldest queued task is dropped to admit the new one.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);

    public static final Executor FIXED_POOL_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);

    private Executor mExecutor = THREAD_POOL_EXECUTOR;

    private List<ResourceItem> items = new LinkedList<>();
    private ConcurrentHashMap<String, PackDownloadTask> runningTasks = new ConcurrentHashMap<>();

    private Context mContext;

    /**
     * Reads the context once, so a context set on MotionStickerManager after the first getInstance
     * call is not picked up.
     */
    private MaterialManager() {
        mContext = MotionStickerManager.getInstance().getContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }
        return instance;
    }

    /**
     * A second request is ignored while a task is registered under the same id; the key must match
     * the string form of the item id that PackDownloadTask passes to removeTask.
     */
    public void startDownload(String id, PackDownloadTask task) {
        if (!runningTasks.containsKey(id)) {
            runningTasks.put(id, task);
            // Both branches call executeOnExecutor; only the executor chosen differs by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(mExecutor);
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void removeTask(String id) {
        runningTasks.remove(id);
    }

    public ArrayList<ResourceItem> getLocalItems() {
        File f = new File(StoragePaths.getMsDataDir());
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                // Sorts newest first, because the lastModified comparison is negated: a file
                // changed at 2000 ms comes before one changed at 1000 ms.
                Arrays.sort(files, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareByModified((File) o1, (File) o2);
                    }

                    public int compareByModified(File file1, File file2) {
                        return -Long.valueOf(file1.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
                    }
                });
            }
            // items is replaced only when the directory has entries; each entry's name and path
            // become a ResourceItem created with false.
            if (files != null && files.length > 0) {
                items = new ArrayList<>();
                for (File fd : files) {
                    items.add(new ResourceItem(fd.getName(), fd.getPath(), false));
                }
            }
        } else {
            items.clear();
        }
        // Returns a copy, so callers can change their list without touching items.
        return new ArrayList<>(items);
    }

    /**
     * Returns 1 if the local material directory holds downloaded items, else 0.
     */
    public int  hasLocalItems() {
        File f = new File(StoragePaths.getMsDataDir());
        if (f.exists()) {
            // listFiles returns null when the path is not a readable directory, and that case
            // counts as no items.
            File[] files = f.listFiles();
            if (files != null && files.length > 0)
                return 1;
            else
                return 0;
        }
        return 0;
    }

    //获取列表资源
    public void fetchMaterialList(final ListCallback callback) {
        // onError runs on the background thread and onSuccess on the main thread; progress updates
        // are ignored.
        MaterialListTask listTask = new MaterialListTask(new MaterialListTask.ListFetchListener() {
            @Override
            public void onProgress(long current, long total) {
                return;
            }

            @Override
            public void onError(String code) {
                try {
                    JSONObject obj = new JSONObject();
                    // A null code marks a client-side failure (bad URL or I/O error) and is
                    // reported as er_client; an HTTP failure is reported with its status code.
                    obj.put("er", null != code ? code : "er_client");
                    StatsReporter.reportEventWithParams(mContext, "ms_scllf", obj);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccess(String result) {
                // After any failure the task still calls onSuccess(null), so the callback receives
                // null for network failures as well as for parse failures.
                if (TextUtils.isEmpty(result)) {
                    callback.onResult(null);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Expects {"data":{"list":[...]}}; a missing key or a non-object entry
                        // throws JSONException, and the whole list is then dropped.
                        JSONArray arr = json.getJSONObject("data").getJSONArray("list");
                        ArrayList<ResourceItem> items = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject entry = arr.getJSONObject(i);
                            items.add(new ResourceItem(entry));
                        }
                        callback.onResult(items);
                    } catch (JSONException e) {
                        callback.onResult(null);
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listTask.executeOnExecutor(mExecutor);
        } else {
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public interface ListCallback {
        void onResult(ArrayList<ResourceItem> items);
    }
}
