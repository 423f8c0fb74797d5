/*
 * Keeps a bounded list of BitmapCheckPoints, each of which starts saving its bitmap in the
 * background when created, plus a pending-result flag and Uri. mPosition is the index of the
 * newest check point (-1 while empty), and count is the number held.
 */
package com.zalratec.motionsticker.decoration;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.zalratec.motionsticker.utils.Logger;

import java.util.ArrayList;

public class OperationQueue implements View.OnClickListener {
    private DecorationController owner;
    private int mPosition ;
    private int count ;
    private ArrayList<BitmapCheckPoint> checkPoints;
    private boolean pendingFlag ;
    private Uri pendingUri;
    private int savedPosition;

    public OperationQueue(DecorationController controller) {
        checkPoints = new ArrayList<BitmapCheckPoint>();
        this.owner = controller;
        pendingFlag = false;
        mPosition = -1;
        pendingUri = null;
        savedPosition = 0;
        count = 0;
    }

    // Keeps at most ten check points, dropping the oldest
    public void addCheckPoint(Bitmap bitmap) {
        // The first ten calls raise mPosition from -1 to 9 and count to 10. After that, the oldest
        // entry is removed, leaving nine, and the new one is appended at index 9, so count stays
        // 10.
        if (mPosition < 9) {
            mPosition++;
            count = mPosition + 1;
        } else {
            checkPoints.remove(0);
        }
        checkPoints.add(mPosition, createCheckPoint(mPosition, bitmap));
        // Adding a check point clears any pending Uri.
        pendingUri = null;
        Logger.info("OperationQueue", String.format("addCheckPoint. pos: %d    num: %d", mPosition, count));
    }

    private BitmapCheckPoint createCheckPoint(int position, Bitmap bitmap) {
        Logger.info("OperationQueue", "getCheckPoint");
        BitmapCheckPoint checkPoint = new BitmapCheckPoint(position, owner.getStickerManager());
        checkPoint.saveAsync(bitmap);
        return checkPoint;
    }


    @Override
    public void onClick(View arg0) {
    }

    public void setPendingResult(boolean flag, Uri result) {
        pendingFlag = flag;
        pendingUri = result;
        // Remembers which check point position was current when the result was set.
        savedPosition = mPosition;
    }

}
