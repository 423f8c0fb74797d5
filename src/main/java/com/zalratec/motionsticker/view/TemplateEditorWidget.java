/*
 * Panel with a horizontal strip of collage template thumbnails, a "position/total" counter and a
 * close button. setTemplates replaces the list and selects the first entry. A tap on a thumbnail
 * updates the selection and the counter, passes the chosen template to the callback, and redraws
 * the strip. The inner adapter reads the same list and selectedIndex, and uses that index to
 * decide which thumbnail gets a border.
 */
package com.zalratec.motionsticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.utils.BitmapLoader;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateEditorWidget extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    /**
     * Starts empty so the adapter reports zero rows before any templates are set.
     */
    private List<CollageTemplate> templates = new ArrayList<>();
    private TemplateAdapter adapter;
    private HorizontalListView listView;
    private TextView indexText;
    private CollageTemplate selectedTemplate;
    /**
     * Zero based, and always paired with selectedTemplate by selectTemplate.
     */
    private int selectedIndex;
    private EditorCallback editorCallback;

    public interface EditorCallback{
        void onTemplateSelected(CollageTemplate template);
        void onCloseClicked();
    }

    public TemplateEditorWidget(Context context) {
        this(context,null);
    }

    public TemplateEditorWidget(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TemplateEditorWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, so the lookups
        // below can find them.
        inflate(mContext,R.layout.template_editor_layout,this);
        indexText = (TextView) findViewById(R.id.template_editor_sel_index);
        listView = (HorizontalListView) findViewById(R.id.template_editor_listview);
        adapter = new TemplateAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before the callback so it receives the new template,
                // and before the refresh so the border moves.
                selectTemplate(position);
                if(editorCallback!=null)
                    editorCallback.onTemplateSelected(selectedTemplate);
                adapter.notifyDataSetChanged();
            }
        });
        // This makes the widget clickable, so taps on its background are consumed here; onClick
        // acts only on the close button.
        setOnClickListener(this);
        findViewById(R.id.template_editor_sel_close).setOnClickListener(this);
    }

    public void setTemplateEditorCallBack(EditorCallback callback){
        editorCallback = callback;
    }

    public boolean hasTemplates(){
        return templates.size()>0;
    }

    public void setTemplates(List<CollageTemplate> templates){
        // The list is stored by reference, so the adapter sees later changes to it only after a
        // refresh. An empty list makes selectTemplate throw, because index 0 does not exist.
        this.templates = templates;
        selectTemplate(0);
        adapter.notifyDataSetChanged();
    }

    private void selectTemplate(int index){
        selectedTemplate = templates.get(index);
        selectedIndex = index;
        // The counter is one based, e.g. index 2 of 5 templates shows "3/5".
        indexText.setText((selectedIndex + 1) + "/" + templates.size());
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.template_editor_sel_close){
            if(editorCallback!=null){
                editorCallback.onCloseClicked();
            }
        }

    }

    private class TemplateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object getItem(int i) {
            return templates.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so selection relies on position alone.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            if(convertView == null){
                // A new row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(mContext).inflate(R.layout.template_editor_item_layout,null);
            }else {
                view = convertView;
            }
            CollageTemplate template = templates.get(i);
            // The cast requires the item layout's root to be an ImageView.
            ImageView imageView = (ImageView) view;
            // The thumbnail is requested at 68 dp by 68 dp, converted to pixels, each time a row
            // is bound, including rows that are reused.
            Bitmap bitmap = BitmapLoader.loadBitmap(mContext,
                    template.getThumbnailPath(),
                    DensityUtils.dpToPx(68.0f),
                    DensityUtils.dpToPx(68.0f));
            // Only the selected position gets the border, using the configured width and colour,
            // so after a refresh the border follows the selection.
            if(i == selectedIndex){
                bitmap = BitmapUtils.addBorder(// 给选中的模板加边框
                        bitmap,
                        mContext.getResources().getDimensionPixelSize(R.dimen.collage_template_editor_border_width),
                        mContext.getResources().getColor(R.color.collage_border_color),
                        0);
            }
            imageView.setImageBitmap(bitmap);
            return view;
        }
    }
}
