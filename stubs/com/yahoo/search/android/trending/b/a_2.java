/*
 * Stand-in for the trending-words SDK's request (see ..view.a_2); a_3 builds it from the app key,
 * how many words, the icon size and a tag. The stand-in loader has no words to pick, so the
 * request keeps none of them.
 */
package com.yahoo.search.android.trending.b;

public class a_2 {

    private a_2() {
    }

    public static class a_3 {

        public a_3(String key, String type) {
        }

        public a_3 iJ(int count) {
            return this;
        }

        public a_3 aY(int width, int height) {
            return this;
        }

        public a_3 lk(String tag) {
            return this;
        }

        public a_2 ahS() {
            return new a_2();
        }
    }
}
