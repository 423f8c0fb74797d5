/*
 * Opens FullScreenShareActivity the way a user reaches it: by building SingleCardResultActivity
 * from ResultPageTesting.snapshot and tapping its thumbnail. It then checks what the page shows,
 * its three share buttons and its "try another" button, for a photo and for a video. share()
 * follows a button's request for a result into SendShareActivity, runs that page, checks that it
 * finished with 103, and returns the intent it started. The mode set through AppPrefs before
 * opening decides where "try another" leads.
 */
package com.zalratec.motionsticker.resultpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ShellTesting;
import com.zalratec.motionsticker.imagepicker.ImagePickerActivity;
import com.zalratec.motionsticker.utils.AppPrefs;
import com.zalratec.motionstickerlib.MotionStickerActivity;
import com.zalratec.motionstickerlib.MotionStickerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The full-screen page that the result page's thumbnail opens: the picture or the looping video,
 * its share buttons, which go through the share deep link, and "try another".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShellTesting.freshProcess();
        // Registers an app that takes shared images, so the third share button has a system share
        // target.
        ResultPageTesting.addGallery(app);
        // A share needs room on the storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private FullScreenShareActivity open(boolean isPhoto, String path) {
        SingleCardResultActivity result = Robolectric.buildActivity(SingleCardResultActivity.class,
                ResultPageTesting.snapshot(isPhoto, path)).setup().get();
        // Tapping the thumbnail is what starts the full-screen page, so its intent is built here
        // rather than by hand.
        result.findViewById(R.id.result_page_achieve).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        return Robolectric.buildActivity(FullScreenShareActivity.class, intent).setup().get();
    }

    /**
     * Taps a share button and runs the page that the deep link reaches; it hands the share on.
     * Returns what that page started, if anything.
     */
    private Intent share(FullScreenShareActivity page, int button) {
        // Clears earlier starts so that the request read next comes from this tap.
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(SendShareActivity.class.getName(),
                app.getPackageManager().resolveActivity(request.intent, 0).activityInfo.name);
        android.app.Activity sender = Robolectric.buildActivity(SendShareActivity.class, request.intent).setup().get();
        // Runs the work SendShareActivity posted before its finish and result are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sender.isFinishing());
        assertEquals(103, shadowOf(sender).getResultCode());
        Intent sent = shadowOf(sender).getNextStartedActivity();
        // Clears the page's queue again, so the later "try another" check sees only what that
        // button starts.
        shadowOf(page).clearNextStartedActivities();
        return sent;
    }

    @Test
    public void aPhotoIsSharedThroughTheDeepLinkAndTryAnotherPicksTheNextPhoto() throws Exception {
        File photo = ResultPageTesting.savedPhoto();
        // The sticker editor's photo: the home screen's sticker tile set the mode.
        AppPrefs.setModeThree();
        FullScreenShareActivity page = open(true, photo.getPath());
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.save_img)).getDrawable()).getBitmap();
        // savedPhoto() is a blue JPEG. The centre pixel is checked with a margin because JPEG
        // compression shifts exact values.
        assertTrue(Color.blue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);

        share(page, R.id.share_item_1);
        // No Facebook app is installed under Robolectric, so that share only shows a toast. The
        // same holds for Instagram below.
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        share(page, R.id.share_item_2);
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        Intent sent = share(page, R.id.share_item_3);
        // The third button reaches the registered gallery as an ACTION_SEND of type image/jpg that
        // carries the file's URI.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpg", sent.getType());
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        page.findViewById(R.id.back_home_btn).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), next.getComponent().getClassName());
        // In mode three, "try another" reopens the image picker in pick mode.
        assertTrue(next.getBooleanExtra("is_pick_mode", false));
    }

    @Test
    public void aVideoLoopsIsSharedAsAVideoAndTryAnotherOpensTheCamera() throws Exception {
        File video = new File(app.getFilesDir(), "PlayCam_1.mp4");
        // An empty file is enough, because playback goes through ShadowMediaPlayer with the media
        // info registered below.
        video.createNewFile();
        // The camera's video: its button set the mode.
        AppPrefs.setModeFive();
        FullScreenShareActivity page = open(false, video.getPath());
        VideoView videoView = page.findViewById(R.id.save_video);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(Uri.fromFile(video).toString(), shadowOf(videoView).getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.setDataSource(video.getPath());
        player.prepare();
        // Registers a 1000 ms media info for the path, prepares a player and hands it to the
        // page's prepared listener, which must set it looping and start it.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());
        // For a video, the action button carries the video text.
        assertEquals(app.getString(R.string.result_page_video_btn_text),
                ((TextView) page.findViewById(R.id.ad_action_btn)).getText().toString());

        Intent sent = share(page, R.id.share_item_3);
        // A video is shared with type video/mp4 and the video file's URI.
        assertEquals("video/mp4", sent.getType());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // The camera's manager keeps the first application of the process: start it with this one.
        ShellTesting.setStatic(MotionStickerManager.class, "instance", null);
        // Runs the application's onCreate again after the manager's instance is reset.
        app.onCreate();
        page.findViewById(R.id.back_home_btn).performClick();
        // In mode five, "try another" starts MotionStickerActivity, which is read from the
        // application's shadow rather than the page's.
        assertEquals(MotionStickerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
