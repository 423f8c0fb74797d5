package com.renrelix.fsdk.adcache;

/**
 * Int-keyed lookup of a mode and per-slot enablement and counts.
 */
public interface FrequencyPolicy {


  int getMode();


  boolean isSlotEnabled(int slot);

  int getSlotCount(int slot);

  /**
   * 获取这个key代表的属性值
   *
   * @param key          对应配置的key
   * @param defaultValue 默认值
   */
  int resolveValue(int key, int defaultValue);
}
