/*
 * Translates between numeric material category ids, their names and ProductType values using two
 * static tables. nameById maps ids to names and typeByName maps names to enum constants, and
 * typeForId chains the two. Each table is filled the first time a lookup needs it and is kept
 * afterwards. Misses fall back in different ways: idForName returns 1 for empty or unknown names,
 * typeForName returns ACCESSORY for an empty name but null for an unknown one, and typeForId
 * returns ACCESSORY for an unknown id. getMaterialPath returns the single material directory from
 * StoragePaths.
 */
package com.zalratec.motionsticker.materialstore;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.garrilix.camera.util.StoragePaths;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps product type ids and names to product types, and provides the material path.
 */
public class MaterialTypeMapper {
    /**
     * Each of the 34 names stored here also has an entry in typeByName, so typeForId turns every
     * id listed here into a non-null type.
     */
    private static SparseArray<String> nameById;
    private static Map<String, ProductType> typeByName;

    /**
     * The null check means the table is built once; later calls return without touching it.
     */
    private static void initNameMap() {
        if (null == nameById) {
            nameById = new SparseArray<String>();
            nameById.put(39, "recommand");
            nameById.put(1111, "picks");
            nameById.put(37, "all");
            nameById.put(1, "accessory");
            nameById.put(5, "sticker");
            nameById.put(45, "purchased_decoration");
            nameById.put(3, "text");
            nameById.put(6, "hot");
            nameById.put(11, "jigsaw_bg");
            nameById.put(13, "jigsaw_frame");
            nameById.put(23, "jigsaw_poster");
            nameById.put(25, "collage_free");
            nameById.put(51, "collage_simple");
            nameById.put(56, "collage_simple11");
            nameById.put(55, "collage_simple34");
            nameById.put(52, "jigsaw_sticker");
            nameById.put(53, "collage_joint");
            nameById.put(54, "collage_classic");
            nameById.put(41, "nb_mv");
            nameById.put(42, "nb_ktv");
            nameById.put(43, "nb_news");
            nameById.put(7, "frame_n");
            nameById.put(9, "frame_hv");
            nameById.put(61, "bubble");
            nameById.put(71, "mosaic");
            nameById.put(81, "scrawl");
            nameById.put(91, "effect_portrait");
            nameById.put(92, "effect_classic");
            nameById.put(93, "effect_scene");
            nameById.put(94, "effect_art");
            nameById.put(111, "makeup_festival");
            nameById.put(112, "makeup_movie");
            nameById.put(113, "makeup_cartoon");
            nameById.put(114, "makeup_others");
        }
    }

    private static void initTypeMap() {
        if (null == typeByName) {
            typeByName = new HashMap<>();
            typeByName.put("recommand", ProductType.RECOMMAND);
            typeByName.put("picks", ProductType.PICKS);
            typeByName.put("all", ProductType.ALL);
            typeByName.put("accessory", ProductType.ACCESSORY);
            typeByName.put("sticker", ProductType.STICKER);
            typeByName.put("text", ProductType.TEXT);
            typeByName.put("hot", ProductType.HOT);
            typeByName.put("purchased_decoration", ProductType.PURCHASED_DECORATION);
            typeByName.put("jigsaw_bg", ProductType.JIGSAW_BG);
            typeByName.put("jigsaw_frame", ProductType.JIGSAW_F);
            typeByName.put("jigsaw_poster", ProductType.JIGSAW_POSTER);
            typeByName.put("collage_free", ProductType.JIGSAW_FREE);
            typeByName.put("collage_simple", ProductType.JIGSAW_SIMPLE);
            typeByName.put("collage_simple11", ProductType.JIGSAW_SIMPLE_1_1);
            typeByName.put("collage_simple34", ProductType.JIGSAW_SIMPLE_3_4);
            typeByName.put("jigsaw_sticker", ProductType.JIGSAW_STICKER);
            typeByName.put("collage_joint", ProductType.JIGSAW_JOINT);
            typeByName.put("collage_classic", ProductType.JIGSAW_CLASSIC);
            typeByName.put("nb_mv", ProductType.NB_MV);
            typeByName.put("nb_ktv", ProductType.NB_KTV);
            typeByName.put("nb_news", ProductType.NB_NEWS);
            typeByName.put("frame_n", ProductType.FRAME_N);
            typeByName.put("frame_hv", ProductType.FRAME_HV);
            typeByName.put("bubble", ProductType.BUBBLE);
            typeByName.put("mosaic", ProductType.MOSAIC);
            typeByName.put("scrawl", ProductType.SCRAWL);
            typeByName.put("effect_portrait", ProductType.EFFECT_PORTRAIT);
            typeByName.put("effect_classic", ProductType.EFFECT_CLASSIC);
            typeByName.put("effect_scene", ProductType.EFFECT_SCENE);
            typeByName.put("effect_art", ProductType.EFFECT_ART);
            typeByName.put("makeup_festival", ProductType.MAKEUP_FESTIVAL);
            typeByName.put("makeup_movie", ProductType.MAKEUP_MOVIE);
            typeByName.put("makeup_cartoon", ProductType.MAKEUP_CARTOON);
            typeByName.put("makeup_others", ProductType.MAKEUP_OTHERS);
        }
    }

    /**
     * Scans the names linearly and returns the key of the match. Because "accessory" is also id 1,
     * the result 1 does not distinguish "accessory" from an empty or unknown name.
     */
    public static int idForName(String name) {
        if (TextUtils.isEmpty(name)) {
            return 1;
        }

        if (null == nameById) {
            initNameMap();
        }

        // SparseArray keeps its keys sorted, so the scan runs in ascending id order; the names are
        // unique, so at most one entry matches.
        for (int i = 0; i < nameById.size(); ++i) {
            if (nameById.valueAt(i).equals(name)) {
                return nameById.keyAt(i);
            }
        }
        return 1;
    }

    public static String nameForId(int id) {
        if (null == nameById) {
            initNameMap();
        }

        // Returns null for an id that has no entry, for example 2.
        return nameById.get(id);
    }

    public static ProductType typeForName(String name) {
        if (null == typeByName) {
            initTypeMap();
        }

        ProductType type = ProductType.ACCESSORY;
        // An empty or null name yields ACCESSORY, while a non-empty name that is not in the table
        // yields null from the map.
        return TextUtils.isEmpty(name) ? type : typeByName.get(name);
    }

    public static ProductType typeForId(int id) {
        if (null == typeByName) {
            initTypeMap();
        }

        // For example, 5 gives "sticker" and then STICKER, while 2 gives null, which
        // TextUtils.isEmpty treats as empty, so the result is ACCESSORY.
        return typeForName(nameForId(id));
    }

    public static String getMaterialPath(ProductType type, boolean isDecompressedPath) {
        // The result is the same directory whatever type and flag are passed.
        return StoragePaths.getMaterialDir();
    }
}
