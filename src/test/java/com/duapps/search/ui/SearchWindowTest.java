/*
 * Opens SearchWindow from the application context and finds its root view among the window manager
 * shadow's views by the search bar id. One test searches through the keyboard action and checks
 * the URL loaded into the WebView, then presses back twice. The other test closes the window
 * through the home-key broadcast. setUp gives each test a fresh SDK state first.
 */
package com.duapps.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.duapps.search.AppResources;
import com.duapps.search.SearchTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The search window over other apps, opened from a context that is no activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchWindowTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SearchTests.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Moves the main looper's clock forward, so delayed work posted by the window within that time
     * runs.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The window's root view, or null when no search window is shown. */
    private View window() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Returns the first added view that holds a search bar, so it finds the window whatever
        // else was added.
        for (View view : windows.getViews()) {
            if (view.findViewById(AppResources.IdRes.du_search_bar) != null) {
                return view;
            }
        }
        return null;
    }

    private static Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("searchSourceTagKey", "float");
        return bundle;
    }

    @Test
    public void theWindowSearchesAndBackClosesItsResultsThenItself() throws Exception {
        // Constructing the window is enough to add it to the window manager.
        new SearchWindow(app, bundle());
        idle(10);
        View window = window();
        EditText edit = (EditText) window.findViewById(AppResources.IdRes.search_edit_text);
        edit.performClick();
        edit.setText("cat");
        // IME_ACTION_SEARCH runs the search the way the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(10);
        WebView web = (WebView) window.findViewById(AppResources.IdRes.search_webview);
        // The query goes in p and the source tag "float" from the bundle goes in type.
        assertEquals("https://search.yahoo.com/search?p=cat&type=float", shadowOf(web).getLastLoadedUrl());

        // The first back press removes the results WebView but leaves the window open.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(window.findViewById(AppResources.IdRes.search_webview));
        assertNotNull(window());
        // A second press within 500 ms (wall clock) counts as the same one.
        Thread.sleep(600);
        // Thread.sleep is used rather than idle(), because the double-press guard counts
        // wall-clock time and the looper's clock does not move it.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(window());
    }

    @Test
    public void theHomeKeyClosesTheWindow() {
        new SearchWindow(app, bundle());
        idle(10);
        assertNotNull(window());
        // The reason extra "homekey" makes the receiver treat the broadcast as a home key press.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        assertNull(window());
    }
}
