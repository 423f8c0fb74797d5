package com.duapps.scene;

import android.os.Handler;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test's application starts in a new process, as on a device: before it is created the scene
 * manager of the last test goes, with its background thread and the receivers that it holds as
 * registered. Registered for every test in META-INF/services.
 */
public class SceneProcessReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SceneManager last = ReflectionHelpers.getStaticField(SceneManager.class, "instance");
        if (last != null) {
            ReflectionHelpers.<Handler>getField(last, "mHandler").getLooper().quit();
            ReflectionHelpers.setStaticField(SceneManager.class, "instance", null);
        }
    }
}
