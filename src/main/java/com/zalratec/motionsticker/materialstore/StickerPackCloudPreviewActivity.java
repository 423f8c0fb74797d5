/*
 * Shows a list of sticker packs that the server serves one page at a time, with a swipeable banner
 * strip of recommended packs as the list header. On start the list is filled from a JSON copy
 * stored in AppPrefs, and both the list request and the banner request go out at once. The first
 * successful list response replaces the cached items; later responses add pages after a pull-up
 * load-more. Every raw pack JSON received in the session is gathered in memory and written back to
 * AppPrefs in onDestroy. Tapping a list row or a banner opens MaterialDetailActivity, whose result
 * can mark a pack as downloaded.
 */
package com.zalratec.motionsticker.materialstore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.StickerConfig;
import com.zalratec.motionsticker.thirdsrc.viewpagerindicator.CirclePageIndicator;
import com.zalratec.motionsticker.utils.AppListUtils;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.Logger;
import com.zalratec.motionsticker.utils.NetworkUtil;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.PullListView;
import com.zalratec.motionsticker.view.PullToRefreshLayout;
import com.zalratec.motionsticker.view.TopBarLayout;
import com.zalratec.motionsticker.view.recyclingpager.LoopViewPager;
import com.zalratec.motionsticker.view.recyclingpager.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the sticker store list; the adapter and the banner pager both read the activity's
 * own lists, so those lists are changed in place and then the adapter is notified.
 */
public class StickerPackCloudPreviewActivity extends BaseActivity {

    /**
     * Both paths are appended to the API base URL, which the system property "playcam.api" can
     * override.
     */
    private static final String materialListUrl = "material-list";
    private static final String recommendUrl = "list-page-material-recommend";

    private RequestQueue requestQueue;
    private PullToRefreshLayout refreshLayout;
    private PullListView listView;

    private View blankPageLayout;
    private TextView retryButton;

    private StickerPackAdapter adapter;
    /**
     * Shared with StickerPackAdapter as the same list object, so every clear or add here must be
     * followed by notifyDataSetChanged for the rows to change.
     */
    private List<ProductInformation> products;

    private TopBarLayout topBar;
    private List<ProductInformation> banners = new ArrayList<>();//记录banner数据
    private LoopViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private CirclePageIndicator bannerIndicator;
    /**
     * True when the banners on screen came from a network response, false when they came from
     * Volley's disk cache; it is sent with banner view and click events.
     */
    private boolean bannerFromNetwork;

    /**
     * Number of the next page to request; it starts at 1 and grows only when a response adds at
     * least one pack that was not already in the list.
     */
    private int page = 1;

    /**
     * True while the rows come from the stored JSON, so that the first network page clears them
     * instead of being appended after them.
     */
    private boolean showingCache;
    /**
     * Gathers every pack object received this session, duplicates included, across all pages;
     * saveCache writes it out as one JSON array.
     */
    private JSONArray cachedPackJson = new JSONArray();
    private EditorHelper loadingHelper = new EditorHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_cloud_preview);
        initViews();
        requestQueue = Volley.newRequestQueue(this);//初始化请求队列
        //使用缓存数据加载数据
        products = loadCachedProducts();
        // A non-empty cache is shown at once with no spinner; only an empty start shows the
        // loading helper, which both request callbacks later hide.
        if(products.size() > 0) {
            showingCache = true;
        } else {
            loadingHelper.showLoading(this);
        }

        // The adapter is created after products is set, so it holds the same list that the
        // callbacks later clear and append to.
        adapter = new StickerPackAdapter(this, products);
        listView.setAdapter(adapter);

        // The list and banner requests are both queued here and run in parallel; neither waits for
        // the other.
        loadPacks();//从网络加载数据
        loadBanners();//加载推荐数据

        EventLogger.logEvent("spcp", "spcps");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes only the JSON gathered in this session. If no page arrived, the earlier cache is
        // kept for the next launch.
        saveCache();//缓存离线数据
        // Stopping the queue after saveCache means responses still in flight are dropped and their
        // packs never reach the cache.
        requestQueue.stop();//停止所有请求
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are refreshed on return because a product's new flag or downloaded state may have
        // changed while another screen was shown.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        topBar = (TopBarLayout) findViewById(R.id.sticker_pack_cloud_top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        //初始化PullToRefreshLayout
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_to_refresh_layout);
        // Pull-down refresh does nothing; only the pull-up load-more fetches data, using the
        // current page value.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadPacks();//加载历史数据
                // Called right after the request is queued, so the load-more indicator closes
                // before the page arrives.
                refreshLayout.finishRefresh(true);
            }
        });

        //初始化空白页
        blankPageLayout = findViewById(R.id.blank_page_layout);
        retryButton = (TextView) findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats both requests; the banner reload goes through the refresh branch
                // once the banner adapter exists.
                loadPacks();
                loadBanners();//加载推荐数据
            }
        });

        listView = (PullListView) findViewById(R.id.grid_recycler);

        //添加banner头
        View bannerView = getLayoutInflater().inflate(R.layout.header_view_sticker_store, null);
        // The banner layout becomes the list's header, so it scrolls with the rows.
        listView.addHeaderView(bannerView);
        bannerPager = (LoopViewPager) bannerView.findViewById(R.id.vp_banner);
        bannerIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.indicator);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is used directly as an index into products; a negative position is
                // ignored.
                if(position >= 0) {
                    // A new pack has its flag set in AppPrefs by its product id before the detail
                    // page opens.
                    final ProductInformation pi = products.get(position);
                    if(pi.mIsNew) {//如果是最新数据，直接修改本地sp值
                        AppPrefs.setFlagTrue(pi.getProductId());
                    }
                    openDetail(pi);
                }
            }
        });
    }

    /**
     * 启动素材详情页
     */
    private void openDetail(ProductInformation pi) {
        // The product is passed whole as a Serializable under "production", together with an
        // is_from_list flag, and the activity starts with request code 1.
        Intent intent = new Intent(this, MaterialDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("production", pi);
        intent.putExtra("is_from_list", true);
        intent.putExtras(b);

        startActivityForResult(intent, 1);

        EventLogger.logEvent("spcpsc", String.valueOf(pi.getProductId()));
    }

    /**
     * 加载包数据
     */
    private void loadPacks() {
        // Without a network the blank page is shown, but the request below is still queued; its
        // error callback then keeps the blank page only if the list is empty.
        if(!NetworkUtil.isNetworkAvailable(this)) {
            showBlankPage();
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            blankPageLayout.setVisibility(View.GONE);
        }

        Map<String, String> params = new HashMap<>();
        // The page number is the only query parameter, sent as "pno"; for example, after two pages
        // have each added new packs, the next request sends pno=3.
        params.put("pno", String.valueOf(page));
        String url = AppListUtils.buildUrl(System.getProperty("playcam.api", StickerConfig.apiBaseUrl) + materialListUrl, params);
        JsonObjectRequest listRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingHelper.hideLoading();
                // Only the first success after the cache was shown clears the list and shows the
                // updated toast; later pages skip this and append.
                if (showingCache) {
                    showingCache = false;
                    products.clear();
                    ToastUtils.showToast(R.string.sticker_store_updated);
                }
                // appendProducts changes products and page before the adapter is told the data
                // changed.
                appendProducts(response);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingHelper.hideLoading();
                // On failure the list keeps whatever it already shows; the blank page replaces it
                // only when there is nothing to show.
                if (products.isEmpty()) {
                    showBlankPage();
                }
                Logger.error("StickerPackCloudPreviewActivity", error.getMessage(), error);
            }
        });

        requestQueue.add(listRequest);
    }

    /**
     * Reads data.list from a page response, stores the raw items for the offline cache, and
     * appends packs not already in products, marking those whose id is among the downloaded ids.
     */
    private void appendProducts(JSONObject response) {
        try {
            // The response is turned into a string and parsed again into a new object; a
            // JSONException anywhere below ends the method with only a stack trace.
            JSONObject rootObject = new JSONObject(String.valueOf(response));
            JSONObject data = rootObject.optJSONObject("data");
            if(data == null){
                showNoMoreToast();
                return;
            }
            JSONArray list = data.optJSONArray("list");

            if (list == null || list.length() == 0) {
                showNoMoreToast();
                return;
            }

            //保存Json缓存数据
            for(int i = 0; i < list.length(); i++) {
                // Every item is copied to the cache before the duplicate check, so a pack sent
                // twice is stored twice; parseProducts drops the repeats when the cache is read
                // back.
                JSONObject packJson = list.getJSONObject(i);
                cachedPackJson.put(packJson);
            }

            //根据Product的productionId找到匹配的decorationId
            List<Integer> decorationIdList;
            // Downloaded ids come from DownloadManager once per response and are matched against
            // each new product.
            decorationIdList = DownloadManager.getInstance().listDownloadedIds();
            Logger.error("StickerPackCloudPreviewActivity", "decorationIdList::" + decorationIdList.size());

            int getNumThisTime = 0;
            for (int i = 0; i < list.length(); i++) {

                JSONObject packJson = list.getJSONObject(i);
                ProductInformation product = new ProductInformation(packJson);
                // contains uses ProductInformation.equals, so a pack already listed, whether from
                // cache or an earlier page, is neither marked again nor counted.
                if (!products.contains(product)) {
                    for(int j = 0; j < decorationIdList.size(); j++) {
                        // The Integer from the list is unboxed, so the ids are compared as int
                        // values.
                        if(product.getProductId() == decorationIdList.get(j)) {
                            Logger.error("StickerPackCloudPreviewActivity", "decorationId::" + decorationIdList.get(j));
                            product.setDownloaded(true);
                        }
                    }
                    products.add(product);
                    getNumThisTime++;
                }
            }

            // Example: page 2 returns 10 packs, 3 of them new, so the count is 3 and page becomes
            // 3; if all 10 are already listed the count is 0, page stays 2 and the no-more toast
            // shows.
            if(getNumThisTime > 0) {
                page++;
            } else {
                showNoMoreToast();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds products from a JSON array for the cache and the banners; items that fail to parse
     * are skipped, duplicates by equals are dropped, and downloaded ids set the downloaded flag.
     */
    private List<ProductInformation> parseProducts(JSONArray list) {
        List<ProductInformation> packs = new ArrayList<>();
        List<Integer> decorationIdList
                = DownloadManager.getInstance().listDownloadedIds();

        for (int i = 0; i < list.length(); i++) {
            ProductInformation product;
            try {
                JSONObject packJson = list.getJSONObject(i);
                product = new ProductInformation(packJson);
            } catch (JSONException e) {
                continue;
            }

            // Only the list being built is checked, so the result has no duplicates but may share
            // packs with products.
            if (!packs.contains(product)) {
                for(int j = 0; j < decorationIdList.size(); j++) {
                    if(product.getProductId() == decorationIdList.get(j)) {
                        Logger.error("StickerPackCloudPreviewActivity", "decorationId::" + decorationIdList.get(j));
                        product.setDownloaded(true);
                    }
                }
                packs.add(product);
            }
        }
        return packs;
    }

    @Override
    protected String getPageName() {
        return "StickerPackCloudPreviewActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("StickerPackCloudPreviewActivity", "onActivityResult");
        // The check is on resultCode 1, not the request code; the id is read from the "downloaded"
        // int extra, and 0 is used when that extra is missing.
        if(resultCode == 1) {
            //把已经下载的素材项设置为已下载
            int productionId = data.getIntExtra("downloaded", 0);
            Logger.error("StickerPackCloudPreviewActivity", "productionId::" + productionId);
            for(int i = 0; i<products.size(); i++) {
                if(products.get(i).getProductId() == productionId) {
                    products.get(i).setDownloaded(true);
                    // The adapter is notified once for each matching item, inside the loop.
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    private void showBlankPage() {
        refreshLayout.setVisibility(View.GONE);
        blankPageLayout.setVisibility(View.VISIBLE);
    }

    private void showNoMoreToast() {
        Toast.makeText(this, R.string.no_more_sticker, Toast.LENGTH_SHORT).show();
    }

    private void saveCache() {
        // An empty array, meaning no page arrived this session, writes nothing, so the stored copy
        // stays as it was.
        if (cachedPackJson.length() > 0) {
            AppPrefs.setStickerStoreCache(cachedPackJson.toString());
        }
    }

    private List<ProductInformation> loadCachedProducts() {
        List<ProductInformation> products;
        // An empty or missing cache gives an empty list, and a cache that fails to parse as a JSON
        // array also gives an empty list, so onCreate then shows the loading state.
        if(TextUtils.isEmpty(AppPrefs.getStickerStoreCache())) {
            products = new ArrayList<>();
        } else {
            try {
                JSONArray list = new JSONArray(AppPrefs.getStickerStoreCache());
                products = parseProducts(list);
            } catch (JSONException e) {
                products = new ArrayList<>();
            }
        }
        return products;
    }

    private void loadBanners() {
        // The recommendation request has no parameters, so its URL is the base URL plus the path.
        HashMap<String, String> params = new HashMap<String, String>();
        String url = AppListUtils.buildUrl(System.getProperty("playcam.api", StickerConfig.apiBaseUrl) + recommendUrl, params);
        //先从缓存里面获取数据刷新UI
        loadBannersFromCache(url);
        // The cached banners are applied first; when this response arrives the adapter usually
        // exists already and the refresh branch replaces them.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject rootObject = new JSONObject(String.valueOf(response));
                    JSONObject data = rootObject.optJSONObject("data");
                    if(data != null) {
                        JSONArray list = data.optJSONArray("list");
                        // A missing data object or an empty list leaves the current banners as
                        // they are; a JSONException below is caught and ignored.
                        if (list != null && list.length() != 0) {
                            List<ProductInformation> dataString = new ArrayList<>();
                            dataString.addAll(parseProducts(list));
                            //设置banner数据
                            if (bannerAdapter == null) {
                                //第一次加载数据，初始化ViewPager
                                banners.addAll(dataString);
                                // Swiping is turned on only when there are at least two banners.
                                bannerPager.setEnableScroll(banners.size() <= 1 ? false : true);
                                bannerAdapter = new BannerPagerAdapter();
                                bannerPager.setAdapter(bannerAdapter);
                                bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        if (banners != null && banners.size() > position) {
                                            trackBannerShown(bannerFromNetwork, banners.get(position).getProductId());
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });
                                bannerIndicator.setViewPager(bannerPager);
                                // The flag is set before the first banner is tracked, so the event
                                // reports a network source.
                                bannerFromNetwork = true;
                                if (banners != null && banners.size() > 0) {
                                    trackBannerShown(bannerFromNetwork, banners.get(0).getProductId());
                                }
                            } else {
                                //已经初始化，刷新banner数据
                                banners.clear();
                                banners.addAll(dataString);
                                // The banner list is cleared and filled in place because the
                                // adapter reads banners directly; notifying it redraws the pager.
                                bannerAdapter.notifyDataSetChanged();
                                bannerPager.setEnableScroll(banners.size() <= 1 ? false : true);
                                bannerFromNetwork = true;
                                if (banners != null && banners.size() > 0) {
                                    trackBannerShown(bannerFromNetwork, banners.get(0).getProductId());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("StickerPackCloudPreviewActivity", error.getMessage(), error);
            }
        });

        requestQueue.add(request);
    }

    /**
     * Loads banners from Volley's cache entry stored under the same URL string the request uses,
     * so stored banners can show before the network answers; with no entry it does nothing.
     */
    private void loadBannersFromCache(String url) {
        try {
            Cache.Entry cacheEntry = requestQueue.getCache().get(url);
            if(cacheEntry != null) {
                // The entry's raw bytes are turned into a string with the platform's default
                // charset and then parsed as JSON.
                String cache = new String(requestQueue.getCache().get(url).data);
                JSONObject response = new JSONObject(String.valueOf(cache));
                JSONObject data = response.optJSONObject("data");
                if(data != null) {
                    JSONArray list = data.optJSONArray("list");
                    if (list != null && list.length() != 0) {
                        List<ProductInformation> dataString = new ArrayList<>();
                        dataString.addAll(parseProducts(list));
                        //设置banner数据
                        if (bannerAdapter == null) {
                            //第一次加载数据，初始化ViewPager
                            banners.addAll(dataString);
                            bannerPager.setEnableScroll(banners.size() <= 1 ? false : true);
                            bannerAdapter = new BannerPagerAdapter();
                            bannerPager.setAdapter(bannerAdapter);
                            bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    if (banners != null && banners.size() > position) {
                                        trackBannerShown(bannerFromNetwork, banners.get(position).getProductId());
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            bannerIndicator.setViewPager(bannerPager);
                            if (banners != null && banners.size() > 0) {
                                trackBannerShown(bannerFromNetwork, banners.get(0).getProductId());
                            }
                            // Here the flag is set after the first banner is tracked, so that
                            // event carries the flag's earlier value, which is false unless a
                            // network response already set it.
                            bannerFromNetwork = false;
                        } else {
                            //已经初始化，刷新banner数据
                            banners.clear();
                            banners.addAll(dataString);
                            bannerAdapter.notifyDataSetChanged();
                            bannerPager.setEnableScroll(banners.size() <= 1 ? false : true);
                            bannerFromNetwork = false;
                            if (banners != null && banners.size() > 0) {
                                trackBannerShown(bannerFromNetwork, banners.get(0).getProductId());
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a banner view event with the product id and whether the banners came from the network.
     */
    private void trackBannerShown(boolean isFromNetwork, int id) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("sbsv", id);
            jo.put("sbic", isFromNetwork);
            EventLogger.logJsonEvent("sbsk", jo);
        } catch (JSONException e) {
        }
    }

    /**
     * Logs a banner click under the same event name as a view, told apart by the id's key.
     */
    private void trackBannerClick(boolean isFromNetwork, int id) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("sbcv", id);
            jo.put("sbic", isFromNetwork);
            EventLogger.logJsonEvent("sbsk", jo);
        } catch (JSONException e) {
        }
    }

    /**
     * Pages over the activity's banners list and recycles its ImageViews; a banner's position is
     * kept in the view tag so one click listener serves all pages.
     */
    private class BannerPagerAdapter extends RecyclingPagerAdapter{
        private DisplayImageOptions displayOptions;
        private ImageLoader imageLoader;
        /**
         * The listener reads the position from the tag that getView sets; a view that has not yet
         * been bound has no tag and its click is ignored.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null) {
                    int position = (Integer) tag;
                    ProductInformation product = banners.get(position);
                    openDetail(product);
                    if(product.mIsNew) {//如果是最新数据，直接修改本地sp值
                        AppPrefs.setFlagTrue(product.getProductId());
                    }
                    trackBannerClick(bannerFromNetwork, product.getProductId());
                }
            }
        };
        public BannerPagerAdapter(){
            // Images are decoded as RGB_565 and cached in memory and on disk; the default banner
            // drawable is shown while loading, on failure and for an empty URL.
            displayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .decodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.sticker_banner_default)
                    .showImageOnFail(R.drawable.sticker_banner_default)
                    .showImageOnLoading(R.drawable.sticker_banner_default)
                    .build();
            imageLoader = ImageLoaderHolder.getInstance(getApplicationContext());
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A padded ImageView with the click listener is created only when no recycled view is
            // passed in; a recycled view keeps both.
            if(view == null){
                view = new ImageView(StickerPackCloudPreviewActivity.this);
                view.setPadding(getResources().getDimensionPixelSize(R.dimen.sticker_banner_padding),
                        0, getResources().getDimensionPixelSize(R.dimen.sticker_banner_padding), 0);
                view.setOnClickListener(clickListener);
            }
            // With no banners nothing is bound, and the view is returned without an image or tag.
            if(banners.size() > 0){
                ProductInformation product = banners.get(position);
                imageLoader.displayImage(product.mRecommendBannerUrl, (ImageView)view, displayOptions);
                // The tag is set on every bind, so a recycled view always points at the banner it
                // now shows.
                view.setTag(position);
            }
            return view;
        }
    }
}
