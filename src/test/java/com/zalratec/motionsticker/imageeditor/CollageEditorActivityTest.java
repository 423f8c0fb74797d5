/*
 * Runs the collage editor end to end on coloured test photos set up through EditorTesting,
 * covering picking, template layouts, canvas gestures, the cell menu, the template, background and
 * gap panels, and saving. Cells are canvas children from index 1 on; the child-count check shows
 * one extra child, the background. Each cell is an ImageView whose bitmap and image matrix are
 * read back. Gestures are sent in canvas coordinates with EditorTesting.touch, and saved bitmaps
 * are checked pixel by pixel with assertColour. Other tests cover rebuilding on a repeated
 * template choice, back closing panels in turn, and a photo that cannot be opened.
 */
package com.zalratec.motionsticker.imageeditor;

import static com.zalratec.motionsticker.imageeditor.EditorTesting.assertColour;
import static com.zalratec.motionsticker.imageeditor.EditorTesting.click;
import static com.zalratec.motionsticker.imageeditor.EditorTesting.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.imagepicker.ImageSelectionManager;
import com.zalratec.motionsticker.template.CollageTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorActivityTest {

    private static Bitmap photoIn(View cell) {
        // The cell's drawable must be a BitmapDrawable, or the cast fails the test.
        return ((BitmapDrawable) ((ImageView) cell).getDrawable()).getBitmap();
    }

    private static float scaleOf(View cell) {
        float[] values = new float[9];
        ((ImageView) cell).getImageMatrix().getValues(values);
        // Reads the horizontal scale alone, which is enough while the cell's photo is not turned.
        return values[Matrix.MSCALE_X];
    }

    private static void chooseTemplate(CollageEditorActivity editor, int position) {
        AdapterView<?> list = (AdapterView<?>) editor.findViewById(R.id.template_editor_listview);
        View item = list.getChildAt(position);
        // Apart enough not to make a double tap.
        SystemClock.sleep(600);
        // Touches the item's centre: x is the item's left plus half its width, and y is half its
        // height.
        touch(list, MotionEvent.ACTION_DOWN, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
        EditorTesting.idle();
    }

    private static CollageEditorActivity openWith(int... photos) throws Exception {
        // With no indexes, as in the last test, nothing is passed to select.
        EditorTesting.select(photos);
        return EditorTesting.open(CollageEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollageEditorActivity.class));
    }

    @Test
    public void picksPhotosEditsTheCollageAndSavesIt() throws Exception {
        // Four photos in these colours; indexes 0 to 3 below refer to them in this order.
        EditorTesting.start(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        ImagePickerActivity picker = EditorTesting.open(ImagePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity.class));
        // Picking none returns no next intent and shows a toast instead.
        assertNull(EditorTesting.pick(picker));
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        Intent next = EditorTesting.pick(picker, 0, 1, 2);
        assertEquals(CollageEditorActivity.class.getName(), next.getComponent().getClassName());

        // The first classic template for three: two squares over a wide cell.
        CollageEditorActivity editor = EditorTesting.open(CollageEditorActivity.class, next);
        ViewGroup canvas = EditorTesting.canvas(editor);
        View[] cells = {canvas.getChildAt(1), canvas.getChildAt(2), canvas.getChildAt(3)};
        // With three photos, the first template gives two squares of side s above one cell 2s
        // wide; on a 720 wide canvas, s is 360.
        int side = cells[0].getWidth();
        assertEquals(canvas.getWidth(), 2 * side);
        assertEquals(side, cells[1].getLeft());
        assertEquals(2 * side, cells[2].getWidth());
        assertColour(Color.RED, photoIn(cells[0]), 100, 100);

        // A drag from the first cell to the second swaps their photos.
        touch(canvas, MotionEvent.ACTION_DOWN, side / 2f, side / 2f);
        touch(canvas, MotionEvent.ACTION_MOVE, side, side / 2f);
        touch(canvas, MotionEvent.ACTION_MOVE, side * 1.5f, side / 2f);
        touch(canvas, MotionEvent.ACTION_UP, side * 1.5f, side / 2f);
        assertColour(Color.GREEN, photoIn(cells[0]), 100, 100);
        assertColour(Color.RED, photoIn(cells[1]), 100, 100);

        // Spreading two fingers on the wide cell enlarges its photo.
        float scale = scaleOf(cells[2]);
        float y = side * 1.5f;
        touch(canvas, MotionEvent.ACTION_DOWN, side - 20, y);
        // 0x105 is ACTION_POINTER_DOWN with pointer index 1 in its high byte: a second finger 40
        // apart, which then spreads to 120, three times as far.
        touch(canvas, 0x105, side - 20, y, side + 20, y);
        touch(canvas, MotionEvent.ACTION_MOVE, side - 60, y, side + 60, y);
        // 0x106 is ACTION_POINTER_UP for that second finger.
        touch(canvas, 0x106, side - 60, y, side + 60, y);
        touch(canvas, MotionEvent.ACTION_UP, side - 60, y);
        // Only more than 1.2 times is asked for, well under the threefold spread.
        assertTrue(scaleOf(cells[2]) > scale * 1.2f);

        // A drag that the system cancels swaps nothing and leaves the next tap a tap.
        touch(canvas, MotionEvent.ACTION_DOWN, side / 2f, side / 2f);
        touch(canvas, MotionEvent.ACTION_MOVE, side * 1.5f, side / 2f);
        // The cancel comes where an up would swap the photos, so cell 0 keeps green.
        touch(canvas, MotionEvent.ACTION_CANCEL, side * 1.5f, side / 2f);
        assertColour(Color.GREEN, photoIn(cells[0]), 100, 100);

        // A tap on the first cell opens its menu: flip, rotate, and a photo from the picker.
        touch(canvas, MotionEvent.ACTION_DOWN, side / 2f, side / 2f);
        // A down and up on the same spot counts as a tap.
        touch(canvas, MotionEvent.ACTION_UP, side / 2f, side / 2f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.jigsaw_edit_model_layout).getVisibility());
        click(editor.findViewById(R.id.jigsaw_edit_model_left_right));
        // The flip shows in the cell's own bitmap: (10, 100) is white afterwards.
        assertColour(Color.WHITE, photoIn(cells[0]), 10, 100);
        click(editor.findViewById(R.id.jigsaw_edit_model_clockwise));
        // A quarter turn carries the white from the left edge to the top, so (10, 100) goes to
        // about (100, 10).
        assertEquals(200, photoIn(cells[0]).getWidth());
        assertColour(Color.WHITE, photoIn(cells[0]), 100, 10);
        click(editor.findViewById(R.id.jigsaw_edit_model_exchange));
        // Exchange starts the picker; the test runs the picker and hands its result back to the
        // editor itself.
        Intent repick = shadowOf(editor).getNextStartedActivity();
        ImagePickerActivity onePhoto = EditorTesting.open(ImagePickerActivity.class, repick);
        EditorTesting.pickOne(onePhoto, 3);
        // receiveResult delivers the picker's result code and intent as the answer to the repick
        // intent.
        shadowOf(editor).receiveResult(repick, shadowOf(onePhoto).getResultCode(), shadowOf(onePhoto).getResultIntent());
        assertColour(Color.YELLOW, photoIn(cells[0]), 100, 100);

        // The second template: two squares beside a tall cell.
        click(editor.findViewById(R.id.collage_edit_template));
        chooseTemplate(editor, 1);
        // Child 3, the third photo's view, is the tall cell.
        View tall = canvas.getChildAt(3);
        assertEquals(side, tall.getLeft());
        assertEquals(2 * side, tall.getHeight());
        // Back here closes the template panel, not the editor.
        editor.onBackPressed();

        // A dark background, a wide margin and round corners.
        click(editor.findViewById(R.id.collage_edit_background));
        // Sixth swatch of the third row, whose colour is the dark 0xFF1D1D1D checked in the saved
        // picture.
        click(((ViewGroup) editor.findViewById(R.id.background_color_third_row)).getChildAt(5));
        editor.onBackPressed();
        click(editor.findViewById(R.id.collage_edit_gap));
        // Half the margin slider, then the corner slider at its end.
        EditorTesting.slide(editor.findViewById(R.id.margin_degree_layout), 0.5f);
        EditorTesting.slide(editor.findViewById(R.id.roundcorner_degree_layout), 1);
        editor.onBackPressed();

        click(editor.findViewById(R.id.app_top_bar_right));
        Bitmap collage = EditorTesting.saved(editor);
        // The saved collage is as wide as the canvas, so canvas coordinates address it directly.
        assertEquals(canvas.getWidth(), collage.getWidth());
        int dark = 0xFF1D1D1D;
        // (2, 2) lies in the margin, so it shows the background.
        assertColour(dark, collage, 2, 2);
        // In the second template the first two photos stack in the left column and the third fills
        // the right: yellow from the repick, red moved by the swap, blue in the tall cell.
        assertColour(Color.YELLOW, collage, side / 2, side / 2);
        assertColour(Color.RED, collage, side / 2, side * 3 / 2);
        assertColour(Color.BLUE, collage, side * 3 / 2, side);
        // A rounded corner of the tall cell.
        assertColour(dark, collage, tall.getLeft() + 2, tall.getTop() + 2);
        // Two pixels in from the corner is background and twelve in is photo, so the rounding
        // reaches between the two.
        assertColour(Color.BLUE, collage, tall.getLeft() + 12, tall.getTop() + 12);
    }

    @Test
    public void choosingTemplatesAgainRebuildsWithoutDuplicatedLayers() throws Exception {
        EditorTesting.start(Color.RED, Color.GREEN, Color.BLUE);
        CollageEditorActivity editor = openWith(0, 1, 2);
        ViewGroup canvas = EditorTesting.canvas(editor);
        click(editor.findViewById(R.id.collage_edit_template));
        chooseTemplate(editor, 1);
        chooseTemplate(editor, 0);
        chooseTemplate(editor, 1);

        AdapterView<?> list = (AdapterView<?>) editor.findViewById(R.id.template_editor_listview);
        // Three choices later there are still two templates, each with three image layers.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(3, ((CollageTemplate) list.getAdapter().getItem(i)).getImageLayers().size());
        }
        // The background and one view per photo.
        assertEquals(4, canvas.getChildCount());
        // The last child is still the tall cell, twice as high as it is wide.
        assertEquals(2 * canvas.getChildAt(3).getWidth(), canvas.getChildAt(3).getHeight());
    }

    @Test
    public void backClosesOnePanelAtATimeThenLeaves() throws Exception {
        EditorTesting.start(Color.RED, Color.GREEN);
        CollageEditorActivity editor = openWith(0, 1);
        EditorTesting.canvas(editor);
        int[] buttons = {R.id.collage_edit_template, R.id.collage_edit_gap, R.id.collage_edit_background};
        int[] panels = {R.id.template_editor_widget, R.id.gap_editor_widget, R.id.background_editor_widget};
        // Opens all three panels in order, so the background panel is the last one opened.
        for (int button : buttons) {
            click(editor.findViewById(button));
        }
        // Background first, then gap, then template.
        for (int i = panels.length - 1; i >= 0; i--) {
            assertTrue(editor.findViewById(panels[i]).isShown());
            editor.onBackPressed();
            assertFalse(editor.findViewById(panels[i]).isShown());
            assertFalse(editor.isFinishing());
        }
        // With no panel left, back finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeOpenedShowsTheErrorAndLeaves() throws Exception {
        EditorTesting.start(Color.RED);
        EditorTesting.select(0);
        // Adds a file URI for a path that does not exist to the selection after photo 0.
        ImageSelectionManager.getInstance().addImage(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File("/nowhere/gone.jpg")), false);
        final CollageEditorActivity editor = openWith();
        // The failure shows after loading, so the test polls until the editor is finishing.
        EditorTesting.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        assertEquals("Cannot open the file", ShadowToast.getTextOfLatestToast());
    }
}
