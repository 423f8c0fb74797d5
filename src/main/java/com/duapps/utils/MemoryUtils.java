/*
 * Sums the memory of the running processes that host any of the given packages, using
 * ActivityManager's process list and the total PSS of each process.
 */
package com.duapps.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.duapps.scene.appinfo.ProcessItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemoryUtils {

    /**
     * The memory, in bytes, that the running processes of the given apps use.
     */
    public static long calcMemoryUsage(Context context, List<ProcessItem> items) {
        Set<String> packages = new HashSet<>();
        for (ProcessItem item : items) {
            packages.add(item.pkgName);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // With no process list there is nothing to measure, and 0 is returned.
        if (processes == null) {
            return 0;
        }
        List<Integer> pids = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The break keeps each pid once, even when a process hosts several of the packages.
            for (String pkg : process.pkgList) {
                if (packages.contains(pkg)) {
                    pids.add(process.pid);
                    break;
                }
            }
        }
        int[] pidArray = new int[pids.size()];
        for (int i = 0; i < pidArray.length; i++) {
            pidArray[i] = pids.get(i);
        }
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pidArray);
        if (infos == null) {
            return 0;
        }
        long kb = 0;
        for (Debug.MemoryInfo info : infos) {
            kb += info.getTotalPss();
        }
        // getTotalPss is in kB, hence the factor of 1024. For example, two matching processes of
        // 20000 and 5000 kB give 25000 × 1024 = 25600000 bytes.
        return kb * 1024;
    }
}
