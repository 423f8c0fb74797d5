/*
 * Lets the user browse device images from the media store, by folder or all together, and either
 * hand back one pick or collect several for a collage or poster editor. MediaScanTask fills the
 * shared albums and mAllImages lists on a worker thread under locks, then posts to UiHandler,
 * which rebuilds the grid and album list on the UI thread. In multi-select mode each chosen image
 * goes both into the ImageSelectionManager singleton and, at the same index, into a horizontal
 * strip of thumbnail views, with CollageState limiting the count. Camera shots return through
 * onActivityResult and follow the same paths as grid taps.
 */
package com.zalratec.motionsticker.imagepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.lib.DeviceUtil;
import cn.garrilix.motu.dailog.LoginDialog;
import cn.garrilix.motu.login.LoginState;

import com.duapps.filterlib.exception.OtherException;
import com.duapps.resultcard.ui.ResultCardHelper;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.PopCollageApplication;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.decoration.DecorationEditorActivity;
import com.zalratec.motionsticker.imageeditor.CollageEditorActivity;
import com.zalratec.motionsticker.poster.PosterEditorActivity;
import com.zalratec.motionsticker.template.CollageTemplate;
import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.utils.DensityUtils;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.FastClickGuard;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.MediaWatcher;
import com.zalratec.motionsticker.utils.ToastUtils;
import android.os.AsyncTask;
import com.zalratec.motionsticker.view.TopBarLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the album header, the album overlay and the preview layout, and as
 * item-click listener for the image grid once refreshImageGrid installs it.
 */
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 为 true 时，onStart 中结束本页面
     */
    private static boolean sFinishPending = false;
    /**
     * 为 true 时，onResume 中清除已选图片列表
     */
    private static boolean sClearSelectionPending = false;
    /**
     * 图片加载线程池
     */
    private static ExecutorService sImageLoadExecutor = Executors.newFixedThreadPool(6);
    /**
     * DCIM 目录路径
     */
    private static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    /**
     * 图片选择的来源
     */
    protected String mIsFrom;

    /**
     * Set in onCreate to this activity; the scan thread uses it for its ContentResolver and
     * CollageState uses it for resources.
     */
    private Context mContext;
    /**
     * Refreshed on the UI thread after every grid rebuild and on each media-store change the
     * watcher reports.
     */
    private EditorHelper mImageSelector;
    /**
     * Filled by refreshImageGrid, showAllPictures and selectAlbum; its item clicks reach
     * onItemClick.
     */
    private GridView mImageGrid;//主页图片列表
    private ListView mAlbumListView;
    private TextView mAlbumNameText;//相册名字
    /**
     * Overlay holding the album list; the header click shows it, and a tap on the overlay itself,
     * choosing an album or back hides it.
     */
    private View mAlbumListContainer;
    private View mAlbumNameContainer;
    /**
     * Marked selected while the album list is open, so its look follows the overlay state.
     */
    private View mAlbumArrow;
    /**
     * Full-screen preview used only in pick mode with show_saved_path; a tap or back hides it.
     */
    private View mPreviewLayout;
    private ImageView mGifView;//预览图
    private TabPagerAdapter mTabPagerAdapter;

    private int mTintColor;
    private boolean mCanOpenCamera = true; // 是否可以打开相机

    protected TopBarLayout mTopBarLayout;
    private View mEmptyView;

    /**
     * Created the first time the album list opens, from a snapshot of albums, and given a new
     * snapshot after each scan.
     */
    private AlbumAdapter mAlbumAdapter;//相册片
    /**
     * The album last picked in the list; after each scan UiHandler shows it again, treating a null
     * folderPath as the all-pictures entry.
     */
    private AlbumInfo mCurAlbum;

    private ImageGridAdapter mImageGridAdapter;//图片adapter
    /**
     * Singleton holding the selected uris; addSelectedView and the remove handlers keep its index
     * i matched to child i of mImageContainer.
     */
    private ImageSelectionManager mImageSelectionManager;
    protected boolean mReturnDirectly; //是否选完图片后立刻返回

    /**
     * When true, initViews never reveals the selected strip, so mSelectHint, mSelectedButton and
     * mHorizontalScrollView stay null.
     */
    private boolean isPickMode = false;//选取一张的模式
    private boolean isShowCamera = false;//是否显示相机
    private int mCallerType = -1;
    /**
     * Read from clear_status, default true; when true, onDestroy clears the shared selection.
     */
    private boolean clearStatus = false;

    /**
     * Applies only in pick mode: a tap shows a scaled preview instead of returning, and each scan
     * result opens the folder equal to the PlayCam root dir.
     */
    private boolean showSavedPath = false;//预览模式，并默认打开保存目录

    /**
     * Static, so the last mode set by any instance is the one getCurrentImages reads next.
     */
    private static volatile ListMode sImagesListMode = ListMode.None; //相册展示列表模式
    /**
     * Every image found by the last scan, newest first once sorted; guarded by its own lock
     * because the scan thread writes it while the UI thread copies it.
     */
    private List<ImageItem> mAllImages = new ArrayList<ImageItem>();
    /**
     * Albums in display order: the all-pictures entry first, then the pinned camera and DCIM
     * subfolders, then the rest; the scan holds this list's lock for its whole pass.
     */
    private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    /**
     * Types of the pinned albums, taken from the first count entries of albums after a scan;
     * HomeImages mode keeps only images with one of these types.
     */
    private List<Integer> mAlbumTypes = new ArrayList<Integer>();


    private LinearLayout mImageContainer; //已选图片展示列表
    /**
     * Shared by every thumbnail view in the strip; built once in initLayoutParams.
     */
    private LinearLayout.LayoutParams mImageItemLayoutParams;
    /**
     * Null in pick mode, which is why addSelectedView and showHomeImages check it.
     */
    private HorizontalScrollView mHorizontalScrollView;
    private TextView mSelectHint; //已选图片布局 的 提示文字
    private TextView mSelectedButton; //已选图片布局 的按钮
    /**
     * Built when MSG_INIT_UI is handled, replacing any earlier one, or by addSelectedView if still
     * null; holds the limits derived from the template.
     */
    private CollageState mParamsState;

    private GridView mHiddenImageGrid = null;
    /**
     * Tasks started by onResume; the list is cleared on each resume, and its running tasks are
     * cancelled in onDestroy.
     */
    private ArrayList<ThumbnailLoadTask> mThumbTasks = new ArrayList<ThumbnailLoadTask>();
    /**
     * Created on the UI thread with the activity, so its messages, including the one the scan
     * thread sends, are handled on the UI thread.
     */
    private UiHandler mHandler = new UiHandler(this);
    private LayoutInflater mInflater = null;
    private int mProductId;
    private String mTypeExtra;
    /**
     * When non-null, CollageState takes its photo counts and goToEditor opens PosterEditorActivity
     * with it.
     */
    private CollageTemplate mCollageTemplate; // 拼图模板
    private static final int MSG_REFRESH_ORIGINAL_IMAGE_GRID = 1;//刷新主页图片列表
    private static final int MSG_INIT_UI = 2;//初始化UI
    private static final int MSG_SELECT_VIEW_LOAD_FAIL = 3;

    /**
     * Only HomeImages and None produce images in getCurrentImages; the other two give an empty
     * list.
     */
    private enum ListMode {
        HomeImages,
        HomeAlbums,
        ImagesInFolder,
        None
    }

    /**
     * 加载线程
     */
    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Void> {
        private int mIndex;//已选中图片在已选图片布局中的位置
        private Uri mUri;
        /**
         * Written on the worker thread in doInBackground and read in onPostExecute, where
         * AsyncTask makes the worker's result visible.
         */
        private boolean success;//图片加载成功
        private SelectedItemView mResultCard;

        public ThumbnailLoadTask(int index, Uri uri) {
            mIndex = index;
            mUri = uri;
        }

        @Override
        protected void onPreExecute() {
            // The view is made on the UI thread; only the image loads in the background.
            mResultCard = new SelectedItemView(ImagePickerActivity.this, mInflater, mHandler);
            mResultCard.setLayoutParams(mImageItemLayoutParams);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the shared six-thread pool rather than the default serial executor, because
            // startLoadTask uses executeOnExecutor.
            return loadThumbInBackground(params);
        }

        protected Void loadThumbInBackground(Void... params) {
            // A task cancelled before it runs skips the load and leaves success false.
            if (!isCancelled()) {
                //加载图片
                success = mResultCard.loadImage(mUri);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the existing child at mIndex stays in the strip unchanged.
            if (success && mImageContainer != null) {
                // Swaps the child at the same index so the strip keeps matching the manager's
                // order; this needs the strip to still have a child at mIndex.
                mImageContainer.removeViewAt(mIndex);
                mImageContainer.addView(mResultCard, mIndex);
                mResultCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal updates the manager and the strip together to keep their indices
                        // matched; the hint here comes from the manager's label, not from
                        // CollageState.
                        if (!FastClickGuard.isFastClick()) { // 防止快速连续点击
                            mImageSelectionManager.removeImage(ImagePickerActivity.this, mResultCard.getUri());
                            mImageContainer.removeView(v);
                            mSelectHint.setText(mImageSelectionManager.getSelectionLabel(ImagePickerActivity.this));
                        }
                    }
                });
                super.onPostExecute(result);
            }
        }

    }

    /**
     * 媒体插入监听
     */
    private MediaWatcher.MediaListener mediaListener = new MediaWatcher.MediaListener() {

        @Override
        public void onMediaChanged() {
            // Posting to the main looper means mImageSelector is only touched on the UI thread,
            // whatever thread calls onMediaChanged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    mImageSelector.refresh();
                }
            });
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so changes are only reported while the
     * page is in front.
     */
    private MediaWatcher mediaWatcher;

    /**
     * 扫描媒体库中的图片
     */
    private class MediaScanTask extends Thread {
        /**
         * One pass rebuilds both lists from scratch and ends by posting
         * MSG_REFRESH_ORIGINAL_IMAGE_GRID; a new pass starts on every onResume and after each
         * camera shot.
         */
        @Override
        public void run() {
            // Scans run one at a time; the UI thread copies albums under the same lock.
            synchronized (albums) {
            // Sorting by DATE_MODIFIED descending means the first image met in a folder, the one
            // passed to its AlbumInfo, is that folder's newest.
            String[] projection = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DISPLAY_NAME};
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = MediaStore.Images.Media.query(cr,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            // Lets a DCIM subfolder found after a camera folder go to index 1, behind it, rather
            // than index 0.
            boolean dcimInFront = false;//相机文件夹是否已经被置顶了
            // Last path segment of the public DCIM dir; folders whose parent has this name,
            // ignoring case, are pinned.
            String dcim = DCIM_PATH.substring(DCIM_PATH.lastIndexOf("/") + 1);
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            // A null or empty cursor leaves albums and mAllImages as they were.
            if (null != cursor && cursor.getCount() > 0) {
                albums.clear();
                // mAllImages is also read on the UI thread, so every change to it is
                // made under its lock.
                synchronized (mAllImages) {
                    mAllImages.clear();
                }
                // Counts pinned albums; every pinned album is inserted at index 0 or 1, so the
                // first count entries are exactly the pinned ones.
                int count = 0;
                for (cursor.moveToFirst(); !cursor.isAfterLast();) {
                    // Tells the finally block whether the body already advanced the cursor; it
                    // stays true only when an exception cuts the body short, and the catch then
                    // ends the loop.
                    boolean justIncreaseIdx = true;
                    try {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        File file = new File(path);
                        // Rows with an empty path or a file no longer on disk add nothing, but the
                        // cursor still advances below.
                        if (!path.equals("") && file.exists()) {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            AlbumInfo album;
                            String packName;
                            long modifiedData = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            if (getImageType(displayName) < 0) { // 过滤掉非jpg png bmp gif webp格式的文件
                                cursor.moveToNext();
                                justIncreaseIdx = false;
                                continue;
                            }

                            int albumType;
                            // The folder path is the album key, so two folders with the same name
                            // in different places are separate albums.
                            packName = path.substring(0, path.lastIndexOf("/"));
                            album = findAlbumByPath(packName);
                            if (null == album) {
                                // A new album's type is albums.size() at creation, a fixed index
                                // that later inserts at 0 or 1 do not change. Example:
                                // Pictures/a.jpg gives type 0 at index 0; DCIM/Camera/b.jpg then
                                // gives type 1 inserted at 0; DCIM/Screenshots/c.jpg gives type 2
                                // inserted at 1, so albums holds types 1, 2, 0 and count is 2.
                                albumType = albums.size();
                                int start = packName.lastIndexOf("/");
                                String albumName = packName.substring(start + 1);
                                // parentName ends up as the last segment of the folder's parent,
                                // e.g. DCIM for /x/DCIM/Screenshots.
                                String parentName = packName.substring(0, start);
                                parentName = parentName.substring(parentName.lastIndexOf("/") + 1);
                                AlbumInfo albumInfo = null;
                                // A folder named Camera in any case, or 相机, is pinned first
                                // whatever its parent is.
                                if ("Camera".equalsIgnoreCase(albumName) || "相机".equals(albumName)) {
                                    albumInfo = new AlbumInfo(albumType, albumName, packName, path, id, modifiedData);
                                    albums.add(0, albumInfo);
                                    dcimInFront = true;
                                    count++;
                                } else {
                                    //DCIM 下的子文件夹置顶，排在相机文件夹之后
                                    if (dcim.equalsIgnoreCase(parentName)) {
                                        albumInfo = new AlbumInfo(albumType, albumName, packName, path, id, modifiedData);
                                        if (!dcimInFront) {
                                            albums.add(0, albumInfo);
                                        } else {
                                            albums.add(1, albumInfo);
                                        }
                                        count++;
                                    } else {
                                        //添加其他所有的album
                                        albumInfo = new AlbumInfo(albumType, albumName, packName, path, id, modifiedData);
                                        albums.add(albumInfo);
                                    }
                                }
                            } else {
                                albumType = album.type;
                                // Later images in a known folder only raise its count and reuse
                                // its type.
                                album.count++;
                            }
                            synchronized (mAllImages) {
                                // Each image records its album's type, which selectAlbum and
                                // HomeImages mode filter on.
                                mAllImages.add(new ImageItem(albumType, path, id, modifiedData));
                            }
                        }

                        cursor.moveToNext();
                        justIncreaseIdx = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    } finally {
                        if (justIncreaseIdx) {
                            try {
                                cursor.moveToNext();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // The first count albums are the pinned ones, so their types are what HomeImages
                // mode keeps.
                synchronized (mAllImages) {
                    for (int i = 0; i < count; i++) {
                        mAlbumTypes.add(albums.get(i).type);
                    }
                }
            }
            if (null != cursor) {
                cursor.close();
            }

            //把所有照片这个项加到列表头部
            if (!albums.isEmpty() && !mAllImages.isEmpty()) {
                // imgInfo is the first image in query order, taken before the sort below.
                ImageItem imgInfo = mAllImages.get(0);
                // The all-pictures entry has a null folderPath, which UiHandler uses to recognise
                // it, and type albums.size(), which no image carries.
                AlbumInfo allPictureAlbum = new AlbumInfo(albums.size(), getResources().getString(R.string.all_picture), null, imgInfo.path, imgInfo
                        .imageSize, imgInfo.dateAdded);
                allPictureAlbum.count = mAllImages.size();
                albums.add(0, allPictureAlbum);
            }

            synchronized (mAllImages) {
                // Negating the natural comparison orders the list by dateAdded, newest first.
                Collections.sort(mAllImages, new Comparator<ImageItem>() {
                    @Override
                    public int compare(ImageItem lhs, ImageItem rhs) {
                        return -Long.valueOf(lhs.dateAdded).compareTo(Long.valueOf(rhs.dateAdded));
                    }
                });
            }

            // The handler may run before this thread leaves the albums lock, in which case
            // copyAlbums there waits for it.
            Message message = new Message();
            message.what = MSG_REFRESH_ORIGINAL_IMAGE_GRID;
            mHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra is read before initViews, which depends on isPickMode.
        Intent intent = getIntent();
        mIsFrom = intent.getStringExtra("is_from");
        mReturnDirectly = intent.getBooleanExtra("ImagePicker.ReturnDirectly", false);
        isPickMode = intent.getBooleanExtra("is_pick_mode", false);
        isShowCamera = intent.getBooleanExtra("is_show_camera", false);
        mCallerType = intent.getIntExtra("call_type_pick", -1);
        // Defaults to true, so unless a caller passes false the selection is cleared when this
        // page is destroyed.
        clearStatus = intent.getBooleanExtra("clear_status", true);
        showSavedPath = intent.getBooleanExtra("show_saved_path", false);
        mTypeExtra = getIntent().getStringExtra("type");
        mProductId = getIntent().getIntExtra("id", 0);

        // Null when the caller sent no template; CollageState then uses grid mode with a limit of
        // 9.
        mCollageTemplate = (CollageTemplate) getIntent().getSerializableExtra("material_model");

        // Must come before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.albums_collage_activity);
        mContext = this;
        mImageSelectionManager = ImageSelectionManager.getInstance();
        // Also used by every ThumbnailLoadTask, so it is fetched once here.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 直接保存下来，不用重复获取
        mediaWatcher = MediaWatcher.getInstance(this);
        initViews();
        initLayoutParams();
        // Must exist before any scan result arrives, since refreshImageGrid and the media listener
        // call its refresh.
        mImageSelector = new EditorHelper();
        mImageSelector.init(this);

        // Posted rather than run inline, so CollageState and the hint are built on a later loop
        // pass, after onCreate returns.
        Message message = Message.obtain();
        message.what = MSG_INIT_UI;
        mHandler.sendMessage(message);
    }

    /**
     * HomeImages keeps only images in the pinned albums listed in mAlbumTypes. None returns a
     * copy of mAllImages. Any other mode gives an empty list.
     */
    private List<ImageItem> getCurrentImages() {
        List<ImageItem> images;

        switch (sImagesListMode) {
            case HomeImages:
                images = new ArrayList<ImageItem>();
                // Filtering copies under the lock, so the grid never holds the list the scan
                // thread writes.
                synchronized (mAllImages) {
                    for (ImageItem image : mAllImages) {
                        if (image == null) {
                            continue;
                        }
                        int type = image.type;
                        for (Integer albumType : mAlbumTypes) {
                            if (type == albumType) {
                                images.add(image);
                                break;
                            }
                        }
                    }

                }
                break;
            case None:
                synchronized (mAllImages) {
                    images = new ArrayList<ImageItem>(mAllImages);
                }
                break;
            default:
                images = Collections.emptyList();
                break;
        }

        return images;
    }

    /**
     * The first call creates the adapter and installs the item-click listener; later calls reuse
     * it. Every scan result reaches it through showAllImages.
     */
    private void refreshImageGrid() {
        List<ImageItem> images = getCurrentImages();
        if (mImageGridAdapter == null) {
            mImageGridAdapter = new ImageGridAdapter(this);
            mImageGridAdapter.setItems(images, true);
            mImageGrid.setAdapter(mImageGridAdapter);
            mImageGrid.setOnItemClickListener(this);
        } else {
            mImageGridAdapter.setItems(images, true);
            mImageGridAdapter.notifyDataSetChanged();
        }

        mImageSelector.refresh();
    }

    /**
     * 显示全部照片
     */
    private void showAllImages() {
        // Mode None makes getCurrentImages return a copy of every image.
        sImagesListMode = ListMode.None;
        mAlbumNameText.setText(R.string.all_picture);
        refreshImageGrid();
    }

    /**
     * Only switches the mode and refreshes the hint; the grid is not rebuilt, so after a scan it
     * keeps the full list from showAllImages.
     */
    private void showHomeImages() {
        sImagesListMode = ListMode.HomeImages;

        if (mHiddenImageGrid != null) {
            mHiddenImageGrid.setVisibility(View.GONE);
        }
        if (mHorizontalScrollView != null && mParamsState != null) {
            mSelectHint.setText(mParamsState.buildSelectedHint());
        }
    }

    /**
     *  显示全部照片
     */
    public void showAllPictures() {
        // Used for list position 0 and when mCurAlbum is the all-pictures entry; it copies every
        // image regardless of the list mode.
        mAlbumNameText.setText(R.string.all_picture);
        List<ImageItem> images;
        synchronized (mAllImages) {
            images = new ArrayList<ImageItem>(mAllImages);
        }
        if (mImageGridAdapter == null) {
            mImageGridAdapter = new ImageGridAdapter(this);
            mImageGridAdapter.setItems(images, true);
            mImageGrid.setAdapter(mImageGridAdapter);
        } else {
            mImageGridAdapter.setItems(images, true);
            mImageGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs mImageGridAdapter to exist, which the first scan result creates. Every album type from
     * the current list passes the bound check; the all-pictures entry would get an empty list,
     * since no image carries its type, so callers send it to showAllPictures instead.
     */
    public void selectAlbum(AlbumInfo album) {
        mAlbumNameText.setText(album.name);
        int type = album.type;
        List<ImageItem> images = new ArrayList<ImageItem>();
        if (type < albums.size()) {
            synchronized (mAllImages) {
                for (ImageItem image : mAllImages) {
                    if (image == null) {
                        continue;
                    }
                    if (image.type == type) {
                        images.add(image);
                    }
                }
            }
        }
        mImageGridAdapter.setItems(images, false);
        mImageGridAdapter.notifyDataSetChanged();
    }


    /**
     * Needs the content view set and isPickMode read; in pick mode the strip stub stays hidden and
     * its views stay null.
     */
    private void initViews() {
        mTopBarLayout = (TopBarLayout) findViewById(R.id.jigsaw_albums_topMenu);
        mTopBarLayout.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });
        mEmptyView = findViewById(R.id.albums_empty);
        mImageGrid = (GridView) findViewById(R.id.albums_image_list);
        mAlbumListView = (ListView) findViewById(R.id.albums_album_listview);
        mAlbumListContainer = findViewById(R.id.albums_album_list_container);
        mAlbumNameText = (TextView) findViewById(R.id.albums_package_text);
        mAlbumArrow = findViewById(R.id.albums_package_arrow);
        mPreviewLayout = findViewById(R.id.collage_preview_layout);
        mGifView = (ImageView) findViewById(R.id.collage_preview_image);

        findViewById(R.id.albums_package_container).setOnClickListener(this);
        mAlbumListContainer.setOnClickListener(this);
        mPreviewLayout.setOnClickListener(this);

        if (!isPickMode) {
            findViewById(R.id.jigsaw_selected_rl_stub).setVisibility(View.VISIBLE);//已选图片布局
            mSelectHint = (TextView) findViewById(R.id.jigsaw_selected_text);
            mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
            // Bottom padding the height of the strip keeps the last grid row from sitting under
            // it.
            mImageGrid.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.collage_jigsaw_selected_height));
            mSelectedButton = (TextView) findViewById(R.id.selected_ll_btn);
            mSelectedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes to the editor only if CollageState allows it; the analytics event is
                    // logged either way.
                    goToEditor();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("imk", "imsc");
                        jsonObject.put("wm", AppPrefs.getMode());
                        EventLogger.logJson("imk", jsonObject);
                    } catch (JSONException e) {
                    }
                }
            });

        }
        mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTintColor = getResources().getColor(R.color.tint_color);
        mImageContainer = (LinearLayout) findViewById(R.id.selected_ll); //已选图片容器
    }

    /**
     * Every strip thumbnail is a square of jigsawSelectedWidth with a left margin of a tenth of
     * it, e.g. 60 px gives a 6 px margin by integer division.
     */
    private void initLayoutParams() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int cardWidth = (int) getResources().getDimension(R.dimen.jigsawSelectedWidth);
        int margin = cardWidth / 10;
        mImageItemLayoutParams = new LinearLayout.LayoutParams(cardWidth, cardWidth);
        mImageItemLayoutParams.setMargins(margin, 0, 0, 0);
    }

    public boolean shouldFinish() {
        return sFinishPending;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shouldFinish()) {
            // Reset before finish, so one request closes the page only once.
            sFinishPending = false;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scan on every resume picks up images added while the page was hidden.
        MediaScanTask mst = new MediaScanTask();
        mst.start();

        JSONObject jsonObject = new JSONObject();
        try {
            int pid = getIntent().getIntExtra("resource_id", 0);
            int mode = AppPrefs.getMode();
            // Reports mode 4 instead of the stored mode when the caller passed a positive
            // resource_id.
            mode = pid > 0 ? 4 : mode;

            jsonObject.put("wm", mode);
            EventLogger.logJson("ipas", jsonObject);
        } catch (JSONException e) {
        }

        mediaWatcher.register(mediaListener);

        if (sClearSelectionPending) {
            sClearSelectionPending = false;
            if (mImageContainer != null) {
                mImageContainer.removeAllViews();
            }
        }

        //补上已选图片的缩略图
        if (!isPickMode) {
            // Rechecks every strip child against the manager's uri at the same index; a mismatch,
            // e.g. child 1 showing A while the manager holds B at 1, starts a task that swaps in B
            // at index 1. Every child must be a SelectedItemView, and the manager must hold at
            // least as many uris as the strip has children.
            mThumbTasks.clear();
            int count = mImageContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                Uri thumbUri = ((SelectedItemView) mImageContainer.getChildAt(i)).getUri();
                Uri realUri = mImageSelectionManager.getSelectedUri(this, i);
                if (!thumbUri.equals(realUri)) {
                    startLoadTask(i, realUri);
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return "ImagePicker";
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.albums_package_container: {
                // The header toggles the album overlay.
                if (mAlbumListContainer.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    // The adapter and its listener are made on first open from a snapshot;
                    // UiHandler refreshes that snapshot after each scan.
                    if (null == mAlbumAdapter) {
                        mAlbumAdapter = new AlbumAdapter(this, copyAlbums());
                        mAlbumListView.setAdapter(mAlbumAdapter);
                        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                hideAlbumList();
                                mCurAlbum = (AlbumInfo) mAlbumAdapter.getItem(position);
                                // Position 0 is the all-pictures entry that the scan inserts at
                                // index 0.
                                if (position == 0) {
                                    showAllPictures();
                                } else {
                                    selectAlbum(mCurAlbum);
                                }
                            }
                        });
                    }

                    mAlbumListContainer.setVisibility(View.VISIBLE);
                    mAlbumArrow.setSelected(true);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("imk", "imac");
                        jsonObject.put("wm", AppPrefs.getMode());
                        EventLogger.logJson("imk", jsonObject);
                    } catch (JSONException e) {
                    }
                }
                break;
            }
            case R.id.albums_album_list_container: {
                hideAlbumList();
                break;
            }
            case R.id.collage_preview_layout: {
                mPreviewLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }
    //为已选列表中的图片启动加载任务
    private void startLoadTask(int index, Uri uri) {
        // All tasks share the static six-thread pool, so thumbnails load in parallel, also across
        // instances.
        ThumbnailLoadTask task = new ThumbnailLoadTask(index, uri);
        task.executeOnExecutor(sImageLoadExecutor);
        mThumbTasks.add(task);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaWatcher.unregister();
    }

    @Override
    protected void onDestroy() {
        // Only tasks still RUNNING are cancelled; cancel(true) also interrupts the worker, and a
        // cancelled task skips onPostExecute, so it does not touch the strip afterwards.
        int taskCount = mThumbTasks.size();
        for (int i = 0; i < taskCount; i++) {
            ThumbnailLoadTask task = mThumbTasks.get(i);
            if (null != task && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        if (clearStatus) {
            ImageSelectionManager.getInstance().clear(this);
        }
        mediaWatcher = null;
        super.onDestroy();
    }

    /**
     * Returns the live list, not a snapshot like copyAlbums.
     */
    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    /**
     * Takes the same lock the scan holds for its whole pass, so a call during a scan waits until
     * the scan ends.
     */
    private List<AlbumInfo> copyAlbums() {
        synchronized (albums) {
            return new ArrayList<AlbumInfo>(albums);
        }
    }

    /**
     * Linear search by exact folder path; called from the scan while it holds the albums lock.
     */
    private AlbumInfo findAlbumByPath(String path) {
        for (int i = 0; i < albums.size(); i++) {
            AlbumInfo info = albums.get(i);
            if (info.folderPath.equals(path)) {
                return info;
            }
        }

        return null;
    }

    /**
     * 0 jpeg 1 png 2 bmp 3 gif 4 webp，其他返回 -1
     */
    private int getImageType(String filename) {
        // Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
        // is used. E.g. IMG_1.JPG gives JPG and returns 0, while README returns -1.
        String type = filename.substring(filename.lastIndexOf(".") + 1);
        if (type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("jpe")) {
            return 0;
        } else if (type.equalsIgnoreCase("png")) {
            return 1;
        } else if (type.equalsIgnoreCase("bmp")) {
            return 2;
        } else if (type.equalsIgnoreCase("gif")) {
            return 3;
        } else if (type.equalsIgnoreCase("webp")) {
            return 4;
        } else {
            return -1;
        }
    }


    /**
     * Neither finishes this page nor puts the images in the intent; the editor gets only the
     * template extra, when one exists.
     */
    private void goToEditor() {
        // 检查所选图片是否合格
        if (mParamsState.hasMinImages()) {
            // Clearing the flag keeps onResume from wiping the strip when the user comes back from
            // the editor.
            if (sClearSelectionPending) {
                sClearSelectionPending = false;
            }

            // Before leaving, the save ad is preloaded, the result-card controller filled and any
            // toast dismissed.
            SaveAdController.getInstance().preloadAd();
            ResultCardHelper.getController(StickerConfig.codeId10).fill();
            ToastUtils.cancelToast();

            Intent intent;
            if (mCollageTemplate != null) {
                intent = new Intent(this, PosterEditorActivity.class);
                intent.putExtra("material_model", mCollageTemplate);
            } else {
                intent = new Intent(this, CollageEditorActivity.class);
            }

            startActivity(intent);
            mTypeExtra = null;
        }
    }

    /**
     * Selection limits from the template. Mode 2 (grid) uses a maximum count: 9 with no template
     * or a classic template, otherwise the highest template count. Mode 1 is a single count stored
     * as minCount. Mode 3 is used when the sorted counts are not exactly 1..n. Modes 1 and 3 take
     * up to the highest count and go on only with one of the template's counts.
     */
    class CollageState {
        private int collageMode = 2; // 网格拼图
        private int minCount; // 用于模板的起始拼图图片限制
        private int maxCount; // 最多拼图图片限制
        private ArrayList<Integer> imageNums; // the template's photo counts, sorted

        public CollageState() {
            // A missing or classic template means grid mode with up to 9 images.
            if (mCollageTemplate == null || mCollageTemplate.getType().equals("collage_classic")) {
                collageMode = 2;
                maxCount = 9;
            } else {
                ArrayList<Integer> imgNums = mCollageTemplate.getImageNums(ImagePickerActivity.this);
                if (imgNums != null) {
                    // Sorts the list from getImageNums in place before keeping it.
                    Collections.sort(imgNums);
                    imageNums = imgNums;
                    int size = imgNums.size();
                    // A single count fixes both limits, e.g. [4] means exactly four images.
                    if (size == 1) { // 手动拼图
                        collageMode = 1;
                        minCount = imgNums.get(0);
                        maxCount = minCount;
                    } else if (size > 1) {
                        boolean isPosterShow = false;
                        // 图片数量是否不连续
                        for (int i = 0; i < size; i++) {
                            // Grid mode needs the sorted counts to be exactly 1..n. E.g. [3, 1, 2]
                            // sorts to [1, 2, 3], every i+1 matches, giving mode 2 with max 3; [2,
                            // 4] fails at i = 0, giving mode 3 with max 4.
                            if (i + 1 != imgNums.get(i)) {
                                isPosterShow = true;
                                break;
                            }
                        }
                        if (isPosterShow) {
                            collageMode = 3;
                            maxCount = imgNums.get(size - 1);
                        } else {
                            collageMode = 2;
                            maxCount = imgNums.get(size - 1);
                        }
                    }
                }
            }
        }

        /**
         * Only mode 2 produces text and restyles the button by whether anything is selected; modes
         * 1 and 3 return an empty Spanned. It uses mSelectedButton, so it works only in
         * multi-select mode.
         */
        public Spanned buildSelectedHint() {
            int selectedCount = ImageSelectionManager.getInstance().getSelectedCount();
            String text = "";

            switch (collageMode) {
                case 2: {
                    if (selectedCount == 0) {
                        text = mContext.getResources().getString(R.string.collage_most_mode_init_text);
                        mSelectedButton.setBackgroundResource(R.drawable.collage_no_picker);
                    } else {
                        text = mContext.getResources().getString(R.string.collage_most_mode_text, selectedCount);
                        mSelectedButton.setBackgroundResource(R.drawable.collage_picker_btn);
                    }
                    break;
                }
            }

            return Html.fromHtml(text);
        }

        /**
         * Adding is allowed only below maxCount. A null or empty template count list leaves mode 2
         * with maxCount 0, so nothing can be added.
         */
        public boolean canAddImage() {
            boolean ret = false;
            int selectedCount = ImageSelectionManager.getInstance().getSelectedCount();

            switch (collageMode) {
                case 1:
                case 2:
                case 3: {
                    if (selectedCount < maxCount) {
                        ret = true;
                    } else {
                        ToastUtils.showLong(R.string.collage_max_tips);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("imk", "imms");
                            jsonObject.put("wm", AppPrefs.getMode());
                            EventLogger.logJson("imk", jsonObject);
                        } catch (JSONException e) {
                        }
                    }
                    break;
                }
            }

            return ret;
        }

        /**
         * Mode 2 needs at least one image; modes 1 and 3 need one of the template's counts.
         */
        public boolean hasMinImages() {
            boolean ret = true;
            int selectedCount = ImageSelectionManager.getInstance().getSelectedCount();

            switch (collageMode) {
                case 2: {
                    if (selectedCount < 1) {
                        ToastUtils.showShort(R.string.collage_1_least);
                        ret = false;
                    }
                    break;
                }
                case 1:
                case 3: {
                    // E.g. counts [2, 4] with 3 selected shows the counts joined as 2 / 4 and
                    // keeps the editor closed.
                    if (!imageNums.contains(selectedCount)) {
                        ToastUtils.showToast(getString(R.string.collage_template_counts, TextUtils.join(" / ", imageNums)));
                        ret = false;
                    }
                    break;
                }
            }

            return ret;
        }
    }

    /**
     * Back closes the album overlay first, then the preview, and only then the page.
     */
    public void goBack() {
        if (mAlbumListContainer.getVisibility() == View.VISIBLE) { // 相册列表展开的时候，退出相册列表
            hideAlbumList();
        } else if (mPreviewLayout.getVisibility() == View.VISIBLE) { // 图片预览的时候，退出图片预览
            mPreviewLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void hideAlbumList() {
        mAlbumListContainer.setVisibility(View.GONE);
        mAlbumArrow.setSelected(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key-up and consumed, so the default back handling does not also close the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 2 is the camera tile; every other type is treated as an image.
        int viewType = parent.getAdapter().getItemViewType(position);
        view.invalidate();
        switch (viewType) {
            case 2: { // 相机项
                onCameraItemClicked();
                break;
            }
            default: {
                try {
                    // Items that are not an ImageItem throw ClassCastException here, and the click
                    // is ignored.
                    ImageItem image = (ImageItem) mImageGridAdapter.getItem(position);
                    if (image != null) {
                        onImageChosen(image);
                    }
                } catch (ClassCastException e) {
                }
                break;
            }
        }
    }

    private void onCameraItemClicked() {
        // Checked before opening; onActivityResult sets it back to true.
        if (mCanOpenCamera) {
            EventLogger.logEvent("n_c_c", isPickMode ? "pcpv" : "pcv");
            openCamera();
        }
    }

    private void onImageChosen(ImageItem image) {
        Uri imageUri = Uri.fromFile(new File(image.path));

        if (isPickMode) {//选取一张的模式
            // In pick mode the preview comes first, then the decoration editor, then returning the
            // uri.
            if (showSavedPath) {
                try {
                    // Scaled to the screen size; any load failure is swallowed and the preview
                    // simply does not appear.
                    Bitmap bitmap = LocalImageLoader.loadScaledBitmap(PopCollageApplication.getInstance(), imageUri, DensityUtils.screenWidth, DensityUtils.screenHeight);
                    mGifView.setImageBitmap(bitmap);
                    mPreviewLayout.setVisibility(View.VISIBLE);
                } catch (OtherException | FileNotFoundException e) {
                } catch (Exception e) {
                }
            } else if ("decoration".equals(mIsFrom)) {
                int resId = getIntent().getIntExtra("resource_id", 0);
                if (resId > 0) { // 带模板的编辑页面启动
                    Intent intent = new Intent(this, DecorationEditorActivity.class);
                    intent.putExtra("resource_id", resId);
                    intent.setData(imageUri);
                    startActivity(intent);
                } else {
                    openDecorationEditor(imageUri);
                }
            } else {
                // Returns the file uri to the caller with RESULT_OK and closes the picker.
                Intent intent = new Intent();
                intent.setData(imageUri);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        } else {
            // Multi-select: the thumbnail loads synchronously on the UI thread, and only a
            // successful load reaches addSelectedView, at the end of the strip.
            SelectedItemView selectedItemView = new SelectedItemView(this, mInflater, mHandler);
            selectedItemView.setLayoutParams(mImageItemLayoutParams);
            if (selectedItemView.loadImage(imageUri)) {
                addSelectedView(selectedItemView, imageUri, image.path, false);
            } else {
                ToastUtils.showShort(R.string.open_error);
            }
        }
    }

    private void openDecorationEditor(Uri imageUri) {
        ResultCardHelper.getController(StickerConfig.codeId10).fill();
        ToastUtils.cancelToast();
        DecorationEditorActivity.startEditor(this, imageUri);
    }

    /**
     * 未登录时弹出登录框，否则打开滤镜相机
     */
    private void openCamera() {
        // Logs the tap, then shows a login dialog when logged out; when logged in, the camera
        // opens only if conf_is_open_filter_camera is true and getGlCompatibility returns 2, and
        // otherwise nothing happens.
        EventLogger.logEvent("ipcsk", "ipccv");
        if (!LoginState.isLoggedIn()) {
            LoginDialog.newInstance().show(getFragmentManager(), "");
        } else {
            if (getString(R.string.conf_is_open_filter_camera).equalsIgnoreCase("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                switch (DeviceUtil.getGlCompatibility()) {
                    case 2:
                        Intent intent = new Intent(this, ActivityGPUCamera.class);
                        // Request code 100 is the one onActivityResult handles.
                        startActivityForResult(intent, 100);//开始完全体相机
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 相机拍照返回后，将图片添加到已选列表的第0个位置
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 100 with data are handled; a result without share_uri does
        // nothing more.
        if (requestCode == 100) {
            if (data != null) {
                mCanOpenCamera = true;
                if (data != null) {
                    final Uri shareUri = data.getParcelableExtra("share_uri");
                    if (shareUri != null) {
                        // Asks the media scanner to index the new file, so a later query can see
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shareUri));

                        PopCollageApplication.postDelayed(new Runnable() { // 延迟刷新媒体库，暂解决图库无法显示新增照片问题
                            @Override
                            public void run() {
                                MediaScanTask mediaScanTask = new MediaScanTask();
                                mediaScanTask.start();
                            }
                        }, 500L);

                        // Routes the shot the same way as a grid tap: decoration editor, pick
                        // result, or a strip entry.
                        if ("decoration".equals(mIsFrom)) {
                            openDecorationEditor(shareUri);
                        } else if (isPickMode) {
                            Intent intent = new Intent();
                            intent.setData(shareUri);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            SelectedItemView resultCard = new SelectedItemView(this, mInflater, mHandler);
                            resultCard.setLayoutParams(mImageItemLayoutParams);
                            if (resultCard.loadImage(shareUri)) {
                                // first = true puts the shot at index 0 in both the manager and
                                // the strip, keeping their orders matched.
                                addSelectedView(resultCard, shareUri, shareUri.getPath(), true);
                            } else {
                                ToastUtils.showShort(R.string.open_error);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Works in order: capacity check, path check, manager, strip, click handler, hint. Both early
     * returns leave the manager and the strip untouched, which keeps their indices matched.
     */
    private void addSelectedView(final SelectedItemView selectedItemView, final Uri uri, String originalPath, boolean first) {
        if (null == mParamsState) {
            mParamsState = new CollageState();
        }
        if (!mParamsState.canAddImage()) {
            return;
        }
        if (!LocalImageLoader.isImageFilePath(originalPath)) { // 判断图片是否符合加载要求
            ToastUtils.showLong(R.string.photo_size_scale_range_error);
            return;
        }
        //往图片container里加

        mImageSelectionManager.addImage(this, uri, first);

        // The strip position mirrors the manager: index 0 when first is true, else the end.
        if (first) {
            mImageContainer.addView(selectedItemView, 0);
        } else {
            mImageContainer.addView(selectedItemView);
        }

        // A tap removes the image from both the manager and the strip, then refreshes the hint;
        // FastClickGuard drops rapid repeat taps.
        selectedItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickGuard.isFastClick()) { // 防止快速连续点击
                    mImageSelectionManager.removeImage(ImagePickerActivity.this, selectedItemView.getUri());
                    mImageContainer.removeView(v);
                    mSelectHint.setText(mParamsState.buildSelectedHint());
                }
            }
        });
        mSelectHint.setText(mParamsState.buildSelectedHint());
        if (mImageContainer != null) {
            mImageContainer.invalidate(); // 有可能已经被销毁。
        }
        if (mHorizontalScrollView != null) {
            mHorizontalScrollView.invalidate();
            // Flinging with positive velocity scrolls the strip toward its right end, where
            // appended thumbnails go.
            mHorizontalScrollView.fling(5000);
        }
    }

    /**
     * Two pages: the image grid fragment at 0 and the album list fragment at 1, which is given
     * isPickMode.
     */
    protected class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ImageGridFragment.newInstance();
            } else if (position == 1) {
                return AlbumListFragment.newInstance(isPickMode);
            }

            // Not reached while getCount returns 2.
            return null;
        }
    }

    /**
     * Holds the activity weakly and drops any message that arrives after it has been collected.
     */
    class UiHandler extends Handler {
        WeakReference<ImagePickerActivity> activityRef;

        UiHandler(ImagePickerActivity activity) {
            activityRef = new WeakReference<ImagePickerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePickerActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            switch (msg.what) {
                // Rebuilds the grid with every image and updates the hint, then in show_saved_path
                // mode opens the folder matching the PlayCam root dir. After that, mCurAlbum, if
                // set, is shown again and overrides that folder, and the album list gets a fresh
                // snapshot.
                case MSG_REFRESH_ORIGINAL_IMAGE_GRID:
                    activity.showAllImages();
                    activity.showHomeImages();
                    if (activity.showSavedPath) {
                        List<AlbumInfo> albumList = activity.copyAlbums();
                        for (int i =0; i< albumList.size(); i++) {
                            AlbumInfo info = albumList.get(i);
                            if (PlayCamResources.getPlayCamRootDir().equals(info.folderPath)) {
                                activity.selectAlbum(info);
                                break;
                            }
                        }
                    }
                    // A null folderPath marks the all-pictures entry, which selectAlbum would
                    // leave empty.
                    if (null != activity.mCurAlbum && null == activity.mCurAlbum.folderPath) {
                        activity.showAllPictures();
                    } else if (null != activity.mCurAlbum) {
                        activity.selectAlbum(activity.mCurAlbum);
                    }
                    if (activity.mAlbumAdapter != null) {
                        activity.mAlbumAdapter.setAlbums(activity.copyAlbums());
                    }
                    break;

                case MSG_INIT_UI:
                    // Built here, after onCreate, so the template and views are in place; this
                    // replaces any state addSelectedView made earlier.
                    activity.mParamsState = activity.new CollageState();
                    //设置图片提示
                    if(null!=activity.mSelectHint)
                        activity.mSelectHint.setText(activity.mParamsState.buildSelectedHint());
                    break;

                case MSG_SELECT_VIEW_LOAD_FAIL:
                    ToastUtils.showShort(R.string.open_error);
                    break;
                default:
                    break;
            }
        }
    }

}
