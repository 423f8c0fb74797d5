/*
 * Writes a snapshot of a bitmap to a randomly named .dat file in the temp directory without
 * blocking the caller. saveAsync copies the bitmap and hands the copy to a SaveBitmapTask on the
 * thread pool. doInBackground writes it with saveToFile, and onPostExecute on the main thread
 * clears the processing flag and dismisses saveListener if one is set. The file name is fixed per
 * instance, so every save from one check point targets the same file.
 */
package com.zalratec.motionsticker.decoration;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.lib.utils.ImageFileUtils;

import com.zalratec.motionsticker.template.PlayCamResources;
import com.zalratec.motionsticker.utils.EditorHelper;
import com.zalratec.motionsticker.utils.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class BitmapCheckPoint {

    private EditorHelper saveListener;
    private StickerEditor stickerManager;
    private int mPosition;
    private final String fileName;
    private boolean processing;
    /**
     * Resolved once when the class loads, from PlayCamResources.getTempDir.
     */
    private static final String cacheDir;
    private SaveBitmapTask saveTask;

    /**
     * Accepts only plain files whose names end in ".dat", the extension given to each check point
     * file.
     */
    private static final FileFilter datFileFilter;

    static {
        cacheDir = PlayCamResources.getTempDir();
        datFileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isDirectory() && file.getName().matches("^.*\\.dat$");
            }
        };
    }

    public BitmapCheckPoint(int position, StickerEditor stickerManager) {
        fileName = randomFileName() + ".dat";
        processing= false;
        saveTask = new SaveBitmapTask();
        this.stickerManager = stickerManager;
        this.mPosition = position;
    }


    public void saveAsync(Bitmap bitmap) {
        // An AsyncTask can be executed only once, so a finished task is replaced before it is
        // reused.
        if(saveTask.getStatus()==AsyncTask.Status.FINISHED){
            saveTask = new SaveBitmapTask();
        }
        try {
            // Skips null, recycled or config-less bitmaps, because copy() needs a config.
            if (bitmap != null && bitmap.getConfig()!=null && !bitmap.isRecycled()) {
                // The background task gets its own immutable copy, so the caller may change or
                // recycle the original during the write. An OutOfMemoryError while copying is
                // caught, and nothing is saved.
                Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), false);
                if(copyBitmap != null){
                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,copyBitmap);
                }
            }
        }catch (OutOfMemoryError outMemEx){
            outMemEx.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected Void doInBackground(Bitmap... args) {
            Bitmap bitmap = args[0];
            Logger.info("CheckPoint", "Save Run");
            saveToFile(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Logger.info("CheckPoint", "Save finished.");
            try {
                if (processing) {
                    processing = false;
                    Logger.info("CheckPoint", "after processing");
                }
                if (saveListener != null) {
                    saveListener.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private void saveToFile(Bitmap bitmap) {
        File file = null;
        try {
            final File cacheDirFile = new File(cacheDir);
            // The result of mkdirs is not checked. A missing directory surfaces as an IOException
            // from createNewFile.
            cacheDirFile.mkdirs();
            file = new File(cacheDir, fileName);
            file.createNewFile();

            // Writes at JPEG quality 100 into the .dat file.
            ImageFileUtils.saveBitmapUsingJpegTurbo(bitmap, 100, file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (java.lang.ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        // The file is marked with deleteOnExit even when writing failed, as long as the File
        // object was created.
        if (file != null) {
            file.deleteOnExit();
        }
    }

    // Ten random lowercase letters
    private String randomFileName() {
        String ret = new String();
        for (int i = 0; i < 10; i++) {
            // Math.random()*26 lies in [0, 26), so adding 'a' and casting gives 'a' through 'z'.
            // For example, 0.5 gives 13 + 'a' = 'n'.
            ret += (char) (Math.random() * 26 + 'a');
        }
        return ret;
    }

}
