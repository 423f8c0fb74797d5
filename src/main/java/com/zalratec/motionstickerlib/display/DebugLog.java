package com.zalratec.motionstickerlib.display;

import com.zalratec.motionstickerlib.util.Logger;

/**
 * Render-loop trace, kept as quiet as the library's Logger.
 */
public class DebugLog {

    public static void log(String msg) {
        Logger.d("DebugLog", msg);
    }
}
