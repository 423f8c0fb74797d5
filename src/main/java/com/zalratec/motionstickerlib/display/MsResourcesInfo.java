package com.zalratec.motionstickerlib.display;

import com.zalratec.motionstickerlib.MotionStickerManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A sticker pack: the parts listed in the pack folder's config.json. Each key of that object is
 * the part's type (a face anchor such as "nose", or "front" to "front4" for parts pinned to the
 * screen) and each value describes the part:
 * <pre>
 * {"front": {"name": "fox_tail", "frames": 3, "width": 360, "height": 240,
 *            "baseWidth": 720, "posX": 0, "posY": -10000},
 *  "nose":  {"name": "fox_nose", "frames": 2, "width": 96, "height": 64,
 *            "scale": 1.0, "offsetX": 0, "offsetY": 0}}
 * </pre>
 * The frames are name_00000.png, name_00001.png ... in the same folder. A null folder, a missing
 * file or a bad file gives a pack with no parts, which draws nothing.
 */
public class MsResourcesInfo {

    public static final String CONFIG_FILE = "config.json";

    /** True when the pack is in the app's assets, false when it is on disk. */
    public boolean sourceType;
    private final Map<String, MsSubResourcesInfo> subResources = new HashMap<>();

    public MsResourcesInfo(String dirPath, boolean isAsset) {
        sourceType = isAsset;
        if (dirPath == null) {
            return;
        }
        String dir = dirPath.endsWith("/") ? dirPath : dirPath + "/";
        String text = TextFileReader.readTextFile(MotionStickerManager.getInstance().getContext(),
                dir + CONFIG_FILE, isAsset);
        try {
            JSONObject config = new JSONObject(text);
            Iterator<String> types = config.keys();
            while (types.hasNext()) {
                String type = types.next();
                subResources.put(type, new MsSubResourcesInfo(config.getJSONObject(type), dir, isAsset));
            }
        } catch (JSONException e) {
            subResources.clear();
        }
    }

    public Map<String, MsSubResourcesInfo> getSubResources() {
        return subResources;
    }

    /**
     * One part: its frames, its size in pixels, and where it goes. For a face part, offsetX and
     * offsetY move it from its anchor and scale sizes it; for a screen part, posX and posY move it
     * from the centre (10000 and -10000 pin it to an edge) and width / baseWidth sizes it.
     */
    public static class MsSubResourcesInfo {
        public String partName;
        public String mPath;
        public int frameCount;
        public int mWidth;
        public int mHeight;
        public int baseWidth;
        public int posX;
        public int posY;
        public float scale;
        public float offsetX;
        public float offsetY;
        public boolean sourceType;

        MsSubResourcesInfo(JSONObject part, String dir, boolean isAsset) throws JSONException {
            partName = part.getString("name");
            mPath = dir;
            sourceType = isAsset;
            frameCount = part.getInt("frames");
            mWidth = part.getInt("width");
            mHeight = part.getInt("height");
            baseWidth = part.optInt("baseWidth", mWidth);
            posX = part.optInt("posX", 0);
            posY = part.optInt("posY", 0);
            scale = (float) part.optDouble("scale", 1.0);
            offsetX = (float) part.optDouble("offsetX", 0);
            offsetY = (float) part.optDouble("offsetY", 0);
        }
    }
}
