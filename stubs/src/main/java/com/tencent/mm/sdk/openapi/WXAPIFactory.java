/*
 * Stand-in for the WeChat SDK (WXAPIFactory), written for this project. WeChat is not installed
 * here: registerApp records the app id, and sendReq never reaches WeChat, so it answers false and
 * nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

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
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            Log.i("WXAPI", "WeChat is not installed; payment " + req.prepayId + " for app " + appId + " not sent");
            return false;
        }
    }
}
