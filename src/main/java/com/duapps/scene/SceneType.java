/*
 * Lists the scene kinds, each with a short string key for lookups and a ScenePriority. fromKey
 * scans values in declaration order and returns null when no key matches, including when the key
 * passed in is null. toString joins the name and key, for example CPU_COOLER(cpucl).
 */
package com.duapps.scene;

/**
 * 场景化类型
 */
public enum SceneType {
    /**
     * 后台 cpu过载
     */
    BG_CPU_OVERLOAD("bgcol", ScenePriority.A_PLUS),
    /**
     * 后台内存过载
     */
    BG_MEM_OVERLOAD("bgmol", ScenePriority.B),
    /**
     * CPU 发热
     */
    CPU_COOLER("cpucl", ScenePriority.A),
    /**
     * 手机耗电快
     */
    BATTERY_SHARPDEC("batsdec", ScenePriority.A_PLUS),
    /**
     * 电量低
     */
    BATTERY_LOW("batlo", ScenePriority.B),
    /**
     * 网络流量消耗快
     */
    NET_FREQUEN("netfso", ScenePriority.A),
    COFFEE_PICTURE("coffpic", ScenePriority.B),
    PINK_PICTURE("pinkpic", ScenePriority.A);

    /**
     * 对应的key
     */
    public String key;

    /**
     * 场景优先级
     */
    public ScenePriority priority;

    private SceneType(String key, ScenePriority priority) {
        this.key = key;
        this.priority = priority;
    }

    /**
     * 根据key得到场景类型
     */
    public static SceneType fromKey(String key) {
        // This is a linear scan over all constants; the keys are all different, so at most one
        // constant can match.
        for (SceneType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name() + "(" + key + ")";
    }
}
