/*
 * Stand-in for the maker's data pipe, the remote-config channel that the scene and grid SDKs
 * read. It is the same config as NotifyConfig (see there): a category's data is its file.
 */
package com.daldato.library.notify;

public class DataPipe {

    public interface Listener {
        void onDataChanged(String key, String value);
    }

    public static void register(final String key, final Listener listener) {
        NotifyConfig.registerListener(key, new NotifyConfig.ConfigListener() {
            @Override
            public void onConfigChanged(String category, String value) {
                listener.onDataChanged(category, value);
            }
        });
    }

    public static String getData(String key) {
        return NotifyConfig.getConfig(key);
    }
}
