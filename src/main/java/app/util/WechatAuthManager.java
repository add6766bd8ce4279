/*
 * Handles WeChat login. login sends a SendAuth request through api, which this code never assigns,
 * and WeChat's reply comes back through onResp. An OK auth reply stores its code under "code" in
 * ConfigStore, then runs BrickGameApi.login. Every outcome first returns to the game through
 * backToGame, then passes the result to loginCallback if one is set. The singleton keeps only the
 * application context.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.beldafen.brick.BrickGameApi;
import app.common.callback.LoginCallback;

/**
 * WeChat login: sends the auth request, and takes WeChat's reply from the host's WeChat entry
 * activity, which hands it on with api.handleIntent(intent, this).
 */
public class WechatAuthManager implements IWXAPIEventHandler {
    public static WechatAuthManager instance;

    public final Context context;
    public IWXAPI api;
    public LoginCallback loginCallback;
    public Class launchActivityClass;

    public WechatAuthManager(Context context) {
        this.context = context;
    }

    public static WechatAuthManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used because the instance outlives any activity and later
            // starts activities from it.
            instance = new WechatAuthManager(context.getApplicationContext());
        }
        return instance;
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = ConfigStore.getInstance(context).getString("wx_scope");
        // The state is the current time in milliseconds; onResp does not compare it.
        req.state = String.valueOf(System.currentTimeMillis());
        // A null api short-circuits before sendReq. In either failure case only a log line is
        // written, and loginCallback is not called.
        if (api == null || !api.sendReq(req)) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "微信授权请求发送失败");
        }
    }

    @Override
    public void onReq(BaseReq req) {
        FunGameLog.logDebug("微信请求:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth reply with ERR_OK continues; cancelled, denied and other reply types go
        // to the else branch.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The code is stored before BrickGameApi.login runs.
            ConfigStore.getInstance(context).putString("code", ((SendAuth.Resp) resp).code);
            BrickGameApi.login(context, new LoginCallback() {
                @Override
                public void onSuccess() {
                    backToGame();
                    if (loginCallback != null) {
                        loginCallback.onSuccess();
                    }
                }

                @Override
                public void onFailed(int errMsgId) {
                    backToGame();
                    if (loginCallback != null) {
                        loginCallback.onFailed(errMsgId);
                    }
                }
            });
        } else {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "微信授权失败:" + resp.errCode);
            backToGame();
            if (loginCallback != null) {
                // Any reply that is not OK reaches the callback as this fixed id.
                loginCallback.onFailed(100102);
            }
        }
    }

    private void backToGame() {
        // When launchActivityClass is null, the user stays wherever WeChat left them.
        if (launchActivityClass != null) {
            Intent intent = new Intent(context, launchActivityClass);
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
            // finishes activities above an existing instance of the launch activity and brings
            // that instance forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
