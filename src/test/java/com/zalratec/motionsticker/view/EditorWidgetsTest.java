/*
 * Tests four editor views by laying each out at a fixed width, sending it made-up touches or
 * clicks, and recording what its callback or listener hears. The records go into lists that are
 * compared as strings. layOut must run before touch, because touch aims at the view's vertical
 * middle and the callers work out x from laid-out widths and child positions.
 */
package com.zalratec.motionsticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void layOut(View view, int width) {
        // The width is forced, and the height may be up to 2000 so the view takes its own measured
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, y is the view's vertical middle, and the meta
        // state is 0; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void gapEditorTellsItsSeekBarsValues() {
        final List<String> heard = new ArrayList<>();
        ClassicGapEditorWidget widget = new ClassicGapEditorWidget(app);
        widget.setCallback(new ClassicGapEditorWidget.GapEditorCallback() {
            public void onGapCloseClicked() {
                heard.add("close");
            }

            public void onMarginChanged(int value) {
                heard.add("margin " + value);
            }

            public void onPaddingChanged(int value) {
                heard.add("padding " + value);
            }

            public void onRoundCornerChanged(int value) {
                heard.add("corner " + value);
            }
        });
        // reset reports the defaults in this order: margin 0, then padding 20, then corner 0.
        widget.reset();
        assertEquals("[margin 0, padding 20, corner 0]", heard.toString());

        // The track spans the bar less the thumb's radius at each end, from 0 to 100.
        layOut(widget, 420);
        heard.clear();
        View corner = widget.findViewById(R.id.roundcorner_degree_layout);
        float radius = app.getResources().getDimension(R.dimen.app_seek_thumb_radius);
        float length = corner.getWidth() - 2 * radius;
        // With track length L, x = radius + L/4 maps to 25 and radius + L/2 maps to 50. x = 500
        // lies beyond the 420-wide bar and clamps to 100, and the UP at 500 reports 100 again.
        touch(corner, MotionEvent.ACTION_DOWN, radius + length / 4);
        touch(corner, MotionEvent.ACTION_MOVE, radius + length / 2);
        touch(corner, MotionEvent.ACTION_MOVE, 500);
        touch(corner, MotionEvent.ACTION_UP, 500);
        // The close click is heard last, after the four corner values.
        widget.findViewById(R.id.btn_close).performClick();
        assertEquals("[corner 25, corner 50, corner 100, corner 100, close]", heard.toString());
    }

    @Test
    public void patternGalleryHandsOnTheTappedPattern() {
        final List<Object> selected = new ArrayList<>();
        BackgroundEditorWidget widget = new BackgroundEditorWidget(app);
        widget.setBgEditorCallback(new BackgroundEditorWidget.BackgroundEditorListener() {
            public void onBackgroundCloseClicked() {
            }

            public void onPatternSelected(Bitmap pattern, int index) {
                selected.add(pattern);
                selected.add(index);
            }

            public void onColorSelected(int index) {
            }
        });
        layOut(widget, 480);
        View gallery = widget.findViewById(R.id.collage_pattern_gallery);
        // The gallery's child at index 1 is the second pattern, and a down and an up at its centre
        // make a tap that must report index 1.
        View second = ((AdapterView<?>) gallery).getChildAt(1);
        float x = second.getLeft() + second.getWidth() / 2f;
        touch(gallery, MotionEvent.ACTION_DOWN, x);
        touch(gallery, MotionEvent.ACTION_UP, x);
        assertEquals(2, selected.size());
        // The listener hears both the pattern bitmap, which is not null, and its index.
        assertNotNull(selected.get(0));
        assertEquals(1, selected.get(1));
    }

    @Test
    public void storeGridTellsItemPositionsBelowItsHeader() {
        PullListView grid = new PullListView(app);
        grid.setNumColumns(2);
        final List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        TextView banner = new TextView(app);
        banner.setText("banner");
        grid.addHeaderView(banner);
        grid.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        layOut(grid, 400);
        // A header row of two cells, then the items.
        assertEquals(5, grid.getAdapter().getCount());
        // Adapter positions 2, 4 and 1 come out as 0, 2 and -1. The two header cells are taken off
        // (2 - 2 = 0, 4 - 2 = 2), and position 1, the header row's second cell, gives -1.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 4, 4);
        grid.performItemClick(null, 1, 1);
        assertEquals("[0, 2, -1]", clicked.toString());
        // The header's row spans the full 400-pixel width even though the grid has two columns.
        assertEquals(400, grid.getChildAt(0).getWidth());
    }

    @Test
    public void adLoadingHiddenWhileFailingKeepsTheFailTextHidden() {
        // A real activity holds the views in a window, so the main looper can run their posted and
        // animated work.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        BlurAdLoadingView loading = new BlurAdLoadingView(activity);
        TextView failText = new TextView(activity);
        frame.addView(loading);
        frame.addView(failText);
        activity.setContentView(frame);
        loading.setFailTextView(failText);

        // The load times out, and the ad arrives before the fail picture fades.
        loading.showFail();
        loading.hideLoading();
        // One second of main-looper time lets the delayed fade work run, and the fail text must
        // still be GONE afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, failText.getVisibility());
    }
}
