/*
 * Provides a text-editing panel for collage captions: an input field with a clear button, an OK
 * area, a keyboard/style toggle, and a style area with font, color and size tabs. Each tab's panel
 * is inflated from a ViewStub the first time it is needed, and the font panel is inflated right
 * away during construction. Edits and font, size and color picks are reported through
 * EditorCallback. Color selection state is shared between the widget and its swatch views, and
 * each swatch draws a ring when its color equals selectedColor. The font and size setters also
 * update an already inflated list, while the color default sets selectedColor that swatches
 * compare against when they draw.
 */
package com.zalratec.motionsticker.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.utils.BitmapLoader;
import com.zalratec.motionsticker.utils.DensityUtils;
import com.zalratec.motionsticker.utils.ScreenUtils;

public class TextEditorWidget extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private EditText editText;
    private ImageView styleButton;
    private View stylePanel;
    private View blankArea;
    private View okButton;
    private View fontButton;
    private View colorButton;
    private View sizeButton;
    private ListView fontListView;
    private ListView sizeListView;
    private View fontPanel;
    private View colorPanel;
    private View sizePanel;
    private ImageView clearButton;

    /**
     * Layout inflated into this widget; it must contain every id looked up in findViews as well as
     * the three ViewStubs.
     */
    private int layoutRes = R.layout.collage_text_edit_activity;

    /**
     * Swatch rows: indices 0–5 go to the first row, 6–10 to the second, 11–16 to the third (the
     * fixed bound 17), and the rest to the fourth.
     */
    private final int firstRowLimit = 6;
    private final int secondRowLimit = 5;

    private View[] colorViews;
    /**
     * Color of the swatch that shows the ring; it is set by setDefaultColorIndex and by swatch
     * clicks, and read by every ColorSwatchView when it draws.
     */
    private int selectedColor = 0x00000000;
    /**
     * selectedView is the swatch last treated as selected and pendingView the one just tapped; the
     * handler swaps them and invalidates both, so the old ring disappears and the new one appears.
     */
    private View selectedView = null;
    private View pendingView = null;

    /**
     * Flag toggled by each style-button tap; it is false before the first tap.
     */
    private boolean keyboardShown = false;

    private String preText;

    public interface EditorCallback {
        void onTextEditorClose();

        void setSoftInputVisible(boolean switchToKeyboard);

        void onTextColorChanged(int colorIndex);

        void onTextSizeChanged(int pos);

        void onTextChanged(String text);

        void onFontChanged(String font);
    }

    private EditorCallback callback;

    private String defaultFontId = null;
    private int defaultSizeIndex = 0;
    /**
     * -1 means no default color; only indices inside the palette are honoured by
     * setDefaultColorIndex and ensureColorPanel.
     */
    private int defaultColorIndex = -1;

    private final int defaultIndex = 0;

    /**
     * Bound to the looper of the thread that creates the widget, so it runs after the tap's click
     * handling returns. It redraws only when the tapped swatch differs from the previous one, so
     * repeated taps on the same swatch do nothing here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (selectedView != pendingView) {
                if (selectedView != null) {
                    selectedView.invalidate();
                }
                if (pendingView != null) {
                    pendingView.invalidate();
                }

                selectedView = pendingView;
            }
        }
    };

    public TextEditorWidget(Context context) {
        this(context, null);
    }

    private Context mContext;

    public TextEditorWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout is inflated and the listeners bound however the
     * widget is created.
     */
    public TextEditorWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initLayout();
    }

    private void initLayout() {
        // Attaches the layout to this widget (attachToRoot true), so child ids can be found
        // directly with findViewById.
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        blankArea.setOnClickListener(this);
        okButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        fontButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every change is reported with the full current text, including clearing via the
            // clear button and the setText in setPreStr.
            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    callback.onTextChanged(s.toString());
                }
            }
        });
    }

    private void findViews() {


        blankArea = findViewById(R.id.blank_area);
        editText = (EditText) findViewById(R.id.content);
        okButton = findViewById(R.id.content_ok);
        styleButton = (ImageView) findViewById(R.id.content_style);
        clearButton = (ImageView) findViewById(R.id.clear_text_btn);

        fontButton = findViewById(R.id.collage_text_font);
        colorButton = findViewById(R.id.collage_text_color);
        sizeButton = findViewById(R.id.collage_text_size);
        stylePanel = findViewById(R.id.text_style_panel);

        // The font panel is inflated during construction, before any default font can be set, so
        // setDefaultFontId later pushes its value into the existing adapter.
        ensureFontPanel();
    }

    /**
     * 首次调用时加载字体面板，并选中默认字体
     */
    private void ensureFontPanel() {
        // ViewStub.inflate may run only once, so the null check on the panel guards repeat calls;
        // the color and size panels use the same pattern.
        if (fontPanel == null) {
            fontPanel = ((ViewStub) findViewById(R.id.stub_text_font_panel)).inflate();
            fontListView = (ListView) fontPanel.findViewById(R.id.stub_listview);

            final FontNameAdapter fontAdapter = new FontNameAdapter();
            fontAdapter.setSelectedFont(defaultFontId);
            fontListView.setAdapter(fontAdapter);
            fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped name becomes the checked row and is passed to onFontChanged; the
                    // widget's defaultFontId is left unchanged.
                    fontAdapter.setSelectedFont(fontAdapter.getFontName(position));
                    fontAdapter.notifyDataSetChanged();

                    if (callback != null) {
                        callback.onFontChanged(fontAdapter.getFontName(position));
                    }

                }
            });
        }
    }

    private void ensureColorPanel() {
        if (colorPanel == null) {
            colorPanel = ((ViewStub) findViewById(R.id.stub_text_color_panel)).inflate();
            LinearLayout firstRow = (LinearLayout) colorPanel.findViewById(R.id.background_color_first_row);
            LinearLayout secondRow = (LinearLayout) colorPanel.findViewById(R.id.background_color_second_row);
            LinearLayout thirdRow = (LinearLayout) colorPanel.findViewById(R.id.background_color_third_row);
            LinearLayout forthRow = (LinearLayout) colorPanel.findViewById(R.id.background_color_forth_row);

            // One swatch per palette entry; each swatch's tag holds its palette index so clicks
            // can map back to the color.
            colorViews = new View[PlayCamResources.fillColorPalette.length];

            for (int i = 0; i < PlayCamResources.fillColorPalette.length; i++) {
                int color = PlayCamResources.fillColorPalette[i];
                colorViews[i] = createColorView(i);
                // selectedView starts as the swatch whose color equals the default palette color,
                // without invalidating anything because the panel is still being built; if two
                // entries share that color, the later one wins.
                if (defaultColorIndex >= 0 && defaultColorIndex < PlayCamResources.fillColorPalette.length
                        && color == PlayCamResources.fillColorPalette[defaultColorIndex]) {
                    selectedView = colorViews[i];
                }
                // Example with a 20-entry palette: index 4 goes to the first row, 8 to the second,
                // 15 to the third and 18 to the fourth.
                if (i >= 0 && i < firstRowLimit) {
                    // A swatch in any row can become selectedView; every swatch is added
                    // to its row either way.
                    if (defaultColorIndex >= 0 && defaultColorIndex < PlayCamResources.fillColorPalette.length) {
                        if (color == PlayCamResources.fillColorPalette[defaultColorIndex]) {
                            selectedView = colorViews[i];
                            firstRow.addView(colorViews[i]);
                        } else {
                            firstRow.addView(colorViews[i]);
                        }
                    } else {
                        firstRow.addView(colorViews[i]);
                    }
                } else if (i >= firstRowLimit && i < firstRowLimit + secondRowLimit) {
                    secondRow.addView(colorViews[i]);
                } else if (i >= firstRowLimit + secondRowLimit && i < 17) {
                    thirdRow.addView(colorViews[i]);
                } else {
                    forthRow.addView(colorViews[i]);
                }

            }
        }
    }

    private void ensureSizePanel() {
        if (sizePanel == null) {
            sizePanel = ((ViewStub) findViewById(R.id.stub_text_size_panel)).inflate();
            sizeListView = (ListView) sizePanel.findViewById(R.id.stub_listview);

            final FontSizeAdapter sizeAdapter = new FontSizeAdapter();
            // The list starts checked at defaultSizeIndex rather than the adapter's built-in 3.
            sizeAdapter.setSelectedIndex(defaultSizeIndex);
            sizeListView.setAdapter(sizeAdapter);
            sizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is reported to onTextSizeChanged; defaultSizeIndex is
                    // left unchanged.
                    sizeAdapter.setSelectedIndex(position);
                    sizeAdapter.notifyDataSetChanged();


                    if (callback != null) {
                        callback.onTextSizeChanged(position);
                    }
                }
            });
        }
    }

    private View createColorView(int index) {
        ColorSwatchView view = new ColorSwatchView(mContext);
        view.setColor(PlayCamResources.fillColorPalette[index]);
        // Width 0 with weight 1 splits each row evenly among its swatches, and the height fills
        // the row.
        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
        view.setLayoutParams(lp);

        view.setTag(index);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedColor changes at once, while invalidating the old and new swatch waits
                // for the handler message.
                selectedColor = PlayCamResources.fillColorPalette[(Integer) v.getTag()];
                if (callback != null) {
                    callback.onTextColorChanged((Integer) v.getTag());
                }
                pendingView = v;
                handler.sendEmptyMessage(0);
            }
        });

        return view;
    }

    public void setPreStr(String str) {
        preText = str;
        // setText fires the TextWatcher, so the callback's onTextChanged receives the preset text.
        editText.setText(preText);
        CharSequence charSequence = editText.getText();
        if (charSequence instanceof Editable) {
            // Puts the cursor after the last character so typing continues the preset text.
            Selection.setSelection((Editable) charSequence, charSequence.length());
        }

        // callOnClick exists from API 15, so older devices skip opening the font tab here.
        if (Build.VERSION.SDK_INT >= 15) {
            fontButton.callOnClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so a view using this listener still handles its own touches.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the blank area and the OK button close the editor, ask to hide the soft input
            // and reset the style icon.
            case R.id.blank_area:
            case R.id.content_ok:
                if (callback != null) {
                    callback.onTextEditorClose();
                    callback.setSoftInputVisible(false);
                }
                styleButton.setImageResource(R.drawable.collage_text_input_style_);
                break;
            case R.id.content_style:
                // Trace from the start: keyboardShown is false, so the first tap shows the
                // keyboard icon, asks to hide the soft input and sets the flag to true. The next
                // tap restores the style icon and asks to show the soft input.
                if (keyboardShown) {
                    styleButton.setImageResource(R.drawable.collage_text_input_style_);
                    if (callback != null) {
                        callback.setSoftInputVisible(true);
                    }
                } else {
                    styleButton.setImageResource(R.drawable.collage_text_input_keyboard_);
                    if (callback != null) {
                        callback.setSoftInputVisible(false);
                    }
                }
                keyboardShown = !keyboardShown;

                break;
            case R.id.clear_text_btn:
                editText.setText("");
                break;
            case R.id.collage_text_font:

                // Only one tab button is selected at a time. Panels not yet inflated are skipped,
                // and the others are set INVISIBLE, so they keep their space in the layout.
                fontButton.setSelected(true);
                colorButton.setSelected(false);
                sizeButton.setSelected(false);

                ensureFontPanel();
                fontPanel.setVisibility(VISIBLE);
                if (colorPanel != null) {
                    colorPanel.setVisibility(INVISIBLE);
                }
                if (sizePanel != null) {
                    sizePanel.setVisibility(INVISIBLE);
                }
                break;
            case R.id.collage_text_color:

                fontButton.setSelected(false);
                colorButton.setSelected(true);
                sizeButton.setSelected(false);

                ensureColorPanel();
                colorPanel.setVisibility(VISIBLE);
                if (fontPanel != null) {
                    fontPanel.setVisibility(INVISIBLE);
                }
                if (sizePanel != null) {
                    sizePanel.setVisibility(INVISIBLE);
                }
                break;
            case R.id.collage_text_size:

                fontButton.setSelected(false);
                colorButton.setSelected(false);
                sizeButton.setSelected(true);

                ensureSizePanel();
                sizePanel.setVisibility(VISIBLE);
                if (colorPanel != null) {
                    colorPanel.setVisibility(INVISIBLE);
                }
                if (fontPanel != null) {
                    fontPanel.setVisibility(INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    public void setCallback(EditorCallback callback) {
        this.callback = callback;
    }


    public void setDefaultColorIndex(int defaultColorIndex) {
        this.defaultColorIndex = defaultColorIndex;
        // An out-of-range index is stored but leaves selectedColor unchanged.
        if (this.defaultColorIndex >= 0 && this.defaultColorIndex < PlayCamResources.fillColorPalette.length) {
            selectedColor = PlayCamResources.fillColorPalette[this.defaultColorIndex];
        }
    }


    public void setDefaultSizeIndex(int defaultSizeIndex) {
        this.defaultSizeIndex = defaultSizeIndex;

        // 实时改变大小
        if (sizeListView != null && sizeListView.getAdapter() != null) {
            // Before the size panel exists only the field is stored, and ensureSizePanel applies
            // it when it inflates.
            if (sizeListView.getAdapter() instanceof FontSizeAdapter) {
                ((FontSizeAdapter) sizeListView.getAdapter()).setSelectedIndex(this.defaultSizeIndex);
                ((FontSizeAdapter) sizeListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }


    public void setDefaultFontId(String defaultFontId) {
        this.defaultFontId = defaultFontId;
        // 实时改变字体
        if (fontListView != null && fontListView.getAdapter() != null) {
            // The font panel exists from construction, so this updates the checked row as soon as
            // the setter runs.
            if (fontListView.getAdapter() instanceof FontNameAdapter) {
                ((FontNameAdapter) fontListView.getAdapter()).setSelectedFont(this.defaultFontId);
                ((FontNameAdapter) fontListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public View getEditText() {
        return editText;
    }

    /**
     * 设置样式面板高度，不小于默认高度，不超过屏幕高度的一半
     *
     * @param softkeyboardheight 键盘像素高度
     */
    public void setListHeight(int softkeyboardheight) {
        // Example on a screen 1920 px tall: a 1200 px keyboard height is cut to 960, and a height
        // below the style panel dimension is raised to that dimension. The context must be an
        // Activity for the screen-height cast.
        if (softkeyboardheight < getContext().getResources().getDimensionPixelSize(R.dimen.collage_text_style_panel_height)) {
            softkeyboardheight = getContext().getResources().getDimensionPixelSize(R.dimen.collage_text_style_panel_height);
        }
        if (softkeyboardheight > ScreenUtils.getScreenHeight((Activity) getContext()) / 2) {
            softkeyboardheight = ScreenUtils.getScreenHeight((Activity) getContext()) / 2;
        }
        // Inside this LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams,
        // so stylePanel's parent must be a LinearLayout.
        LayoutParams params = (LayoutParams) stylePanel.getLayoutParams();
        params.height = softkeyboardheight;
        stylePanel.setLayoutParams(params);
    }

    /**
     * Lists PlayCamResources.fontNames; each row shows a bitmap loaded from assets under font/ and
     * a checker that is selected when the name matches fontId, ignoring case.
     */
    private class FontNameAdapter extends BaseAdapter {
        /**
         * Starts empty and is replaced by setSelectedFont; if it becomes null, no row is checked,
         * because equalsIgnoreCase(null) is false.
         */
        private String fontId = "";

        @Override
        public int getCount() {
            return PlayCamResources.fontNames.length;
        }

        @Override
        public Object getItem(int position) {
            return getFontName(position);
        }

        public String getFontName(int position) {

            return PlayCamResources.fontNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row is reused only when it is a RelativeLayout carrying its holder;
            // anything else gets a fresh inflate.
            if (convertView == null || ((convertView instanceof RelativeLayout) == false)) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.collage_text_font_size_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // The preview bitmap is loaded on every getView call, recycled rows included.
            holder.imageView.setImageBitmap(BitmapLoader.loadFromAssets(mContext, "font/" + getFontName(position)));
            if (getFontName(position).equalsIgnoreCase(fontId)) {
                holder.checkerView.setSelected(true);
            } else {
                holder.checkerView.setSelected(false);
            }

            return convertView;
        }

        public void setSelectedFont(String fontId) {
            this.fontId = fontId;
        }
    }

    private class FontSizeAdapter extends BaseAdapter {
        /**
         * Built-in initial check at index 3, replaced right after construction in ensureSizePanel.
         */
        private int selectedIndex = 3;

        @Override
        public int getCount() {
            return PlayCamResources.textSizeDrawables.length;
        }

        @Override
        public Object getItem(int position) {
            // Item data is the scale factor at the same position as the drawable; the two arrays
            // are indexed together, so textScaleFactors needs at least as many entries as
            // textSizeDrawables.
            return PlayCamResources.textScaleFactors[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the drawable resource ids, not positions.
            return PlayCamResources.textSizeDrawables[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null || ((convertView instanceof RelativeLayout) == false)) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.collage_text_font_size_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageView.setImageResource(PlayCamResources.textSizeDrawables[position]);
            if (position == selectedIndex) {
                holder.checkerView.setSelected(true);
            } else {
                holder.checkerView.setSelected(false);
            }

            return convertView;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
    }

    /**
     * Row views are looked up once per inflate and kept in the row's tag.
     */
    private class ViewHolder {
        public ImageView checkerView;
        public ImageView imageView;

        public ViewHolder(View view) {
            checkerView = (ImageView) view.findViewById(R.id.listview_checker);
            imageView = (ImageView) view.findViewById(R.id.listview_image);
        }
    }

    /**
     * Draws a filled circle of its color, centered, with a radius of half the view height, plus a
     * ring when its color equals the widget's selectedColor.
     */
    private class ColorSwatchView extends View {
        private Paint mPaint;
        private Paint ringPaint;

        private int mColor;

        public ColorSwatchView(Context context) {
            this(context, null);
        }

        public ColorSwatchView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ColorSwatchView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }


        public void setColor(int color) {
            mColor = color;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Paints are created on first draw, and the fill takes mColor at that moment, so
            // setColor must run before the swatch is first drawn.
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(mColor);
                mPaint.setStyle(Paint.Style.FILL);
            }

            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, mPaint);

            if (ringPaint == null) {
                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setColor(mContext.getResources().getColor(R.color.collage_panel_color));
                ringPaint.setStyle(Paint.Style.STROKE);
                // The ring's radius is 3 dp inside the swatch edge, and its stroke is a fifth of
                // that radius. Example: a 60 px tall swatch where 3 dp is 9 px gives a radius of
                // 21 and a stroke of 21 / 5.
                ringPaint.setStrokeWidth((getHeight() / 2 - DensityUtils.dip2px(3.0F)) / 5);
            }

            // the ring marks the currently selected color
            if (selectedColor == mColor) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - DensityUtils.dip2px(3.0F), ringPaint);
            }
        }


    }

}
