/*
 * Logs the outcome of the ad-watch-time report under the BeldaFenSDK tag. A null response means
 * the request failed; otherwise only the string status "1" counts as success, and anything else,
 * including a missing status, is logged as failure.
 */
package app.beldafen.brick;

import com.alibaba.fastjson.JSONObject;

import app.util.FunGameLog;

public class AdTimeReportHandler implements JsonResponseCallback {
    @Override
    public void onResponse(JSONObject object) {
        String msg;
        if (object != null) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "上报看广告时间请求成功");
            String status = object.getString("status");
            if ("1".equals(status)) {
                msg = "上报看广告时间返回成功";
            } else {
                msg = "上报看广告时间返回失败";
            }
        } else {
            msg = "上报看广告时间请求失败";
        }
        FunGameLog.logErrorWithTag("BeldaFenSDK", msg);
    }
}
