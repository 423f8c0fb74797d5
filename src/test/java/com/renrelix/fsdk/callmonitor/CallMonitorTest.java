/*
 * Robolectric tests that feed calls to the call monitor through CallerTesting, as telephony
 * listener states and phone broadcasts, with number lookups answered by its local server, then
 * check which overlay card shows, what text it holds, and which requests and intents its buttons
 * cause. host is a CallerSdkReceiver: tests call its callbacks before a call and read getSlotCount
 * to see which promotion slot showed. A result of "" from settle() means no visible overlay text
 * remains. setUp and tearDown start and stop the server, closing leftover cards, and clear the ad
 * inventory.
 */
package com.renrelix.fsdk.callmonitor;

import static com.renrelix.fsdk.callmonitor.CallerTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dl.shell.scenerydispatcher.CallerAdConfig;
import com.duapps.ad.AdTests;
import com.renrelix.fsdk.ResourceIds;
import com.zalratec.motionsticker.CallerSdkReceiver;
import com.zalratec.motionsticker.ad.AdPlacementConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Calls reach the monitor that the application starts, through the telephony listener or the
 * phone broadcasts, and end in the overlay card that the decision chain picks. The promotion
 * slots are the host's (CallerSdkReceiver): a slot whose card showed today stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class CallMonitorTest {
    /**
     * The one number the Contacts provider below knows, as Alice; NUMBER stays a stranger.
     */
    private static final String CONTACT = "5550111";
    /**
     * Server data written with single quotes, which answer() turns into JSON's double quotes;
     * KNOWN leads to the caller-information card in these tests.
     */
    private static final String KNOWN = "{'title':'Acme Corp','loc':'Springfield','carrier':'Telco','type':1,'e164':'+15550100'}";
    /**
     * Leads to the spam card; its tag and type come back in the report sent from that card.
     */
    private static final String SPAM = "{'title':'Telemarketer','tag':'Spam','loc':'Shelbyville','type':14,'e164':'+15550100'}";
    /**
     * Leads to the card that asks whether the call was spam.
     */
    private static final String SUSPECT = "{'title':'Maybe spam','type':15,'e164':'+15550100'}";
    private final CallerSdkReceiver host = new CallerSdkReceiver();

    @Before
    public void setUp() throws Exception {
        CallerTesting.start();
    }

    @After
    public void tearDown() throws Exception {
        CallerTesting.stop();
        AdTests.clearInventory();
    }

    @Test
    public void anAnsweredCallFromAStrangerEndsInItsCallerInformationWithAnAdWhileTheQuotaLasts() throws Exception {
        // Ads on, with a daily limit of one.
        CallerAdConfig.setSwitchAndLimit(1, 1);
        // The server asks for the banner ad.
        answer(NUMBER, KNOWN.replace("}", ",'ad_type':'A'}"));
        AdTests.writeInventory("{'" + AdPlacementConfig.PidFbSecond + "':{'ads':[{'id':1,'name':'Game 1','body':'Play',"
                + "'callToAction':'Install','pkgName':'com.example.game1'}]}}");
        host.onAdShown();

        answered(NUMBER);

        // The card carries the ad from the PidFbSecond inventory, with its download button shown.
        View card = awaitCard("Game 1");
        assertEquals(View.VISIBLE, card.findViewById(ResourceIds.ViewIds.du_caller_banner_download).getVisibility());
        String shown = texts();
        assertTrue(shown, shown.contains("[Acme Corp]") && shown.contains("[Springfield]") && shown.contains("[Telco]"));
        // The monitor looked the number up once, passing it as the number parameter.
        assertEquals(NUMBER, param(requests("/lookup/searchsdk", 1).get(0), "number"));
        click("Add contact");
        Intent insert = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The contact insert screen gets the caller's number prefilled.
        assertEquals(NUMBER, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("", settle());

        // The day's one ad has shown: the next call gets no card.
        answered(NUMBER);
        // The second call is still looked up, but with the quota spent no card shows.
        requests("/lookup/searchsdk", 2);
        assertEquals("", settle());
    }

    @Test
    public void theAdOfACardShownWhileTheScreenWasOffIsAddedOnUnlock() throws Exception {
        answer(NUMBER, KNOWN.replace("}", ",'ad_type':'A'}"));
        AdTests.writeInventory("{'" + AdPlacementConfig.PidFbSecond + "':{'ads':[{'id':1,'name':'Game 1','body':'Play',"
                + "'callToAction':'Install','pkgName':'com.example.game1'}]}}");
        host.onAdShown();
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // The screen is off while the call ends.
        shadowOf(power).setIsInteractive(false);

        answered(NUMBER);
        awaitCard("Acme Corp");
        // The card shows the caller but not the ad.
        assertFalse(settle().contains("Game 1"));

        shadowOf(power).setIsInteractive(true);
        // Unlocking with the screen on adds the ad to the card.
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        awaitCard("Game 1");
    }

    @Test
    public void aMissedSpamCallShowsTheSpamCardAndAReportedNumberIsNotAskedAgain() throws Exception {
        answer(NUMBER, SPAM);
        host.onSpamOffhookCardShown();
        host.onCardClicked();

        // Both sources report each change; the number is looked up once.
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        listener(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
        listener(TelephonyManager.CALL_STATE_IDLE, null);
        awaitCard("Spam call");
        settle();
        assertTrue(texts(), texts().contains("[Spam]") && texts().contains("[Shelbyville]"));
        // The duplicate reports lead to a single lookup.
        assertEquals(1, requests("/lookup/searchsdk", 1).size());
        closeCards();

        answered(NUMBER);
        click("Spam");
        String report = requests("/lookup/report", 1).get(0);
        assertEquals(NUMBER, param(report, "number"));
        assertEquals("Spam", param(report, "tag"));
        // The report carries the number, plus the tag and type from SPAM's data.
        assertEquals("14", param(report, "type"));
        closeCards();

        answered(NUMBER);
        // The third lookup happens, but a reported number gets no card.
        requests("/lookup/searchsdk", 3);
        assertEquals("", settle());
    }

    @Test
    public void callsFromAContactShowTheContactCardsAndItsPromotion() throws Exception {
        // Registers the Contacts provider under the contacts authority, so lookups of CONTACT find
        // Alice.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        answer(CONTACT, KNOWN);

        answered(CONTACT);
        // The first answered call from a contact shows the "Record calls" promotion, which opens
        // the store.
        click("Record calls");
        assertTrue(openedTheStore());

        answered(CONTACT);
        // With that slot used today, the second call shows the contact card with the server's
        // location.
        awaitCard("Alice");
        assertTrue(texts(), texts().contains("[Springfield]"));
        closeCards();

        missed(CONTACT);
        awaitCard("Missed call");
        click("Call");
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The missed-call card's Call button dials the contact's number directly.
        assertEquals("tel:" + CONTACT, call.getDataString());
    }

    @Test
    public void anOutgoingCallShowsItsPromotionAtTheStartAndTheCallersInformationAtTheEnd() throws Exception {
        answer(NUMBER, KNOWN);
        // The outgoing-call broadcast alone brings up the promotion before the call connects.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        click("Record calls");
        assertTrue(openedTheStore());

        // The listener reports no number here; the caller card still shows the number's data from
        // the broadcast.
        listener(TelephonyManager.CALL_STATE_OFFHOOK, null);
        listener(TelephonyManager.CALL_STATE_IDLE, null);
        awaitCard("Acme Corp");
        assertTrue(texts(), texts().contains("[Telco]"));
    }

    @Test
    public void homeClosesThePromotionAndTheCallersInformationTogether() throws Exception {
        answer(NUMBER, KNOWN);
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
        awaitCard("Record calls");
        listener(TelephonyManager.CALL_STATE_OFFHOOK, null);
        listener(TelephonyManager.CALL_STATE_IDLE, null);
        awaitCard("Acme Corp");
        // Both cards are open together at this point.
        assertTrue(texts(), texts().contains("Record calls"));

        // Waits past the half-second window in which a card ignores a close.
        Thread.sleep(550);
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The home key closes both cards.
        assertEquals("", settle());
    }

    @Test
    public void promotionsShowOnceADayAndNotWhenTheCallerIdAppIsInstalled() throws Exception {
        answer(NUMBER, SPAM);
        answered(NUMBER);
        click("Get Caller ID");
        assertTrue(openedTheStore());
        // Clicking the promotion counts one show for slot 1.
        assertEquals(1, host.getSlotCount(1));

        // The slot's card showed today: the spam card with its buttons instead.
        answered(NUMBER);
        awaitCard("Not spam");
        closeCards();

        PackageInfo callerId = new PackageInfo();
        callerId.packageName = "com.whosthat.callerid";
        // With the caller-ID app installed, neither of the next two calls shows a card.
        shadowOf(app().getPackageManager()).installPackage(callerId);
        answered(NUMBER);
        missed(NUMBER);
        assertEquals("", settle());
        assertEquals(2, requests("/lookup/searchsdk", 2).size());
    }

    @Test
    public void aSuspectedSpamCallAsksWhetherItWasSpamAndSendsTheAnswer() throws Exception {
        answer(NUMBER, SUSPECT);
        answered(NUMBER);
        awaitCard("Was this a spam call?");
        // The first log request carries no value parameter.
        assertEquals(null, param(requests("/lookup/log", 1).get(0), "value"));
        click("No");
        List<String> log = requests("/lookup/log", 2);
        // Answering "No" logs value 0 with the number's e164.
        assertEquals("0", param(log.get(1), "value"));
        assertEquals(NUMBER, param(log.get(1), "e164"));
        assertEquals("", settle());

        missed(NUMBER);
        click("Find out");
        // The missed call shows the "Find out" promotion, counted under slot 9.
        assertTrue(openedTheStore());
        assertEquals(1, host.getSlotCount(9));

        // Both slots showed today: an answered call shows nothing, a missed one the spam card.
        answered(NUMBER);
        // The call is looked up but shows nothing.
        requests("/lookup/searchsdk", 3);
        assertEquals("", settle());
        missed(NUMBER);
        awaitCard("Spam call");
    }

    @Test
    public void aLongSpamCallGetsTheSpamCardInsteadOfThePromotion() throws Exception {
        answer(NUMBER, SPAM);
        // Sets the call's start 61 seconds back before it ends.
        answeredFor(NUMBER, 61);
        awaitCard("Not spam");
        // The spam card replaces the promotion, so slot 1 stays unused.
        assertEquals(0, host.getSlotCount(1));
    }

    @Test
    public void strangersGetTheCardOfWhatTheServerKnows() throws Exception {
        answer(NUMBER, KNOWN);
        // Called before the call; the missed call then shows the server-identified card.
        host.onAdClosed();
        missed(NUMBER);
        awaitCard("Identified by Caller ID");
        assertTrue(texts(), texts().contains("[Acme Corp]"));
        closeCards();

        // A long call gets its own promotion slot.
        answeredFor(NUMBER, 31);
        click("Who was it?");
        assertTrue(openedTheStore());
        // The long call's promotion counts under slot 4, not slot 3.
        assertEquals(1, host.getSlotCount(4));
        assertEquals(0, host.getSlotCount(3));

        // Not known to the server: the number alone.
        answers.clear();
        missed(NUMBER);
        awaitCard("Not in your contacts");
        click("Add contact");
        // The Add contact button opens the contact insert screen.
        assertEquals(Intent.ACTION_INSERT, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void aNumberNobodyTaggedAsksForATagOnce() throws Exception {
        // Data with neither title nor tag, so the card asks for a tag.
        answer(NUMBER, "{'type':1,'e164':'+15550100'}");
        answered(NUMBER);
        click("Scam");
        String report = requests("/lookup/report", 1).get(0);
        assertEquals("Scam", param(report, "tag"));
        // The report carries the chosen tag and the number's e164 from the data.
        assertEquals("+15550100", param(report, "e164"));
        assertEquals("", settle());

        answered(NUMBER);
        // The number is looked up again, but once tagged it gets no card.
        requests("/lookup/searchsdk", 2);
        assertEquals("", settle());
    }

    @Test
    public void withoutTheServerTheCardShowsTheNumber() throws Exception {
        // Points the lookups at an address where the test's server is not listening; stop()
        // restores the saved setting.
        System.setProperty("caller.api", "http://127.0.0.1:9");
        answered(NUMBER);
        View card = awaitCard("Not in your contacts");
        // The card shows the raw number.
        assertTrue(texts(), texts().contains("[" + NUMBER + "]"));
        // Its own card background, as the other caller cards have.
        assertNotNull(((View) find(card, "Not in your contacts", true).getParent()).getBackground());
    }

    @Test
    public void anAnswerWithoutDataShowsTheNumber() throws Exception {
        // The server replies with code 0 and a null data field.
        answer(NUMBER, "null");
        answered(NUMBER);
        awaitCard("Not in your contacts");
    }

    /** The phone's contacts: Alice, CONTACT. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            // Phone rows list CONTACT under contact id 1.
            if (path.startsWith("/data/phones")) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"contact_id", "data1", "times_contacted"});
                cursor.addRow(new Object[] {1, CONTACT, 0});
                return cursor;
            } else if (path.equals("/phone_lookup/" + CONTACT)) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
                cursor.addRow(new Object[] {1});
                return cursor;
            } else if (path.equals("/contacts") && "1".equals(args[0])) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name"});
                cursor.addRow(new Object[] {1, "Alice"});
                return cursor;
            }
            return new MatrixCursor(new String[] {"_id"});
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
