package cn.garrilix.camera.ui;

import android.view.View;

public interface LayoutChangeNotifier {

    interface Listener {
        /** Called on the first layout and on each one that changes the view's bounds. */
        void onLayoutChange(View v, int l, int t, int r, int b);
    }

    void setOnLayoutChangeListener(LayoutChangeNotifier.Listener listener);
}
