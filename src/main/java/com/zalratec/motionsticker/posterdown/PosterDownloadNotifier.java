package com.zalratec.motionsticker.posterdown;

import android.content.Context;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.PopCollageApplication;

/**
 * Lazily created singleton. The five-entry arrays alternate sticker and poster resources in the
 * same even/odd order that markFinished uses for types 0-4.
 */
public class PosterDownloadNotifier {
    private static PosterDownloadNotifier instance = null;

    private Context mAppContext = null;
    private int[] notificationContentIds = {R.string.collage_new_sticker_notification_content, R.string.collage_new_poster_notification_content,
            R.string.collage_new_sticker_notification_content, R.string.collage_new_poster_notification_content,
    R.string.collage_new_sticker_notification_content};
    private int[] notificationIconIds = {R.drawable.collage_sticker_download_notification_one, R.drawable.collage_poster_download_notification_one,
            R.drawable.collage_sticker_download_notification_two, R.drawable.collage_poster_download_notification_two,
            R.drawable.collage_sticker_download_notification_three};

    private PosterDownloadNotifier(){
        mAppContext = PopCollageApplication.getInstance();
    }

    public static PosterDownloadNotifier getInstance(){
        if (instance == null){
            synchronized (PosterDownloadNotifier.class){
                if (instance == null){
                    instance = new PosterDownloadNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Types 0, 2 and 4 count as stickers and 1 and 3 as posters. Any other type only sets its
     * per-type flag. Starting from "", finishing 0 and then 2 gives "0,2,".
     */
    public void markFinished(int type){
        PosterDownloadConfig.markPosterFinished(type);
        switch (type) {
            case 0:
            case 2:
            case 4:{
                String stickerSeq = PosterDownloadConfig.getStickerFinishSeq();
                // The contains() check keeps each type to one entry. It is exact only while types
                // stay single digits.
                if (!stickerSeq.contains(String.valueOf(type))) {
                    PosterDownloadConfig.setStickerFinishSeq(stickerSeq + type + ",");
                }
                // Set on every sticker finish, even when the type was already in the sequence.
                PosterDownloadConfig.setGridStickerNewTag(true);
            }
            break;
            case 1:
            case 3: {
                String posterSeq = PosterDownloadConfig.getPosterFinishSeq();
                if (!posterSeq.contains(String.valueOf(type))) {
                    PosterDownloadConfig.setPosterFinishSeq(posterSeq + type + ",");
                }
            }
            break;
        }
    }
}
