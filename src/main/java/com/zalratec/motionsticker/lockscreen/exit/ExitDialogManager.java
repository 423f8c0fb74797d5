/*
 * Holds one static ExitConfirmDialog and wraps DataCallbackManager flags. The dialog may show only
 * when the exit item flag is set and the opened-from-exit-checkbox flag is not.
 */
package com.zalratec.motionsticker.lockscreen.exit;

import android.app.Activity;
import android.view.WindowManager;

import com.zalratec.motionsticker.DataCallbackManager;
import com.zalratec.motionsticker.utils.EventLogger;

public class ExitDialogManager {
    private static ExitConfirmDialog dialog;

    public static boolean canShowExitDialog() {
        return !isExitBlocked() && isExitEnabled();
    }

    public static void showExitDialog(Activity activity) {
        // The dialog is reused until dismiss() clears it, so it stays tied to the first Activity
        // passed in. Call dismiss() when that Activity goes away.
        if (dialog == null) {
            dialog = new ExitConfirmDialog(activity);
        }
        try {
            dialog.show();
            // The event is logged only if show() did not throw. A BadTokenException is swallowed.
            EventLogger.logEvent("edsk", "edsv");
        } catch (WindowManager.BadTokenException e) {
        }

    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    public static void saveExitChoice(boolean b) {
        DataCallbackManager.setLockscreenExitItemChecked(b);
    }

    public static boolean isExitEnabled() {
        return DataCallbackManager.isLockscreenExitItemChecked();
    }
    
    public static void markExitEnabled() {
        DataCallbackManager.setOpenedLockscreenFromExitCheckbox(true);
    }

    public static boolean isExitBlocked() {
        return DataCallbackManager.isOpenedLockscreenFromExitCheckbox();
    }
}
