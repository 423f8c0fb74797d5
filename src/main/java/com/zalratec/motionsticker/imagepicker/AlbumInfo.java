/*
 * Holds one album: its type, name, folder, cover file and cover type, with a modification time and
 * item count that may change after construction.
 */
package com.zalratec.motionsticker.imagepicker;

public class AlbumInfo {
    public final int type;
    public final String name;
    public final String folderPath;
    public final String coverPath;
    public final int coverType;
    public long dateModified;

    /**
     * Starts at 1, counting the item the album is created from.
     */
    public int count = 1;

    public AlbumInfo(int type, String name, String folderPath, String coverPath, int coverType, long dateModified) {
        this.type = type;
        this.name = name;
        this.folderPath = folderPath;
        this.coverPath = coverPath;
        this.coverType = coverType;
        this.dateModified = dateModified;
    }
}
