package com.zalratec.motionsticker;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's asset list as a device has it: listing a folder gives its own entries (files and
 * folders). Robolectric's lists the files inside its sub-folders instead ("1/config" where a
 * device lists the folder "1"). Registered for every test in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] files = ShadowArscAssetManager14.nativeList(ptr, path);
        if (files == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String file : files) {
            int slash = file.indexOf('/');
            entries.add(slash < 0 ? file : file.substring(0, slash));
        }
        return entries.toArray(new String[0]);
    }
}
