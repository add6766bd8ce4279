/*
 * Lets one object receive every init outcome. GameActivity implements onFailed here next to the
 * inherited onInitFinished and onInitError.
 */
package app.common.callback;

import com.beldafen.activity.LoginActivity;

/**
 * 初始化回调。继承 InitResultListener，激活结果由各个处理器回调。
 */
public interface InitCallback extends LoginActivity.InitResultListener {
    void onFailed(int code, String msg);
}
