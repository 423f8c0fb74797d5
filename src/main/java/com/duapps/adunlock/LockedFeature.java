package com.duapps.adunlock;

import com.duapps.scene.SceneSdk;

/**
 * A feature that the user unlocks by opening an ad. Once unlocked, the user switches it on or
 * off.
 */
public enum LockedFeature {
    /**
     * Stopping background apps on its own.
     */
    AUTO_KILL_APP;

    public boolean isUnlocked() {
        return UnlockSettings.isUnlocked(SceneSdk.getContext(), this);
    }

    public boolean isEnabled() {
        return UnlockSettings.isEnabled(SceneSdk.getContext(), this);
    }
}
