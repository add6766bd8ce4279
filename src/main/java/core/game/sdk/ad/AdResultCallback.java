/*
 * Receives the JSON result that one reward video showing builds.
 */
package core.game.sdk.ad;

import com.alibaba.fastjson.JSONObject;

public interface AdResultCallback {
    void onResult(JSONObject result);
}
