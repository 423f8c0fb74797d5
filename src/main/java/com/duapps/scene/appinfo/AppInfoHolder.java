package com.duapps.scene.appinfo;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app, by package, with its label and icon as the package manager gives them.
 */
public class AppInfoHolder {
    public String pkgName;

    public String getPackageName() {
        return pkgName;
    }

    public CharSequence getLabel(PackageManager pm) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    public Drawable getIcon(PackageManager pm) {
        try {
            return pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
