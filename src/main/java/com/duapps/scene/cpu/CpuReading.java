package com.duapps.scene.cpu;

/**
 * One reading of the CPU's temperature, in degrees Celsius (0 where the machine has no sensor).
 */
public class CpuReading {
    private final int temperature;

    CpuReading(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }
}
