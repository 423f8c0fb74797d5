/*
 * Clips a cell's picture to a polygon. configure moves the slot's vertices into template
 * coordinates, pushes each one a pixel away from the centroid, and builds a clip Path through
 * CollageHelper, scaled by the layout scale. A Region made from that path, shifted to the slot's
 * scaled position, answers hitTest. draw clips to the stored path, rescaled by its last argument
 * and moved to the destination rectangle. configure must run before draw, createOverlayView or
 * scaledPath, because path, matrix and origin start null.
 */
package com.zalratec.motionsticker.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.zalratec.motionsticker.template.CollageHelper;
import com.zalratec.motionsticker.template.layer.PhotoSlot;
import com.zalratec.motionsticker.utils.image.AlphaPaint;
import com.zalratec.motionsticker.view.EditorImageView;

import java.util.ArrayList;

/**
 * A shape item that clips a cell's picture to the polygon given by the
 * cell's vertices, scaled to the layout.
 */
public class ShapeItem implements EditorItem {
    /**
     * Polygon corners in template coordinates, with the slot offset added and the one-pixel
     * outward nudge applied.
     */
    private ArrayList<Point> vertices;

    /**
     * Top-left of the slot in template coordinates.
     */
    private Point origin;
    private Point center; // 顶点重心

    /**
     * Clip path scaled by the layout scale; hitTest and draw each add their own offset to it.
     */
    private Path path = null;
    /**
     * Null before configure and after release; hitTest then returns false.
     */
    private Region region = null;

    private Matrix matrix; // 缩小比率（scale）
    private float scale; // scale
    private PhotoSlot cell;

    public ShapeItem() {
        vertices = new ArrayList<Point>();
    }

    public void configure(Context context, PhotoSlot cell, Vector2 xy, float scale, int cellIndex) {
        this.cell = cell;
        this.scale = scale;

        matrix = new Matrix();
        matrix.postScale(this.scale, this.scale);

        // Example: a slot centred at (500,400) sized 300x200 has its top-left at (350,300).
        final float top = cell.getCenterY() - cell.getHeight() / 2.0f;
        final float left = cell.getCenterX() - cell.getWidth() / 2.0f;

        origin = new Point((int) left, (int) top);

        ArrayList<Point> ps = CollageHelper.toPointList(cell.getVertices());

        // Adding the top-left turns slot-relative vertices into template coordinates.
        for (int i = 0; i < ps.size(); i++) {
            Point vertex = new Point(ps.get(i));
            vertex.offset(origin.x, origin.y);
            vertices.add(vertex);
        }

        center = CollageHelper.getCenter(vertices);

        // Moves each vertex one pixel away from the centroid on each axis, slightly enlarging the
        // polygon; a vertex level with the centroid on an axis stays put on that axis. Example:
        // with the centroid at (500,400), (350,300) becomes (349,299).
        for (int i = 0; i < vertices.size(); i++) {
            Point vertex = vertices.get(i);
            if (vertex.x < center.x) {
                vertex.x -= 1;
            } else if (vertex.x > center.x) {
                vertex.x += 1;
            }
            if (vertex.y < center.y) {
                vertex.y -= 1;
            } else if (vertex.y > center.y) {
                vertex.y += 1;
            }
        }

        final Path path = CollageHelper.buildClipPath(vertices, center, origin, 1020, 1020, 0, 0, 0);
        // The helper's Path is copied before the transform, so the Path it returned is not
        // changed.
        this.path = new Path(path);
        this.path.transform(matrix);

        RectF bounds = new RectF();
        // The region uses a copy shifted by the scaled top-left, truncated to whole pixels, so hit
        // tests work in layout coordinates while path itself stays unshifted.
        final Path pathToBounds = new Path(this.path);
        pathToBounds.offset((int) (left * scale), (int) (top * scale));
        pathToBounds.computeBounds(bounds, true);

        // The path's own bounds serve as the clip region, so the whole shape is kept in the hit
        // area.
        region = new Region();
        region.setPath(pathToBounds, new Region(
                (int) bounds.left, (int) bounds.top,
                (int) bounds.right, (int) bounds.bottom));
    }

    public Bitmap filterBitmap(Context context, Bitmap input) {
        return input;
    }

    public boolean hitTest(CollageCellLayout layout, int index, int x, int y) {
        if (region != null)
            return region.contains(x, y);
        return false;
    }

    /**
     * angle scales the stored path rather than rotating it. Example: 1.5 makes a path 100 px wide
     * 150 px wide before it is moved to dest's top-left. save and restore keep the clip from
     * affecting later drawing.
     */
    public void draw(Canvas canvas, Bitmap bitmap, Rect src, Rect dest, AlphaPaint paint, float angle) {
        canvas.save();
        final Path st = new Path(path);

        final Matrix m = new Matrix();
        m.postScale(angle, angle);
        st.transform(m);

        st.offset(dest.left, dest.top);
        canvas.clipPath(st);
        canvas.drawBitmap(bitmap, src, dest, paint);
        canvas.restore();
    }

    public EditorImageView createOverlayView(Context context) {
        return new EditorImageView(context, path);
    }

    public boolean clipsToShape() {
        return true;
    }

    public boolean isRotatable() {
        return false;
    }

    /**
     * Only the hit area is dropped; draw and the overlay still use path.
     */
    public void release() {
        region = null;
    }

    /**
     * Insets the polygon by a border: r2 = (1020 - 2*border)/1020, then a shift by border. With
     * border 10, x = 0 maps to 10 and x = 1020 to 1010. The result replaces the stored path used
     * by later draws, but region is not rebuilt, so hitTest keeps the old shape.
     */
    public Path scaledPath(int border, int offsetX, int offsetY) {
        final float r2 = (1020 - border * 2 * 1.0f) / 1020;
        Matrix m = new Matrix();
        m.reset();
        m.postScale(r2, r2);

        m.postTranslate(border, border);

        ArrayList<Point> ps = new ArrayList<Point>();

        for (int i = 0; i < vertices.size(); i++) {
            // transformPoint truncates each coordinate to int.
            ps.add(Vector2.transformPoint(vertices.get(i), m));
        }

        final Point cen = CollageHelper.getCenter(ps);

        final Path path = CollageHelper.buildClipPath(ps, cen,
                Vector2.transformPoint(origin, m),
                1020, 1020, 0, offsetX, offsetY);
        this.path = new Path(path);
        this.path.transform(matrix);

        return this.path;
    }
}
