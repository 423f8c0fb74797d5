/*
 * Holds an order number, a start point, an end point and a visibility flag, all set by the
 * constructor and public for direct access.
 */
package com.zalratec.motionsticker.decoration.sticker;

import com.zalratec.motionsticker.imageeditor.Vector2;

public class LayerAnchor {
    public int order;

    public Vector2 startPoint;

    public Vector2 endPoint;

    public Boolean visible;

    public LayerAnchor(int order, Vector2 startPoint, Vector2 endPoint, Boolean visible) {
        this.order = order;
        this.visible = visible;
        this.startPoint = new Vector2(startPoint);
        this.endPoint = new Vector2(endPoint);
    }

    public Boolean getVisible() {
        return visible;
    }
}
