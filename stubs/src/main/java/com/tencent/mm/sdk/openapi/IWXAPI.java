/*
 * Stand-in for the WeChat SDK (IWXAPI), written for this project; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Returns whether the request reached WeChat. */
    boolean sendReq(PayReq req);
}
