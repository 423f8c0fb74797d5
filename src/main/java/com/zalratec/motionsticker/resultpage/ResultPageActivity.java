/*
 * Shows a result page as a list of cards built from the card types passed in the intent, or from a
 * default save-and-share, rate and ad list. onCreate reads the extras first, then builds the top
 * bar and the list, whose adapter draws each card through the card's own createView. The scroll
 * listener uses the card positions that buildCardItems records and onResume recomputes. With them
 * it reports, once per page, when the share card and the rate card have come into view, and it
 * shows the rate card's hint. onResume drops cards that are no longer available, and onDestroy
 * passes the destroy event on to the cards still listed.
 */
package com.zalratec.motionsticker.resultpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.StartActivity;
import com.zalratec.motionsticker.resultpage.item.AdCardItem;
import com.zalratec.motionsticker.resultpage.item.CardItem;
import com.zalratec.motionsticker.resultpage.item.CardItemType;
import com.zalratec.motionsticker.resultpage.item.RateCardItem;
import com.zalratec.motionsticker.resultpage.item.SaveShareCardItem;
import com.zalratec.motionsticker.resultpage.rate.RecommendWindow;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.TopBarLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultPageActivity extends BaseActivity {

    private static final String TAG = ResultPageActivity.class.getSimpleName();

    /**
     * Shared by every instance; readIntentExtras clears it each time a page opens.
     */
    public static String sharedText = "";

    private TopBarLayout topBar;
    private ListView cardListView;
    private ResultCardAdapter cardAdapter;
    private TextView footerText;
    private String shareVideoPath;
    private String originalPath;
    private boolean sendJifen;
    private boolean snsShareCardEnabled;

    /**
     * Entry code from the intent, 1 by default; it picks the top bar title through isSpecialEnter
     * and is handed to SaveShareCardItem.
     */
    private int activityEnter = 1;
    private Uri mUri = null;
    private String shareUrl = null;
    private String shareText = "";
    private String shareUrlTitle = null;
    private String shareUrlDescription = null;

    /**
     * The cards the adapter shows, in list order; the card at index k sits at list position k + 1
     * because of the header view.
     */
    private ArrayList<CardItem> cardItems = new ArrayList<>();
    private ArrayList<CardItemType> cardTypes;

    private int resultStyle = 2;

    private boolean listTopPending = true;
    private boolean scrolledOnce = false;
    private boolean reachedBottom = false;
    /**
     * Index of the share card within cardItems, or -1 when there is none or it is unavailable; set
     * by buildCardItems and recomputed on each onResume.
     */
    private int shareCardPosition = -1;
    /**
     * Keeps the share report to one per page.
     */
    private boolean shareReported = false;
    /**
     * Same rule as shareCardPosition, for the rate card.
     */
    private int rateCardPosition = -1;
    private boolean rateReported = false;
    /**
     * Set once the delayed hint has run; after that onScroll posts no more hints.
     */
    private boolean rateTapped = false;

    /**
     * Gives every card its own view type and builds a new view on each getView call, so no card
     * view is reused for another position.
     */
    private class ResultCardAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return cardItems.size();
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs at least one view type, also with no card.
            return Math.max(1, cardItems.size());
        }

        /**
         * Each position is its own type; it stays below getViewTypeCount because that count equals
         * the card count.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * A position past the last card gives null, e.g. position 3 with three cards.
         */
        @Override
        public Object getItem(int position) {
            if (cardItems != null && (cardItems.size() - 1 >= position)) {
                return cardItems.get(position);
            } else {
                return  null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The inflater is fetched on first use and kept; convertView is ignored and the card
         * builds a fresh view every time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mInflater == null) {
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            return cardItems.get(position).createView(mInflater);
        }
    }

    private class CardScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (listTopPending && footerText != null) {
                listTopPending = false;
            }
            if (!scrolledOnce) {
                scrolledOnce = true;
            }

            // getCount includes the header and the footer, so this holds once the footer row is
            // the last visible one.
            if (cardListView.getLastVisiblePosition() == (cardListView.getCount() - 1)) {
                if (!reachedBottom) {
                    reachedBottom = true;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The result is the index of the last visible card plus one. For example, with the
            // header and cards 0 and 1 in view: first 0, visible 3, header 1, giving 2.
            final int lastVisibleItem = firstVisibleItem + visibleItemCount - cardListView.getHeaderViewsCount();
            // A card at index k counts as seen once k + 1 < lastVisibleItem, that is, once a row
            // below it is visible. With the share card at 0 this needs 2, so the header and card 0
            // alone (value 1) do not report it. A JSON error only skips the report.
            if (!shareReported && (-1 != shareCardPosition && (shareCardPosition + 1) < lastVisibleItem)) {
                shareReported = true;
                JSONObject j = new JSONObject();
                try {
                    j.put("rp_shck", "rp_shcsk");
                    j.put("wm", AppPrefs.getMode());
                    EventLogger.reportJson("rp_shck", j);
                } catch (JSONException e) {
                }
            }
            if (-1 != rateCardPosition && (rateCardPosition + 1) < lastVisibleItem) {
                if (!rateReported) {
                    rateReported = true;
                    // The stored rate card show count grows by one per page, the first time the
                    // card is seen.
                    AppPrefs.setRcShowCount(AppPrefs.getRcShowCount() + 1);
                    JSONObject j = new JSONObject();
                    try {
                        j.put("rp_rck", "rp_rcsk");
                        j.put("wm", AppPrefs.getMode());
                        EventLogger.reportJson("rp_rck", j);
                    } catch (JSONException e) {
                    }
                }
                if (!rateTapped) {
                    // Any failure while looking up the rate card or posting its hint is ignored.
                    try {
                        // With a header added, getAdapter() returns ListView's header-wrapping
                        // adapter, whose positions count the header, so the header count is added
                        // back to the card index.
                        final int pos = rateCardPosition + cardListView.getHeaderViewsCount();
                        if (cardListView.getAdapter().getItem(pos) != null && cardListView.getAdapter().getItem(pos) instanceof RateCardItem) {
                            final RateCardItem rateItem = (RateCardItem) cardListView.getAdapter().getItem(pos);
                            if (rateItem != null && !rateItem.hasShownHint()) {
                                // The hint appears 500 ms later, and rateTapped is set only when
                                // the runnable runs.
                                cardListView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rateItem.showHint();
                                        rateTapped = true;
                                    }
                                }, 500);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Extras must be read before initViews, since buildCardItems uses cardTypes and the share
     * fields; the open event is sent last, and a JSON error only skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_now_result_page_layout);
        readIntentExtras();
        initViews();

        JSONObject j = new JSONObject();
        try {
            j.put("rp_k", "rp_osk");
            j.put("wm", AppPrefs.getMode());
            EventLogger.reportJson("rp_k", j);
        } catch (JSONException e) {
        }
    }

    /**
     * With a missing share_uri the page shows a toast and calls finish(), but this method goes on
     * reading the other extras and onCreate still builds the views.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String uriStr = intent.getStringExtra("share_uri");
        if (TextUtils.isEmpty(uriStr) || (mUri = Uri.parse(uriStr)) == null) {
            ToastUtils.show(R.string.share_err_uri);
            finish();
        }
        this.shareVideoPath = intent.getStringExtra("share_video_path");
        this.originalPath = intent.getStringExtra("mOriginalPath");
        this.sendJifen = intent.getBooleanExtra("isSendJifen", false);
        this.shareText = intent.getStringExtra("share_text");
        this.shareUrl = intent.getStringExtra("share_url");
        this.shareUrlTitle = intent.getStringExtra("share_url_title");
        this.shareUrlDescription = intent.getStringExtra("share_url_description");
        this.activityEnter = intent.getIntExtra("activity_enter", 1);
        this.snsShareCardEnabled = intent.getBooleanExtra("sns_share_card_enabled", true);

        /*
            Got cards list intent.
                If empty, use default
         */
        cardTypes = (ArrayList<CardItemType>) intent.getSerializableExtra("card_type_list");
        // The default list is used only when the extra is absent; an empty list passed in is kept
        // and gives a page with no cards.
        if (cardTypes == null) {
            cardTypes = createDefaultCards();
        }

        sharedText = "";
    }

    private boolean albumSaved = false;
    private boolean nextEnabled = false;

    /**
     * Pages opened with one of these entry codes get the share_top string as their top bar title.
     */
    public static boolean isSpecialEnter(int activityEnter) {
        return activityEnter == 9 || activityEnter == 11
                || activityEnter == 10;
    }

    /**
     * Lists save-and-share, rate and ad, then lets CardItemType.arrange work on that list in place
     * before returning it.
     */
    public ArrayList<CardItemType> createDefaultCards() {
        ArrayList<CardItemType> tmpList = new ArrayList<CardItemType>();
        tmpList.add(CardItemType.SAVE_AND_SHARE);
        tmpList.add(CardItemType.RATE);
        tmpList.add(CardItemType.AD);
        CardItemType.arrange(tmpList);
        return tmpList;
    }

    protected void initViews() {
        initTopBar();
        initListView();
    }

    private void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.topMenu);
        if (isSpecialEnter(activityEnter)) {
            topBar.setTitle(R.string.share_top);
        }
        // Back logs its event, then finishes the page.
        topBar.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                JSONObject j = new JSONObject();
                try {
                    j.put("rp_k", "rp_uck");
                    j.put("wm", AppPrefs.getMode());
                    EventLogger.reportJson("rp_k", j);
                } catch (JSONException e) {
                }
                ResultPageActivity.this.finish();
            }
        });
        // The right button logs its event and calls exit with entry code 1, not with the page's
        // own activityEnter.
        topBar.setOnRightClickListener(new TopBarLayout.OnRightClickListener() {
            @Override
            public void onRightClick() {
                JSONObject j = new JSONObject();
                try {
                    j.put("rp_k", "rp_hck");
                    j.put("wm", AppPrefs.getMode());
                    EventLogger.reportJson("rp_k", j);
                } catch (JSONException e) {
                }
                ResultPageActivity.this.exit(1);
            }
        });
    }

    /**
     * Header and footer both use the footer layout, and the header moves every card one list
     * position down, which onScroll corrects with getHeaderViewsCount. Both are added before
     * setAdapter, as older ListView versions require.
     */
    private void initListView() {
        cardListView = (ListView) findViewById(R.id.cart_item_list_view);
        View footer = View.inflate(this, R.layout.photo_now_result_list_footer_view, null);
        cardListView.addFooterView(footer);
        cardListView.addHeaderView(View.inflate(this, R.layout.photo_now_result_list_footer_view, null));
        cardItems = buildCardItems();
        cardAdapter = new ResultCardAdapter();
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnScrollListener(new CardScrollListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page hides the soft keyboard and closes the shared recommend window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        RecommendWindow.getInstance().hide();
        if (cardItems != null) {
            boolean needNotify = false;
            // index follows each card's place after removals. A removed card undoes its step, so
            // with [share (unavailable), rate, ad] the share card is dropped, index stays 0 and
            // rate gets position 0.
            int index = 0;
            Iterator<CardItem> iterator = cardItems.iterator();
            while (iterator.hasNext()) {
                CardItem cardItem = iterator.next();
                if (cardItem != null) {
                    if (cardItem instanceof RateCardItem) {
                        // An unavailable rate or share card sets its position to -1 before it is
                        // removed below.
                        rateCardPosition = cardItem.isAvailable() ? index : -1;
                    } else if (cardItem instanceof SaveShareCardItem) {
                        shareCardPosition = cardItem.isAvailable() ? index : -1;
                    }
                }
                if (cardItem != null && !cardItem.isAvailable()) {
                    iterator.remove();
                    needNotify = true;
                    index--;
                }
                index++;
            }
            if (needNotify) {
                // Setting the same adapter again makes ListView rebuild its rows and read the view
                // type count anew after cards were removed.
                cardListView.setAdapter(cardAdapter);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "ResultPage";
    }

    /**
     * Creates one card per type, in cardTypes order; types other than the three known ones are
     * skipped, and cards that report unavailable are left out. A card's recorded position is the
     * list size just before it is added, which is its index, and if a type appears twice the later
     * card's index wins.
     */
    private ArrayList<CardItem> buildCardItems() {
        final ArrayList<CardItem> tmpList = new ArrayList<CardItem>();
        for (int i = 0; i < cardTypes.size(); i++) {
            CardItemType type = cardTypes.get(i);
            CardItem cardItem = null;
            if (type == CardItemType.SAVE_AND_SHARE) {
                cardItem = new SaveShareCardItem(this, activityEnter, mUri, shareUrl, shareText, shareUrlTitle, shareUrlDescription);
            } else if (type == CardItemType.RATE) {
                cardItem = new RateCardItem(this);
            } else if (type == CardItemType.AD) {
                cardItem = new AdCardItem(this);
            }
            if (cardItem != null) {
                if (cardItem.isAvailable()) {
                    if (cardItem instanceof RateCardItem) {
                        rateCardPosition = tmpList.size();
                    } else if (cardItem instanceof SaveShareCardItem) {
                        shareCardPosition = tmpList.size();
                    }
                    tmpList.add(cardItem);
                }
            }
        }
        return tmpList;
    }

    //分享界面退出
    private void exit(int activityEnter) {
        // With nextEnabled set, the page returns RESULT_OK with the exit and next flags, plus the
        // uri under save_url when albumSaved is set, and finishes. Otherwise it starts
        // StartActivity with FLAG_ACTIVITY_CLEAR_TOP and the uri as data, so an existing
        // StartActivity in the task comes to the front and the activities above it are finished.
        if (nextEnabled) {
            Intent intent = new Intent();
            intent.putExtra("exit", true);
            intent.putExtra("next", true);
            if (albumSaved) {
                intent.putExtra("net_album_save_succeeded",
                        albumSaved);
                intent.putExtra("save_url", mUri);// 保存成功
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(ResultPageActivity.this, StartActivity.class);
            intent.putExtra("from_save_and_share", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The argument, not the field, is sent as activity_enter.
            intent.putExtra("activity_enter", activityEnter);
            intent.putExtra("is_from", "result");
            intent.setData(mUri);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only cards still in cardItems get onActivityDestroy; cards dropped in onResume are not
        // called.
        if (cardItems != null) {
            for (CardItem cardItem : cardItems) {
                cardItem.onActivityDestroy();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the page first, and the back event is logged after it.
        super.onBackPressed();
        JSONObject j = new JSONObject();
        try {
            j.put("rp_k", "rp_bck");
            j.put("wm", AppPrefs.getMode());
            EventLogger.reportJson("rp_k", j);
        } catch (JSONException e) {
        }
    }
}
