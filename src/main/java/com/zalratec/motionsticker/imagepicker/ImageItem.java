/*
 * Holds one picker entry: its type, file path, size and time added.
 */
package com.zalratec.motionsticker.imagepicker;

public class ImageItem {
    public int type;
    public String path;

    public int imageSize;
    public long dateAdded;

    public ImageItem(int type, String path, int size, long added) {
        this.type = type;
        this.path = path;
        this.imageSize = size;
        this.dateAdded = added;
    }
}
