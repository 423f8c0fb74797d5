package cn.garrilix.camera.ui;

import android.view.View;

/**
 * Passes a view's layouts on to its LayoutChangeNotifier.Listener: the first one, then those that
 * change its bounds.
 */
public class LayoutChangeHelper implements LayoutChangeNotifier {

    private final View view;
    private LayoutChangeNotifier.Listener listener;
    private boolean first = true;

    public LayoutChangeHelper(View view) {
        this.view = view;
    }

    @Override
    public void setOnLayoutChangeListener(LayoutChangeNotifier.Listener listener) {
        this.listener = listener;
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (listener != null && (first || changed)) {
            first = false;
            listener.onLayoutChange(view, l, t, r, b);
        }
    }
}
