/*
 * Plain stand-in of the device-risk SDK (see SecurityDevice): not the real SDK.
 */
package net.security.device.api;

public interface SecurityInitListener {
    void onInitFinish(int code);
}
