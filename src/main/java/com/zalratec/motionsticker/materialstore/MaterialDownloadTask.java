/*
 * Downloads one product's zip in the background and installs it into the accessory material
 * directory, reporting progress and failure to its listeners. doInBackground streams the zip to
 * the temp material directory and then calls installProduct. That method unzips the archive,
 * builds the product's index.png icon, renames its folders and adds the item to DownloadManager's
 * cache. Progress goes out through publishProgress, so listeners get onProgress on the UI thread,
 * while onFailure is called directly from the background thread. When the task ends, onPostExecute
 * removes it from DownloadManager's registry by product id.
 */
package com.zalratec.motionsticker.materialstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zalratec.motionsticker.decoration.panel.PackDecorationItem;
import com.zalratec.motionsticker.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MaterialDownloadTask extends AsyncTask<Void, Long, Void> {
    ProductInformation product;

    /**
     * Copy-on-write lets addListener and removeListener run while the loops below iterate over the
     * listeners.
     */
    private List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean cancelled = false;
    private HttpURLConnection connection = null;
    private String zipPath;
    private long totalBytes = 0;
    private long downloadedBytes = 0;
    private float progressScale = 1.0f;

    public MaterialDownloadTask(ProductInformation product, DownloadListener listener) {
        this.product = product;
        zipPath = MaterialPaths.getTempMaterialDir() + this.product.mProductId + ".zip";
        // Download progress is reported against 1.1 times the size, leaving the last part of the
        // bar for installation. With 1,000,000 bytes the max is 1,100,000, so a finished download
        // shows about 91% until installProduct publishes totalBytes of totalBytes.
        progressScale = 1.1f;
        mListeners.add(listener);
    }

    /**
     * 装饰品安装
     **/
    private void installProduct() {
        try {
            //先解压缩文件到product存储目录下
            MaterialUnzipper.unzip(zipPath, MaterialTypeMapper.getMaterialPath(ProductType.ACCESSORY, true) + product.mProductId);
            //删除zip文件
            if (new File(zipPath).exists()) {
                new File(zipPath).delete();
            }
            //将icon和图片重命名
            File dir = new File(MaterialTypeMapper.getMaterialPath(ProductType.ACCESSORY, true) + product.mProductId
                    + "/" + product.mProductId);
            // The archive is expected to hold a folder named after the product id; its parent is
            // the product directory, where index.png, icon and img end up. If that folder is
            // absent, nothing is registered and neither a failure nor final progress is reported.
            if (dir.exists()) {
                // fetchBytes reuses the connection field, which doInBackground has already
                // disconnected by this point.
                byte[] iconBytes = fetchBytes(product.mIconUrl);
                if (iconBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                    saveBitmap(bitmap, dir.getParent(), "/index.png");
                } else {
                    //备胎

                    FileCopyUtils.copyFile(dir.listFiles()[0].getPath(), dir.getParent() + "/index.png");
                }

                // The id folder becomes icon and the id_img folder becomes img, giving the layout
                // on which the PackDecorationItem is created.
                dir.renameTo(new File(dir.getParent() + "/" + "icon"));

                File resorceFolder = new File(dir.getParent() + "/" + product.mProductId + "_img");
                resorceFolder.renameTo(new File(dir.getParent() + "/" + "img"));

                //创建PackDecorationItem
                PackDecorationItem item = new PackDecorationItem(dir.getParent());
                DownloadManager.getInstance().addDownloadedProduct(item);

                // Reporting totalBytes of totalBytes ends the progress at 100%, past the scaled
                // maximum used while downloading.
                publishProgress(totalBytes, totalBytes);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(product.mZipUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "photo_wonder");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(60 * 1000);
            // Identity encoding keeps the response uncompressed, so bytes read match
            // getContentLength.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            totalBytes = connection.getContentLength();
            int code = connection.getResponseCode();
            // Only a 200 response is written to disk; for any other code nothing is saved, yet
            // installProduct below still runs.
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                File file = new File(zipPath);

                // Any earlier zip for this product is deleted and the parent directories are
                // created before writing starts.
                if (file.exists()) {
                    file.delete();
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                downloadedBytes = 0;
                byte[] buffer = new byte[1024 * 4];
                int readCount;

                // The loop also stops early once cancelled is true. Each chunk of up to 4 KB is
                // published with the scaled maximum.
                while (!cancelled && (readCount = inputStream.read(buffer)) != -1) {
                    Logger.debug("downloadtask", "read file size " + readCount + "sum " + downloadedBytes + "total " + totalBytes);
                    fileOutputStream.write(buffer, 0, readCount);
                    downloadedBytes += readCount;
                    publishProgress(downloadedBytes, (long) (totalBytes * progressScale));
                }
                inputStream.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            //发生异常，转发信息
            for (DownloadListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
            // A failed download returns here, skipping installProduct; the finally block still
            // closes the streams and disconnects.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            for (DownloadListener listener : mListeners) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        //开始执行解压缩操作
        installProduct();
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        onFinished(aVoid);
    }

    /**
     * Frees the product id's slot in DownloadManager, so the same product can be started again.
     */
    public void onFinished(Void aVoid) {
        DownloadManager.getInstance().removeTask(product.mProductId + "");
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        onProgress(values);
    }

    /**
     * values holds downloaded bytes first and the maximum second, matching the publishProgress
     * calls.
     */
    protected void onProgress(Long... values) {
        long downloaded = values[0];
        long total = values[1];
        for (DownloadListener listener : mListeners) {
            if (listener != null) {
                listener.onProgress(downloaded, total);
            }
        }
    }

    /**
     * A listener added mid-download gets the current progress at once instead of waiting for the
     * next chunk.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            mListeners.add(listener);
            listener.onProgress(downloadedBytes, (long) (totalBytes * progressScale));
        }
    }

    public void removeListener(DownloadListener listener) {
        if (listener != null && mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public interface DownloadListener {
        void onProgress(long progress, long max);

        void onFailure();
    }

    /**
     * Returns the whole body for a 200 response, or null for other codes or any exception. The
     * read timeout is 100 seconds.
     */
    public byte[] fetchBytes(String url) {
        byte[] result = null;
        try {
            URL d = new URL(url);
            connection = (HttpURLConnection) d.openConnection();
            connection.setRequestProperty("User-Agent", "photo_wonder");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setReadTimeout(100000);
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            InputStream inputStream = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = readStream(inputStream);
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Reads the stream to its end into memory and closes it, so callers must not reuse it.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }

    /**
     * 保存bitmap
     **/
    public void saveBitmap(Bitmap bitmap, String path, String filename) throws IOException {
        // path and filename are joined as plain strings, so filename must start with a slash, as
        // "/index.png" does. mkdir makes only the last directory level.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        File myCaptureFile = new File(path + filename);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }
}
