/*
 * Exercises DecorationPagerAdapter on its own, with packs read from the app's accessory assets and
 * pages built into a bare BannerView. setUp resets the process, gives the download config its
 * shared preferences and clears the click guard. The tests show the sticker count changing once
 * the download notifier marks a type finished. They also show a tap reaching both the listener and
 * the recent stickers, and a pack with no stickers showing its empty view.
 */
package com.zalratec.motionsticker.decoration.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.decoration.panel.DecorationItem;
import com.zalratec.motionsticker.decoration.panel.RecentDecorationItem;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.posterdown.PosterDownloadNotifier;
import com.zalratec.motionsticker.thirdsrc.bannerview.BannerView;
import com.zalratec.motionsticker.utils.FastClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The sticker editor's pages of a pack that ships with the app: the locked first sticker, and a
 * tapped sticker.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorationPagerAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One adapter per test; setCategory is called on it again to swap packs.
     */
    private final DecorationPagerAdapter adapter = new DecorationPagerAdapter(app);

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        // Points the download config's static prefs at the private poster_dl_config preferences
        // (mode 0) before any test uses them.
        ShellTesting.setStatic(PosterDownloadConfig.class, "prefs", app.getSharedPreferences("poster_dl_config", 0));
        ShellTesting.setStatic(FastClickGuard.class, "lastClickTime", -500L);
    }

    private DecorationItem pack(String name) {
        DecorationItem item = new DecorationItem("accessory/" + name);
        item.initialize(app);
        return item;
    }

    private View page() {
        // Builds page 0 anew on each call, so two calls give two separate views of the same page.
        return (View) adapter.instantiateItem((ViewGroup) new BannerView(app), 0);
    }

    @Test
    public void aPacksFirstStickerIsLockedUntilItsDownloadPageRanToTheEnd() {
        adapter.setCategory(pack("a1"));
        // While locked, a1 counts 3 stickers.
        assertEquals(3, adapter.getIconCount());

        // The sticker download page of the first pack (type 0) has finished.
        PosterDownloadNotifier.getInstance().markFinished(0);
        // The pack is set again after the mark, and only then is the count read.
        adapter.setCategory(pack("a1"));
        assertEquals(4, adapter.getIconCount());
        // Its sticker is marked new the first time it shows.
        assertEquals(View.VISIBLE, page().findViewById(R.id.iv_1_tag).getVisibility());
        // A second page built for the same pack hides the tag, so the new mark shows only once.
        assertEquals(View.GONE, page().findViewById(R.id.iv_1_tag).getVisibility());

        adapter.setCategory(pack("a2"));
        // The mark for type 0 leaves a2 at 3.
        assertEquals(3, adapter.getIconCount());
    }

    @Test
    public void aTappedStickerGoesToTheEditorAndToTheRecentStickers() {
        final String[] picked = new String[2];
        adapter.setListener(new DecorationPagerAdapter.OnIconClickListener() {
            @Override
            public void onIconClick(String path, boolean isAccessory) {
                picked[0] = path;
                picked[1] = String.valueOf(isAccessory);
            }
        });
        adapter.setCategory(pack("a2"));
        View page = page();
        // a2's page has a fourth slot, which stays invisible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_4).getVisibility());
        page.findViewById(R.id.iv_1).performClick();

        // The listener gets the sticker's img path and true, while the recent list stores the
        // matching icon path.
        assertEquals("accessory/a2/img/002.png", picked[0]);
        assertTrue(Boolean.parseBoolean(picked[1]));
        RecentDecorationItem recent = new RecentDecorationItem();
        recent.initialize(app);
        assertEquals(Collections.singletonList("accessory/a2/icon/002.png"), recent.getIconPaths());
    }

    @Test
    public void aPackWithoutStickersShowsItsEmptyPage() {
        // Even with type 2 marked finished, the pack called none counts 0 stickers.
        PosterDownloadNotifier.getInstance().markFinished(2);
        adapter.setCategory(pack("none"));
        assertEquals(0, adapter.getIconCount());
        assertEquals(View.VISIBLE, page().findViewById(R.id.view_empty).getVisibility());
    }
}
