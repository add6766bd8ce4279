/*
 * Plain stand-in of the device-risk SDK (see SecurityDevice): not the real SDK.
 */
package net.security.device.api;

public class SecuritySession {
    public final int code;
    public final String session;

    public SecuritySession(int code, String session) {
        this.code = code;
        this.session = session;
    }
}
