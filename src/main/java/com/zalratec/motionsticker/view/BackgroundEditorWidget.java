/*
 * Builds a background picker panel with two parts: round color swatches taken from
 * PlayCamResources.textColorPalette and spread over three rows, and a horizontal gallery of
 * pattern thumbnails read from the collage_pattern_config resource array. Taps on swatches and
 * patterns update local selection state and report indexes to a BackgroundEditorListener. The
 * handlers call that listener directly, so setBgEditorCallback must run before any tap. The chosen
 * color lives in selectedColor, and each swatch draws its selection ring from it, while
 * displayHandler keeps the swatch views' selected flags in step. Choosing the blur entry dims and
 * locks the pattern gallery until another color is chosen.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.utils.BitmapLoader;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundEditorWidget extends LinearLayout {

    // Palette entry drawn as the blur icon; patterns are disabled while it is selected.
    private static final int BLUR_COLOR = Color.GREEN;

    /**
     * Swatch indexes 0 to 5 go in the first row and 6 to 10 in the second, and every later index
     * goes in the third, so a 14-color palette puts indexes 11 to 13 there.
     */
    private final int firstRowCount = 6;
    private final int secondRowCount = 5;
    /**
     * Only compared against first-row swatches in initViews, to pick the swatch treated as already
     * displayed.
     */
    private int initialColor = Color.WHITE;
    private int layoutResId = R.layout.collage_background_editor_layout;
    private BackgroundEditorListener editorListener;
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;

    /**
     * selectedSwatch is the view last picked by a tap or by setColorSelect. displayedSwatch is the
     * one whose selected state is currently shown, and displayHandler brings it in line with
     * selectedSwatch.
     */
    private View selectedSwatch;
    private View displayedSwatch;
    /**
     * Starts as white, so any white swatch draws its selection ring before the first tap.
     * ColorSwatchView.onDraw compares it by value.
     */
    private int selectedColor = Color.WHITE;
    private ImageView closeButton;
    private HorizontalListView patternGallery;
    private PatternAdapter patternAdapter;
    /**
     * False while the blur entry is selected. PatternAdapter reads it to dim thumbnails, and the
     * gallery click handler reads it to drop taps.
     */
    private boolean patternEnabled = true;
    private Context mContext;
    /**
     * Indexed the same way as the palette, so setColorSelect can go from a palette index straight
     * to its view.
     */
    private View[] swatchViews;
    /**
     * setColorSelect uses this for an out-of-range index. No ring is drawn unless a swatch has
     * this exact color.
     */
    private final int defaultColor = Color.TRANSPARENT;

    public BackgroundEditorWidget(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initViews();
    }

    public BackgroundEditorWidget(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundEditorWidget(final Context context) {
        this(context, null);
    }

    /**
     * Runs from the constructor after the field initializers, so displayHandler and the row counts
     * already exist here. Inflating with attachToRoot true puts the layout's children inside this
     * LinearLayout, which is why findViewById on this works right after.
     */
    private void initViews() {
        // Inflate basic layout from resources
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResId, this, true);

        // set up clickable kill button for the widget
        closeButton = (ImageView) this.findViewById(R.id.collage_editor_close);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                editorListener.onBackgroundCloseClicked();
            }
        });

        // Find Rows
        firstRow = (LinearLayout) findViewById(R.id.background_color_first_row);
        secondRow = (LinearLayout) findViewById(R.id.background_color_second_row);
        thirdRow = (LinearLayout) findViewById(R.id.background_color_third_row);

        // One view per palette color, kept so that setColorSelect can reach a swatch by index
        // later.
        swatchViews = new View[PlayCamResources.textColorPalette.length];

        // Fill with SwatchViews
        for (int i = 0; i < PlayCamResources.textColorPalette.length; i++) {
            final int swatchColor = PlayCamResources.textColorPalette[i];
            swatchViews[i] = createSwatch(i);

            // The i >= 0 test always holds. The white check only records which swatch starts as
            // displayed, and both branches add the view to the first row.
            if (i >= 0 && i < firstRowCount) { // first row
                if (swatchColor == initialColor) {
                    displayedSwatch = swatchViews[i];
                    firstRow.addView(swatchViews[i]);
                } else {
                    firstRow.addView(swatchViews[i]);
                }
            } else if (i >= firstRowCount && i < firstRowCount + secondRowCount) { // second row
                secondRow.addView(swatchViews[i]);
            } else { // third row
                thirdRow.addView(swatchViews[i]);
            }
        }

        patternGallery = (HorizontalListView) this.findViewById(R.id.collage_pattern_gallery);
        patternAdapter = new PatternAdapter();
        patternGallery.setAdapter(patternAdapter);
        patternGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    final long id) {
                // While the blur color is selected, pattern taps are dropped before they reach the
                // listener.
                if (patternEnabled) {
                    // The tag set in getView equals the position, so index and position name the
                    // same entry. The full-size bitmap is loaded here before it is passed to the
                    // listener, and then the tapped entry gets the highlight border.
                    final int index = (Integer) view.getTag();
                    final Bitmap resBitmap = patternAdapter.loadPatternBitmap(index);
                    editorListener.onPatternSelected(resBitmap, position);
                    patternAdapter.setSelectedPosition((Integer) view.getTag());
                }
            }

        });
        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed here instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        invalidate();
    }

    /**
     * Creates a ColorSwatchView for the palette color at the given position and some default settings.
     *
     * @param position index into the color palette
     * @return the swatch view
     */
    private View createSwatch(final int position) {
        final ColorSwatchView swatchView = new ColorSwatchView(mContext);

        swatchView.setColor(PlayCamResources.textColorPalette[position]);
        // Width 0 with weight 1 makes the swatches in a row split its width evenly, for example
        // one fifth each in a row of five, and each swatch fills the row's height.
        final int width = 0;
        final int height = LayoutParams.MATCH_PARENT;
        final int weight = 1;
        swatchView.setLayoutParams(new LayoutParams(width, height, weight));
        swatchView.setTag(position);
        swatchView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Tapping the color that is already selected does nothing, so the listener hears
                // about each change once.
                if (selectedColor != PlayCamResources.textColorPalette[(Integer) view.getTag()]) {
                    // Leaving blur turns patterns back on before the new color is stored. Choosing
                    // blur turns them off only after the listener and the redraw have been
                    // triggered.
                    if (selectedColor == BLUR_COLOR) {
                        enablePatterns();
                    }
                    selectedColor = PlayCamResources.textColorPalette[(Integer) view.getTag()];
                    if (selectedSwatch != null) {
                        selectedSwatch.setSelected(false);
                    }
                    view.setSelected(true);
                    // The listener receives the palette index, not the color value.
                    editorListener.onColorSelected((Integer) view.getTag());
                    selectedSwatch = view;

                    // The queued message lets the handler unselect the old swatch and invalidate
                    // both swatches, so the ring moves on the next draw after this click returns.
                    displayHandler.sendEmptyMessage(0);
                    if(selectedColor == BLUR_COLOR){
                        disablePatterns();
                    }
                }
            }
        });

        return swatchView;
    }

    private void enablePatterns() {
        patternEnabled = true;
        patternAdapter.notifyDataSetChanged();
    }

    private void disablePatterns() {
        patternEnabled = false;
        patternAdapter.notifyDataSetChanged();
    }

    public void setBgEditorCallback(BackgroundEditorListener listener) {
        editorListener = listener;
    }

    public interface BackgroundEditorListener {
        public void onBackgroundCloseClicked();

        public void onPatternSelected(Bitmap pattern, int index);

        public void onColorSelected(int index);
    }

    /**
     * Draws a filled circle of its color with an outline. The blur entry shows a drawable instead
     * and draws nothing extra.
     */
    private class ColorSwatchView extends ImageView {

        private Paint mPaint;
        private Paint strokePaint;
        private Paint selectionPaint;
        private int mColor;
        /**
         * A raw pixel value, not scaled by density. The outline and the selection ring are both
         * inset by it.
         */
        private final int borderWidth = 2;

        public ColorSwatchView(final Context context) {
            this(context, null);
        }

        public ColorSwatchView(final Context context, final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ColorSwatchView(final Context context, final AttributeSet attrs, final int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Must be called before the first draw, because onDraw copies the color into mPaint only
         * when it creates that paint.
         */
        public void setColor(final int color) {
            mColor = color;

            if (mColor == BLUR_COLOR) {
                setImageResource(R.drawable.collage_blur_);
                setScaleType(ScaleType.FIT_CENTER);
            }

        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);

            if (mColor != BLUR_COLOR) {
                // The paints are built on the first draw and reused, so later draws do not
                // allocate.
                if (mPaint == null) {
                    mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(mColor);
                    mPaint.setStyle(Paint.Style.FILL);
                }

                // Draw a circle using this color
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        getHeight() / 2, mPaint);

                // Draw the outline used to show off white swatches.
                if (strokePaint == null) {
                    strokePaint = new Paint();
                    strokePaint.setAntiAlias(true);
                    strokePaint.setColor(getResources().getColor(R.color.collage_bg_editor_color_strong));
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(borderWidth);
                }

                // The radius is half the height minus borderWidth. On a 40 px tall swatch the
                // outline sits at radius 18, and its 2 px stroke stays inside the fill circle of
                // radius 20.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        getHeight() / 2 - borderWidth, strokePaint);

                // Draw a circle when the mColor is selected.
                if (selectionPaint == null) {
                    selectionPaint = new Paint();
                    selectionPaint.setAntiAlias(true);
                    selectionPaint.setColor(mContext.getResources().getColor(
                            R.color.collage_border_color));
                    selectionPaint.setStyle(Paint.Style.STROKE);
                    selectionPaint.setStrokeWidth(4.0F);
                }

                // Selection is decided by comparing colors, not by isSelected(), so any swatch
                // that shares the selected color shows the ring.
                if (selectedColor == mColor) {
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                            getHeight() / 2 - borderWidth, selectionPaint);
                }
            }
        }
    }

    /**
     * Takes a palette index, not a color. An index in range selects that swatch; any other value,
     * such as -1, clears the selection and sets the transparent default. Pattern availability is
     * then recomputed, so selecting blur this way also locks the gallery. The listener is not
     * notified.
     */
    public void setColorSelect(int color) {
        if (color >= 0 && color < PlayCamResources.textColorPalette.length) {
            selectedColor = PlayCamResources.textColorPalette[color];
            // The previously selected swatch is not cleared here, because displayHandler unselects
            // displayedSwatch when its message arrives.
            selectedSwatch = swatchViews[color];
            selectedSwatch.setSelected(true);
        } else {
            selectedColor = defaultColor;
            if (displayedSwatch != null) {
                displayedSwatch.setSelected(false);
                displayedSwatch.invalidate();
            }
            if (selectedSwatch != null) {
                selectedSwatch.setSelected(false);
                selectedSwatch.invalidate();
            }
            // Both references end up null, so the handler finds them equal and does nothing more.
            selectedSwatch = null;
            displayedSwatch = null;
        }
        if(selectedColor != BLUR_COLOR){
            enablePatterns();
        }else{
            disablePatterns();
        }

        displayHandler.sendEmptyMessage(0);
    }

    /**
     * The adapter ignores positions out of range, and the listener is not notified.
     */
    public void setPatternSelect(int position){
        if(patternAdapter != null){
            patternAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Gallery-ish adapter for patterns.
     */
    private class PatternAdapter extends BaseAdapter {
        /**
         * Parallel lists filled in the same loop. Index 0 of each config entry is what getView
         * draws as a thumbnail, and index 1 is what loadPatternBitmap loads at full size.
         */
        List<String> patternNames = new ArrayList<String>();
        List<String> patternPaths = new ArrayList<String>();
        /**
         * -1 means no pattern is highlighted until a valid position is set.
         */
        private int selectedPosition = -1;

        public PatternAdapter() {
            loadPatterns();
        }

        /**
         * The gallery refreshes only for a valid position, so a bad value keeps the old highlight.
         */
        public void setSelectedPosition(int position){
            if(position >= 0 && position < patternNames.size()){
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        public Bitmap loadPatternBitmap(int position){
            // Throws IndexOutOfBoundsException for a position outside patternPaths.
            return BitmapLoader.loadBitmap(mContext, patternPaths.get(position));
        }

        @Override
        public int getCount() {
            return patternNames.size();
        }

        @Override
        public Object getItem(final int position) {
            return patternNames.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View ret;
            // Recycled rows are reused, but their tag and bitmap are reset below on every bind, so
            // nothing from another position carries over.
            if (convertView == null) {
                ret = inflater.inflate(R.layout.collage_bottom_image_view, parent, false);
            } else {
                ret = convertView;
            }
            final ImageView imageView = (ImageView) ret;
            imageView.setTag(position);
            final String str = (String) getItem(position);
            // Decodes a 29 dp square thumbnail through BitmapLoader on every bind.
            final Bitmap bitmap = BitmapLoader.loadScaledBitmap(mContext,
                    str, DensityUtils.dipToPx(29.0F), DensityUtils.dipToPx(29.0F));

            // The highlight border is drawn only while patterns are enabled, so choosing blur
            // hides it without losing selectedPosition.
            if (selectedPosition == position && patternEnabled) {
                final Bitmap image = BitmapUtils.addBorder(bitmap, mContext.getResources().getDimension(R.dimen.bitmap_border_default_width), mContext.getResources().getColor(R.color.collage_bg_editor_tint_color), 5);
                imageView.setImageBitmap(image);
            } else {
                imageView.setImageBitmap(bitmap);
            }

            // Half alpha marks the gallery as unavailable during blur. enablePatterns and
            // disablePatterns call notifyDataSetChanged, so visible rows rebind with the new
            // alpha.
            if (patternEnabled) {
                imageView.setAlpha(1.0f);
            } else {
                imageView.setAlpha(0.5f);
            }
            return ret;
        }

        /**
         * Reads collage_pattern_config, an array of resource ids that each name a two-string typed
         * array. Any error, including OutOfMemoryError, is printed and swallowed, and the lists
         * keep whatever entries loaded before it.
         */
        private void loadPatterns() {
            try {
                Resources res = mContext.getResources();
                TypedArray ta = res.obtainTypedArray(R.array.collage_pattern_config);

                TypedArray item = null;

                try {
                    for (int i = 0; i < ta.length(); i++) {
                        int patternId = ta.getResourceId(i, 0);
                        item = res.obtainTypedArray(patternId);

                        patternNames.add(item.getString(0));
                        patternPaths.add(item.getString(1));
                        item.recycle();
                        // Setting item to null after recycling stops the finally block from
                        // recycling it again. If getString throws, item is still set, and finally
                        // recycles it.
                        item = null;
                    }
                } finally {
                    if (ta != null) {
                        ta.recycle();
                    }
                    if (item != null) {
                        item.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the widget. It acts
     * only when the shown swatch and the chosen swatch differ: it unselects the old one and
     * invalidates both so each redraws its ring.
     */
    private Handler displayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (displayedSwatch != selectedSwatch) {
                if (displayedSwatch != null) {
                    displayedSwatch.setSelected(false);
                    displayedSwatch.invalidate();

                }

                if (selectedSwatch != null) {
                    selectedSwatch.invalidate();
                }

                displayedSwatch = selectedSwatch;

            }

        }
    };
}
