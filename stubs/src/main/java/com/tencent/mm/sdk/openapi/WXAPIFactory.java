/*
 * Stand-in for the WeChat SDK (WXAPIFactory), written for this project. WeChat is not installed
 * here: registerApp records the app id, and sendReq never reaches WeChat, so it answers false and
 * nothing is ever paid. What the app registered and sent is kept in REGISTERED and SENT (in order),
 * as WeChat would have received it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    /** App ids registered with WeChat. */
    public static final List<String> REGISTERED = new ArrayList<>();
    /** Payment requests handed to WeChat (none is paid). */
    public static final List<PayReq> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            REGISTERED.add(appId);
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            SENT.add(req);
            Log.i("WXAPI", "WeChat is not installed; payment " + req.prepayId + " for app " + appId + " not sent");
            return false;
        }
    }
}
