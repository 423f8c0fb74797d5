package com.duapps.scene;

/**
 * 场景优先级: a lower ordinal ranks higher. A_PLUS scenes are not counted against the daily limit.
 */
public enum ScenePriority {
    A_PLUS, A, B
}
