/*
 * Tests the poster flow with the EditorTesting helpers, which start the app, open activities,
 * wait, send touches and read back the saved bitmap. The first test goes from the template grid
 * and its ratio tabs through the photo picker into the editor. There it sets text, background and
 * gap, then saves and samples the poster's pixels. The second test opens the editor on a template
 * directly and swaps the template through the selection screen. It checks the order in which back
 * closes panels and the template returned as the result.
 */
package com.zalratec.motionsticker.poster;

import static com.zalratec.motionsticker.imageeditor.EditorTesting.assertColour;
import static com.zalratec.motionsticker.imageeditor.EditorTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.savead.SaveAdDialog;
import com.zalratec.motionsticker.imageeditor.EditorTesting;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.view.JigsawTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterEditorActivityTest {

    /**
     * Waits until the grid has laid out children, since callers pick cells with getChildAt and
     * getChildAt counts only laid-out rows.
     */
    private static GridView templateGrid(Activity select) throws Exception {
        final GridView grid = (GridView) select.findViewById(R.id.material_element_grid);
        EditorTesting.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() > 0;
            }
        });
        return grid;
    }

    /**
     * Returns the first text view among the canvas's direct children, or null if none.
     */
    private static JigsawTextView textOf(ViewGroup canvas) {
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof JigsawTextView) {
                return (JigsawTextView) canvas.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aChosenTemplateIsFilledEditedAndSaved() throws Exception {
        // The saved poster's two photo slots are later checked for the first two of these colours,
        // red and green.
        EditorTesting.start(Color.RED, Color.GREEN, Color.BLUE);
        // Both save-ad switches on; the save below is then expected to show a SaveAdDialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("savead", 0).edit()
                .putBoolean("save_org_switch", true).putBoolean("save_notorg_switch", true).commit();

        // Two templates of each ratio; the 1:1 group has one and a blank cell.
        PosterTemplateSelectActivity select = EditorTesting.open(PosterTemplateSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosterTemplateSelectActivity.class));
        GridView grid = templateGrid(select);
        assertEquals(6, grid.getCount());
        assertTrue(select.findViewById(R.id.iv_16_9).isSelected());
        click(select.findViewById(R.id.iv_1_1));
        assertTrue(select.findViewById(R.id.iv_1_1).isSelected() && !select.findViewById(R.id.iv_16_9).isSelected());
        // Choosing 1:1 scrolls the grid so that position 4, in the 1:1 group, comes into view.
        assertTrue(grid.getLastVisiblePosition() >= 4);
        click(select.findViewById(R.id.iv_16_9));
        // Going back to 16:9 scrolls to the top, leaving position 4 out of view.
        assertEquals(0, grid.getFirstVisiblePosition());
        assertTrue(grid.getLastVisiblePosition() < 4);

        // The first 16:9 template takes one or two photos.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toPicker = shadowOf(select).getNextStartedActivity();
        assertEquals("collage_simple", toPicker.getStringExtra("type"));
        ImagePickerActivity picker = EditorTesting.open(ImagePickerActivity.class, toPicker);
        // Picking nothing returns no intent and shows a toast; picking three returns an intent to
        // the editor despite the "no more" toast.
        assertNull(EditorTesting.pick(picker));
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        Intent next = EditorTesting.pick(picker, 0, 1, 2);
        assertEquals("No more photos can be added", ShadowToast.getTextOfLatestToast());
        assertEquals(PosterEditorActivity.class.getName(), next.getComponent().getClassName());

        // Two mask-shaped slots (an ellipse over a rounded square), a star and a text.
        PosterEditorActivity editor = EditorTesting.open(PosterEditorActivity.class, next);
        ViewGroup canvas = EditorTesting.canvas(editor);
        assertEquals(5, canvas.getChildCount());
        View top = canvas.getChildAt(1);
        View bottom = canvas.getChildAt(2);

        JigsawTextView text = textOf(canvas);
        click(text);
        View textEditor = editor.findViewById(R.id.text_editor_widget);
        assertTrue(textEditor.isShown());
        ((EditText) textEditor.findViewById(R.id.content)).setText("Hello");
        ListView fonts = (ListView) textEditor.findViewById(R.id.stub_listview);
        // Font row 2 is expected to give PlayCamResources.fontNames[2].
        fonts.performItemClick(fonts.getAdapter().getView(2, null, fonts), 2, 2);
        click(textEditor.findViewById(R.id.collage_text_color));
        // Cell 1 of the second colour row is expected to map to fillColorPalette[7].
        click(((ViewGroup) textEditor.findViewById(R.id.background_color_second_row)).getChildAt(1));
        float size = text.getTextSize();
        click(textEditor.findViewById(R.id.collage_text_size));
        ListView sizes = (ListView) ((ViewGroup) textEditor.findViewById(R.id.text_style_panel)).getChildAt(2)
                .findViewById(R.id.stub_listview);
        // Size row 0 is expected to give a smaller size than the current one.
        sizes.performItemClick(sizes.getAdapter().getView(0, null, sizes), 0, 0);
        click(textEditor.findViewById(R.id.content_ok));
        assertFalse(textEditor.isShown());
        assertEquals("Hello", text.getText().toString());
        assertEquals(PlayCamResources.fontNames[2], text.getCurrentFontId());
        assertEquals(PlayCamResources.fillColorPalette[7], text.getCurrentTextColor());
        assertTrue(text.getTextSize() < size);

        // A striped pattern and a wider gap, which shrinks the slots.
        click(editor.findViewById(R.id.collage_edit_background));
        View gallery = editor.findViewById(R.id.collage_pattern_gallery);
        View pattern = ((ViewGroup) gallery).getChildAt(1);
        // Coordinates are relative to the gallery: 5 px into the second pattern and 5 px down.
        EditorTesting.touch(gallery, MotionEvent.ACTION_DOWN, pattern.getLeft() + 5, 5);
        EditorTesting.touch(gallery, MotionEvent.ACTION_UP, pattern.getLeft() + 5, 5);
        editor.onBackPressed();
        // The slot width is read before the gap changes, so the shrink can be compared after it.
        int width = top.getWidth();
        click(editor.findViewById(R.id.collage_edit_gap));
        EditorTesting.slide(editor.findViewById(R.id.margin_degree_layout), 0.5f);
        editor.onBackPressed();
        EditorTesting.idle();
        assertTrue(top.getWidth() < width);

        click(editor.findViewById(R.id.app_top_bar_right));
        Bitmap poster = EditorTesting.saved(editor);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SaveAdDialog);
        assertEquals(canvas.getWidth(), poster.getWidth());
        // Samples the centre of each slot, where the photo's colour should show.
        assertColour(Color.RED, poster, top.getLeft() + top.getWidth() / 2, top.getTop() + top.getHeight() / 2);
        assertColour(Color.GREEN, poster, bottom.getLeft() + bottom.getWidth() / 2, bottom.getTop() + bottom.getHeight() / 2);
        // The ellipse leaves the slot's corner to the background.
        int corner = poster.getPixel(top.getLeft() + 2, top.getTop() + 2);
        assertTrue(Color.red(corner) < 200 || Color.green(corner) > 100);
        assertColour(PlayCamResources.fillColorPalette[7], poster, text.getLeft() + text.getWidth() / 2, text.getTop() + text.getHeight() / 2);
    }

    @Test
    public void theTemplateButtonReloadsTheEditorAndBackHandsItBack() throws Exception {
        EditorTesting.start(Color.RED, Color.GREEN);
        EditorTesting.select(0, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterEditorActivity.class);
        // Template 1 of type "collage_simple" is expected to lay out a canvas taller than it is
        // wide.
        intent.putExtra("material_model", new CollageTemplate(1, "collage_simple"));
        PosterEditorActivity editor = EditorTesting.open(PosterEditorActivity.class, intent);
        ViewGroup canvas = EditorTesting.canvas(editor);
        assertTrue(canvas.getHeight() > canvas.getWidth());

        click(editor.findViewById(R.id.collage_edit_template));
        Intent toTemplates = shadowOf(editor).getNextStartedActivity();
        assertTrue(toTemplates.getBooleanExtra("is_from_edit", false));
        // The editor passes how many photos the chosen template supports, here 2.
        assertEquals(2, toTemplates.getIntExtra("support_num", 0));
        PosterTemplateSelectActivity select = EditorTesting.open(PosterTemplateSelectActivity.class, toTemplates);
        GridView grid = templateGrid(select);
        click(select.findViewById(R.id.iv_1_1));
        // getChildAt counts only visible children, so the adapter position is offset by the first
        // visible position.
        grid.performItemClick(grid.getChildAt(4 - grid.getFirstVisiblePosition()), 4, 4);
        assertTrue(select.isFinishing());
        // Robolectric does not route results between activities, so the selection's result is
        // handed to the editor by hand.
        shadowOf(editor).receiveResult(toTemplates, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        EditorTesting.idle();

        // The square template: the background, two slots and its text.
        assertEquals(canvas.getWidth(), canvas.getHeight());
        assertEquals(4, canvas.getChildCount());
        assertEquals("Friends", textOf(canvas).getText().toString());

        // Back closes the background, the text and the gap panel, one at a time, then leaves (a tap
        // on the text closes the other panels, so it comes first).
        click(textOf(canvas));
        click(editor.findViewById(R.id.collage_edit_gap));
        click(editor.findViewById(R.id.collage_edit_background));
        // Each back press must close exactly the next panel in this list, and the panel's resource
        // name is the assertion message.
        int[] panels = {R.id.background_editor_widget, R.id.text_editor_widget, R.id.gap_editor_widget};
        for (int panel : panels) {
            assertTrue(editor.getResources().getResourceEntryName(panel), editor.findViewById(panel).isShown());
            editor.onBackPressed();
            assertFalse(editor.findViewById(panel).isShown());
        }
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The result carries the new template: type "collage_simple11", still product 1.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        CollageTemplate back = (CollageTemplate) shadowOf(editor).getResultIntent().getSerializableExtra("material_model");
        assertEquals("collage_simple11", back.getType());
        assertEquals(1, back.getProductId());
    }
}
