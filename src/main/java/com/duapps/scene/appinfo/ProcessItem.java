package com.duapps.scene.appinfo;

/**
 * An app with a process running in the background.
 */
public class ProcessItem extends AppInfoHolder {

    public ProcessItem(String pkgName) {
        this.pkgName = pkgName;
    }
}
