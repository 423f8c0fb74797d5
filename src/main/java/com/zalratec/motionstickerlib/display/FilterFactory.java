package com.zalratec.motionstickerlib.display;

/**
 * Builds a stage by id: 1 draws the camera frame, 2 a sticker pinned to the screen, 3 to 7 the
 * stickers pinned to a face (ear, eye, mouth, neck, nose).
 */
public class FilterFactory {

    public static BaseFilter create(int id) {
        switch (id) {
            case 1:
                return new CropTransformFilter();
            case 2:
                return new StickerFilter();
            case 3:
                return new EarSticker();
            case 4:
                return new EyeSticker();
            case 5:
                return new MouthSticker();
            case 6:
                return new NeckSticker();
            case 7:
                return new NoseSticker();
            default:
                throw new IllegalArgumentException("no filter " + id);
        }
    }
}
