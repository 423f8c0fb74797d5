/*
 * A pack read from a directory on the file system rather than from assets, with a numeric id
 * parsed from the last segment of its path.
 */
package com.zalratec.motionsticker.decoration.panel;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;

/**
 * Pack stored in a directory; its id is the last segment of the path
 */
public class PackDecorationItem extends DecorationItem {

    private int packId;

    public PackDecorationItem(String path) {
        super(path);
        if (!TextUtils.isEmpty(path)) {
            // Example: ".../1234" gives the index just past the last slash and packId 1234; a
            // non-numeric last segment leaves packId at 0.
            int index = path.lastIndexOf("/") + 1;
            try {
                packId = Integer.valueOf(path.substring(index));
            } catch (NumberFormatException e) {

            }
        }
        // Icons are listed here because initialize(Context) is overridden to do nothing, so the
        // catalog's usual call reads no assets for this pack.
        initialize();
    }

    public int getPackId() {
        return packId;
    }

    @Override
    public void initialize(Context context) {
    }

    private void initialize() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(mPath);
            sb.append("/icon");
            String iconDirPath = sb.toString();
            File file = new File(iconDirPath);
            // Without an icon directory, iconPaths stays empty and previewPath stays null.
            if (file.exists()) {
                String[] iconFileNames = file.list();
                for (String iconFileName : iconFileNames) {
                    if (!TextUtils.isEmpty(iconFileName)) {
                        iconPaths.add(iconDirPath + "/" + iconFileName);
                    }
                }
                // Sorted by name so the icons keep a stable order.
                Collections.sort(iconPaths);
                previewPath = mPath + "/index.png";
            }
        } catch (Exception e) {
        }
    }
}
