/*
 * Opens ResultPageActivity with the camera's snapshot intent, redirected to this class, and a
 * "card_type_list" extra naming the cards to show. It then checks the list's rows and views.
 * open() idles the main looper after setup, so the list's rows exist before findViewById searches
 * them.
 */
package com.zalratec.motionsticker.resultpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.resultpage.item.CardItemType;
import com.zalratec.motionsticker.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The result page with a list of cards: it shows the cards that its extra names.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPageActivityTest {

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        ResultPageTesting.addGallery(RuntimeEnvironment.getApplication());
    }

    private ListView open(CardItemType... cards) throws Exception {
        File photo = ResultPageTesting.savedPhoto();
        Intent intent = ResultPageTesting.snapshot(true, photo.getPath());
        intent.setClass(RuntimeEnvironment.getApplication(), ResultPageActivity.class);
        // The cards go in as an ArrayList, which putExtra stores as a Serializable.
        intent.putExtra("card_type_list", new ArrayList<>(Arrays.asList(cards)));
        ResultPageActivity page = Robolectric.buildActivity(ResultPageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned list's context is the activity, which the first test uses to read the
        // activity's started requests.
        return page.findViewById(R.id.cart_item_list_view);
    }

    @Test
    public void theListedCardsShowAndTheShareCardSharesThroughTheDeepLink() throws Exception {
        ListView list = open(CardItemType.SAVE_AND_SHARE, CardItemType.AD);
        // A header, the two cards and the footer.
        assertEquals(4, list.getCount());
        // Only the listed cards appear: there is no rate card, but there is the ad card's list
        // item.
        assertNull(list.findViewById(R.id.rate_card_stars));
        assertNotNull(list.findViewById(com.duapps.scene.R.id.toolbox_normal_listitem_name));
        ViewGroup buttons = list.findViewById(R.id.share_buttons);
        assertEquals(3, buttons.getChildCount());

        // The third share button requests a result with code 100, the send_share deep link and
        // ShareID 9.
        buttons.getChildAt(2).performClick();
        ShadowActivity.IntentForResult request = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals("playcam://playcam.zalratec.com/send_share", request.intent.getDataString());
        assertEquals(9, request.intent.getIntExtra("ShareID", 0));
    }

    @Test
    public void aRateCardPastItsLimitIsLeftOut() throws Exception {
        // On a fresh start the rate card shows. After the stored show count is set to 3 it is left
        // out, and only the header and footer remain, a count of 2.
        assertNotNull(open(CardItemType.RATE).findViewById(R.id.rate_card_stars));
        AppPrefs.setRcShowCount(3);
        ListView list = open(CardItemType.RATE);
        assertEquals(2, list.getCount());
        assertNull(list.findViewById(R.id.rate_card_stars));
    }
}
