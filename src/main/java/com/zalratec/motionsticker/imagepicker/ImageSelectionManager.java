/*
 * Keeps the user's image selection of at most nine URIs and decodes a reduced bitmap for each one
 * in the background. The single instance holds two lists kept in the same order: the URIs, and
 * matching SelectedImage records that each own a BitmapLoadTask. addImage inserts into both lists
 * at the same end and starts the record's task on a shared thread pool. removeImage drops the URI,
 * cancels its task and removes its record. A task stores its bitmap into the record only when it
 * finishes without being canceled.
 */
package com.zalratec.motionsticker.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.LocalImageLoader;
import com.zalratec.motionsticker.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageSelectionManager {
    
    private static final String TAG = "ImageSelectionManager";
    
    private static ImageSelectionManager instance = null;
    
    /**
     * Both the queue and the pool are set by the private constructor, which only getInstance
     * calls, so they are built once.
     */
    private static BlockingQueue<Runnable> workQueue;
    private static Executor mExecutor;
    
    /**
     * Target thumbnail width. It is computed on the first addImage as half the screen width and
     * reused afterwards; zero means it has not been computed yet.
     */
    private int thumbnailSize;
    
    private List<Uri> selectedUris;
    private ArrayList<SelectedImage> selectedItems;
    
    private ImageSelectionManager() {
        this.thumbnailSize = 0;
        this.selectedUris = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        
        int cpuCores = Runtime.getRuntime().availableProcessors();
        // Leaves one core free when there are several, so 8 cores give 7 threads and 1 core gives
        // 1. The pool has a fixed size, and extra tasks wait in the unbounded queue.
        int cpuCoresNum = cpuCores > 1 ? cpuCores - 1 : 1;
        workQueue = new LinkedBlockingQueue<Runnable>();
        mExecutor = new ThreadPoolExecutor(
                cpuCoresNum, cpuCoresNum,
                1L, TimeUnit.SECONDS,
                workQueue);
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static ImageSelectionManager getInstance() {
        if (instance == null) {
            instance = new ImageSelectionManager();
        }
        return instance;
    }
    
    /**
     * Returns the internal list itself rather than a copy, so any change made through it reaches
     * the selection directly.
     */
    public List<Uri> getSelectedUris() {
        return this.selectedUris;
    }
    
    public void clear(final Context context) {
        this.clearSelection(context);
    }
    
    /**
     * The context is unused; the count is the size of the URI list.
     */
    public int countSelected(final Context context) {
        return this.selectedUris.size();
    }
    
    public boolean addImage(final Context context, final Uri uri, final boolean top) {
        boolean b = false;
        // at most nine images can be selected
        if (this.countSelected(context) < 9) {
            if (top) {
                // A top insert goes to index 0 in both lists, which keeps the two lists in the
                // same order.
                this.selectedUris.add(0, uri);
            } else {
                this.selectedUris.add(uri);
            }
            if(this.thumbnailSize == 0) {
            	// For example, a screen 1080 pixels wide gives a width of 540.
            	this.thumbnailSize = context.getResources().getDisplayMetrics().widthPixels / 2;
            }
            SelectedImage selectedImage = new SelectedImage();
            selectedImage.uri = uri;
            selectedImage.task = new BitmapLoadTask(context, this.thumbnailSize);
            // Runs on the shared pool, so several selected images decode in parallel, up to the
            // pool size.
            selectedImage.task.executeOnExecutor(mExecutor, selectedImage);
            if (top) {
                selectedItems.add(0, selectedImage);
            } else {
                selectedItems.add(selectedImage);
            }
            b = true;
        }
        return b;
    }
    
    public void removeImage(Context context, Uri uri) {
        // The record is looked up only when the URI was selected. The comparison also matches a
        // null URI to a record whose URI is null.
        if(this.selectedUris.remove(uri)) {
        	SelectedImage removeItem = null;
        	for(SelectedImage selectImage : this.selectedItems) {
        		if(uri != null ? uri.equals(selectImage.uri) : selectImage.uri == null) {
        			removeItem = selectImage;
        			break;
        		}
        	}
        	if(removeItem != null) {
        		// Cancelling before removal stops any decode work still running for an image that
        		// is no longer selected.
        		removeItem.task.cancelLoad();
        		selectedItems.remove(removeItem);
        	}
        }
    }
    
    public void clearSelection(final Context context) {
        this.selectedUris.clear();
        this.selectedItems.clear();
    }
    
    public int getSelectedCount() {
        return this.selectedUris.size();
    }
    
    public Uri getSelectedUri(final Context context, final int index) {
        Uri uri = null;
        // An index outside the list returns null instead of throwing.
        if (index >= 0 && index < this.selectedUris.size()) {
            uri = this.selectedUris.get(index);
        }
        return uri;
    }
    
    /**
     * bitmap stays null until the task finishes without being canceled and returns a non-null
     * result.
     */
    private class SelectedImage {
        public Uri uri;
        public Bitmap bitmap;
        public BitmapLoadTask task;
    }
    
    public Spanned getSelectionLabel(final Context context) {
        final String label =
                getSelectedCount() == 0 ? context.getResources().getString(R.string.collage_most_mode_init_text) :
                context.getResources().getString(R.string.collage_most_mode_text, getSelectedCount());
        // Html.fromHtml lets the string resources carry markup. With three images selected, the
        // second string is formatted with 3.
        return Html.fromHtml(label);
    }
    
    private class BitmapLoadTask extends AsyncTask<SelectedImage, Void, Bitmap> {
        
        private Context mContext;
        private int targetSize;
        private SelectedImage item;
        private BitmapFactory.Options options;
        
        /**
         * Volatile because the thread calling cancelLoad sets the flag while decodeSampled reads
         * it on a pool thread.
         */
        private volatile boolean canceled = false;
        
        public BitmapLoadTask(Context context, int targetSize) {
            super();
            this.mContext = context;
            this.targetSize = targetSize;
        }
        
        @Override
        protected Bitmap doInBackground(SelectedImage... params) {
            Bitmap bitmap = null;
            try {
                item = params[0];
                bitmap = decodeSampled(item.uri);
            } catch (Exception | OutOfMemoryError e) {
                // a failed load leaves the result null
            }
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            // A canceled load recycles any bitmap it produced, so the memory is freed now and the
            // bitmap is never stored in the record.
            if (canceled) {
                Logger.info(TAG, "Bitmap load canceled: " + item.uri);
                if (result != null) {
                    result.recycle();
                }
            } else if (result != null) {
                Logger.info(TAG, "Bitmap loaded: " + item.uri);
                // onPostExecute runs on the main thread, so the record gets its bitmap there.
                item.bitmap = result;
            }
        }
        
        public void cancelLoad() {
            canceled = true;
            // The field is copied to a local first because the decoding thread may set it to null
            // between the check and the call.
            final BitmapFactory.Options opts = options;
            if (opts != null) {
                // requestCancelDecode asks a decode that is running with these options to stop
                // early.
                opts.requestCancelDecode();
            }
            cancel(true);
        }
        
        private Bitmap decodeSampled(Uri uri) {
            
            // First decode with inJustDecodeBounds=true to check dimensions
            Bitmap bitmap = null;
            // The options are kept in a field so cancelLoad can reach the active decode. The
            // bounds-only first pass reads the dimensions without allocating pixels.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (canceled) {
                return bitmap;
            }
            InputStream is = null;
            try {
                is = mContext.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                
                // Calculate inSampleSize
                options.inJustDecodeBounds = false;
                int h = options.outHeight;
                // The sample factor is based on width only. A 4000-pixel-wide image with a target
                // of 540 gives 4000 / 540 = 7, while an image narrower than the target gives 0,
                // which becomes 1 (full size).
                int d = options.outWidth / targetSize;
                options.inSampleSize = d > 0 ? d : 1;
                if (canceled) {
                    return bitmap;
                }
                
                // Decode bitmap with inSampleSize set
                is = mContext.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, options);
                // Cleared after the full decode so a later cancelLoad finds no decode to
                // interrupt.
                options = null;
                if (canceled) {
                    return null;
                }
                bitmap = applyOrientation(bitmap, uri);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes whichever stream is still open, including the first one when an exception
                // occurs between its open and close.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
        
        private Bitmap applyOrientation(Bitmap bitmap, Uri uri) {
            if (null != bitmap && null != uri) {
                // Rotates by the angle LocalImageLoader reports for the URI; zero leaves the
                // bitmap as it was decoded.
                final int degree = LocalImageLoader.getImageRotation(mContext, uri);
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(degree);
                    if (canceled) {
                        // A cancel that arrives before the rotation makes the whole load return
                        // null.
                        bitmap = null;
                    } else {
                        try {
                            final int w = bitmap.getWidth();
                            final int h = bitmap.getHeight();
                            // Filtering smooths the rotated pixels. If memory runs out, the
                            // unrotated bitmap is returned instead.
                            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                            bitmap = result;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                    }
                }
                
            }
            return bitmap;
        }
        
    }
}
