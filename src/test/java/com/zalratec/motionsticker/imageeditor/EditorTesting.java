package com.zalratec.motionsticker.imageeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.posterdown.PosterDownloadConfig;
import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.utils.MediaWatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The editors' tests: photos in the media store, the picker's and the editors' own views, and
 * waiting for the editors' background work.
 */
public class EditorTesting {
    public static final List<File> photos = new ArrayList<>();

    /** The media store: one row per photo, the first the newest. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < photos.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = column.equals(MediaStore.Images.Media.DATA) ? photos.get(i).getPath()
                            : column.equals(MediaStore.Images.Media._ID) ? i + 1
                            : column.equals(MediaStore.Images.Media.DATE_MODIFIED) ? 1000 - i
                            : column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? photos.get(i).getName() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A fresh process with a 300x200 photo in the camera folder for each colour, with a white
     * strip on its right 50 pixels.
     */
    public static void start(int... colours) throws Exception {
        ShellTesting.freshProcess();
        ShellTesting.setStatic(FastClickGuard.class, "lastClickTime", -1000L);
        ShellTesting.setStatic(MediaWatcher.class, "instance", null);
        ShellTesting.setStatic(PosterDownloadConfig.class, "prefs",
                RuntimeEnvironment.getApplication().getSharedPreferences("poster_dl_config", 0));
        ImageSelectionManager.getInstance().clear(null);
        photos.clear();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (int i = 0; i < colours.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            for (int x = 250; x < 300; x++) {
                for (int y = 0; y < 200; y++) {
                    bitmap.setPixel(x, y, Color.WHITE);
                }
            }
            File file = new File(camera, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            photos.add(file);
        }
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Puts the photos into the selection, as the picker does before it opens an editor. */
    public static void select(int... indexes) {
        for (int i : indexes) {
            ImageSelectionManager.getInstance().addImage(RuntimeEnvironment.getApplication(),
                    Uri.fromFile(photos.get(i)), false);
        }
    }

    private static GridView grid(ImagePickerActivity picker) throws Exception {
        final GridView grid = (GridView) picker.findViewById(R.id.albums_image_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() > photos.size();
            }
        });
        return grid;
    }

    /**
     * Taps the photos at the given positions (0 is the newest) in the picker's grid, then its
     * button; returns the intent that the picker starts, or null.
     */
    public static Intent pick(ImagePickerActivity picker, int... positions) throws Exception {
        GridView grid = grid(picker);
        for (int position : positions) {
            // The camera cell comes first.
            grid.performItemClick(grid.getChildAt(position + 1), position + 1, position + 1);
        }
        click(picker.findViewById(R.id.selected_ll_btn));
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Taps a photo in a picker in pick mode. */
    public static void pickOne(ImagePickerActivity picker, int position) throws Exception {
        GridView grid = grid(picker);
        grid.performItemClick(grid.getChildAt(position + 1), position + 1, position + 1);
    }

    /** Taps a view, past the app's guard against fast repeat taps. */
    public static void click(View view) {
        SystemClock.sleep(600);
        view.performClick();
        idle();
    }

    /** Runs what the main looper has due, and the next frame. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for an editor's canvas to hold its views. */
    public static ViewGroup canvas(Activity editor) throws Exception {
        final ViewGroup content = (ViewGroup) editor.findViewById(R.id.mainLayoutInner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return content.getChildCount() > 0;
            }
        });
        return content;
    }

    /** A touch with one finger at x, y, or with two at x, y, x2, y2, in the view's coordinates. */
    public static void touch(View view, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event;
        if (xy.length == 2) {
            event = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
        } else {
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = xy[2 * p];
                coords[p].y = xy[2 * p + 1];
            }
            event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        }
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a seek bar's thumb from its left end to the given part of its length. */
    public static void slide(View bar, float part) {
        touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * part, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * part, bar.getHeight() / 2f);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits for the editor to save and close, and returns the picture that the result page was
     * given: a PlayCam_<time>_<n>.jpg in the PlayCam folder.
     */
    public static Bitmap saved(final Activity editor) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertTrue(result.getComponent().getClassName().endsWith("SingleCardResultActivity"));
        assertTrue(result.getIntExtra("activity_enter", 0) == 2 && "image/jpg".equals(result.getType()));
        File file = new File(Uri.parse(result.getStringExtra("share_uri")).getPath());
        assertTrue(file.getPath(), file.getParent().equals(new File(PlayCamResources.getPlayCamPictureDir()).getPath())
                && file.getName().matches("PlayCam_\\d{14}_\\d+\\.jpg"));
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** The JPEG's colour at x, y is near the expected one. */
    public static void assertColour(int expected, Bitmap picture, int x, int y) {
        int actual = picture.getPixel(x, y);
        assertTrue(Integer.toHexString(actual) + " at " + x + "," + y + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(actual) - Color.red(expected)) < 40
                        && Math.abs(Color.green(actual) - Color.green(expected)) < 40
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 40);
    }
}
