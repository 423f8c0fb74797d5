/*
 * Holds environment-dependent settings as static fields: a base URL, a face app key, 27 category
 * id strings and 31 integer code ids. One boolean, evaluated when the class initializes, decides
 * which of two value sets every other field receives. The URL and the key read it in their own
 * initializers, and the static block reads it for the rest. The values are fixed once the class is
 * first used, though the id fields are public and non-final.
 */
package com.zalratec.motionsticker;

/**
 * Sticker configuration.
 */
public class StickerConfig {

    // Flag to switch between production and testing environment.
    public static final boolean isProduction = "prod".equals("prod");

    /**
     * isProduction comes from a method call, so it is not a compile-time constant and is set
     * during class initialization in textual order. It must stay declared above this field and the
     * static block, or referring to it here would not compile. As written both literals are equal,
     * so it is true and the first branch of each choice is taken.
     */
    public static final String apiBaseUrl = isProduction
            ? "http://api.stickers.example/"
            : "http://203.0.113.97:8808/";

    /**
     * Picked by the same flag as apiBaseUrl, so the key and the base URL always come from the same
     * environment.
     */
    public static final String faceAppKey = isProduction ?   // face key
            "<online-face-app-key>"
            : "<offline-face-app-key>";

    /**
     * These ids are public, static and not final: the static block gives them their values when
     * the class initializes, but any code can overwrite them afterwards for every reader. Any
     * first access to this class runs the block before the read, so the fields are never seen null
     * here.
     */
    public static String categoryId01;
    public static String categoryId02;
    public static String categoryId03;
    public static String categoryId04;
    public static String categoryId05;
    public static String categoryId06;
    public static String categoryId07;
    public static String categoryId08;
    public static String categoryId09;
    public static String categoryId10;
    public static String categoryId11;
    public static String categoryId12;
    public static String categoryId13;
    public static String categoryId14;
    public static String categoryId15;
    public static String categoryId16;
    public static String categoryId17;
    public static String categoryId18;
    public static String categoryId19;
    public static String categoryId20;
    public static String categoryId21;
    public static String categoryId22;
    public static String categoryId23;
    public static String categoryId24;
    public static String categoryId25;
    public static String categoryId26;
    public static String categoryId27;

    /**
     * There are thirty-one code ids against twenty-seven category ids, so a shared suffix does not
     * pair a code with a category, and nothing in this class links them.
     */
    public static int codeId01;
    public static int codeId02;
    public static int codeId03;
    public static int codeId04;
    public static int codeId05;
    public static int codeId06;
    public static int codeId07;
    public static int codeId08;
    public static int codeId09;
    public static int codeId10;
    public static int codeId11;
    public static int codeId12;
    public static int codeId13;
    public static int codeId14;
    public static int codeId15;
    public static int codeId16;
    public static int codeId17;
    public static int codeId18;
    public static int codeId19;
    public static int codeId20;
    public static int codeId21;
    public static int codeId22;
    public static int codeId23;
    public static int codeId24;
    public static int codeId25;
    public static int codeId26;
    public static int codeId27;
    public static int codeId28;
    public static int codeId29;
    public static int codeId30;
    public static int codeId31;

    static {
        // Both branches assign every categoryId and codeId field, so no field keeps its default
        // null or zero in either environment. Any field added above must be assigned in both
        // branches to keep that.
        if (isProduction) {
            // Production environment values
            categoryId01 = "5923f85f7eaef59b689affbe";
            categoryId02 = "5923f8c67eaef59b689affc0";
            categoryId03 = "5923f8f57eaef59b689affc1";
            categoryId04 = "5923f9167eaef59b689affc2";
            categoryId05 = "5923f9377eaef59b689affc3";
            categoryId06 = "5923f9577eaef59b689affc4";
            categoryId07 = "5923f9777eaef59b689affc5";
            categoryId08 = "5923f99a7eaef59b689affc6";
            categoryId09 = "5923f9bc7eaef59b689affc7";
            categoryId10 = "5923fbbf7eaef59b689affd6";
            categoryId11 = "5923f9df7eaef59b689affc8";
            categoryId12 = "5923fa017eaef59b689affc9";
            categoryId13 = "5923fa257eaef59b689affca";
            categoryId14 = "5923fa477eaef59b689affcb";
            categoryId15 = "5923fa687eaef59b689affcc";
            categoryId16 = "5923fa8b7eaef59b689affcd";
            categoryId17 = "5923fab27eaef59b689affce";
            categoryId18 = "5923fad27eaef59b689affcf";
            categoryId19 = "5923faf37eaef59b689affd0";
            categoryId20 = "5923fb147eaef59b689affd1";
            categoryId21 = "5923fb357eaef59b689affd2";
            categoryId22 = "5923fbdf7eaef59b689affd7";
            categoryId23 = "5923fb577eaef59b689affd3";
            categoryId24 = "5923fb7a7eaef59b689affd4";
            categoryId25 = "5923fb9b7eaef59b689affd5";
            categoryId26 = "5923f8817eaef59b689affbf";
            categoryId27 = "5923fc007eaef59b689affd8";

            // Production codes are not in suffix order: codeId29 holds 137099, the value just
            // after codeId01, so a suffix says nothing about numeric order.
            codeId01 = 137098;
            codeId02 = 137109;
            codeId03 = 137101;
            codeId04 = 137110;
            codeId05 = 137105;
            codeId06 = 137100;
            codeId07 = 137104;
            codeId08 = 137102;
            codeId09 = 137106;
            codeId10 = 137103;
            codeId11 = 137107;
            codeId12 = 137144;
            codeId13 = 137108;
            codeId14 = 137142;
            codeId15 = 137143;
            codeId16 = 137111;
            codeId17 = 137112;
            codeId18 = 137114;
            codeId19 = 137115;
            codeId20 = 137118;
            codeId21 = 137135;
            codeId22 = 137136;
            codeId23 = 137132;
            codeId24 = 137117;
            codeId25 = 137133;
            codeId26 = 137134;
            codeId27 = 137137;
            codeId28 = 137138;
            codeId29 = 137099;
            codeId30 = 137116;
            codeId31 = 137113;

        } else {
            // Test environment values
            categoryId01 = "59101338e4b0c422b3b5b9d1";
            categoryId02 = "59101379e4b0c422b3b5b9d3";
            categoryId03 = "59101399e4b0c422b3b5b9d4";
            categoryId04 = "591013b5e4b0c422b3b5b9d5";
            categoryId05 = "591013d0e4b0c422b3b5b9d6";
            // Assigned before categoryId06 here. That order has no effect, since each line sets a
            // different field and nothing reads them in between.
            categoryId07 = "5910140be4b0c422b3b5b9d8";
            categoryId06 = "591013eee4b0c422b3b5b9d7";
            categoryId08 = "59101441e4b0c422b3b5b9da";
            categoryId09 = "5910145ae4b0c422b3b5b9db";
            categoryId10 = "59101476e4b0c422b3b5b9dc";
            categoryId11 = "59101427e4b0c422b3b5b9d9";
            categoryId12 = "59101491e4b0c422b3b5b9dd";
            categoryId13 = "591014b0e4b0c422b3b5b9de";
            categoryId14 = "591014cde4b0c422b3b5b9df";
            categoryId15 = "591014e7e4b0c422b3b5b9e0";
            categoryId16 = "591014ffe4b0c422b3b5b9e1";
            categoryId17 = "59101516e4b0c422b3b5b9e2";
            categoryId18 = "5910152fe4b0c422b3b5b9e3";
            categoryId19 = "59101546e4b0c422b3b5b9e4";
            categoryId20 = "59101560e4b0c422b3b5b9e5";
            categoryId21 = "5910157ee4b0c422b3b5b9e6";
            categoryId22 = "591aac1fe4b0398c89fb325f";
            categoryId23 = "59101597e4b0c422b3b5b9e7";
            categoryId24 = "591015afe4b0c422b3b5b9e8";
            categoryId25 = "591015cae4b0c422b3b5b9e9";
            categoryId26 = "5915582ae4b0398c89fb3258";
            categoryId27 = "591558bfe4b0398c89fb3259";

            // Test codes are not sorted by suffix either, for example codeId13 is 22280 while
            // codeId14 is 22278, so refer to each by name rather than by position.
            codeId01 = 22265;
            codeId02 = 22266;
            codeId03 = 22269;
            codeId04 = 22268;
            codeId05 = 22270;
            codeId06 = 22271;
            codeId07 = 22272;
            codeId08 = 22273;
            codeId09 = 22274;
            codeId10 = 22275;
            codeId11 = 22276;
            codeId12 = 22277;
            codeId13 = 22280;
            codeId14 = 22278;
            codeId15 = 22279;
            codeId16 = 22281;
            codeId17 = 22282;
            codeId18 = 22283;
            codeId19 = 22284;
            codeId20 = 22286;
            codeId21 = 22288;
            codeId22 = 22323;
            codeId23 = 22289;
            codeId24 = 22318;
            codeId25 = 22290;
            codeId26 = 22291;
            codeId27 = 22293;
            codeId28 = 22294;
            codeId29 = 22297;
            codeId30 = 22295;
            codeId31 = 22296;
        }
    }

}
