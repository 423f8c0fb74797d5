/*
 * Runs the sticker editor on a generated green 800 by 600 photo, on a fixed 360 by 640 dp xxhdpi
 * screen, and checks it through real touch events. open() builds the activity, waits for the pack
 * bar's adapter and reads the sticker manager out of the editor's controller by reflection. Points
 * are given as fractions of a layer's bitmap, mapped through its image matrix to screen
 * coordinates, and sent as MotionEvents to the photo view. Scale and turn are then read back from
 * the same matrix. The tests cover zoom and pan, moving, turning, mirroring and deleting a
 * sticker, pinch ratios, saving, the back dialog and the recent stickers.
 */
package com.zalratec.motionsticker.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.AdTests;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.decoration.panel.RecentDecorationItem;
import com.zalratec.motionsticker.decoration.sticker.DecorationLayer;
import com.zalratec.motionsticker.materialstore.MaterialStoreTest;
import com.zalratec.motionsticker.materialstore.MaterialUpdateChecker;
import com.zalratec.motionsticker.materialstore.StickerPackCloudPreviewActivity;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;
import com.zalratec.motionsticker.thirdsrc.bannerview.BannerView;
import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The sticker editor on a photo: the pack bar, a sticker's gestures and controls, the photo's
 * pan and zoom, saving, leaving with stickers, and the recent stickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DecorationEditorActivityTest {

    /**
     * Kept so that the back test can take the first editor through pause, stop and destroy before
     * opening a second one.
     */
    private ActivityController<DecorationEditorActivity> controller;
    private DecorationEditorActivity editor;
    /**
     * The editor's sticker manager, taken from the editor's private controller field; its base
     * layer and stickers are what the tests inspect.
     */
    private StickerEditor stickers;
    /**
     * The view to which every synthetic touch is dispatched.
     */
    private View photoView;

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        // Puts FastClickGuard's last click time at -500, so clicks in a test are not measured
        // against a click left from an earlier test.
        ShellTesting.setStatic(FastClickGuard.class, "lastClickTime", -500L);
        // Removes packs an earlier test may have installed, so the bar holds only the recent
        // stickers and the shipped packs, four entries as checked below.
        MaterialStoreTest.clearInstalledPacks();
    }

    /**
     * Writes an 800 by 600 solid green JPEG at quality 95 under DCIM/Camera and returns its file
     * URI; the save test checks this width and colour in the written picture.
     */
    static Uri photo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p.jpg");
        // The folders must exist, or the FileOutputStream below cannot create the file.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(DecorationEditorActivity.class, intent).setup();
        editor = controller.get();
        // The pack list fills after main-thread work, so open waits for the list and its adapter
        // before any test reads packs.
        AdTests.idleUntil(() -> packs() != null && packs().getAdapter() != null);
        stickers = ((DecorationController) ReflectionHelpers.getField(editor, "controller")).getStickerManager();
        photoView = editor.findViewById(R.id.image);
    }

    private HorizontalListView packs() {
        return editor.findViewById(R.id.decoration_package_list);
    }

    private void choosePack(int position) {
        HorizontalListView packs = packs();
        // Clicks the item through the list so that its item click handler runs with the adapter's
        // view for that position, then idles so the chosen pack's pages are built.
        packs.performItemClick(packs.getAdapter().getView(position, null, packs), position, 0);
        idle();
    }

    /** The shown page of the chosen pack's stickers. */
    private View page() {
        BannerView banner = editor.findViewById(R.id.decoration_icon_list);
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The first banner child that holds an iv_1 view is taken as the page; if there is
            // none, the test fails.
            if (banner.getChildAt(i).findViewById(R.id.iv_1) != null) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no page");
    }

    private static void idle() {
        // Runs the main looper through one simulated second, so delayed work posted by a gesture
        // or click has run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private PointF at(DecorationLayer layer, float x, float y) {
        // Fractions of the bitmap become bitmap pixels before the matrix moves, scales and turns
        // them: for a 200 by 100 bitmap, (0.5, 0.5) starts as (100, 50).
        float[] point = {x * layer.bitmapWidth, y * layer.bitmapHeight};
        layer.getImageMatrix().mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private void touch(int action, PointF... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array order, 0 and 1, so a finger keeps the same id from one
            // event to the next.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i].x;
            coords[i].y = points[i].y;
        }
        long now = SystemClock.uptimeMillis();
        // Pressure and size 1, meta and button state 0, x and y precision 1, and device, edge
        // flags, source and flags all 0.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger from a to b in steps, then up. */
    private void drag(PointF a, PointF b) {
        touch(MotionEvent.ACTION_DOWN, a);
        // Four moves, each a quarter of the way, so the last one lands on b: from x 100 to 140
        // they land at 110, 120, 130 and 140.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, new PointF(a.x + (b.x - a.x) * i / 4, a.y + (b.y - a.y) * i / 4));
        }
        touch(MotionEvent.ACTION_UP, b);
        idle();
    }

    private void tap(PointF a) {
        touch(MotionEvent.ACTION_DOWN, a);
        touch(MotionEvent.ACTION_UP, a);
        idle();
    }

    private static float[] values(DecorationLayer layer) {
        float[] values = new float[9];
        // Filled in the order of the Matrix.M* indexes the tests read.
        layer.getImageMatrix().getValues(values);
        return values;
    }

    private static double scaleOf(DecorationLayer layer) {
        float[] v = values(layer);
        // Scale as the length of the matrix's first column, which stays right when the layer is
        // turned: a scale of 2 turned a quarter gives MSCALE_X 0 and MSKEW_Y 2, so hypot gives 2.
        return Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    @Test
    public void aTappedStickerIsMovedScaledRotatedMirroredAndDeletedOverAPhotoThatZoomsAndPans() throws Exception {
        open(new Intent().setData(photo()));
        // The recent stickers (none yet), then the three packs that ship with the app.
        assertEquals(4, packs().getAdapter().getCount());
        // The recent stickers come first and, with none picked yet, show their empty view.
        assertEquals(View.VISIBLE, page().findViewById(R.id.view_empty).getVisibility());

        // Two fingers apart zoom the photo; one finger then pans it.
        DecorationLayer base = stickers.getBaseLayer();
        double fitted = scaleOf(base);
        PointF c = at(base, 0.5f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, c);
        for (int i = 0; i <= 10; i++) {
            // At i == 0 the second finger goes down, the action carrying pointer index 1; later
            // events move both fingers. The gap grows by 20 per step, from 100 to 300 at i == 10,
            // which is threefold.
            touch(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE,
                    new PointF(c.x - 50 - 10 * i, c.y), new PointF(c.x + 50 + 10 * i, c.y));
        }
        // The second finger lifts at the last spread, then the first finger lifts alone.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new PointF(c.x - 150, c.y), new PointF(c.x + 150, c.y));
        touch(MotionEvent.ACTION_UP, new PointF(c.x - 150, c.y));
        // Only more than 1.5 times the fitted scale is asked for, not the full threefold spread.
        assertTrue(scaleOf(base) > fitted * 1.5);
        float left = values(base)[Matrix.MTRANS_X];
        drag(c, new PointF(c.x + 40, c.y));
        // Panning adds the drag's 40 to the x translation, within 1 pixel.
        assertEquals(left + 40, values(base)[Matrix.MTRANS_X], 1);

        // Position 2 is the second shipped pack, after the recent stickers at 0.
        choosePack(2);
        page().findViewById(R.id.iv_1).performClick();
        idle();
        assertEquals(1, stickers.getStickers().size());
        DecorationLayer sticker = stickers.getStickers().get(0);
        // A new sticker's view is placed directly in screenLayout.
        assertTrue(sticker.getImageView().getParent() == editor.findViewById(R.id.screenLayout));

        float[] before = values(sticker);
        // Grabs the sticker at (0.3, 0.8) of its bitmap, away from its middle handle and corner
        // controls, and drags it 60 right and 30 down.
        drag(at(sticker, 0.3f, 0.8f), new PointF(at(sticker, 0.3f, 0.8f).x + 60, at(sticker, 0.3f, 0.8f).y + 30));
        assertEquals(before[Matrix.MTRANS_X] + 60, values(sticker)[Matrix.MTRANS_X], 1);
        assertEquals(before[Matrix.MTRANS_Y] + 30, values(sticker)[Matrix.MTRANS_Y], 1);

        // The handle at its middle turns and scales it: a quarter turn, twice as far out.
        double scale = scaleOf(sticker);
        PointF middle = at(sticker, 0.5f, 0.5f);
        // Starts 10 right of the middle and ends 20 below it, so the vector from the middle goes
        // from (10, 0) to (0, 20).
        drag(new PointF(middle.x + 10, middle.y), new PointF(middle.x, middle.y + 20));
        assertEquals(2 * scale, scaleOf(sticker), scale * 0.05);
        // The angle is atan2 of MSKEW_Y over MSCALE_X, within a degree of 90.
        assertEquals(90, Math.toDegrees(Math.atan2(values(sticker)[Matrix.MSKEW_Y], values(sticker)[Matrix.MSCALE_X])), 1);

        // The flag at its top right corner mirrors it; the cross at its top left deletes it.
        Bitmap unmirrored = sticker.getBitmap();
        tap(at(sticker, 1, 0));
        // Mirroring replaces the bitmap with a new one rather than changing it in place, and the
        // new one must match the test's own horizontal flip pixel for pixel.
        assertNotSame(unmirrored, sticker.getBitmap());
        assertTrue(sticker.getBitmap().sameAs(mirror(unmirrored)));
        tap(at(sticker, 0, 0));
        assertTrue(stickers.getStickers().isEmpty());
        // Deleting also takes the sticker's view out of the layout.
        assertTrue(sticker.getImageView().getParent() == null);
    }

    @Test
    public void twoFingersZoomThePhotoAndAStickerByHowFarTheySpreadAndNoMore() throws Exception {
        open(new Intent().setData(photo()));
        // Fingers that rest leave the photo as it is.
        DecorationLayer base = stickers.getBaseLayer();
        double fitted = scaleOf(base);
        pinch(at(base, 0.5f, 0.5f), 100, 100);
        // With from and to both 100, the loop in pinch moves once, at the same spread.
        assertEquals(fitted, scaleOf(base), fitted * 0.01);

        choosePack(2);
        page().findViewById(R.id.iv_1).performClick();
        idle();
        DecorationLayer sticker = stickers.getStickers().get(0);
        double scale = scaleOf(sticker);
        pinch(at(sticker, 0.5f, 0.5f), 100, 120);
        // Spread from 200 to 240 apart is a ratio of 1.2, so the sticker's scale grows by 1.2,
        // within 3 percent.
        assertEquals(1.2 * scale, scaleOf(sticker), scale * 0.03);
    }

    /** Two fingers either side of c, spread from from to to in steps of 5, then up. */
    private void pinch(PointF c, int from, int to) {
        touch(MotionEvent.ACTION_DOWN, new PointF(c.x - from, c.y));
        // The second finger goes down, the action carrying pointer index 1 in its high bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new PointF(c.x - from, c.y), new PointF(c.x + from, c.y));
        // Steps of 5 from from up to to; when the gap is not a multiple of 5, the last move stops
        // short of to while the lifts still report to.
        for (int d = from; d <= to; d += 5) {
            touch(MotionEvent.ACTION_MOVE, new PointF(c.x - d, c.y), new PointF(c.x + d, c.y));
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new PointF(c.x - to, c.y), new PointF(c.x + to, c.y));
        touch(MotionEvent.ACTION_UP, new PointF(c.x - to, c.y));
        idle();
    }

    private static Bitmap mirror(Bitmap bitmap) {
        Matrix flip = new Matrix();
        flip.setScale(-1, 1);
        // A scale of -1 on x mirrors left to right; filter false copies pixels without smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
    }

    @Test
    public void saveWritesThePhotoWithItsStickerAndOpensTheResultPage() throws Exception {
        open(new Intent().setData(photo()));
        choosePack(1);
        page().findViewById(R.id.iv_1).performClick();
        idle();
        DecorationLayer sticker = stickers.getStickers().get(0);
        // The sticker's middle in screen coordinates, then carried through the inverse of the base
        // layer's matrix into the photo's own pixels, where the saved picture is checked.
        float[] middle = {sticker.bitmapWidth / 2f, sticker.bitmapHeight / 2f};
        sticker.getImageMatrix().mapPoints(middle);
        Matrix toPhoto = new Matrix();
        stickers.getBaseLayer().getImageMatrix().invert(toPhoto);
        toPhoto.mapPoints(middle);

        editor.findViewById(R.id.app_top_bar_right).performClick();
        // Saving ends by finishing the editor, so the wait holds until then.
        AdTests.idleUntil(editor::isFinishing);
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(SingleCardResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("activity_enter", 0));
        File saved = new File(Uri.parse(result.getStringExtra("share_uri")).getPath());
        assertTrue(saved.getName().matches("PlayCam_\\d{14}_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The picture keeps the photo's 800 pixel width, so photo pixel coordinates address it
        // directly.
        assertEquals(800, picture.getWidth());
        // A pixel near the corner is the photo's green; the sticker's middle is expected red.
        assertEquals(Color.GREEN, near(picture.getPixel(5, 5)));
        assertEquals(Color.RED, near(picture.getPixel((int) middle[0], (int) middle[1])));
    }

    /** The pure colour a JPEG pixel stands for. */
    private static int near(int pixel) {
        // Rounds each channel to 0 or 255 at 128, which absorbs JPEG noise: (250, 10, 3) becomes
        // pure red.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }

    @Test
    public void backWithStickersAsksToKeepOrDiscardAndRecentStickersOutliveTheEditor() throws Exception {
        open(new Intent().setData(photo()));
        // Position 3 is the third shipped pack; picking its second sticker makes that one the only
        // recent sticker.
        choosePack(3);
        page().findViewById(R.id.iv_2).performClick();
        idle();

        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Keep closes the dialog and leaves the editor open.
        dialog.findViewById(R.id.dialog_title_keep).performClick();
        assertTrue(!dialog.isShowing() && !editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_discard).performClick();
        assertTrue(editor.isFinishing());
        // The first editor is destroyed before the second opens, so the recent stickers are
        // checked across editor instances.
        controller.pause().stop().destroy();

        // The sticker store's badge shows while new packs wait; its button opens the store.
        MaterialUpdateChecker.setMaterialChecked(true);
        open(new Intent().setData(photo()));
        // Position 0 of the pack bar is the recent stickers.
        List<String> recent = ((RecentDecorationItem) packs().getAdapter().getItem(0)).getIconPaths();
        assertEquals(1, recent.size());
        // An icon path under a3 shows that the sticker picked in the first editor was kept.
        assertTrue(recent.get(0).startsWith("accessory/a3/icon/"));
        assertEquals(View.VISIBLE, page().findViewById(R.id.iv_1).getVisibility());
        // With one recent sticker, the second slot is invisible rather than gone.
        assertEquals(View.INVISIBLE, page().findViewById(R.id.iv_2).getVisibility());
        page().findViewById(R.id.iv_1).performClick();
        idle();
        // A recent sticker is placed like any other.
        assertEquals(1, stickers.getStickers().size());

        assertEquals(View.VISIBLE, editor.findViewById(R.id.view_red_point).getVisibility());
        editor.findViewById(R.id.bt_store).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.view_red_point).getVisibility());
        assertEquals(StickerPackCloudPreviewActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
