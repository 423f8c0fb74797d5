/*
 * Shows one selected image as a small square thumbnail inflated from a layout, and reports a
 * failed load to the owner's handler. loadImage records the URI and decodes a scaled bitmap
 * synchronously on the calling thread. It then either displays the bitmap or sends a failure
 * message, and its return value gives the caller the same outcome.
 */
package com.zalratec.motionsticker.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duapps.filterlib.exception.OtherException;
import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.utils.LocalImageLoader;

import java.io.FileNotFoundException;

public class SelectedItemView extends LinearLayout {
    Context mContext;
    LayoutInflater mInflater;
    ImageView imageView;
    Uri mUri;
    Bitmap bitmap;
    private Handler handler;
    
    public SelectedItemView(Context context, LayoutInflater mInflater, Handler handler) {
        super(context);
        this.mContext = context;
        this.mInflater = mInflater;
        this.handler = handler;
        initView();
    }
    
    private void initView() {
        mInflater.inflate(R.layout.albums_selected_item, this);
        imageView = (ImageView) findViewById(R.id.image);
    }
    
    public Uri getUri() {
        return mUri;
    }
    
    /**
     * Returns false for a null URI, for any caught load error or for a null bitmap. When it
     * returns true, the bitmap is shown and kept in the field.
     */
    public boolean loadImage(Uri uri) {
        boolean image_valid = true;
        this.mUri = uri;
        int w = (int) mContext.getResources().getDimension(R.dimen.jigsawSelectedImageWidth);
        // Width and height come from the same dimension, so the target is square.
        int h = w;
        // Reset so a failed load does not leave the previous image's bitmap in the field.
        bitmap = null;
        if (uri != null) {
            try {
                bitmap = LocalImageLoader.loadScaledBitmap(mContext, uri, w, h);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                image_valid = false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                image_valid = false;
            } catch (OtherException e) {
                e.printStackTrace();
                image_valid = false;
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (bitmap == null) {
            image_valid = false;
        }
        
        if (image_valid == false) {
            // message 3 reports a failed image load
            Message msg = Message.obtain();
            msg.what = 3;
            // Without a handler, the failure is reported only through the return value.
            if(handler != null)
            	handler.sendMessage(msg);
        }
        return image_valid;
    }
}
