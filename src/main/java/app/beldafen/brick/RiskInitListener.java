/*
 * Receives the security-device SDK's init result. When its session code is 10000, it sends the
 * device info plus the session token to /brickgame/lookrisk on BrickGameApi.executor, and
 * RiskCheckHandler handles the reply. A null session gives onInitError 100201 and any other code
 * gives 100202, both after AppConstants.handleInitFailure.
 */
package app.beldafen.brick;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecuritySession;

import app.util.AppConstants;
import app.util.DeviceInfoCollector;
import app.util.FunGameLog;

import app.common.callback.InitCallback;

public class RiskInitListener implements SecurityInitListener {
    public final Context context;
    public final InitCallback listener;

    public RiskInitListener(Context context, InitCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onInitFinish(int i) {
        // The init result i is only logged; the decision rests on the session fetched afterwards.
        FunGameLog.logErrorWithTag("BeldaFenSDK", "onInitFinish：" + i);
        SecuritySession session = SecurityDevice.getInstance().getSession();
        if (session != null) {
            if (10000 == session.code) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "反作弊sdk初始化成功");
                //2.2风险检测
                JSONObject object = DeviceInfoCollector.buildDeviceInfo(context);
                // The session token is added to the collected device info under deviceToken before
                // the object is serialized as the request parameter.
                object.put("deviceToken", session.session);
                HttpRequestTask requestTask = new HttpRequestTask(BrickGameApi.serverUrl + "/brickgame/lookrisk", object.toJSONString(), new RiskCheckHandler(context, listener));
                // Running on the executor keeps the blocking request and its retry sleeps off the
                // SDK callback thread.
                BrickGameApi.executor.execute(requestTask);
            } else {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "反作弊获取session失败" + session.code);
                AppConstants.handleInitFailure(context);
                listener.onInitError(100202, "session is failed");
            }
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "反作弊获取session为空");
            AppConstants.handleInitFailure(context);
            listener.onInitError(100201, "session is null");
        }
    }
}
