/*
 * A search bar widget that keeps the chosen search engine, the user's search history and live
 * suggestions in one view, and hands the host a ready-made search URL when the user searches.
 * Constructor setup loads the engine list, inflates the layout and wires listeners. Typing and
 * focus changes switch between a recent-records list and a suggestion list. Suggestions come from
 * the local record store at once and from a suggestion server on a background HandlerThread,
 * posted back to the main thread. Every submission path saves the query, reports stats and passes
 * buildSearchUrl's result to OnSearchItemClickListener.
 */
package com.duapps.search.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.base.HttpHelper;
import com.duapps.ad.base.LogHelper;
import com.duapps.search.AppResources;
import com.duapps.search.internal.model.SearchEngine;
import com.duapps.search.internal.core.SearchEngineManager;
import com.duapps.search.internal.data.SearchHistoryItem;
import com.duapps.search.internal.db.SearchRecordStore;
import com.duapps.search.internal.settings.SearchSettings;
import com.duapps.search.internal.report.StatsReporter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;

/**
 * 通用搜索框
 * <ul>
 * 搜索框包含以下功能：
 * <li>显示当前选中的搜索引擎的logo</li>
 * <li>点击logo弹出下拉框以选择搜索引擎</li>
 * <li>记录搜索框的搜索历史</li>
 * <li>显示用户最近的和曾经的搜索记录</li>
 * <li>点击搜索按钮记录本次搜索</li>
 * </ul>
 */
public class DuSearchView extends FrameLayout{
    private static final String TAG = DuSearchView.class.getSimpleName();

    /**
     * Cached by initViews; used to inflate popup rows and build dialogs.
     */
    private Context context;

    private EditText searchEditText;
    private ImageView searchLogo;
    private ImageView clearLogo;
    private ImageView searchEnginesIcon;
    private View logoDivider;
    private View clearArea;
    private View searchArea;
    private PopupWindow enginesPopup;
    private ListView recordsListView;
    private ListView mySearchListView;
    private ViewGroup searchBar;

    private ArrayList<SearchEngine> searchEngines;

    /**
     * Measured width of the view, used as the engine popup's width; it stays 0 until the first
     * onSizeChanged call.
     */
    private int width;

    private HistoryListAdapter recordsAdapter;
    /**
     * Backs the suggestion list, which shows both stored records matching the input and server
     * suggestions.
     */
    private SearchHistoryAdapter suggestionAdapter;

    private SearchEngine searchEngine;
    private SearchEngineManager searchEngineManager;
    /**
     * Field initializers run after super(), so getContext() is already set here; the delete
     * dialogs reassign it from the same store's getInstance.
     */
    private SearchRecordStore historyDatabase = SearchRecordStore.getInstance(getContext());
    private ItemClickListener itemClickListener;
    private OnSearchBarFocusListener onFocusListener;
    private OnSearchItemClickListener onSearchItemClickListener;

    /**
     * Runs the delayed suggestion requests off the main thread; quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    /**
     * Server results are posted through this handler because the adapter must be updated on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because loadSuggestions' background runnable reads it to decide whether to publish
     * results; true means the recent-records list is the visible one.
     */
    private volatile boolean showingRecords = true;
    /**
     * Trimmed text from just before the latest edit, compared in onTextChanged to skip edits that
     * change only whitespace.
     */
    private String previousText;
    private List<SearchHistoryItem> records = new ArrayList<SearchHistoryItem>();
    private CustomDialog deleteSingleDialog;
    private CustomDialog deleteAllDialog;
    /**
     * Last query sent for suggestions or submitted from the search logo; stale server replies are
     * dropped when it no longer matches, and an edit-text click skips reloading when the text
     * still equals it.
     */
    private String lastQuery;
    /**
     * Tracks whether the bar is in its active state; the text watcher ignores edits while it is
     * false.
     */
    private boolean searchFocused;
    /**
     * Appended to the search URL by buildSearchUrl for one engine name only.
     */
    private String sourceTag;

    public DuSearchView(final Context context) {
        this(context, null);
    }

    /**
     * 构造函数，读取本地搜索引擎并初始化子控件
     * @param context 接入此搜索框的应用的context
     * @param attrs 搜索框的属性
     */
    public DuSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Must run before any popup is built, since showEnginesPopup iterates searchEngines.
        initSearchEngines();
        initViews(attrs);
    }

    /**
     * 初始化所有可用的搜索引擎
     */
    private void initSearchEngines() {
        searchEngineManager = SearchEngineManager.getInstance(getContext());
        searchEngines = searchEngineManager.getSearchEngines();
    }

    @Override protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Measured width is read here rather than at construction, where it would still be 0.
        width = getMeasuredWidth();
    }

    /**
     * 初始化搜索框内部的子控件
     *
     * @param attrs 搜索框的属性
     */
    private void initViews(final AttributeSet attrs) {

        context = getContext();
        // The thread is started before its Looper is requested, so getLooper returns a ready
        // looper.
        handlerThread = new HandlerThread("mySearch");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());

        searchEngineManager = SearchEngineManager.getInstance(context.getApplicationContext());

        // Inflates with this view as parent, so the layout's views are attached and found by
        // findViewById below.
        inflate(getContext(), AppResources.LayoutRes.search_bar_layout, this);
        searchBar = (ViewGroup) findViewById(AppResources.IdRes.search_bar);
        searchArea = findViewById(AppResources.IdRes.search_area);
        // The larger search area forwards taps to the logo so both share one submit path.
        searchArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchLogo.performClick();
            }
        });
        logoDivider = findViewById(AppResources.IdRes.search_logo_divider);
        // Divider and clear button start hidden; the text watcher and focus handler show them once
        // the text is non-empty.
        logoDivider.setVisibility(GONE);
        clearArea = findViewById(AppResources.IdRes.clear_area);
        clearArea.setVisibility(GONE);
        clearArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                clearLogo.performClick();
            }
        });
        searchLogo = (ImageView) findViewById(AppResources.IdRes.search_logo);
        clearLogo = (ImageView) findViewById(AppResources.IdRes.clear_logo);
        searchEnginesIcon = (ImageView) findViewById(AppResources.IdRes.search_engines_icon);
        String defaultSearchEngineName = SearchSettings.getDefaultEngineName(context);
        // The engine name stored in settings picks the starting engine, and its bar icon is shown
        // on the selector.
        searchEngine = searchEngineManager.getSearchEngine(defaultSearchEngineName);
        LogHelper.d(TAG, searchEngine.name);
        searchEnginesIcon.setImageBitmap(searchEngine.barIcon);
        searchEnginesIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                LogHelper.d(TAG, "mDefaultSearchEngine onClick");
                // Opening the engine chooser marks the bar focused, hides both lists and hides the
                // keyboard (true hides it in setSoftInputVisible).
                searchFocused = true;
                recordsListView.setVisibility(GONE);
                mySearchListView.setVisibility(GONE);
                setSoftInputVisible(true);
                if(null != onFocusListener) {
                    onFocusListener.onFocusChanged(true);
                }
                // The popup is built on the first tap and reused afterwards, so engine rows are
                // created only once.
                if (enginesPopup == null) {
                    showEnginesPopup();
                } else {
                    enginesPopup.showAsDropDown(searchBar, 0, getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_popupwindow_margin_top));
                }
            }
        });

        searchLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Input is trimmed, so a query of only spaces does nothing.
                final String inputContent = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(inputContent)) {
                    LogHelper.d(TAG, "inputContent = " + inputContent);

                    // Counted before clearFocusState, because clearing focus runs the focus
                    // listener, which hides the suggestion list and would make isMySearchShowing
                    // false.
                    if (isMySearchShowing()) {
                        StatsReporter.getInstance(getContext()).reportMySearchItemCount(suggestionAdapter.getCount());
                    }

                    clearFocusState();
                    setSoftInputVisible(true);
                    // The record is saved even when no search listener is set; stats and the
                    // callback follow.
                    historyDatabase.saveSearchRecord(inputContent);
                    StatsReporter.getInstance(getContext()).reportSearchEngineUsed(searchEngine.name);
                    if (null != onSearchItemClickListener) {
                        // Remembering the query makes a later tap on the edit text with the same
                        // text skip a suggestion reload.
                        lastQuery = inputContent;
                        onSearchItemClickListener.onSearchItemClick(buildSearchUrl(inputContent));
                    }
                }
            }
        });

        clearLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Emptying the text runs the watcher, which reloads recent records; then the
                // keyboard is shown (false shows it).
                searchEditText.setText("");
                searchEditText.requestFocus();
                setSoftInputVisible(false);
            }
        });

        searchEditText = (EditText) findViewById(AppResources.IdRes.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                // Programmatic text changes while unfocused, for example from
                // setCurrentSearchContent, leave the lists alone.
                if (searchFocused) {
                    String addText = s.toString().trim();
                    // Trimmed text equal to the previous trimmed text means only whitespace moved;
                    // e.g. deleting the trailing space of "cat " gives before=1, count=0 and "cat"
                    // equals "cat", so nothing reloads.
                    if (!TextUtils.isEmpty(addText) && addText.equalsIgnoreCase(previousText) && before > 0 && count == 0) {
                        LogHelper.d(TAG, "删除空格");
                    } else if (!TextUtils.isEmpty(addText) && addText.equalsIgnoreCase(previousText) &&
                            TextUtils.isEmpty(s.toString().substring(start, start + count).trim())) {
                        LogHelper.d(TAG, "添加空格");
                    } else if (!TextUtils.isEmpty(addText) && addText.equalsIgnoreCase(previousText) && before == count) {
                        LogHelper.d(TAG, "软键盘覆盖");
                    } else if (addText.length() > 0) {
                        clearArea.setVisibility(VISIBLE);
                        logoDivider.setVisibility(VISIBLE);
                        showRecords(false);
                        loadSuggestions(addText);
                    } else {
                        clearArea.setVisibility(GONE);
                        logoDivider.setVisibility(GONE);
                        // Emptied text brings back recent records; if the edit text lacks focus,
                        // requesting focus runs the focus listener, which shows the records
                        // itself.
                        records = historyDatabase.getRecentRecords();
                        recordsAdapter.setItems(records);
                        if (!searchEditText.isFocused()) {
                            LogHelper.d(TAG, "mSearchEditText.isFocused");
                            searchEditText.requestFocus();
                        } else {
                            showRecords(true);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Stores the text before the change so onTextChanged can compare old and new
                // trimmed values.
                previousText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchFocused = true;

                StatsReporter.getInstance(getContext()).reportSearchBarClick();

                String inputString = searchEditText.getText().toString().trim();
                // Empty input shows recent records; text that differs from lastQuery (ignoring
                // case) reloads suggestions; text equal to lastQuery leaves the lists as they are.
                if (TextUtils.isEmpty(inputString)) {
                    records = historyDatabase.getRecentRecords();
                    recordsAdapter.setItems(records);
                    showRecords(true);
                } else if (!inputString.equalsIgnoreCase(lastQuery)){
                    showRecords(false);
                    loadSuggestions(inputString);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                LogHelper.d(TAG, "onFocusChange ---> " + hasFocus);

                // The flag is updated before the host listener and setSearchFocusedInternal, so
                // both see the new state.
                searchFocused = hasFocus;
                if (null != onFocusListener) {
                    onFocusListener.onFocusChanged(hasFocus);
                }
                setSearchFocusedInternal(hasFocus);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

                LogHelper.d(TAG, "onEditorAction");

                // Only the keyboard's search action is handled; it follows the search-logo path
                // but does not update lastQuery, and reports engine use only when a listener is
                // set.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String submit = searchEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(submit)) {
                        if (isMySearchShowing()) {
                            StatsReporter.getInstance(getContext()).reportMySearchItemCount(suggestionAdapter.getCount());
                        }

                        clearFocusState();
                        setSoftInputVisible(true);
                        historyDatabase.saveSearchRecord(submit);


                        if (null != onSearchItemClickListener) {
                            StatsReporter.getInstance(getContext()).reportSearchEngineUsed(searchEngine.name);

                            onSearchItemClickListener.onSearchItemClick(buildSearchUrl(submit));
                        }
                    }
                    // The search action is consumed even for blank input; other actions return
                    // false for default handling.
                    return true;
                }
                return false;
            }
        });

        recordsListView = (ListView) findViewById(AppResources.IdRes.search_records_listview);
        recordsAdapter = new HistoryListAdapter(context, records);
        recordsListView.setAdapter(recordsAdapter);
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {


                // A record with empty content acts as the clear-all row and opens the delete-all
                // confirmation; any other row runs a search.
                SearchHistoryItem item = (SearchHistoryItem) parent.getItemAtPosition(position);
                final String submit = item.getContent();

                LogHelper.d(TAG, "onItemClick ---> " + item);

                if (TextUtils.isEmpty(submit)) {

                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
                    builder.setMessage(getResources().getString(AppResources.StringRes.search_delete_all_records_dialog));
                    builder.setPositiveButton(getResources().getString(AppResources.StringRes.search_delete_confirm),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            historyDatabase = SearchRecordStore.getInstance(getContext());
                            // Deletes every stored record, then empties the visible list without
                            // re-reading the store.
                            historyDatabase.deleteAllSearchRecords();
                            recordsAdapter.setItems(new ArrayList<SearchHistoryItem>());
                            StatsReporter.getInstance(getContext()).reportAllRecordsDelete();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(AppResources.StringRes.search_delete_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog is kept in a field so onDestroy can dismiss it if it is still
                    // open.
                    deleteAllDialog = builder.create();
                    // A system window type is used only when no Activity hosts this view, so the
                    // dialog can be shown without an Activity window token. It requires the
                    // overlay permission.
                    if (getHostActivity() == null) {
                        deleteAllDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                    deleteAllDialog.show();
                } else {
                        // The tapped record is saved again; text is set before focus is cleared,
                        // and the focus listener then hides the lists.
                        historyDatabase.saveSearchRecord(submit);
                        if (null != onSearchItemClickListener) {
                            searchEditText.setText(submit);
                            searchEditText.clearFocus();
                            StatsReporter.getInstance(getContext()).reportSearchRecordsClick();
                            StatsReporter.getInstance(getContext()).reportSearchEngineUsed(searchEngine.name);
                            onSearchItemClickListener.onSearchItemClick(buildSearchUrl(submit));
                        }
                }
            }
        });
        recordsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Long-pressing a normal record offers to delete just that entry; the clear-all
                // row (empty content) is ignored.
                SearchHistoryItem item = (SearchHistoryItem) parent.getItemAtPosition(position);
                final String submit = item.getContent();

                if (!TextUtils.isEmpty(submit)) {
                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
                    builder.setMessage(getResources().getString(AppResources.StringRes.search_delete_single_record));
                    builder.setPositiveButton(getResources().getString(AppResources.StringRes.search_delete_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            historyDatabase = SearchRecordStore.getInstance(getContext());
                            historyDatabase.deleteSearchRecord(submit);
                            // The list is re-read from the store after the delete rather than
                            // edited in place.
                            recordsAdapter.setItems(historyDatabase.getRecentRecords());
                            StatsReporter.getInstance(getContext()).reportSingleRecordDelete();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(AppResources.StringRes.search_delete_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    deleteSingleDialog = builder.create();
                    if (getHostActivity() == null) {
                        deleteSingleDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                    deleteSingleDialog.show();
                }
                // Always returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        mySearchListView = (ListView) findViewById(AppResources.IdRes.search_mysearch_listview);
        // Touching the suggestion list hides the keyboard; returning false lets scrolling and item
        // clicks proceed.
        mySearchListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                setSoftInputVisible(true);
                return false;
            }
        });
        suggestionAdapter = new SearchHistoryAdapter(context);
        mySearchListView.setAdapter(suggestionAdapter);
        mySearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                SearchHistoryItem item = (SearchHistoryItem) parent.getItemAtPosition(position);
                String submit = item.getContent();


                LogHelper.d(TAG, "onItemClick ---> " + submit);

                // Empty suggestion content is ignored; otherwise the suggestion is reported,
                // saved, put in the box and sent as a search URL.
                if (!TextUtils.isEmpty(submit)) {
                    StatsReporter.getInstance(getContext()).reportMySearchClick();
                    StatsReporter.getInstance(getContext()).reportMySearchItemCount(suggestionAdapter.getCount());
                    StatsReporter.getInstance(getContext()).reportSearchEngineUsed(searchEngine.name);
                    historyDatabase.saveSearchRecord(submit);
                    searchEditText.setText(submit);
                    searchEditText.clearFocus();
                    if (null != onSearchItemClickListener) {
                        onSearchItemClickListener.onSearchItemClick(buildSearchUrl(submit));
                    }
                }
            }
        });
    }

    /**
     * 从当前View的Context类型向上寻找类型为Activity的Context
     * 找不到则返回null
     * @return Context的子类Activity或者null
     */
    private Activity getHostActivity() {
        // Walks down the chain of wrapped base contexts; the loop ends at the first context that
        // is not a ContextWrapper, so null is returned when no Activity is found.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 显示下拉列表
     */
    private void showEnginesPopup() {
        LogHelper.d(TAG, "initPopupWindowView");
        // Container for one row per engine; inflated without a parent because it becomes the
        // popup's content.
        ViewGroup content = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.LayoutRes.search_engines_popup_layout, null);

        for(int i = 0; i< searchEngines.size(); i++) {

            View itemView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.search_engine_item_layout, null);

            SearchEngine searchEngine = searchEngines.get(i);
            // The engine name is stored as a keyed tag so the click handler reads it back from the
            // tapped view instead of capturing the loop variable.
            itemView.setTag(AppResources.IdRes.search_engine_name_id, searchEngine.name);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String engineName = (String) v.getTag(AppResources.IdRes.search_engine_name_id);
                    // DuSearchView.this is needed because the local searchEngine in the loop
                    // shadows the field.
                    DuSearchView.this.searchEngine = searchEngineManager.getSearchEngine(engineName);
                    searchEnginesIcon.setImageBitmap(DuSearchView.this.searchEngine.barIcon);

                    if (enginesPopup != null && enginesPopup.isShowing()) {
                        enginesPopup.dismiss();
                    }
                }
            });

            ImageView engineIcon = (ImageView) itemView.findViewById(AppResources.IdRes.search_engine_icon);
            TextView engineName = (TextView) itemView.findViewById(AppResources.IdRes.search_engine_name);
            engineIcon.setImageBitmap(searchEngine.popupIcon);
            engineName.setText(searchEngine.name);
            // Each row is added at the popup height for both width and height.
            content.addView(itemView, context.getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_popupwindow_height),
                    context.getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_popupwindow_height));
        }

        // Width comes from onSizeChanged and height from the popup height dimension; the popup is
        // focusable, and with the background drawable set below a touch outside dismisses it.
        enginesPopup = new PopupWindow(content, width, getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_popupwindow_height),
                true);
        enginesPopup.setTouchable(true);
        enginesPopup.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableRes.search_engines_popup_drawable));
        enginesPopup.showAsDropDown(searchBar, 0, getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_popupwindow_margin_top));
        // Any dismissal, whether by picking an engine or touching outside, clears the bar's focus
        // state.
        enginesPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                clearFocusState();
            }
        });
    }

    /**
     * Receives the full URL built by buildSearchUrl, not the raw query text.
     */
    public interface OnSearchItemClickListener {

        void onSearchItemClick(String searchText);
    }

    /**
     * Declares no methods; it is only stored and returned by the accessor pair below.
     */
    public interface ItemClickListener {
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 先显示本地匹配的搜索记录，250ms后再在后台线程请求联想词并追加到列表
     */
    private void loadSuggestions(final String inputString) {

        LogHelper.d(TAG, "getMySearchWords inputString : " + inputString);

        // One list is shared with the background runnable: stored matches go in now, server
        // suggestions are appended later, and the adapter is cleared first so old results vanish.
        final ArrayList<SearchHistoryItem> suggestions = new ArrayList<SearchHistoryItem>();
        suggestionAdapter.setItems(suggestions, "");
        // Local matches are shown right away, but only while the suggestion list is visible and
        // the input is not blank.
        List<SearchHistoryItem> fromDb = historyDatabase.searchRecords(inputString);

        if (fromDb.size() > 0) {
            suggestions.addAll(fromDb);
            if (!showingRecords && !TextUtils.isEmpty(inputString.trim())) {
                suggestionAdapter.setItems(suggestions, inputString);
            }
        }

        // Encoded on the calling thread so the runnable only captures final values.
        final String encodedQuery = Uri.encode(inputString);
        // Set before posting, so the runnable compares the server's echoed query with the newest
        // input and drops replies for older text.
        lastQuery = inputString;
        try {

            // Removing pending work debounces typing: typing "a" then "ab" within 250 ms cancels
            // the first request, and only "ab" is queried.
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The "search.suggest" setting (scheme, host and port) takes the place of
                        // the suggestion server.
                        HttpResponse resp = HttpHelper.requestGet(new URL(
                                System.getProperty("search.suggest", "https://ssmsp-m.ask.com") + "/query?hi=0&num=6" +
                                "&q=" + encodedQuery), null, true);
                        int status = resp.getStatusLine().getStatusCode();

                        if (status == HttpStatus.SC_OK) {
                            String ret = HttpHelper.readResponseBody(resp);

                            // The reply is read as a JSON array whose element 0 is the echoed
                            // query and element 1 is an array of suggestion strings.
                            JSONArray ar = new JSONArray(ret);
                            String query = ar.getString(0);

                            if (lastQuery.equalsIgnoreCase(query)) {
                                JSONArray ar1 = (JSONArray) ar.get(1);
                                for (int i = 0; i < ar1.length(); i++) {
                                    // Only suggestions containing the lower-cased query are kept;
                                    // they are added with type 1, while stored records keep the
                                    // type the store gave them.
                                    if (!TextUtils.isEmpty(ar1.getString(i)) && ar1.getString(i).contains(lastQuery.toLowerCase())) {
                                        suggestions.add(new SearchHistoryItem(ar1.getString(i), 1));
                                    }
                                }

                                // Read on the background thread, which is why showingRecords is
                                // volatile; if the records list took over meanwhile, the results
                                // are not published.
                                if (!showingRecords) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // lastQuery is re-read on the main thread, so the
                                            // highlighted text is the newest query at posting
                                            // time.
                                            if (!TextUtils.isEmpty(lastQuery)) {
                                                suggestionAdapter.setItems(suggestions, lastQuery.trim());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Network, status or JSON errors only log; the stored matches already
                        // shown stay in place.
                        LogHelper.e(TAG, "getMySearchWords ---> " + e.getMessage());
                    }
                }
            }, 250);

        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
        }
    }

    /**
     * Gaining focus shows recent records for empty text or suggestions otherwise, toggling the
     * clear button to match; losing focus hides both lists and the keyboard.
     */
    private void setSearchFocusedInternal(final boolean hasFocus) {

        LogHelper.d(TAG, "setSearchFocusedInternal");

        if (hasFocus) {
            // Counted as a bar click each time focus is gained, in addition to the report in the
            // click listener.
            StatsReporter.getInstance(getContext()).reportSearchBarClick();
            String inputString = searchEditText.getEditableText().toString();
            if (TextUtils.isEmpty(inputString)) {
                clearArea.setVisibility(GONE);
                logoDivider.setVisibility(GONE);
                records = historyDatabase.getRecentRecords();
                recordsAdapter.setItems(records);
                showRecords(true);
            } else {
                clearArea.setVisibility(VISIBLE);
                logoDivider.setVisibility(VISIBLE);
                showRecords(false);
                loadSuggestions(inputString);
            }
        } else {
            mySearchListView.setVisibility(GONE);
            recordsListView.setVisibility(GONE);
            setSoftInputVisible(true);
        }
    }

    /**
     * Shows exactly one of the two lists and records which one in showingRecords, the flag
     * loadSuggestions reads before publishing results.
     */
    private void showRecords(final boolean show) {
        if (show) {
            showingRecords = true;
            // A records-shown event is reported only when the list holds at least one entry.
            if(recordsListView.getCount() > 0){
                StatsReporter.getInstance(getContext()).reportSearchRecordsShow();
            }
            mySearchListView.setVisibility(GONE);
            recordsListView.setVisibility(VISIBLE);
        } else {
            showingRecords = false;
            mySearchListView.setVisibility(VISIBLE);
            recordsListView.setVisibility(GONE);
        }

    }

    /**
     * 关闭或显示输入法
     * @param on 为true时关闭输入法，为false时显示输入法
     */
    private void setSoftInputVisible(final boolean on) {
        // HIDE_NOT_ALWAYS and SHOW_IMPLICIT keep hiding and showing within what the input method
        // allows for non-forced requests.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (on) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean isSearchFocused() {
        return searchFocused;
    }

    public void setOnSearchBarOnFocusListener(final OnSearchBarFocusListener focusListener) {
        this.onFocusListener = focusListener;
    }

    public void setOnSearchItemClickListener(final OnSearchItemClickListener searchItemClickListener) {
        this.onSearchItemClickListener = searchItemClickListener;
    }

    /**
     * If the edit text holds focus, clearFocus runs the focus listener, which does the work;
     * otherwise the flag is reset and the host notified here, but only when a focus listener is
     * set.
     */
    public void clearFocusState() {
        if (searchEditText.isFocused()) {
            searchEditText.clearFocus();
        } else {
            if (null != onFocusListener) {
                searchFocused = false;
                onFocusListener.onFocusChanged(false);
            }
        }
    }

    /**
     * The clear button and divider are hidden directly because the text watcher does nothing while
     * the bar is unfocused.
     */
    public void clearSearchText() {
        searchEditText.setText("");
        clearArea.setVisibility(GONE);
        logoDivider.setVisibility(GONE);
    }

    /**
     * Visibility of the suggestion list decides whether submissions report its item count.
     */
    private boolean isMySearchShowing() {
        return mySearchListView.getVisibility() == VISIBLE;
    }

    /**
     * Dismisses any open delete dialog and stops the background thread; pending callbacks on both
     * handlers are dropped, so no late suggestion reply reaches the adapter.
     */
    public void onDestroy() {
        if (deleteAllDialog != null) {
            deleteAllDialog.dismiss();
            deleteAllDialog = null;
        }

        if (deleteSingleDialog != null) {
            deleteSingleDialog.dismiss();
            deleteSingleDialog = null;
        }
        handlerThread.quit();
        backgroundHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The text watcher reacts to this only while the bar is focused, so setting text on an
     * unfocused bar leaves the lists unchanged.
     */
    public void setCurrentSearchContent(final String searchContent) {
        searchEditText.setText(searchContent);
    }

    public void setSourceTag(final String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Appends the encoded query to the current engine's searchUrl; e.g. "a b" becomes "a%20b". For
     * one engine name, a type parameter carrying sourceTag is added.
     */
    public String buildSearchUrl(final String searchContent) {
        String result = searchEngine.searchUrl + Uri.encode(searchContent);
        if (searchEngine.name.equals("Yahoo")) {
            result += "&type=" + sourceTag;
        }
        return result;


    }

    /**
     * Told about focus gains and losses from the edit text, the engine selector and
     * clearFocusState.
     */
    public interface OnSearchBarFocusListener {

        void onFocusChanged(boolean focused);

    }

}
