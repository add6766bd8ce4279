/*
 * The game's callback for one reward video: success, or failure with a code.
 */
package com.beldafen.sdk;

public interface RewardAdCallback {
    void onSuccess();

    void onFailed(int code);
}
