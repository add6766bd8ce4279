/*
 * Login outcome; WechatAuthManager passes 100102 to onFailed when WeChat's auth reply is not OK.
 */
package app.common.callback;

public interface LoginCallback {
    void onSuccess();

    void onFailed(int errMsgId);
}
