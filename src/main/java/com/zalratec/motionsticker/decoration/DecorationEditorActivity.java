/*
 * Hosts the sticker editor for an image Uri passed as the intent data. onCreate creates a
 * DecorationController and an ImageSaver sized by getEditorSize, then starts loading. The load
 * result arrives on mHandler as message 1, goes to ImageSaver.finishLoading and comes back through
 * onResult. A successful result becomes the first check point and is attached to the StickerEditor
 * together with the intent's "resource_id"; only then does the controller have a screen, which
 * onBackPressed checks. Later intents update the sticker text using their own "resource_id".
 */
package com.zalratec.motionsticker.decoration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.BaseActivity;
import com.zalratec.motionsticker.utils.DensityUtils;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ImageSaver;
import com.zalratec.motionsticker.utils.ToastUtils;

public class DecorationEditorActivity extends BaseActivity implements ImageSaver.ResultListener {


    @Override
    protected String getPageName() {
        return "DecorationEditor";
    }
    /**
     * Message 1 carries the load result code in arg1 and the bitmap in obj. If finishLoading
     * throws, it is called again with the same code and a null bitmap.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        editorView.finishLoading(msg.arg1, (Bitmap) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        editorView.finishLoading(msg.arg1, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = new DecorationController();

        int[] size = getEditorSize();
        editorView = new ImageSaver(size[0],size[1]);
        editorView.setContext(this);
        editorView.setListener(this);

        editorView.loadFromIntent(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(editorView != null)
        {
            // Undoes the setContext and setListener calls made in onCreate.
            editorView.setContext(null);
            editorView.setListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logEvent("key_sticker_show","sticker_editor_show");
        // Once a result has arrived, each return to the screen calls updateText with -1.
        if(hasResult)
            controller.getStickerManager().updateText(-1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "resource_id" extra gives 0.
        int id = intent.getIntExtra("resource_id", 0);
        controller.getStickerManager().updateText(id);
    }

    public static void startEditor(Context mContext, Uri mImageUri) {
        Intent intent = new Intent(mContext, DecorationEditorActivity.class);
        intent.setData(mImageUri);
        mContext.startActivity(intent);
    }

    /**
     * Returns three square sizes, chosen by screen width: up to 900, up to 1280, or wider.
     */
    public static Point[] getEditorSizes(){
        if(DensityUtils.screenWidth<=900){
            return new Point[]{new Point(1000, 1000), new Point(840, 840), new Point(1080, 1080)};
        }else if(DensityUtils.screenWidth<=1280){
            return new Point[]{new Point(1000, 1000), new Point(1400, 1400), new Point(1800, 1800)};
        }else{
            return new Point[]{new Point(1800, 1800), new Point(2400, 2400), new Point(3000, 3000)};
        }
    }

    /**
     * Uses the middle entry. For example, a 1080-pixel-wide screen falls in the second band and
     * gets 1400 x 1400.
     */
    public static int[] getEditorSize() {
        Point[] sizes = getEditorSizes();
        return new int[]{sizes[1].x, sizes[1].y};
    }


    private DecorationController controller;
    private boolean hasResult;


    private ImageSaver editorView;

    /**
     * hasResult is set for every outcome. A negative code or a null bitmap shows the open error
     * and finishes. Only code 0 builds the editor, in this order: lock portrait, record the check
     * point, mark a pending result, set up the layout, then attach the bitmap and resource id. An
     * OutOfMemoryError during this setup finishes the activity.
     */
    @Override
    public void onResult(int errorCode, Bitmap result) {
        hasResult = true;
        if (errorCode < 0 || result == null) {
            showOpenError();
            return;
        }else if(errorCode == 0){
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                controller.getOperationQueue().addCheckPoint(result);
                controller.getOperationQueue().setPendingResult(true,null);
                controller.setupLayout(this);
                int id = getIntent().getIntExtra("resource_id", 0);
                controller.getStickerManager().attachHost(controller, result,id);
            } catch (OutOfMemoryError e) {
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        EventLogger.logEvent("key_sticker_click","sticker_back_click");
        // While the image still loads the controller has no screen yet, so back just leaves.
        if (controller.getActivity() == null) {
            finish();
            return;
        }
        controller.onBackPressed();
    }



    public void showOpenError() {
        ToastUtils.showToast(R.string.open_error);
        finish();
    }


}
