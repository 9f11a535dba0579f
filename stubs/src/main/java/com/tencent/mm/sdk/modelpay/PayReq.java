/*
 * Stand-in for the WeChat SDK (PayReq), written for this project: the fields of a payment
 * request as the app fills them.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
