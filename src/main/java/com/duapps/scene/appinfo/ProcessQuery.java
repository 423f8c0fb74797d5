/*
 * Builds a list of running, non-system installed packages from the activity manager's process list
 * and the package manager's flags, and caches one such list. refresh and getRunningProcesses share
 * that cache under the class lock, while queryProcesses reads no shared state but ownPackage.
 * Before init runs, ownPackage is null, and so this app is not left out.
 */
package com.duapps.scene.appinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps running in the background: the user's installed apps with a running process, this app
 * left out. refresh() keeps a copy that getRunningProcesses() hands out; queryProcesses() asks
 * anew.
 */
public class ProcessQuery {
    private static String ownPackage;
    private static ArrayList<ProcessItem> runningProcesses;

    public static void init(Context context) {
        ownPackage = context.getPackageName();
    }

    public static synchronized void refresh(Context context) {
        runningProcesses = queryProcesses(context);
    }

    public static synchronized ArrayList<ProcessItem> getRunningProcesses(Context context) {
        // Only the first call queries, and later calls reuse the cached list until refresh runs
        // again.
        if (runningProcesses == null) {
            refresh(context);
        }
        // Callers get a copy, so changing it leaves the cache as it was.
        return new ArrayList<ProcessItem>(runningProcesses);
    }

    public static ArrayList<ProcessItem> queryProcesses(Context context) {
        ArrayList<ProcessItem> items = new ArrayList<ProcessItem>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // No process list from the system gives an empty result.
        if (processes == null) {
            return items;
        }
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<String>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process without a package list is matched by its process name.
            String[] packages = process.pkgList != null ? process.pkgList : new String[] {process.processName};
            for (String pkg : packages) {
                // seen.add is false for a package already met, so a package shared by several
                // processes appears once.
                if (pkg == null || pkg.equals(ownPackage) || !seen.add(pkg)) {
                    continue;
                }
                try {
                    // System apps are not the user's to stop.
                    if ((pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        items.add(new ProcessItem(pkg));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A process of no installed package.
                }
            }
        }
        return items;
    }
}
