/*
 * Records how long it has been since the given scene was last triggered and sends this as stats
 * events, then starts the wrapped "extra_real_intent" and closes itself at once.
 */
package com.duapps.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.duapps.utils.StatsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Empty activity
 */
public class SceneEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = (Intent) getIntent().getParcelableExtra("extra_real_intent");
        String sceneType = getIntent().getStringExtra("scene_type");
        if (!TextUtils.isEmpty(sceneType)) {
            SceneType type = SceneType.fromKey(sceneType);
            // Scenes below A_PLUS priority clear stored scene times, passing null to
            // clearSceneTime.
            if (ScenePriority.A_PLUS != type.priority) {
                ScenePrefs.clearSceneTime(this, null);
            }
            long time = ScenePrefs.getLastTime(this, type);
            // Picture scenes use their own pic time instead, then clear pic times.
            if (type == SceneType.COFFEE_PICTURE || type == SceneType.PINK_PICTURE) {
                time = ScenePrefs.getPicTime(this, type);
                ScenePrefs.clearPicTime(this, null);
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("type", sceneType);
                // Elapsed time is now minus the stored time; for example, stored 1,000 and now
                // 61,000 give 60,000.
                obj.put("time", System.currentTimeMillis() - time);
                StatsManager sts = StatsManager.getInstance(this);
                sts.record("ds_snocl", obj);
                sts.commit(2);
                // The second event is recorded, and the scene marked shown, only when SceneGate
                // allows it.
                if (SceneGate.shouldShow(this, type)) {
                    ScenePrefs.markShown(this, type.key, true);
                    sts.record("ds_senocl", obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The activity finishes whether or not a real intent was supplied.
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
