/*
 * Routes touch events on the main image either to the stacked sticker views or to the base image.
 * onTouch turns each MotionEvent into a LayerAnchor. handleGesture reduces it to a per-event
 * translation, a clamped pinch scale and a rotation delta, and applyGesture hit-tests the previous
 * touch point to decide which layer receives them. The stickers list mirrors view z-order with the
 * topmost sticker last; selecting one moves it to the end, and delete and flip act on that last
 * entry. Latched flags carry hit state between events of one gesture and are cleared when a finger
 * lifts; attachHost must run before touch handling.
 */
package com.zalratec.motionsticker.decoration;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratec.livefilters.R;
import com.zalratec.motionsticker.decoration.panel.DecorationBarPanel;
import com.zalratec.motionsticker.decoration.panel.MenuController;
import com.zalratec.motionsticker.decoration.sticker.BorderedSticker;
import com.zalratec.motionsticker.decoration.sticker.DecorationLayer;
import com.zalratec.motionsticker.decoration.sticker.FlagSticker;
import com.zalratec.motionsticker.decoration.sticker.LayerAnchor;
import com.zalratec.motionsticker.decoration.sticker.ScalableSticker;
import com.zalratec.motionsticker.imageeditor.GeometryUtils;
import com.zalratec.motionsticker.imageeditor.Vector2;
import com.zalratec.motionsticker.utils.BitmapUtils;
import com.zalratec.motionsticker.utils.ColorEffect;
import com.zalratec.motionsticker.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class StickerEditor implements View.OnTouchListener {
    /**
     * Filled from ScreenUtils each time attachHost runs; shared across instances because they are
     * static.
     */
    public static int screenWidth;
    public static int screenHeight;

    // Hit-test results; values >= 0 are sticker indices
    public final int hitNone = -1;
    /**
     * Negative codes name control buttons; hitTest returns them ahead of any sticker index, and
     * hitDelete is also latched through deleteArmed.
     */
    public final int hitTopButton = -2;
    public final int hitDelete = -3;
    public final int hitFlip = -4;
    public final int hitOther = -5;

    /**
     * Controller for the main image view; it supplies the gesture detector and receives pans and
     * zooms when no sticker takes the touch.
     */
    private MatrixGestureController baseLayer = null;
    private DecorationLayer previewLayer = null;
    private Activity mActivity = null;
    private DecorationController host = null;
    private GestureDetector gestureDetector = null;
    /**
     * Order matches drawing order: index 0 is lowest and the last entry is topmost, which hitTest
     * relies on when it scans from the end.
     */
    private ArrayList<DecorationLayer> stickers = new ArrayList<>();
    private StickerListener listener = null;
    /**
     * Cleared at the start of every onTouch and set only by markTouchStarted, so it is true only
     * if that call ran during the current event.
     */
    private Boolean touchActive = false;
    private boolean controlsEnabled = false;
    /**
     * Diagonal offset for new stickers, growing by 40 px per addSticker call; see addSticker for
     * the wrap-around.
     */
    private int stepOffset = 0;
    private MenuController menuController;

    /**
     * Pointer count of the previous event; a different count starts a new gesture, and it is reset
     * to 0 on release so the next touch always counts as new.
     */
    private int lastPointerCount = 0;
    private Boolean pointerCountChanged = false;
    private Boolean newGesture = false;

    /**
     * Positions from the previous event; each handleGesture call overwrites them, so deltas are
     * per event rather than since touch-down.
     */
    private Vector2 startPoint1 = new Vector2();
    private Vector2 startPoint2 = new Vector2();
    private Vector2 prevPoint1 = new Vector2();
    private Vector2 prevPoint2 = new Vector2();

    /**
     * Previous and current finger positions passed to the transform calls; oldPos1 is also the
     * point that gets hit-tested.
     */
    private Vector2 oldPos1 = new Vector2();
    private Vector2 newPos1 = new Vector2();
    private Vector2 oldPos2 = new Vector2();
    private Vector2 newPos2 = new Vector2();

    /**
     * The start values hold the previous event's finger spacing and angle and the cur values hold
     * this event's; their ratio and difference give scale and rotation.
     */
    private float pinchStartDist;
    private float pinchCurDist;

    private double startAngle;
    private double curAngle;

    /**
     * True until the first two-finger move after a new gesture, which then reports zero rotation.
     */
    private boolean firstMove = true;

    public Boolean stickerBarEnabled = false;
    public Boolean barActive = false;
    public Boolean flagLocked = false;

    /**
     * Index carried over from pendingIndex; it stays frozen while reuseIndex is set, so one
     * gesture keeps the same target.
     */
    private int previousIndex;
    public int hitIndex = -1;
    public int selectedIndex = -1;
    public int pendingIndex = -1;

    public Boolean pointerReleased = false;
    public Boolean gestureStarted = false;

    /**
     * Per-gesture latches, all cleared on release: deferredSelect routes moves to transformAround,
     * deleteArmed pins the hit to hitDelete, noHit pins it to -1, reuseIndex freezes
     * previousIndex, and doubleTapPending is passed on to transformAround.
     */
    public Boolean deferredSelect = false;
    public Boolean deleteArmed = false;
    public Boolean noHit = false;
    public Boolean reuseIndex = false;
    public Boolean doubleTapPending = false;

    /**
     * pendingShow lets showAllStickers run at most once per gesture; it is re-armed on release.
     */
    public Boolean pendingShow = true;
    public Boolean showAllFlag = true;
    public boolean orderChanged = true;

    public RelativeLayout stickerLayer = null;
    public Matrix lastMatrix;

    public BorderedSticker stickerToolbar = null;
    public FlagSticker stickerControls = null;

    /**
     * Binds the editor to the host activity's views. The preview controller is built on the base
     * bitmap, and its image view is then taken out of the layout. A currentIndex of 0 or less
     * selects the menu's default item.
     */
    public void attachHost(DecorationController host, Bitmap bitmap, int currentIndex) {
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();

        this.host = host;
        this.mActivity = this.host.getActivity();

        ImageView target = (ImageView) this.mActivity.findViewById(R.id.image);
        this.baseLayer = new MatrixGestureController(target, bitmap, this);

        ImageView preview = (ImageView) this.mActivity.findViewById(com.zalratec.livefilters.R.id.previewImage);
        this.previewLayer = new MatrixGestureController(preview, this.baseLayer.getBitmap(), this);

        this.stickerLayer = (RelativeLayout) this.mActivity.findViewById(com.zalratec.livefilters.R.id.screenLayout);

        this.baseLayer.fitImage();
        this.stickerLayer.removeView(this.previewLayer.getImageView());

        this.gestureDetector = this.baseLayer.getGestureDetector();
        this.setupTouch();

        this.menuController = new DecorationBarPanel(host);
        if (currentIndex > 0) {
        	this.menuController.selectItem("", currentIndex);
        } else {
        	this.menuController.selectDefault();
        }
    }
    
    public MenuController getMenuController() {
    	return this.menuController;
    }

    /**
     * Makes this editor the image's touch listener while the base controller handles double taps;
     * with long press off, a held finger is never reported as a long press.
     */
    public void setupTouch() {
        try {
            this.baseLayer.fitImage();
            this.baseLayer.getImageView().setOnTouchListener(this);
            this.gestureDetector.setOnDoubleTapListener(this.baseLayer);
            this.gestureDetector.setIsLongpressEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MatrixGestureController getBaseLayer() {
        return this.baseLayer;
    }

    public Bitmap getBaseBitmap() {
        return this.baseLayer == null ? null : this.baseLayer.getBitmap();
    }

    public void clearStickers() {
        this.stickers.clear();
    }

    public ArrayList<DecorationLayer> getStickers() {
        return this.stickers;
    }

    /**
     * Post-concatenates the same matrix onto every sticker, so each one gets an identical extra
     * transform after its own.
     */
    public void concatStickerMatrix(Matrix m) {
        Iterator<DecorationLayer> it = this.stickers.iterator();

        while (it.hasNext()) {
            DecorationLayer layer = it.next();
            layer.postConcatMatrix(m);
        }
    }

    public void markTouchStarted() {
        this.touchActive = true;
    }

    public RelativeLayout getLayout() {
        return this.stickerLayer;
    }

    /**
     * Returns the layout to just the base image: the toolbar goes, all children are dropped and
     * the base view is re-added. Each sticker bitmap is recycled before the list is cleared,
     * because the loop needs the entries; recycled bitmaps can no longer be drawn.
     */
    public void resetLayers() {
        try {
            if (this.stickerToolbar != null) {
                removeView(this.stickerToolbar.getImageView());
                this.stickerToolbar = null;
            }

            this.stickerLayer.removeAllViews();
            this.stickerLayer.addView(getBaseLayer().getImageView());

            for (int i = 0, size = this.stickers.size(); i < size; ++i) {
                DecorationLayer sticker = this.stickers.get(i);
                sticker.getBitmap().recycle();
            }

            clearStickers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turning the bar on also clears barActive.
     */
    public void setStickerBarEnabled(Boolean enabled) {
        this.stickerBarEnabled = enabled;
        if (this.stickerBarEnabled) {
            this.barActive = false;
        }
    }

    public void setFlagLocked(Boolean enabled) {
        this.flagLocked = enabled;
    }

    public void addView(View view) {
        this.stickerLayer.addView(view);
    }

    /**
     * Removes only views that are children of the layout; indexOfChild returns -1 otherwise, so
     * other views are ignored.
     */
    public void removeView(View view) {
        if (this.stickerLayer != null) {
            int count = this.stickerLayer.getChildCount();
            int index = this.stickerLayer.indexOfChild(view);
            if (index >= 0 && index < count) {
                this.stickerLayer.removeView(view);
            }
        }
    }

    public void setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
    }

    /**
     * Builds the rotate and close button views with matrix scaling and hands them to a
     * FlagSticker. applyGesture uses stickerControls without a null check, so this must run before
     * controls are enabled.
     */
    public void initControls() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView rotateView = new ImageView(this.mActivity);
        rotateView.setLayoutParams(lp);
        rotateView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap rotateIcon = ((BitmapDrawable) this.mActivity.getResources().getDrawable(com.zalratec.livefilters.R.drawable.flag_rotate_n)).getBitmap();

        ImageView closeView = new ImageView(this.mActivity);
        closeView.setLayoutParams(lp);
        closeView.setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap closeIcon = ((BitmapDrawable) this.mActivity.getResources().getDrawable(com.zalratec.livefilters.R.drawable.flag_close_n)).getBitmap();

        this.stickerControls = new FlagSticker(rotateView, rotateIcon, closeView, closeIcon, this);
    }

    public void resetSelection() {
        this.hitIndex = -1;
        this.selectedIndex = -1;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a bitmap as the new topmost sticker and selects it; null returns null. Example with a
     * 900 px wide image view and a 200 px bitmap: offsets run 40, 80 … 280, then 320 reaches 900/3
     * = 300 and is reset to 100 - 450 = -350, from which it climbs by 40 again.
     */
    public ScalableSticker addSticker(Bitmap bitmap) {
        if (bitmap == null) return null;

        this.stepOffset += 40;

        if (this.stepOffset >= this.getBaseLayer().getImageView().getWidth() / 3) {
            this.stepOffset = (bitmap.getWidth() / 2) - (this.getBaseLayer().getImageView().getWidth() / 2);
        }

        ImageView view = new ImageView(this.mActivity);
        ScalableSticker sticker = new ScalableSticker(view, bitmap, this);

        addView(view);

        this.stickers.add(sticker);
        sticker.translateBy(this.stepOffset, this.stepOffset);

        // Both overlays attach to the new sticker, which holds the last index.
        if (this.stickerToolbar != null) {
            this.stickerToolbar.show(this.stickers.size() - 1);
        }

        if (this.stickerControls != null) {
            this.stickerControls.show(this.stickers.size() - 1);
        }

        sticker.applyMatrix();

        // With hitIndex cleared and the new last index selected, the next gesture acts on this
        // sticker.
        this.hitIndex = -1;
        this.selectedIndex = this.stickers.size() - 1;

        return sticker;
    }

    /**
     * Converts each raw event into a LayerAnchor unless the gesture detector consumes it; always
     * returning true keeps the view receiving the rest of the event stream.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reset on every event; markTouchStarted may set it again later in this event.
        this.touchActive = false;

        if (!this.gestureDetector.onTouchEvent(event)) {
            try {
                int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
                LayerAnchor anchor;

                // With one pointer both anchor points are the same position; with more, only the
                // first two pointers are used. The last argument marks a lifting finger, whether
                // it is the only one or one of several.
                if (event.getPointerCount() == 1) {
                    Vector2 point = new Vector2(event.getX(0), event.getY(0));
                    anchor = new LayerAnchor(1, point, point, actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP);
                } else {
                    Vector2 p1 = new Vector2(event.getX(0), event.getY(0));
                    Vector2 p2 = new Vector2(event.getX(1), event.getY(1));
                    anchor = new LayerAnchor(event.getPointerCount(), p1, p2, actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP);
                }

                handleGesture(anchor);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Reduces an anchor to per-event dx and dy, a pinch scale and a rotation delta, then passes
     * them to applyGesture when controls are enabled. The point, distance and angle fields are
     * overwritten on each call, so events must arrive in order.
     */
    public void handleGesture(LayerAnchor info) {
        int touchCount = info.order;
        // One-finger events and the first event of a two-finger gesture pass these scale and
        // deltaAngle defaults on unchanged.
        float dx = 0.0F, dy = 0.0F, scale = 1;
        Vector2 midpoint = null;
        double deltaAngle = 1;

        if (touchCount != this.lastPointerCount) {
            this.lastPointerCount = touchCount;
            this.pointerCountChanged = true;
            this.newGesture = true;
        }

        // A lifting finger ends the gesture; zeroing lastPointerCount makes the next event start a
        // new one even with the same pointer count.
        if (info.visible == true) {
            this.lastPointerCount = 0;
            this.pointerReleased = true;
        } else {
            this.pointerReleased = false;
        }

        // The first one-finger event only records the point; later ones give the step from the
        // previous event, so (100,200) then (110,195) yields dx 10 and dy -5.
        if (touchCount == 1) {
            if (this.pointerCountChanged == true) {
                this.startPoint1.copyFrom(info.startPoint);
            } else {
                dx = info.startPoint.x - this.startPoint1.x;
                dy = info.startPoint.y - this.startPoint1.y;
            }

            this.oldPos1.copyFrom(this.startPoint1);
            this.newPos1.copyFrom(info.startPoint);
            this.startPoint1.copyFrom(info.startPoint);
        } else {
            // A new two-finger gesture records both points with their spacing and angle, but
            // produces no scale or rotation.
            if (this.newGesture == true) {
                this.firstMove = true;
                this.startPoint1.copyFrom(info.startPoint);
                this.startPoint2.copyFrom(info.endPoint);

                this.pinchCurDist = Vector2.distance(this.startPoint1, this.startPoint2);
                this.curAngle = GeometryUtils.angleBetween(this.startPoint1.x, this.startPoint1.y, this.startPoint2.x, this.startPoint2.y);
            } else {
                this.prevPoint1.copyFrom(info.startPoint);
                this.prevPoint2.copyFrom(info.endPoint);

                this.pinchCurDist = Vector2.distance(this.prevPoint1, this.prevPoint2);
                this.curAngle = GeometryUtils.angleBetween(this.prevPoint1.x, this.prevPoint1.y, this.prevPoint2.x, this.prevPoint2.y);

                // The first move after that reports zero rotation; later moves report the angle
                // change since the previous event.
                if (this.firstMove == true) {
                    this.firstMove = false;
                    deltaAngle = 0;
                } else {
                    deltaAngle = this.curAngle - this.startAngle;
                }

                // Scale is this event's finger spacing divided by the previous one, applied only
                // above 20 px and clamped to [1/1.05, 1.05]: going from 200 to 230 gives 1.15,
                // clamped to 1.05, while 200 to 195 gives 0.975 and is kept.
                if (this.pinchCurDist > 20.0f) {
                    scale = this.pinchCurDist / this.pinchStartDist;
                    if (scale > 1.05f) {
                        scale = 1.05f;
                    } else if (scale < (1.0 / 1.05f)) {
                        scale = (1.0f / 1.05f);
                    }
                }
            }

            this.oldPos1.copyFrom(this.startPoint1);
            this.oldPos2.copyFrom(this.startPoint2);
            this.newPos1.copyFrom(info.startPoint);
            this.newPos2.copyFrom(info.endPoint);

            // Translation is how far the midpoint between the fingers moved: (0,0),(100,0) moving
            // to (10,0),(110,20) shifts the midpoint from (50,0) to (60,10), so dx 10 and dy 10.
            dx = (((this.newPos1.x + this.newPos2.x) / 2.0f) - ((this.oldPos1.x + this.oldPos2.x) / 2.0f));
            dy = ((((this.newPos1.y + this.newPos2.y) / 2.0f) - ((this.oldPos1.y + this.oldPos2.y) / 2.0f)));

            midpoint = new Vector2();
            midpoint.x = (this.newPos1.x + this.newPos2.x) / 2.0f;
            midpoint.y = (this.newPos1.y + this.newPos2.y) / 2.0f;

            this.startPoint1.copyFrom(this.newPos1);
            this.startPoint2.copyFrom(this.newPos2);

            // Saved so the next event compares against them.
            this.pinchStartDist = this.pinchCurDist;
            this.startAngle = this.curAngle;
        }

        // gestureStarted is true only on the first event after the pointer count changes.
        if (this.pointerCountChanged == true || this.newGesture == true) {
            this.pointerCountChanged = false;
            this.newGesture = false;
            this.gestureStarted = true;
        } else {
            this.gestureStarted = false;
        }

        if (this.controlsEnabled) {
            try {
                applyGesture(dx, dy, scale, this.gestureStarted, touchCount, info, midpoint, deltaAngle);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides which layer the event moves. It hit-tests oldPos1 and applies state latched earlier
     * in the gesture. On release it toggles the controls, deletes or flips the topmost sticker and
     * commits the base matrix; otherwise it moves the selected sticker or the base image.
     */
    private void applyGesture(float dx, float dy, float scale, Boolean started, int touchCount, LayerAnchor anchor, Vector2 midpoint, double deltaAngle) {
        this.hitIndex = this.hitTest(this.oldPos1);

        // A miss while a touch is marked started tells the listener that nothing is selected,
        // unless a delete press is in progress.
        if (this.hitIndex == -1 && this.touchActive == true && this.deleteArmed == false) {
            notifyIndex(this.hitIndex);
        }

        if (this.reuseIndex == false) {
            this.previousIndex = this.pendingIndex;
        }

        // When nothing is under the point and no touch is marked started, the carried index is
        // reused, and reuseIndex freezes it for the rest of the gesture.
        if (this.hitIndex == -1 && this.touchActive == false && this.previousIndex >= 0) {
            this.hitIndex = this.previousIndex;
            this.reuseIndex = true;
        }

        // noHit latches a miss, so later events of the same gesture also count as misses even if
        // the finger moves over a sticker.
        if (this.hitIndex == -1) {
            this.noHit = true;
        }

        if (this.noHit) {
            this.hitIndex = -1;
        }

        // Once the close control is hit, every event until release reports hitDelete.
        if (this.deleteArmed) {
            this.hitIndex = this.hitDelete;
        }

        if (this.hitIndex == this.hitDelete) {
            this.deleteArmed = true;
        }

        // Shows all stickers once per gesture when a sticker, the close control or a deferred
        // selection is involved.
        if (this.pendingShow && (this.hitIndex >= 0 || this.deleteArmed || this.deferredSelect)) {
            this.pendingShow = false;
            showAllStickers();
        }

        // The latches are cleared first; the actions below read hitIndex, already computed above,
        // so they still see this gesture's result.
        if (this.pointerReleased == true) {
            this.pendingShow = true;
            this.doubleTapPending = false;
            this.deferredSelect = false;
            this.deleteArmed = false;
            this.noHit = false;
            this.reuseIndex = false;

            // A tap on empty space toggles the control overlay, unless the flag is locked or there
            // are no stickers.
            if (this.hitIndex == -1 && this.touchActive == true && this.stickers.size() > 0 && this.flagLocked == false) {
                this.stickerControls.toggleVisible();
            }

            // Delete and flip act on the last sticker, which is the selected one because selection
            // moves it to the end; the removed sticker's matrix is kept in lastMatrix.
            if (this.hitIndex == this.hitDelete && this.touchActive == true && this.stickers.size() > 0) {
                this.lastMatrix = this.stickers.get(this.stickers.size() - 1).imageView.getImageMatrix();
                removeSticker(this.stickers.size() - 1);
                if (this.stickers.size() == 0) {
                    this.orderChanged = true;
                }
            }

            if (this.hitIndex == this.hitFlip && this.touchActive == true && this.stickers.size() > 0) {
                DecorationLayer layer = this.stickers.get(this.stickers.size() - 1);
                layer.setBitmap(BitmapUtils.applyEffect(ColorEffect.FLIP, layer.getBitmap(), false));
                layer.refresh();
            }

            this.baseLayer.commitMatrix();
        } else {
            if (this.pointerReleased && this.selectedIndex >= 0) {
                showAllStickers();
            }

            // Selection changes only on a gesture's first event: the rotate control with a
            // selection enters deferred mode, a miss deselects, and a sticker hit selects that
            // sticker.
            if (started == true) {
                if (this.hitIndex == this.hitTopButton && this.selectedIndex >= 0) {
                    this.deferredSelect = true;
                }

                if (this.hitIndex == -1) {
                    this.selectedIndex = -1;
                }

                if (this.hitIndex >= 0) {
                    this.selectedIndex = this.hitIndex;
                }
            }

            // && binds tighter than ||, so the selected sticker moves when any non-empty hit,
            // control codes included, comes from a non-two-finger touch, or whenever deferred mode
            // is on.
            if (this.hitIndex != -1 && touchCount != 2 || this.deferredSelect) {
                if (this.selectedIndex == -1) {
                    this.selectedIndex = this.stickers.size() - 1;
                }

                // Deferred mode transforms around the sticker and includes rotation; entries are
                // cast to ScalableSticker, so the list must hold only that type.
                if (this.deferredSelect != false) {
                    ScalableSticker container = (ScalableSticker) this.stickers.get(this.selectedIndex);
                    container.transformAround(dx, dy, scale, true, this.oldPos1, this.newPos1, this.doubleTapPending.booleanValue(), deltaAngle);
                } else {
                    // An out-of-range selection falls back to the topmost sticker; with no
                    // stickers the index becomes -1 and the method returns.
                    int iStickerCount = this.stickers.size();
                    if (this.selectedIndex >= iStickerCount || this.selectedIndex < 0) {
                        this.selectedIndex = iStickerCount - 1;
                    }

                    if (this.selectedIndex < 0) return;

                    ScalableSticker moved = (ScalableSticker) this.stickers.get(this.selectedIndex);

                    // Moving the sticker to the list end and its view to the front keeps list
                    // order and drawing order aligned; orderChanged flips on each reorder.
                    if (this.selectedIndex != (iStickerCount - 1)) {
                        this.orderChanged = (this.orderChanged == false);
                        this.stickers.remove(this.selectedIndex);
                        this.stickers.add(moved);
                        moved.imageView.bringToFront();
                    }

                    this.selectedIndex = this.stickers.size() - 1;
                    ScalableSticker container = (ScalableSticker) this.stickers.get(this.selectedIndex);

                    // Plain moves use translation and scale only, with no rotation.
                    container.transform(dx, dy, scale, false, this.oldPos1, this.newPos1);

                    if (anchor.getVisible()) {
                        notifyRemoved((DecorationLayer) container);
                    }

                    if (this.pointerReleased == true) {
                        this.baseLayer.commitMatrix();
                    }
                }
            } else {
                // Off any sticker, two fingers with a selection switch to deferred sticker mode
                // for later events; without a selection they pan and zoom the base image about the
                // midpoint. One finger only pans it.
                if (touchCount == 2) {
                    if (this.selectedIndex >= 0) {
                        this.deferredSelect = true;
                        this.doubleTapPending = true;
                    } else {
                        this.baseLayer.applyTransform(dx, dy, scale, Boolean.valueOf(false), this.oldPos1, this.newPos1, midpoint);
                    }
                }

                if (touchCount == 1) {
                    this.baseLayer.applyTransform(dx, dy, 1.0F, Boolean.valueOf(false), this.oldPos1, this.newPos1, null);
                }
            }

            // After each non-release event the control overlay follows the selected sticker.
            if (this.selectedIndex >= 0) {
                this.stickerControls.show(this.selectedIndex);
            }
        }
    }

    /**
     * Checks in priority order. First come the toolbar buttons, when the bar is enabled and shown;
     * then the overlay's rotate, close and flag buttons; then the stickers from topmost down,
     * skipping disabled ones. The toolbar branch dereferences stickerToolbar, so enabling the bar
     * requires a toolbar.
     */
    private int hitTest(Vector2 point) {
        int index;

        if (this.stickerBarEnabled && this.stickerToolbar.visible) {
            if (this.stickerToolbar.checkRotateHit(point, 10)) {
                return this.hitTopButton;
            }

            if (this.stickerToolbar.checkHit(point, 10)) {
                return this.hitDelete;
            }
        }

        if (this.controlsEnabled && this.stickerControls != null && this.stickerControls.visible) {
            if (this.stickerControls.checkRotateHit(point, 10)) {
                return this.hitTopButton;
            }

            if (this.stickerControls.checkHit(point, 10)) {
                return this.hitDelete;
            }

            if (this.stickerControls.checkFlagHit(point, 10)) {
                return this.hitFlip;
            }
        }

        for (index = this.stickers.size() - 1; index >= 0; --index) {
            DecorationLayer curr = this.stickers.get(index);
            if (curr != null && curr.isEnabled() && curr.containsPoint(point, 10))
                return index;
        }

        return this.hitNone;
    }

    private void notifyIndex(int index) {
        if (this.listener != null)
            this.listener.onIndexChanged(index);
    }

    /**
     * Makes every sticker view visible, sets showAllFlag and asks the listener to refresh.
     */
    public void showAllStickers() {
        this.showAllFlag = true;

        if (this.stickers != null) {
            Iterator<DecorationLayer> e = this.stickers.iterator();
            while (e.hasNext()) {
                DecorationLayer layer = e.next();
                layer.getImageView().setVisibility(View.VISIBLE);
            }
        }

        notifyRefresh();
    }

    private void notifyRefresh() {
        if (this.listener != null)
            this.listener.onRefresh();
    }

    /**
     * Removes a sticker from both the list and the layout; an index outside the list throws
     * IllegalArgumentException. pendingIndex is cleared so a later gesture cannot reuse an index
     * that may now point at another sticker, and the selection and both overlays are reset.
     */
    public void removeSticker(int index) {
        if (index < 0 || index >= this.stickers.size())
            throw new IllegalArgumentException();

        this.pendingIndex = -1;

        DecorationLayer container = this.stickers.get(index);
        ImageView view = container.imageView;

        this.stickers.remove(index);
        this.stickerLayer.removeView(view);

        resetSelection();

        if (this.stickerToolbar != null) {
            this.stickerToolbar.hide();
        }

        if (this.stickerControls != null) {
            this.stickerControls.hide();
        }

        // The cast selects the ScalableSticker overload of the listener and fails for any other
        // layer type.
        notifyRemoved((ScalableSticker)container);
    }

    /**
     * The caller's static argument type chooses which of the two listener methods fires.
     */
    private void notifyRemoved(ScalableSticker sticker) {
        if (this.listener != null)
            this.listener.onStickerRemoved(sticker);
    }
    
    private void notifyRemoved(DecorationLayer sticker) {
        if (this.listener != null)
            this.listener.onStickerRemoved(sticker);
    }
    
    /**
     * Asks the menu to update the item at the given index, passing an empty label.
     */
    public void updateText(int currImageViewIndex) {
        if (this.menuController != null) {
        	this.menuController.updateItem("", currImageViewIndex);
        }
    }

    /**
     * Receives selection changes, refresh requests and removals; the removal callback is
     * overloaded on the sticker's declared type.
     */
    public static interface StickerListener {
        void onIndexChanged(int index);

        void onRefresh();

        void onStickerRemoved(ScalableSticker view);
        
        void onStickerRemoved(DecorationLayer view);
    }

}
