package app.beldafen.brick;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives the decrypted reply of an HttpRequestTask, or null when every try failed.
 */
public interface JsonResponseCallback {
    void onResponse(JSONObject object);
}
