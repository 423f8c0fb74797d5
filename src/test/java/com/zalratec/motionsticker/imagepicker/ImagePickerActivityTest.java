/*
 * Tests the image picker against a media store held in the static images list, which photo() fills
 * by writing real JPEG files to external storage and recording each path with its modification
 * time. setUp resets the process, the tap guard, the list, the provider and the shared selection,
 * so every test starts with an empty store and nothing picked. open builds the picker and idles
 * until the grid adapter reports the expected cell count. tap and click drive the views and then
 * advance the main looper a second so queued work runs. Results are read from the adapter, the
 * strip, toasts, dialogs and the intents the picker starts or returns.
 */
package com.zalratec.motionsticker.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.motu.login.LoginState;

import com.duapps.ad.AdTests;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.decoration.DecorationEditorActivity;
import com.zalratec.motionsticker.imageeditor.CollageEditorActivity;
import com.zalratec.motionsticker.poster.PosterEditorActivity;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.FastClickGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image picker over a media store that the test fills: the grid and the albums, pick mode,
 * multi mode with its strip and its limits, the preview and the camera cell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerActivityTest {

    /** The media store's images: path and modification time. */
    private static final List<Object[]> images = new ArrayList<>();

    /** The media store's images table, as the picker and the image loader query it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returning true reports the provider as ready; nothing is set up here because rows are
         * built from the images list at query time.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the requested projection, so every column the
            // picker or loader asks for exists.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored: rows come back in the order photo()
            // added them, and _ID is the 1-based position, so the second image added gets _ID 2.
            for (int id = 1; id <= images.size(); id++) {
                Object[] image = images.get(id - 1);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media.DATA: row[i] = image[0]; break;
                        case MediaStore.Images.Media._ID: row[i] = id; break;
                        case MediaStore.Images.Media.DATE_MODIFIED: row[i] = image[1]; break;
                        // The display name is taken from the path, so "/…/Pictures/Trips/c.png"
                        // gives "c.png".
                        case MediaStore.Images.Media.DISPLAY_NAME: row[i] = new File((String) image[0]).getName(); break;
                        // Any other column reads as 0 rather than null.
                        default: row[i] = 0; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The store is read-only here: insert yields null and delete and update report 0 rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A template of the poster editor that takes these photo counts. */
    static class Template extends CollageTemplate {
        /**
         * The counts are kept as passed; getImageNums copies them into a new list each call, so a
         * caller editing that list leaves the template unchanged.
         */
        private final Integer[] counts;

        Template(Integer... counts) {
            // Only the counts differ between instances; the parent constructor arguments are the
            // same for all of them.
            super(1, "collage_simple");
            this.counts = counts;
        }

        @Override
        public ArrayList<Integer> getImageNums(Context activity) {
            return new ArrayList<>(Arrays.asList(counts));
        }
    }

    /** A photo file, listed in the media store when modified is at least 0. */
    private static String photo(String folder, String name, long modified) throws Exception {
        // folder is relative to the external storage root, so ("DCIM/Camera", "a.jpg") gives
        // <storage>/DCIM/Camera/a.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        // The folder must exist before the stream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file holds a 40x30 JPEG whatever its extension, so names such as c.png or
            // notes.txt still contain JPEG data; the preview test relies on the 40-pixel width.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A negative time leaves the file on disk but out of the store, for photos that reach the
        // picker only through a camera result.
        if (modified >= 0) {
            images.add(new Object[] {file.getPath(), modified});
        }
        // The absolute path is what the tests compare with ImageItem.path and turn into file Uris.
        return file.getPath();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh process drops static state left by the previous test.
        ShellTesting.freshProcess();
        // Backdates the tap guard's last click time so the first tap of a test is not taken as a
        // repeat.
        ShellTesting.setStatic(FastClickGuard.class, "lastClickTime", -500L);
        // The list is emptied before the provider is registered, so the first query of a test sees
        // only that test's photos.
        images.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The selection is a singleton that outlives activities, so it must be emptied here as
        // well.
        ImageSelectionManager.getInstance().clear(null);
    }

    /**
     * Kept so tests can pause and resume the same picker to make it rescan.
     */
    private ActivityController<ImagePickerActivity> controller;

    /**
     * cells is the adapter count to wait for, camera cell included where it is shown: one listed
     * photo gives 2.
     */
    private ImagePickerActivity open(Intent intent, final int cells) throws Exception {
        controller = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup();
        final ImagePickerActivity picker = controller.get();
        // The grid's adapter appears only after the background scan, so this idles until it is set
        // and holds exactly cells items.
        AdTests.idleUntil(() -> grid(picker).getAdapter() != null && grid(picker).getAdapter().getCount() == cells);
        return picker;
    }

    private static GridView grid(Activity picker) {
        return picker.findViewById(R.id.albums_image_list);
    }

    /**
     * In the full grid position 0 is the camera cell, so photo paths start at 1; in a single album
     * position 0 is already a photo.
     */
    private static String path(Activity picker, int position) {
        return ((ImageItem) grid(picker).getAdapter().getItem(position)).path;
    }

    private static void tap(GridView grid, int position) {
        // The cell is built from the adapter rather than taken from the grid's children, so any
        // position works even if it is not laid out.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
        // Past the picker's guard against double taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Unlike tap, this clicks a view directly, then lets the looper run queued work for a second.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theGridListsThePhotosNewestFirstAfterTheCameraCellAndAnAlbumShowsItsOwn() throws Exception {
        // Store times: a 200, b 300, c 100, notes.txt 400, gone.jpg 500; gone.jpg has no file on
        // disk.
        String older = photo("DCIM/Camera", "a.jpg", 200);
        String newest = photo("DCIM/Camera", "b.jpg", 300);
        String trip = photo("Pictures/Trips", "c.png", 100);
        photo("Pictures/Trips", "notes.txt", 400);
        images.add(new Object[] {new File(older).getParent() + "/gone.jpg", 500L});
        // Four cells: the camera cell plus b, a and c; notes.txt and gone.jpg are left out
        // although both are newer.
        ImagePickerActivity picker = open(new Intent(), 4);

        // View type 2 marks position 0 as the camera cell.
        assertEquals(2, grid(picker).getAdapter().getItemViewType(0));
        assertEquals(Arrays.asList(newest, older, trip), Arrays.asList(path(picker, 1), path(picker, 2), path(picker, 3)));

        click(picker.findViewById(R.id.albums_package_container));
        ListView albums = picker.findViewById(R.id.albums_album_listview);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.albums_album_list_container).getVisibility());
        // Three rows: row 0 goes back to all pictures, as its use below shows, and row 2 is Trips.
        assertEquals(3, albums.getAdapter().getCount());
        // Each row shows its album's name beside its count.
        View row = albums.getChildAt(2);
        TextView name = row.findViewById(R.id.tv_albums_name);
        assertEquals("Trips", name.getText().toString());
        assertTrue(name.getWidth() > 0);
        // Choosing Trips hides the album list, renames the header and leaves one cell, c.png at
        // position 0, with no camera cell.
        albums.performItemClick(row, 2, 2);

        assertEquals(View.GONE, picker.findViewById(R.id.albums_album_list_container).getVisibility());
        assertEquals("Trips", ((TextView) picker.findViewById(R.id.albums_package_text)).getText().toString());
        assertEquals(1, grid(picker).getAdapter().getCount());
        assertEquals(trip, path(picker, 0));

        // All pictures again: a rescan keeps every photo in the grid.
        click(picker.findViewById(R.id.albums_package_container));
        // Row 0 returns the grid to all pictures before the new photo arrives.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        // d.jpg has time 50, so it is the oldest; after pause and resume the grid should hold 5
        // cells: the camera cell plus four photos.
        photo("Pictures/Trips", "d.jpg", 50);
        controller.pause().resume();
        AdTests.idleUntil(() -> grid(picker).getAdapter().getCount() == 5);
    }

    @Test
    public void pickModeReturnsThePhotoOrFromTheStickerTileOpensTheStickerEditor() throws Exception {
        String path = photo("DCIM/Camera", "a.jpg", 100);
        // One photo plus the camera cell makes 2 cells.
        ImagePickerActivity picker = open(new Intent().putExtra("is_pick_mode", true), 2);
        // In pick mode a tap ends the picker at once with RESULT_OK and the file's Uri as data.
        tap(grid(picker), 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(new File(path)), shadowOf(picker).getResultIntent().getData());

        // A photo from the camera is returned the same way.
        picker = open(new Intent().putExtra("is_pick_mode", true).putExtra("is_show_camera", true), 2);
        // shot.jpg is not in the store; it reaches the picker only as the share_uri of the camera
        // result with request code 100.
        Uri shot = Uri.fromFile(new File(photo("DCIM/Camera", "shot.jpg", -1)));
        picker.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("share_uri", shot));
        assertTrue(picker.isFinishing());
        assertEquals(shot, shadowOf(picker).getResultIntent().getData());

        // With is_from set to "decoration", the same tap opens the sticker editor with the photo's
        // Uri instead of returning.
        picker = open(new Intent().putExtra("is_pick_mode", true).putExtra("is_show_camera", true)
                .putExtra("is_from", "decoration"), 2);
        tap(grid(picker), 1);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(DecorationEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path)), editor.getData());
    }

    @Test
    public void multiModeTakesNinePhotosRefusesATenthDropsATappedOneAndGoesOnToTheCollageEditor() throws Exception {
        // Times run from 100 down to 91, so i.jpg sits at grid position i + 1 and the grid has 11
        // cells.
        for (int i = 0; i < 10; i++) {
            photo("DCIM/Camera", i + ".jpg", 100 - i);
        }
        ImagePickerActivity picker = open(new Intent(), 11);
        TextView next = picker.findViewById(R.id.selected_ll_btn);
        // With nothing picked, next only shows a toast and starts no activity.
        click(next);
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(picker).getNextStartedActivity() == null ? 0 : 1);

        // Ten taps at positions 1 to 10: the first nine are taken, and the tenth is refused with
        // the limit toast.
        for (int i = 1; i <= 10; i++) {
            tap(grid(picker), i);
        }
        LinearLayout strip = picker.findViewById(R.id.selected_ll);
        ImageSelectionManager selection = ImageSelectionManager.getInstance();
        assertEquals(9, strip.getChildCount());
        assertEquals(9, selection.getSelectedCount());
        assertEquals("No more photos can be added", ShadowToast.getTextOfLatestToast());
        assertEquals("9 photos picked", ((TextView) picker.findViewById(R.id.jigsaw_selected_text)).getText().toString());

        // Dropping the first strip item removes the photo at grid position 1; the remaining eight
        // are positions 2 to 9, so selection index 0 is position 2 and index 7 is position 9.
        click(strip.getChildAt(0));
        assertEquals(8, strip.getChildCount());
        assertEquals(Uri.fromFile(new File(path(picker, 2))), selection.getSelectedUri(picker, 0));
        assertEquals(Uri.fromFile(new File(path(picker, 9))), selection.getSelectedUri(picker, 7));

        // Eight photos are a valid count, so next opens the collage editor and the selection keeps
        // all eight.
        click(next);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(8, selection.getSelectedCount());

        // The editor replaced the first photo: back in the picker, the strip shows the new one.
        final Uri replaced = Uri.fromFile(new File(path(picker, 1)));
        // replaced is the photo dropped earlier, so the strip's first item can only show it if the
        // strip is rebuilt from the changed selection on resume.
        selection.getSelectedUris().set(0, replaced);
        controller.pause().resume();
        // The strip refreshes asynchronously, so this idles until its first item reports the new
        // Uri; the count must still be eight.
        AdTests.idleUntil(() -> replaced.equals(((SelectedItemView) strip.getChildAt(0)).getUri()));
        assertEquals(8, strip.getChildCount());
    }

    @Test
    public void aTemplateOfGivenCountsTakesUpToTheMostAndGoesOnOnlyWithOneOfThem() throws Exception {
        // Five photos plus the camera cell make 6 cells.
        for (int i = 0; i < 5; i++) {
            photo("DCIM/Camera", i + ".jpg", 100 - i);
        }
        // The template accepts 2 or 4 photos.
        ImagePickerActivity picker = open(new Intent().putExtra("material_model", new Template(2, 4)), 6);
        TextView next = picker.findViewById(R.id.selected_ll_btn);
        for (int i = 1; i <= 3; i++) {
            tap(grid(picker), i);
        }
        click(next);
        // Three picked is neither 2 nor 4, so next shows the counts and starts nothing.
        assertEquals("This template takes 2 / 4 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());

        // Two more taps make 4, one of the allowed counts.
        tap(grid(picker), 4);
        tap(grid(picker), 5);
        assertEquals(4, ImageSelectionManager.getInstance().getSelectedCount());
        click(next);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(PosterEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The template reaches the poster editor as the same serializable extra.
        assertTrue(editor.getSerializableExtra("material_model") instanceof Template);
        // Ends this picker before a second one is opened.
        picker.finish();

        // One count: exactly that many.
        ImageSelectionManager.getInstance().clear(null);
        // With a single count of 1, the second tap is refused and only the first photo stays
        // picked.
        picker = open(new Intent().putExtra("material_model", new Template(1)), 6);
        tap(grid(picker), 1);
        tap(grid(picker), 2);
        assertEquals(1, ImageSelectionManager.getInstance().getSelectedCount());
    }

    @Test
    public void thePreviewShowsAPhotoLargeUntilBack() throws Exception {
        photo("DCIM/Camera", "a.jpg", 100);
        // With show_saved_path set, a tap in pick mode opens the preview instead of returning the
        // photo.
        ImagePickerActivity picker = open(new Intent().putExtra("is_pick_mode", true).putExtra("show_saved_path", true), 2);
        tap(grid(picker), 1);

        View preview = picker.findViewById(R.id.collage_preview_layout);
        assertEquals(View.VISIBLE, preview.getVisibility());
        ImageView image = picker.findViewById(R.id.collage_preview_image);
        // 40 is the width photo() writes, so the preview holds the picture at its file size.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Back closes only the preview; the picker stays open.
        picker.goBack();
        assertEquals(View.GONE, preview.getVisibility());
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void theCameraCellAsksToSignInThenOpensTheFilterCameraWhosePhotoGoesFirst() throws Exception {
        photo("DCIM/Camera", "a.jpg", 100);
        // The shot is kept out of the store, so it can appear only through the camera result.
        String shot = photo("DCIM/Camera", "shot.jpg", -1);
        // reqGlEsVersion 0x20000 reports OpenGL ES 2.0 to the activity manager.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        ImagePickerActivity picker = open(new Intent(), 2);
        shadowOf((ActivityManager) picker.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Picks the one photo first, so the strip already holds one item when the camera shot
        // arrives.
        tap(grid(picker), 1);

        // Signed out, the camera cell shows a dialog and starts nothing; its positive button signs
        // in.
        tap(grid(picker), 0);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(LoginState.isLoggedIn());

        // Signed in, the same cell starts the filter camera, whose result carries the shot as
        // share_uri.
        tap(grid(picker), 0);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(ActivityGPUCamera.class.getName(), camera.getComponent().getClassName());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("share_uri", Uri.fromFile(new File(shot))));

        // The shot goes in at index 0, ahead of the photo picked earlier, making two strip items.
        assertEquals(Uri.fromFile(new File(shot)), ImageSelectionManager.getInstance().getSelectedUri(picker, 0));
        LinearLayout strip = picker.findViewById(R.id.selected_ll);
        assertEquals(2, strip.getChildCount());
        assertEquals(Uri.fromFile(new File(shot)), ((SelectedItemView) strip.getChildAt(0)).getUri());
    }
}
