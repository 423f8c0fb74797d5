package com.duapps.scene;

/**
 * The scene records that the owner of the scenes shares with the other apps carrying the SDK: the
 * day's show count, the last show time and the scene whose notification is out.
 */
public class SceneSyncData {
    public int showCount;
    public long lastSceneTime;
    public SceneType lastSceneType;

    @Override
    public String toString() {
        return "count=" + showCount + ", time=" + lastSceneTime + ", scene=" + lastSceneType;
    }
}
