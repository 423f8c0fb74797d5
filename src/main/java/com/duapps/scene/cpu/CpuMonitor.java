package com.duapps.scene.cpu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the CPU temperature from the machine's thermal zones (/sys/class/thermal), taking the
 * hottest zone.
 */
public class CpuMonitor {
    private static final File THERMAL_DIR = new File("/sys/class/thermal");
    private static CpuMonitor instance;
    private CpuReading lastReading;

    public static synchronized CpuMonitor getInstance() {
        if (instance == null) {
            instance = new CpuMonitor();
        }
        return instance;
    }

    /**
     * Takes the first reading, so that a cached read has one to give.
     */
    public void startMonitor() {
        read(false, true);
    }

    /**
     * cached: give the last reading if there is one; withTemperature: read the sensors (else the
     * reading holds 0).
     */
    public synchronized CpuReading read(boolean cached, boolean withTemperature) {
        if (!cached || lastReading == null) {
            lastReading = new CpuReading(withTemperature ? readTemperature() : 0);
        }
        return lastReading;
    }

    private static int readTemperature() {
        int max = 0;
        File[] zones = THERMAL_DIR.listFiles();
        if (zones == null) {
            return 0;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                int value = Integer.parseInt(reader.readLine().trim());
                // Most kernels give millidegrees.
                max = Math.max(max, value > 1000 ? value / 1000 : value);
            } catch (IOException | RuntimeException e) {
                // A zone without a readable sensor.
            }
        }
        return max;
    }
}
