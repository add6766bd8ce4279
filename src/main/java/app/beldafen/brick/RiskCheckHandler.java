/*
 * Handles the reply to the device-risk lookup sent by RiskInitListener, finishing the anti-cheat
 * branch of initialization. A string status "1" with is_invalid true proceeds to login and then
 * onInitFinished. Otherwise AppConstants.handleInitFailure runs and onInitError follows:
 * is_invalid false or absent gives 100205, any other status gives 100203, and a null reply gives
 * 100206.
 */
package app.beldafen.brick;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import app.util.AppConstants;
import app.util.FunGameLog;

import app.common.callback.InitCallback;
import app.common.callback.LoginCallback;

public class RiskCheckHandler implements JsonResponseCallback {
    public final Context context;
    public final InitCallback listener;

    public RiskCheckHandler(Context context, InitCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject object) {
        if (object != null) {
            boolean isSuccess = "1".equals(object.getString("status"));
            if (isSuccess) {
                // getBooleanValue reads a missing is_invalid as false, which takes the 100205
                // branch.
                boolean isRisk = object.getBooleanValue("is_invalid");
                if (isRisk) {
                    FunGameLog.logErrorWithTag("BeldaFenSDK", "风险等级为：中低风险");
                    //3.登录
                    BrickGameApi.login(context, new LoginCallback() {
                        @Override
                        public void onFailed(int errMsgId) {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "init login failed");
                            listener.onInitFinished();
                        }

                        @Override
                        public void onSuccess() {
                            FunGameLog.logErrorWithTag("BeldaFenSDK", "init login success");
                            listener.onInitFinished();
                        }
                    });
                } else {
                    FunGameLog.logErrorWithTag("BeldaFenSDK", "风险等级为：高风险");
                    AppConstants.handleInitFailure(context);
                    listener.onInitError(100205, "session high");
                }
            } else {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "反作弊服务器失败");
                AppConstants.handleInitFailure(context);
                listener.onInitError(100203, "session failed");
            }
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "反作弊请求失败");
            AppConstants.handleInitFailure(context);
            listener.onInitError(100206, "session net failed");
        }
    }
}
