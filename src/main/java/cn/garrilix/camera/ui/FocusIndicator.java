package cn.garrilix.camera.ui;

/**
 * A view that shows the state of a focus run: started, then succeeded or failed, then cleared.
 */
public interface FocusIndicator {

    void onFocusStarted();

    void onFocusSucceeded(boolean timeout);

    void onFocusFailed(boolean timeout);

    void clear();
}
