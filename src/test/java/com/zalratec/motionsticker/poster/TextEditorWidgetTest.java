/*
 * Drives a TextEditorWidget through each of its controls under Robolectric, with a callback that
 * records every call it receives as a short string. The single test then compares the whole
 * recorded sequence with one expected string, so both the calls and their order are checked.
 * pick() reaches the list inside a panel and taps one of its rows.
 */
package com.zalratec.motionsticker.poster;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.PlayCamResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextEditorWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the stub_listview list inside the given panel and builds that row's view through the
     * list's own adapter. It passes the row to performItemClick with the position as both position
     * and id, so the panel's item listener fires as it would on a real tap.
     */
    private static void pick(View panel, int position) {
        ListView list = (ListView) panel.findViewById(R.id.stub_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void eachChoiceReachesItsOwnCallback() {
        // Each callback appends a label here. The final assertion compares the list's toString(),
        // so a missing, extra or reordered call fails the test.
        final List<String> heard = new ArrayList<>();
        TextEditorWidget widget = new TextEditorWidget(app);
        widget.setCallback(new TextEditorWidget.EditorCallback() {
            public void onTextEditorClose() {
                heard.add("close");
            }

            public void setSoftInputVisible(boolean show) {
                heard.add("keyboard " + show);
            }

            public void onTextColorChanged(int colorIndex) {
                heard.add("colour " + colorIndex);
            }

            public void onTextSizeChanged(int pos) {
                heard.add("size " + pos);
            }

            public void onTextChanged(String text) {
                heard.add("text " + text);
            }

            public void onFontChanged(String font) {
                heard.add("font " + font);
            }
        });

        // The expected list opens with "text Hi", so setting the starting text is reported through
        // onTextChanged before any tap.
        widget.setPreStr("Hi");
        // Row 2 of the widget's own list comes back as "font " + PlayCamResources.fontNames[2], so
        // the row position indexes that array.
        pick(widget, 2);
        // Opens the colour panel. The child at index 1 of its second row is tapped next, and the
        // expected list shows that tap as colour 7.
        widget.findViewById(R.id.collage_text_color).performClick();
        ((ViewGroup) widget.findViewById(R.id.background_color_second_row)).getChildAt(1).performClick();
        widget.findViewById(R.id.collage_text_size).performClick();
        View colourPanel = (View) widget.findViewById(R.id.background_color_first_row).getParent();
        // Switching to the size tab leaves the colour panel INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, colourPanel.getVisibility());
        // The child at index 2 of text_style_panel holds the size list, and position 4 there is
        // reported as size 4.
        pick(((ViewGroup) widget.findViewById(R.id.text_style_panel)).getChildAt(2), 4);
        // The two content_style taps fall between "size 4" and the cleared text, where the
        // expected list has "keyboard false" and then "keyboard true".
        widget.findViewById(R.id.content_style).performClick();
        widget.findViewById(R.id.content_style).performClick();
        // Clearing reports an empty string, which appears as "text " with nothing after it.
        widget.findViewById(R.id.clear_text_btn).performClick();
        // The blank area reports a close and then "keyboard false", which ends the sequence.
        widget.findViewById(R.id.blank_area).performClick();

        assertEquals("[text Hi, font " + PlayCamResources.fontNames[2] + ", colour 7, size 4,"
                + " keyboard false, keyboard true, text , close, keyboard false]", heard.toString());
    }
}
