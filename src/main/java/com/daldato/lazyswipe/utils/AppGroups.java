/*
 * Maps group keys to lists of Android package names, taken either from a configuration string held
 * in SwipeSettings or, when that string is empty, from a built-in default table. getGroups reads
 * the settings value on every call, so a newly stored configuration takes effect on the next call.
 * The default table is built once, on first need, and then reused from the static field.
 */
package com.daldato.lazyswipe.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AppGroups {
    /**
     * Built lazily by initDefaults and shared by every caller that gets the default result; it
     * stays null until getGroups first sees an empty configuration.
     */
    private static HashMap<String, List<String>> groups;

    /**
     * Fills the table with six keys, each mapped to a modifiable list of package names in
     * insertion order; it replaces any previous map.
     */
    private static void initDefaults() {
        groups = new HashMap<String, List<String>>();

        List<String> d1 = new ArrayList<String>();
        d1.add("com.android.chrome");
        d1.add("org.mozilla.firefox");
        d1.add("com.UCMobile.intl");
        d1.add("com.opera.browser");
        d1.add("com.baidu.searchbox");
        groups.put("a", d1);

        List<String> d2 = new ArrayList<String>();
        d2.add("com.facebook.katana");
        d2.add("com.whatsapp");
        d2.add("com.instagram.android");
        d2.add("com.skype.raider");
        d2.add("com.snapchat.android");
        d2.add("com.twitter.android");
        d2.add("jp.naver.line.android");
        d2.add("com.sgiggle.production");
        d2.add("com.google.android.gm");
        d2.add("com.facebook.orca");
        d2.add("kik.android");
        d2.add("com.viber.voip");
        d2.add("com.bbm");
        d2.add("com.pinterest");
        d2.add("org.telegram.messenger");
        d2.add("com.vkontakte.android");
        d2.add("co.vine.android");
        d2.add("com.linkedin.android");
        d2.add("com.tencent.mobileqq");
        d2.add("com.tencent.mm");
        d2.add("com.sina.weibo");
        d2.add("com.immomo.momo");
        groups.put("b", d2);

        List<String> d3 = new ArrayList<String>();
        d3.add("com.daldato.optimizer.duplay");
        d3.add("com.daldato.dxbs");
        d3.add("com.estrongs.android.pop");
        d3.add("net.zedge.android");
        groups.put("c", d3);

        List<String> d4 = new ArrayList<String>();
        d4.add("com.google.android.youtube");
        d4.add("com.netflix.mediaclient");
        d4.add("com.hulu.plus");
        d4.add("com.mobilemotion.dubsmash");
        d4.add("com.youku.phone");
        d4.add("com.qiyi.video.market");
        d4.add("com.sohu.sohuvideo");
        d4.add("com.pplive.androidphone");
        d4.add("com.tudou.android");
        groups.put("d", d4);

        List<String> d5 = new ArrayList<String>();
        d5.add("com.pandora.android");
        d5.add("com.spotify.music");
        d5.add("com.soundcloud.android");
        d5.add("com.beatsmusic.android.client");
        d5.add("com.studiosol.palcomp3");
        d5.add("com.clearchannel.iheartradio.controller");
        d5.add("com.kugou.android");
        d5.add("cn.kuwo.player");
        d5.add("com.tencent.qqmusic");
        d5.add("com.ting.mp3.android");
        d5.add("com.netease.cloudmusic");
        groups.put("e", d5);

        List<String> d6 = new ArrayList<String>();
        d6.add("com.amazon.mShop.android.shopping");
        d6.add("com.walmart.android");
        d6.add("com.ebay.mobile");
        d6.add("com.flipkart.android");
        d6.add("com.mercadolibre");
        d6.add("com.ubercab");
        d6.add("com.taobao.taobao");
        d6.add("com.tmall.wireless");
        d6.add("com.jingdong.app.mall");
        groups.put("f", d6);
    }

    public static HashMap<String, List<String>> getGroups() {
        String s = SwipeSettings.getInstance().getAppGroupsConfig();
        HashMap<String, List<String>> result;
        // An empty or null configuration falls back to the defaults, and the same map instance is
        // returned on each such call.
        if (TextUtils.isEmpty(s)) {
            if (groups == null) {
                initDefaults();
            }
            result = groups;
        } else {
            result = new HashMap<String, List<String>>();
            // Entries are separated by ':' and each entry joins a key and a comma-separated list
            // with '|'; for example "x|p1,p2:y|p3" gives x -> [p1, p2] and y -> [p3].
            String[] kv = s.split(":");
            if (kv != null) {
                for (String item : kv) {
                    String[] tmp = item.split("\\|");
                    // Parsing stops at the first entry that does not split into exactly two parts,
                    // such as "x" or "x|p|q"; entries before it are kept and later ones are
                    // dropped.
                    if (tmp == null || tmp.length != 2) {
                        break;
                    }
                    // A repeated key replaces the earlier list, and Arrays.asList yields a
                    // fixed-size list, so configured groups cannot be grown or shrunk by callers.
                    result.put(tmp[0], Arrays.asList(tmp[1].split(",")));
                }
            }
        }
        return result;
    }
}
