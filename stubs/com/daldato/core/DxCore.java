/*
 * Stand-in for the maker's core service library, which the scene SDK starts. The real library
 * runs the maker's shared background services; here there are none to start.
 */
package com.daldato.core;

import android.content.Context;

public class DxCore {

    public static void init(Context context) {
    }
}
