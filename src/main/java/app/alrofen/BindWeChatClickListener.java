/*
 * Click handler that starts the WeChat login flow through WechatAuthManager, passing the
 * activity's application context.
 */
package app.alrofen;

import app.util.FunGameLog;
import app.util.WechatAuthManager;

import android.app.Activity;
import android.view.View;

public class BindWeChatClickListener implements View.OnClickListener {


    public final Activity activity;

    public BindWeChatClickListener(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        FunGameLog.logError("BeldaFenSDK", "拉起绑定微信");
        WechatAuthManager.getInstance(activity.getApplicationContext()).login();
    }


}
