/*
 * Runs one encrypted POST on whatever thread executes it. The parameter string is DES-encrypted
 * with a key built from a fixed string, Base64-encoded and posted through AppConstants.postRequest
 * up to three times. The reply is then Base64-decoded, DES-decrypted with the same key and parsed
 * as JSON. The callback gets the parsed object, or null when every attempt or the parse failed, so
 * each handler decides what a null means. decrypt and run must use the same key string, or replies
 * cannot be read.
 */
package app.beldafen.brick;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import app.util.AppConstants;
import app.util.FunGameLog;

public class HttpRequestTask implements Runnable {
    public String url;
    public String param;
    public JsonResponseCallback callback;

    public HttpRequestTask(String url, String param, JsonResponseCallback callback) {
        this.url = url;
        this.param = param;
        this.callback = callback;
    }

    /**
     * Reverses the request encoding for a reply: Base64 to bytes, then DES decryption. Any
     * failure, such as a malformed Base64 body or bad padding, is printed and yields null, which
     * run treats like an empty reply and retries.
     */
    public static String decrypt(String param) {
        String decryptStr = null;
        try {
            byte[] cryPost = Base64.decode(param, Base64.DEFAULT);
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            byte[] out = cipher.doFinal(cryPost);
            decryptStr = new String(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptStr;
    }

    @Override
    public void run() {
        try {
            FunGameLog.logDebug("url->" + url);
            FunGameLog.logDebug("param->" + param);
            String paramNew = param;
            try {
                SecureRandom sr = new SecureRandom();
                DESKeySpec dks = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey key = keyFactory.generateSecret(dks);

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key, sr);
                byte data[] = (paramNew).getBytes("UTF-8");
                byte encryptedData[] = cipher.doFinal(data);
                paramNew = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                // When encryption fails the request still goes out, carrying a null body rather
                // than the plain parameter.
                paramNew = null;
            }

            String postSuccess = null;
            //最多请求三次，失败后间隔3秒重试
            for (int i = 0; i < 3; i++) {
                try {
                    String postResult = AppConstants.postRequest(url, null, paramNew, null);
                    if (!TextUtils.isEmpty(postResult)) {
                        postSuccess = decrypt(postResult);
                    } else {
                        FunGameLog.logErrorWithTag("BeldaFenSDK", "url:" + url + "返回为空");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(postSuccess)) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            if (TextUtils.isEmpty(postSuccess)) {
                FunGameLog.logErrorWithTag("BeldaFenSDK", "三次网络请求都失败");
            } else {
                FunGameLog.logDebug("postSuccess->" + postSuccess);
            }
            // Stays null when parsing throws, so the handler sees the same null as for a failed
            // request.
            JSONObject object = null;
            try {
                object = JSONObject.parseObject(postSuccess);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResponse(object);
        } catch (Exception e) {
            FunGameLog.logErrorWithTag("BeldaFenSDK", "error:" + e.getMessage());
        }
    }
}
