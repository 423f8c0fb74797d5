/*
 * Tests the result page's card for the INNER_SINGLE entrance: with an ad in the inventory the card
 * shows and opens that ad, and without one it promotes other apps, opening the store listing when
 * the store app is installed or the Wi-Fi settings when offline. card() fetches the entrance's
 * controller, fills it and builds a NEWRESULTCARD view from it; logged() counts "StatsManager" log
 * lines that start with an event name and a colon. Each test starts the app with an organic
 * config, and tearDown clears the ad inventory.
 */
package com.duapps.resultcard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.duapps.ad.AdTests;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.adbase.ADCardController;
import com.duapps.resultcard.adbase.BaseCardView;
import com.duapps.scene.R;
import com.duapps.scene.SceneTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The result page's card of the inner placement: the placement's ad, or with none a sister app's
 * promotion.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdCardViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SceneTests.startApp("{'general':{'organic':true}}");
    }

    @After
    public void tearDown() {
        AdTests.clearInventory();
    }

    private static BaseCardView card() {
        ADCardController controller = ResultCardHelper.getController(EntranceType.INNER_SINGLE.getControllerId());
        controller.fill();
        return controller.createCardView(ADCardController.ADCardType.NEWRESULTCARD, EntranceType.INNER_SINGLE);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int logged(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsManager")) {
            // The colon keeps one event name from counting lines of a longer one, so
            // "ds_srp_guide" would not match a line starting "ds_srp_guidesh:".
            count += item.msg.startsWith(event + ":") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theAdCardShowsThePlacementsAdAndAClickOpensIt() throws Exception {
        // The inventory is keyed by the controller id, with one ad whose click URL is the market
        // link checked after the click.
        AdTests.writeInventory("{'" + EntranceType.INNER_SINGLE.getControllerId() + "':{'ads':[{'id':1,'name':'Game 1',"
                + "'body':'Body 1','callToAction':'Play','iconUrl':'http://img.test/1.png','pkgName':'com.example.game1',"
                + "'clickUrl':'market://details?id=com.example.game1'}]}}");
        BaseCardView card = card();
        assertEquals("Game 1", text(card, R.id.toolbox_normal_listitem_name));
        assertEquals("Body 1", text(card, R.id.toolbox_normal_listitem_des));
        assertEquals("Play", text(card, R.id.toolbox_normal_listitem_free_btn));

        card.findViewById(R.id.toolbox_normal_listitem_free_btn).performClick();
        // The click is handled off the test's direct call path, so the test idles until
        // "ds_srp_ad" is logged once before reading the started activity.
        AdTests.idleUntil(() -> logged("ds_srp_ad") == 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game1", opened.getDataString());
    }

    @Test
    public void withoutAnAdThePromotionOpensTheStoreOrWifiSettingsAndItsInstallIsReported() throws Exception {
        // With this store package installed, the promotion click is expected to open the store
        // listing in that package.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        BaseCardView card = card();
        assertTrue(card instanceof NativeAdCardView);
        assertEquals("Battery saver", text(card, R.id.toolbox_normal_listitem_name));
        // Showing the promotion card must log both show events exactly once.
        assertEquals(1, logged("ds_guide_sh"));
        assertEquals(1, logged("ds_srp_guidesh"));

        card.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", opened.getPackage());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.daldato.dxbs&referrer="));
        // The click also records an entry name for the promoted package, read back through
        // ResultPageHelper.getClickEntry.
        assertEquals("duscenebatteryin", ResultPageHelper.getClickEntry(app, "com.daldato.dxbs"));
        assertEquals(1, logged("ds_guide_cl"));
        assertEquals(1, logged("ds_srp_guidecl"));

        // A package-added broadcast for the promoted app, once the scene idles, must produce
        // exactly one install event.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.daldato.dxbs")));
        SceneTests.idle();
        assertEquals(1, logged("ds_srp_guidein"));

        // The next card promotes the other app; offline, a click opens the Wi-Fi settings.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
        // A null active network makes the device look offline; with the Wi-Fi settings activity
        // resolvable, the next click opens it instead of a store link.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        card = card();
        // The second card promotes a different app than the first: "Booster" after "Battery
        // saver".
        assertEquals("Booster", text(card, R.id.toolbox_normal_listitem_name));
        card.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
