/*
 * Stand-in for the maker's remote-config client. The real client pulls each category's config from
 * the maker's server and pushes changes to its listeners. Here the config of a category is the
 * content of the file <category>.json in the folder that the system property "config.dir" names
 * (no property or no file: no config). The folder is read again every minute, on the main looper,
 * and a listener is called when its category's file has changed since the last read.
 */
package com.daldato.library.notify;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyConfig {

    public interface ConfigListener {
        void onConfigChanged(String key, String value);
    }

    static final long POLL_INTERVAL = 60 * 1000;
    private static final Map<String, List<ConfigListener>> listeners = new HashMap<>();
    private static final Map<String, String> lastRead = new HashMap<>();
    private static Handler handler;

    public static synchronized void registerListener(String category, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(category);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(category, list);
            lastRead.put(category, getConfig(category));
        }
        list.add(listener);
        // Each registration (re)starts the minute's poll, on the main looper of the time.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_INTERVAL);
    }

    public static String getConfig(String category) {
        String dir = System.getProperty("config.dir");
        if (dir == null || category == null) {
            return null;
        }
        File file = new File(dir, category + ".json");
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Map<String, List<ConfigListener>> changed = new HashMap<>();
            synchronized (NotifyConfig.class) {
                for (Map.Entry<String, List<ConfigListener>> e : listeners.entrySet()) {
                    String now = getConfig(e.getKey());
                    String before = lastRead.put(e.getKey(), now);
                    if (now != null && !now.equals(before)) {
                        changed.put(e.getKey(), new ArrayList<>(e.getValue()));
                    }
                }
            }
            for (Map.Entry<String, List<ConfigListener>> e : changed.entrySet()) {
                String value = lastRead.get(e.getKey());
                for (ConfigListener l : e.getValue()) {
                    l.onConfigChanged(e.getKey(), value);
                }
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };
}
