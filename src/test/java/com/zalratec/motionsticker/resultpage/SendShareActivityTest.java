/*
 * Sends the share deep link straight to SendShareActivity with share type, id, URI, text and URL
 * extras, then checks the intent it starts, the toast it shows and its result code. share() checks
 * that the manifest resolves the link, runs only create() on the page, and idles the main looper
 * so posted work finishes before the checks. The first test also counts ShareHandlerFactory's
 * handlers before and after an app that takes images is registered.
 */
package com.zalratec.motionsticker.resultpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.zalratec.motionsticker.resultpage.share.ShareHandlerFactory;
import com.zalratec.motionsticker.resultpage.share.SystemShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share page's deep link: the invisible page hands the photo or link to the chosen share
 * target and finishes with 103 (handed on).
 */
@RunWith(RobolectricTestRunner.class)
public class SendShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity share(int shareType, int shareId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("playcam://playcam.zalratec.com/send_share"));
        intent.putExtra("ShareType", shareType);
        intent.putExtra("ShareID", shareId);
        intent.putExtra("ShareURI", "file:///sdcard/DCIM/PlayCam/p.jpg");
        intent.putExtra("ShareText", "Look");
        intent.putExtra("shareUrl", "http://example.com/p");
        // The manifest takes the deep link to the page.
        assertEquals(SendShareActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Only create() runs, so the checks see what the page does in onCreate and in anything it
        // posts to the looper.
        Activity page = Robolectric.buildActivity(SendShareActivity.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void aPhotoGoesToTheSystemShareWhenAnAppTakesIt() {
        // With no app taking images there are two handlers. After the gallery is registered, a
        // third one appears at index 2 as a SystemShareHandler. Each count uses a new Activity.
        assertEquals(2, ShareHandlerFactory.getShareHandlers(Robolectric.buildActivity(Activity.class).get()).size());
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception that this test method does not declare, so
            // the exception is rethrown as an AssertionError.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        assertTrue(ShareHandlerFactory.getShareHandlers(Robolectric.buildActivity(Activity.class).get()).get(2) instanceof SystemShareHandler);

        // Type 3 with id 9 reaches the system share. Id 9 is also what the result page's third
        // share button sends.
        Activity page = share(3, 9);
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.parse("file:///sdcard/DCIM/PlayCam/p.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(page.isFinishing());
        // The page finishes with 103 even though it started another app.
        assertEquals(103, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutTheAppALinkOrPhotoShareOnlyTellsTheUser() {
        // Type 2 with id 20 only shows an Instagram toast, and the page still returns 103.
        Activity page = share(2, 20);
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(103, shadowOf(page).getResultCode());

        // Type 3 with id 7 goes to Facebook instead, so the id chooses the target within a type.
        share(3, 7);
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
    }
}
