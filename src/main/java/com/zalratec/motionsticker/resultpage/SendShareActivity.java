/*
 * Runs one share request and hands its outcome back to the caller as a result code. onCreate reads
 * the share kind (ShareType, 3 by default) and the target (ShareID, 0 by default), plus the extras
 * that kind needs. startShare then gets a handler from ShareHandlerFactory for the target and
 * calls the matching share method. A method returning true ends the page with 103 at once.
 * Otherwise the page waits for onActivityResult, which lets the handler see the result first, or,
 * for target 3, for a later onResume.
 */
package com.zalratec.motionsticker.resultpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalratec.motionsticker.resultpage.share.ShareHandler;
import com.zalratec.motionsticker.resultpage.share.ShareHandlerFactory;

public class SendShareActivity extends Activity implements ShareHandler.ShareCallback {

    public int shareType = 3;
    private int shareId = 0;
    private Uri mUri = null;
    private boolean fullScreen;
    private String shareText = "";
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareImagePath = "";
    private boolean toMsgActivity = true;
    private float duration;
    private int linkcardUseImg;
    private String videoUrl;

    private ShareHandler shareHandler;
    /**
     * Together with resumeCount, lets a target-3 share end the page when the user comes back to
     * it.
     */
    private boolean finishOnResume = true;
    private int resumeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Full screen unless the caller passes full_screen as false.
        fullScreen = getIntent().getBooleanExtra("full_screen", true);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        shareType = getIntent().getIntExtra("ShareType",
                3);
        shareId = getIntent().getIntExtra("ShareID",
                0);
        String path = getIntent().getStringExtra("ShareURI");
        toMsgActivity = getIntent().getBooleanExtra("isToMsgActivity", true);
        switch (shareType) {
        // Kind 3 needs a uri; without ShareURI the page ends with 102 before any handler is made.
        case 3:
            shareText = getIntent().getStringExtra("ShareText");
            if (path != null) {
                mUri = Uri.parse(path);
            }
            if (mUri == null) {
                finishWithResult(102);
                return;
            }
            break;
        // Kinds 2 and 4 read the same link extras, and their uri stays null without ShareURI.
        case 2:
            shareUrl = getIntent().getStringExtra("shareUrl");
            shareTitle = getIntent().getStringExtra("shareTitle");
            shareDesc = getIntent().getStringExtra("shareDesc");
            if (path != null) {
                mUri = Uri.parse(path);
            }
            break;
        case 4:
            shareUrl = getIntent().getStringExtra("shareUrl");
            shareTitle = getIntent().getStringExtra("shareTitle");
            shareDesc = getIntent().getStringExtra("shareDesc");
            if (path != null) {
                mUri = Uri.parse(path);
            }
            break;
        // Kind 1 reads the video extras, with duration 2.0 and linkcard_useimg 1 by default.
        case 1:
            shareUrl = getIntent().getStringExtra("shareUrl");
            shareImagePath = getIntent().getStringExtra("shareImagePath");
            duration = getIntent().getFloatExtra("duration", 2.0f);
            linkcardUseImg = getIntent().getIntExtra("linkcard_useimg", 1);
            videoUrl = getIntent().getStringExtra("videoUrl");
            break;
        }
        startShare();
    }

    private void startShare() {
        if (shareId == 13)
            checkFinishing();
        shareHandler = ShareHandlerFactory.createHandler(shareId, this);
        boolean shareOK = false;
        // An unknown kind calls no share method, so shareOK stays false and the page stays open.
        switch (shareType) {
        case 3:
            shareOK = shareHandler.sharePhoto(this,
                    shareText, mUri, this);
            break;
        case 2:
            shareOK = shareHandler.shareLink(
                    this, mUri, shareUrl, shareTitle, shareDesc, this,
                    toMsgActivity);
            break;
        case 4:
            shareOK = shareHandler.sharePhotoWithText(
                    this, mUri, shareUrl, shareTitle, shareDesc, this,
                    toMsgActivity);
            break;
        case 1:
            shareOK = shareHandler.shareVideo(this, shareUrl,
                    shareImagePath, duration, linkcardUseImg, videoUrl, this);
            break;
        }
        if (shareOK) {
            finishWithResult(103);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The handler sees every result first, whatever its request code.
        if (shareHandler != null) {
            shareHandler.onActivityResult(this,
                    requestCode, resultCode, data);
        }
        // Request code 100 ends the page: result 101 is passed on as 101, and any other result as
        // 102.
        if (100 == requestCode) {
            switch (resultCode) {
            case 101:
                finishWithResult(101);
                break;
            default:
                finishWithResult(102);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkFinishing() {
        if (this.isFinishing()) {
            return;
        }
    }

    /**
     * Each finish in this class goes through here, so the caller always receives one of the codes
     * 101, 102 or 103.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For target 3, the first resume (right after onCreate) only moves the count from 0 to 1.
        // Any later resume, when the user comes back from the share screen, ends the page with 102
        // while finishOnResume is set.
        if (shareId == 3) {
            if (finishOnResume && resumeCount >= 1) {
                finishWithResult(102);
            }
            resumeCount++;
        }
    }

}
