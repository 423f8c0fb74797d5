/*
 * Robolectric tests that open the search activity with a "yahooBundleKey" bundle and drive its
 * search bar, suggestion and history lists, engine popup and no-network dialog, checking the URL
 * its web fragment loads. setUp resets process state through SearchTests and starts the local
 * suggestion server that tearDown stops; each test then calls open(), which builds the activity
 * and keeps its search bar in edit. Tests set SearchTests.answer to choose the server's reply and
 * read SearchTests.queries to see what it was asked. Helpers advance the main looper's clock
 * explicitly, so delayed work such as the bar's 250 ms pause runs only inside idle, suggestions or
 * the wait helpers.
 */
package com.duapps.search.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.duapps.ad.AdTests;
import com.duapps.search.AppResources;
import com.duapps.search.SearchTests;
import com.duapps.search.internal.data.SearchHistoryItem;
import com.duapps.search.internal.db.SearchCacheProvider;
import com.duapps.search.ui.fragment.SearchWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The search page as a caller opens it: its intent carries the "yahooBundleKey" bundle.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchFragmentActivityTest {

    private Application app;
    /**
     * Set by open() and null before it, so each test calls open() first; the no-network test does
     * so only after configuring its shadows, since setup() creates the activity against them.
     */
    private SearchFragmentActivity activity;
    private EditText edit;

    @Before
    public void setUp() throws Exception {
        SearchTests.freshProcess();
        SearchTests.startSuggestServer();
        // Requested after freshProcess; with LazyLoad.ON the application is created on this first
        // request rather than before the test.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        SearchTests.stopSuggestServer();
    }

    private void open() {
        Bundle bundle = new Bundle();
        bundle.putString("searchSourceTagKey", "home");
        Intent intent = new Intent(app, SearchFragmentActivity.class).putExtra("yahooBundleKey", bundle);
        // setup() takes the activity through create, start, resume and visible, so the bar's view
        // exists for the lookup below.
        activity = Robolectric.buildActivity(SearchFragmentActivity.class, intent).setup().get();
        edit = (EditText) activity.findViewById(AppResources.IdRes.search_edit_text);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due, which is
        // how posted and delayed work in the activity gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the bar and types. */
    private void type(String text) {
        edit.performClick();
        // No idling here: a suggestion request waiting out the bar's pause stays pending until the
        // caller advances the clock.
        edit.setText(text);
    }

    /** Types and presses the keyboard's search key. */
    private void search(String text) {
        type(text);
        // Sends the keyboard's search action to the bar as the keyboard would; the short idle lets
        // the resulting fragment work run before loadedUrl is read.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(10);
    }

    private String loadedUrl() {
        // The web fragment only exists after a search has run, so a null result means nothing was
        // searched yet.
        SearchWebFragment web = (SearchWebFragment) activity.getSupportFragmentManager().findFragmentByTag("webViewFragment");
        // The shadow records the last URL passed to the WebView's load call.
        return web == null ? null : shadowOf(web.getWebView()).getLastLoadedUrl();
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // Reads the adapter rather than the views, so rows that were never laid out still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SearchHistoryItem item = (SearchHistoryItem) list.getAdapter().getItem(i);
            // Tag 1 marks a row that came from the server, e.g. content "cat food" with tag 1
            // becomes "cat food (server)".
            items.add(item.getContent() + (item.getTag() == 1 ? " (server)" : ""));
        }
        return items;
    }

    /** Waits out the bar's 250 ms pause and the server's answer. */
    private static List<String> suggestions(final ListView list, final int count) throws Exception {
        // The 300 ms step moves past the bar's 250 ms pause so the request goes out; the server
        // answers on another thread, so AdTests.idleUntil keeps waiting until the adapter holds
        // count rows.
        idle(300);
        AdTests.idleUntil(() -> list.getAdapter().getCount() == count);
        return items(list);
    }

    private void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button must both act and dismiss the dialog, which the assertion checks.
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void typingSuggestsFromHistoryAndServerAndASearchOpensTheEnginesResults() throws Exception {
        open();
        search("   ");
        // A whitespace-only query starts no search, so no web fragment exists.
        assertNull(loadedUrl());

        search("cat videos");
        // The space is encoded as %20, and the bundle's "home" source tag becomes the type
        // parameter.
        assertEquals("https://search.yahoo.com/search?p=cat%20videos&type=home", loadedUrl());

        // The reply lists the query, then the server's words.
        SearchTests.answer = "[\"cat\",[\"cat food\",\"cats\"]]";
        type("cat");
        ListView suggestions = list(AppResources.IdRes.search_mysearch_listview);
        // The earlier search "cat videos" comes first as a history match, then the two server
        // words.
        assertEquals("[cat videos, cat food (server), cats (server)]", suggestions(suggestions, 3).toString());
        // Only "cat" reached the server: the earlier searches' text was never sent as a suggestion
        // request.
        assertEquals("[cat]", SearchTests.queries.toString());
        assertEquals(View.VISIBLE, suggestions.getVisibility());

        // Position 1 is the "cat food (server)" row; clicking it searches for that text.
        suggestions.performItemClick(null, 1, 1);
        idle(10);
        assertEquals("https://search.yahoo.com/search?p=cat%20food&type=home", loadedUrl());

        // Clearing the bar brings up the keyboard for the next query.
        activity.findViewById(AppResources.IdRes.clear_logo).performClick();
        assertEquals("", edit.getText().toString());
        assertTrue(shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void suggestionsPutTwoHistoryMatchesFirstAndKeepServerWordsThatHoldTheQuery() throws Exception {
        open();
        search("red cat");
        search("cat toys");
        search("black cat");
        search("dog");
        // Of these words only "cat food" is listed: "kitten" lacks the query, and neither "Cats"
        // nor the empty word appears.
        SearchTests.answer = "[\"cat\",[\"cat food\",\"kitten\",\"Cats\",\"\"]]";
        type("cat");
        ListView suggestions = list(AppResources.IdRes.search_mysearch_listview);
        // Three history entries hold "cat", but only the two newest, "black cat" and "cat toys",
        // are listed, ahead of the server word.
        assertEquals("[black cat, cat toys, cat food (server)]", suggestions(suggestions, 3).toString());

        // An answer for another query (one typed earlier) is dropped.
        SearchTests.answer = "[\"do\",[\"dog food\"]]";
        type("dog");
        idle(300);
        // Waits for the request for "dog" to reach the server, then gives its reply real time to
        // come back before the looper handles it.
        AdTests.idleUntil(() -> SearchTests.queries.contains("dog"));
        Thread.sleep(300);
        idle(10);
        assertEquals("[dog]", items(suggestions).toString());
    }

    @Test
    public void historyShowsTheSixNewestAndDeletesOneOrAllAfterConfirming() throws Exception {
        open();
        // Eight searches, so two of them fall outside the six history rows.
        for (int i = 1; i <= 8; i++) {
            search("query " + i);
        }
        type("");
        ListView records = list(AppResources.IdRes.search_records_listview);
        assertEquals(View.VISIBLE, records.getVisibility());
        // Newest first, then the trailing row with empty content.
        assertEquals("[query 8, query 7, query 6, query 5, query 4, query 3, ]", items(records).toString());

        // Long-pressing row 0, "query 8", asks for confirmation; after OK, "query 2" moves up into
        // the sixth slot.
        records.getOnItemLongClickListener().onItemLongClick(records, null, 0, 0);
        clickDialogButton(AppResources.IdRes.search_dialog_ok);
        assertEquals("[query 7, query 6, query 5, query 4, query 3, query 2, ]", items(records).toString());

        // The last row is "delete all".
        records.performItemClick(null, 6, 6);
        clickDialogButton(AppResources.IdRes.search_dialog_ok);
        assertEquals(0, records.getAdapter().getCount());
        // Deleting all empties the records but keeps the database file; the provider query
        // confirms no rows are left.
        assertTrue(app.getDatabasePath("search_record.db").exists());
        try (Cursor cursor = app.getContentResolver().query(SearchCacheProvider.getContentUri(app, 8), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void anotherEngineFromThePopupServesTheNextSearch() {
        open();
        activity.findViewById(AppResources.IdRes.search_engines_icon).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup engines = (ViewGroup) popup.getContentView();
        // Three engines are offered; each row's tag under search_engine_name_id holds its name,
        // which picks out Bing.
        assertEquals(3, engines.getChildCount());
        for (int i = 0; i < engines.getChildCount(); i++) {
            if ("Bing".equals(engines.getChildAt(i).getTag(AppResources.IdRes.search_engine_name_id))) {
                engines.getChildAt(i).performClick();
            }
        }
        assertFalse(popup.isShowing());

        search("cat");
        // Bing's URL uses q= and carries no type parameter.
        assertEquals("https://www.bing.com/search?q=cat", loadedUrl());
    }

    @Test
    public void withoutNetworkTheDialogTurnsWifiOnOrOpensTheMobileDataSettings() {
        // No active network, so the activity opens with its no-network fragment.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A SIM card, mobile data off.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Maps the default data subscription to the same manager so per-subscription queries see
        // the ready SIM and the disabled data.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(false);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        // Lets the package manager resolve the settings intent to the system settings app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);

        open();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("noNetFragment").isVisible());
        activity.findViewById(AppResources.IdRes.search_network_check).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(AppResources.IdRes.search_wlan_image).performClick();
        // The Wi-Fi icon switches Wi-Fi on directly.
        assertTrue(wifi.isWifiEnabled());

        dialog.findViewById(AppResources.IdRes.search_mobile_image).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The mobile icon opens the data usage screen inside the settings app registered above.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started.getComponent().getClassName());
    }
}
