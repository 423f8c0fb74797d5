/*
 * Lists the material categories, each paired with a path string that the constructor turns into a
 * numeric flag through MaterialTypeMapper.idForName when the enum class initializes. isStickerType
 * and isFrameType group categories; ProductInformation.parseJson uses them to decide which JSON
 * fields an item supplies.
 */
package com.zalratec.motionsticker.materialstore;

public enum ProductType {
    RECOMMAND("recommand"), PICKS("picks"), ALL("all"), STICKER("sticker"),
    ACCESSORY("accessory"), TEXT("text"), HOT("hot"), PURCHASED_DECORATION("purchased_decoration"),

    JIGSAW_BG("jigsaw_bg"), JIGSAW_F("jigsaw_frame"),
    JIGSAW_POSTER("jigsaw_poster"), JIGSAW_FREE("collage_free"),
    JIGSAW_SIMPLE("collage_simple"), JIGSAW_SIMPLE_3_4("collage_simple34"),
    JIGSAW_SIMPLE_1_1("collage_simple11"), JIGSAW_STICKER("jigsaw_sticker"),
    JIGSAW_JOINT("collage_joint"), JIGSAW_CLASSIC("collage_classic"),
    NB_MV("nb_mv"), NB_KTV("nb_ktv"), NB_NEWS("nb_news"),

    FRAME_N("frame_n"), FRAME_HV("frame_hv"), BUBBLE("bubble"), MOSAIC("mosaic"), SCRAWL("scrawl"),

    /**
     * effect
     */
    EFFECT_PORTRAIT("effect_portrait"), EFFECT_CLASSIC("effect_classic"), EFFECT_SCENE("effect_scene"),
    EFFECT_ART("effect_art"),

    /**
     * makeup
     */
    MAKEUP_FESTIVAL("makeup_festival"), MAKEUP_MOVIE("makeup_movie"), MAKEUP_CARTOON("makeup_cartoon"),
    MAKEUP_OTHERS("makeup_others"),
    RECENT("recent");

    private final String mPath;
    private int mFlag;

    private ProductType(final String path) {
        mPath = path;
        // The lookup runs once per constant, during enum initialization, with the same string
        // stored in mPath.
        mFlag = MaterialTypeMapper.idForName(path);
    }

    /**
     * 是否贴纸分类
     */
    public boolean isStickerType() {
        return equals(STICKER) || equals(ACCESSORY) || equals(TEXT) || equals(HOT);
    }

    /**
     * 是否边框分类
     */
    public boolean isFrameType() {
        return equals(FRAME_N) || equals(FRAME_HV);
    }
}
