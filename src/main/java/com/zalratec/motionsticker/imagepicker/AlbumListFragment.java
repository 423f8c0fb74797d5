/*
 * Lists albums and passes the tapped one to the host ImagePickerActivity. The pick-mode flag
 * travels in the fragment arguments and is read back in onCreate. The adapter is built in onAttach
 * from the activity's albums, which runs before onCreateView installs it, and both are dropped in
 * onDetach.
 */
package com.zalratec.motionsticker.imagepicker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalratec.livefilters.R;

public class AlbumListFragment extends Fragment {
    private ImagePickerActivity activity = null;
    private AlbumAdapter adapter;
    private boolean isPickMode;

    public static final AlbumListFragment newInstance(boolean isPickMode) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_pick_mode", isPickMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if( bundle != null ) {
            isPickMode = bundle.getBoolean("is_pick_mode");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails with ClassCastException for any host other than ImagePickerActivity.
        this.activity = (ImagePickerActivity) activity;
        adapter = new AlbumAdapter(activity, this.activity.getAlbums());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        adapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.albums_album_list, container, false);

        ListView listView = (ListView) view;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position outside the adapter passes null to selectAlbum.
                activity.selectAlbum((AlbumInfo) adapter.getItem(position));
            }
        });

        return view;
    }
}
