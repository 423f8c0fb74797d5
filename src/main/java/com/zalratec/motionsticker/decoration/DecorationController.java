/*
 * Drives the sticker decoration screen: it inflates the layout, handles back and save from the top
 * bar, and routes the save result to the result page. setupLayout must run before the other screen
 * actions, because it sets the activity and views they use; until then getActivity and
 * getActionLayout return null. Saving ends sticker editing, resets the pending result in the
 * OperationQueue and saves the StickerEditor's base bitmap through ImageSaver. After an optional
 * SaveAdDialog, it opens SingleCardResultActivity and finishes the editor. The StickerEditor and
 * OperationQueue are created with the controller, so they exist before any layout.
 */
package com.zalratec.motionsticker.decoration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.ad.savead.SaveAdController;
import com.zalratec.motionsticker.ad.savead.SaveAdDialog;
import com.zalratec.motionsticker.resultpage.SingleCardResultActivity;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.EventLogger;
import com.zalratec.motionsticker.utils.ImageSaver;
import com.zalratec.motionsticker.utils.ToastUtils;
import com.zalratec.motionsticker.view.TopBarLayout;

public class DecorationController {


    private Activity mActivity = null;
    /**
     * Receives this controller so its check points can reach the StickerEditor through
     * getStickerManager.
     */
    private OperationQueue operationQueue = new OperationQueue(this);
    private StickerEditor stickerContainer = new StickerEditor();


    public void setupLayout(Activity activity) {
        mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then set as the whole activity content.
        contentView = inflater.inflate(R.layout.activity_decoration, null);
        mActivity.setContentView(contentView);

        actionLayout = (RelativeLayout) contentView.findViewById(R.id.actionLayout);

        TopBarLayout topBarLayout = (TopBarLayout) contentView.findViewById(R.id.decoration_top_bar);
        topBarLayout.setOnBackClickListener(new TopBarLayout.OnBackClickListener() {
            @Override
            public void onBackClick() {
                logClick("sticker_up_click");
                onBackPressed();
            }
        });

        topBarLayout.setOnRightClickListener(new TopBarLayout.OnRightClickListener() {
            @Override
            public void onRightClick() {
                SaveAdController.getInstance().preloadAd();
                logClick("sticker_save_click");
                // Runs before getBaseBitmap is read below, so editing is closed before the image
                // is taken for saving.
                stickerContainer.getMenuController().finishEditing();
                operationQueue.setPendingResult(false,null);

                final EditorHelper bRO = new EditorHelper();
                // The EditorHelper shown here stays up until onSaved dismisses it, just before the
                // result is handled.
                bRO.show(mActivity);

                ImageSaver imageSaver = new ImageSaver();
                // The third argument passes no tag, and the callback ignores its tag.
                imageSaver.startSave(mActivity, getStickerManager().getBaseBitmap(), null, new ImageSaver.SaveCallback() {
                    @Override
                    public void onSaved(final int errorCode, final Uri result, Object tag) {
                        bRO.dismiss();
                        onSaveResult(errorCode, result);
                    }
                });
            }
        });
    }

    private View contentView;
    private RelativeLayout actionLayout;

    /**
     * When the save ad dialog is enabled, handling of the outcome waits until that dialog is
     * dismissed; otherwise it happens at once. Error code 0 opens the result page, and any other
     * code shows the storage-full toast.
     */
    private void onSaveResult(final int errorCode, final Uri result) {
        if (SaveAdController.getInstance().isSaveDialogEnabled()) {
            SaveAdDialog dialog = new SaveAdDialog(mActivity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (errorCode == 0) {
                        openResultPage(result);
                    } else {
                        ToastUtils.showToast(R.string.sdcard_full_text);
                    }
                }
            });
            dialog.show();
        } else {
            if (errorCode == 0) {
                openResultPage(result);
            } else {
                ToastUtils.showToast(R.string.sdcard_full_text);
            }
        }

    }

    /**
     * Passes the saved Uri as a string under "share_uri", with "activity_enter" set to 2 and type
     * image/jpg. A null Uri shows an open-error toast instead. The editor activity finishes in
     * both cases.
     */
    private void openResultPage(Uri result) {
        if (result != null) {
            Intent intent = new Intent(mActivity, SingleCardResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("share_uri", result.toString());
            bundle.putInt("activity_enter", 2);
            intent.putExtras(bundle);
            intent.setType("image/jpg");
            mActivity.startActivity(intent);
        } else {
            ToastUtils.showToast(R.string.open_error);
        }
        mActivity.finish();
    }

    private void logClick(String key){
        EventLogger.logEvent("key_sticker_click",key);
    }

    public void onBackPressed() {
        // With at least one sticker placed, back asks for confirmation. Keep only closes the
        // dialog, discard closes it and finishes the activity, and tapping outside cancels the
        // dialog. With no stickers the activity finishes immediately.
        if(stickerContainer.getStickers().size() > 0){
            final Dialog dialog = new Dialog(mActivity, R.style.RateDialog);
            View view = View.inflate(getActivity(), R.layout.collage_sticker_abandon_dialog, null);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            TextView keepEdit =view.findViewById(R.id.dialog_title_keep);
            TextView discardEdit =view.findViewById(R.id.dialog_title_discard);
            keepEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logClick("sticker_keep_click");
                    dialog.dismiss();
                }
            });
            discardEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logClick("sticker_discard_click");
                    dialog.dismiss();
                    mActivity.finish();
                }
            });
            dialog.show();
            EventLogger.logEvent("key_sticker_show","sticker_give_show");
        }else{
            mActivity.finish();
        }
    }


    public Activity getActivity() {
        return mActivity;
    }

    public StickerEditor getStickerManager() {
        return stickerContainer;
    }

    public OperationQueue getOperationQueue() {
        return operationQueue;
    }


    /**
     * Returns null until setupLayout has run.
     */
    public ViewGroup getActionLayout() {
        return actionLayout;
    }
}
