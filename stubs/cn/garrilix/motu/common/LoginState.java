/*
 * Stand-in for the storage check of the maker's account library: the external storage is full
 * when it is not mounted for writing or has no room left.
 */
package cn.garrilix.motu.common;

import android.os.Environment;

public class LoginState {

    public static boolean isSdCardFull() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || Environment.getExternalStorageDirectory().getUsableSpace() == 0;
    }
}
