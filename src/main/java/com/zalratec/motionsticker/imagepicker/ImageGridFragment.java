/*
 * Shows the picker's image grid, built in onAttach from the host ImagePickerActivity, or an
 * empty-state layout when the adapter has no items.
 */
package com.zalratec.motionsticker.imagepicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalratec.livefilters.R;

public class ImageGridFragment extends Fragment {
    private ImagePickerActivity activity = null;
    private ImageGridAdapter adapter;

    public static final ImageGridFragment newInstance() {
        return new ImageGridFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (ImagePickerActivity) activity;
        adapter = new ImageGridAdapter(this.activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The choice is made only when the view is created, so a grid that later gains or loses
        // items keeps this layout until the view is rebuilt.
        if (adapter.isEmpty()) {
            view = inflater.inflate(R.layout.albums_empty, container, false);
        } else {
            view = inflater.inflate(R.layout.albums_image_list, container, false);

            GridView gridView = (GridView) view;
            gridView.setAdapter(adapter);
        }
        return view;
    }
}
