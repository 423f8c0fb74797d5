package com.duapps.scene;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.daldato.library.notify.NotifyConfig;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.duapps.scene.appinfo.ProcessQuery;
import com.duapps.scene.cpu.CpuMonitor;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test help: the scene config of the remote-config stand-in, a fresh start of the app, and the
 * device's battery, screen and background apps.
 */
public class SceneTests {

    /**
     * Writes the scenes' config (single quotes stand for double quotes) where the remote-config
     * stand-in reads it, and starts the application again as if in a new process: each test has a
     * new application, while the SDK's singletons outlive it.
     */
    public static void startApp(String config) throws Exception {
        File dir = Files.createTempDirectory("config").toFile();
        dir.deleteOnExit();
        System.setProperty("config.dir", dir.getPath());
        writeConfig(config);

        // The last start's background thread ends with its process, and the config client's
        // listeners and last reads with it.
        backgroundLooper().quit();
        for (String name : new String[] {"listeners", "lastRead"}) {
            Field map = NotifyConfig.class.getDeclaredField(name);
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        }
        for (Class<?> c : new Class<?>[] {SceneManager.class, SceneConfigManager.class, ScenePeriodTask.class,
                SceneScreenSwitch.class, CpuMonitor.class, ProcessQuery.class}) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                boolean ownType = field.getType() == c || field.getType().getDeclaringClass() == c
                        || c == ProcessQuery.class;
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && ownType) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field controllers = ResultCardHelper.class.getDeclaredField("controllers");
        controllers.setAccessible(true);
        ((android.util.SparseArray<?>) controllers.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearRegisteredReceivers();
        app.getSharedPreferences("du_scene", Context.MODE_PRIVATE).edit().clear().commit();
        ((PopCollageApplication) app).onCreate();
        idle();
    }

    /** Writes the scenes' config (single quotes stand for double quotes) into the config folder. */
    public static void writeConfig(String config) throws Exception {
        File file = new File(System.getProperty("config.dir"), StickerConfig.categoryId03 + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(config.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        file.deleteOnExit();
    }

    /** The looper of the scene SDK's background handler. */
    public static Looper backgroundLooper() throws Exception {
        Field handler = SceneManager.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        return ((Handler) handler.get(SceneManager.getInstance())).getLooper();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sendBattery(int percent) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    /**
     * Installs user apps com.example.app0.. with a process running each.
     */
    public static void runBackgroundApps(int count) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = "App " + i;
            shadowOf(app.getPackageManager()).installPackage(info);
            processes.add(new ActivityManager.RunningAppProcessInfo(info.packageName, 100 + i,
                    new String[] {info.packageName}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }
}
