/*
 * Lets the user confirm a payment described by a JSON string in the "params" extra, choosing
 * between points and WeChat Pay. onCreate parses the extra and binds the views, then setData fills
 * in the amounts and picks the default method. setPayType keeps the shared requestObject's "opera"
 * field, the isPayScore flag and the labels in step. Tapping confirm posts that same object to the
 * payment server. On a successful reply the screen either broadcasts a refresh and opens the
 * customization status page, or hands the returned signing fields to the WeChat SDK. The global
 * MApplication.payType decides how the amount is scaled and which branch runs.
 */
package com.galtenor.student.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.customized.CustomizedStatusActivity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */

public class PayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * WeChat SDK handle created in initData and used only in pay2WeChat to send the PayReq.
     */
    private IWXAPI api;

    private ImageView iv_back,iv_pay_score_select,iv_pay_wechat_select;
    private TextView tv_cost,tv_commit,tv_pay_score,tv_pay_title;
    private RelativeLayout rlayout_pay_score,rlayout_pay_wechat;

    /**
     * Set by setPayType, true when points are selected. The success callback reads it to choose
     * between the points result and the WeChat hand-off.
     */
    private Boolean isPayScore;

    /**
     * Request body parsed from the "params" extra. setPayType writes "opera" into it and commit
     * may overwrite "money", so it holds the live state of the order.
     */
    private JSONObject requestObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);

        initData();
        initLayout();
        setData();

    }

    private void initData(){
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        try {
            // If the extra is absent or is not valid JSON, requestObject stays null and the
            // exception is only printed.
            String paramsJson = getIntent().getStringExtra("params");
            if (paramsJson != null) {
                requestObject = new JSONObject(paramsJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initLayout(){

        iv_back            = (ImageView)findViewById(R.id.iv_back);
        tv_cost            = (TextView)findViewById(R.id.tv_cost);
        tv_commit          = (TextView)findViewById(R.id.tv_commit_pay);
        tv_pay_score       = (TextView)findViewById(R.id.tv_pay_score);
        tv_pay_title       = (TextView)findViewById(R.id.tv_pay_title);
        rlayout_pay_score  = (RelativeLayout)findViewById(R.id.rlayout_pay_score);
        rlayout_pay_wechat = (RelativeLayout)findViewById(R.id.rlayout_pay_wechat);
        iv_pay_score_select = (ImageView)findViewById(R.id.iv_pay_score_select);
        iv_pay_wechat_select = (ImageView)findViewById(R.id.iv_pay_wechat_select);
        rlayout_pay_wechat.setOnClickListener(this);
        rlayout_pay_score.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    private void setData(){

        // The amount is read as an integer string, e.g. "5" shows 5元 and 确认支付5元.
        int formatCost = Integer.valueOf(requestObject.optString("money"));

        tv_cost.setText(formatCost+"元");
        tv_commit.setText("确认支付"+formatCost+"元");
        // Type "1", as sent by the tip popup, hides the points row and forces WeChat. Any other
        // type is treated as course customization, where points may be used.
        if (requestObject.optString("type").equals("1")) {
            rlayout_pay_score.setVisibility(View.GONE);
            setPayType(1);
        } else {
            int score = UserInfo.getUserInfo().getPoint();
            // optInt gives 0 when payScore is missing. With a balance of 80 and a payScore of 100,
            // WeChat is forced and the points row loses its listener, so it cannot be re-selected.
            // With a balance of 120, points are the default.
            int payScore = Integer.valueOf(requestObject.optInt("payScore"));
            tv_pay_title.setText("课程定制");
            if (score < payScore) {
                setPayType(1);
                rlayout_pay_score.setOnClickListener(null);
            } else {
                setPayType(0);
            }

            tv_pay_score.setText("可用积分:" + score);
        }
    }

    /**
     * Posts the order to the payment endpoint, with callbacks that show and dismiss a loading
     * dialog around the request.
     */
    private void commit(JSONObject params){

        try {
            // With payType 0 the amount is multiplied by 100 before sending, e.g. "5" becomes
            // "500". Because onClick passes requestObject itself, this overwrites money in the
            // shared object.
            if (MApplication.payType == 0) {

                String money = Integer.valueOf(requestObject.optString("money"))*100+"";

                params.put("money", money);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response body is decoded as a string map that carries the WeChat signing fields.
        HttpUtil.postTaskJson(0, "http://pay.example/app/v2/wechat/wxPay",
                params, new TypeToken<TaskResult<Map<String, String>>>() {  }.getType(), new TaskHttpCallBack<Map<String, String>>() {

                    @Override
                    public void start(int tag) {
                        DialogView.creatLoadingDialog(PayActivity.this, "loading", R.drawable.logo);
                    }

                    @Override
                    public void end(int tag) {
                        DialogView.dismiss();
                    }

                    @Override
                    public void success(int tag, TaskResult<Map<String, String>> json) {
                        if (json.isSuccess()) {

                            // A successful result without a body leaves the screen open and does
                            // nothing further.
                            if (json.body == null) {
                                return;
                            }

                            // finish only schedules the close, so the branches after it still run.
                            finish();
                            // With payType 1 and points chosen, the server has settled the order.
                            // A broadcast asks listeners to refresh customization data, and the
                            // status page opens. Every other combination goes to WeChat.
                            if (MApplication.payType == 1) {
                                if (isPayScore) {
                                    Intent refreshCustomized = new Intent();
                                    refreshCustomized.setAction("com.galtenor.student.home.refresh_customized");
                                    act.sendBroadcast(refreshCustomized);

                                    Intent checkStatus = new Intent(PayActivity.this, CustomizedStatusActivity.class);
                                    startActivity(checkStatus);
                                } else {
                                    pay2WeChat(json);
                                }
                            } else {
                                pay2WeChat(json);
                            }
                        }

                    }

                    // Copies the server's prepay fields into a PayReq and sends it through the
                    // SDK. With payType 0 it first stores the current money value, as a string, in
                    // CourseDetailNewActivity.payCost.
                    private void pay2WeChat(TaskResult<Map<String, String>> json) {
                        if (MApplication.payType == 0) {
                            CourseDetailNewActivity.payCost = Integer.valueOf(requestObject.optString("money")) + "";
                        }
                        PayReq request = new PayReq();
                        // Keys are read in lowercase. A key missing from the map leaves that
                        // PayReq field null.
                        request.appId = json.body.get("appid");
                        request.partnerId = json.body.get("partnerid");
                        request.prepayId = json.body.get("prepayid");
                        request.nonceStr = json.body.get("noncestr");
                        request.timeStamp = json.body.get("timestamp");
                        request.packageValue = json.body.get("package");
                        request.sign = json.body.get("sign");
                        api.sendReq(request);
                        finish();
                    }

                });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rlayout_pay_wechat:
                setPayType(1);
                break;

            case R.id.rlayout_pay_score:
                setPayType(0);
                break;

            // Submits requestObject itself, so the server receives the "opera" value and any
            // converted money already stored in it.
            case R.id.tv_commit_pay:
                commit(requestObject);
                break;

            default:
                break;
        }

    }

    /**
     * Switches the selected method: 0 means points, anything else means WeChat. Each branch
     * rewrites "opera" ("0" or "1"), isPayScore, both cost labels and both check icons, so they
     * always agree.
     */
    public void setPayType(int type) {
        if (type == 0) {
            // Points mode shows payScore with the 积分 unit, e.g. "100" gives 确认支付100积分.
            int formatCost = Integer.valueOf(requestObject.optString("payScore"));
            try {
                requestObject.put("opera", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_commit.setText("确认支付" + formatCost + "积分");
            tv_cost.setText(formatCost + "积分");
            iv_pay_score_select.setImageResource(R.drawable.img_pay_select);
            iv_pay_wechat_select.setImageResource(R.drawable.pay_uncheck);
            isPayScore = true;
        } else {

            try {
                requestObject.put("opera", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            isPayScore = false;
            int formatCost = Integer.valueOf(requestObject.optString("money"));
            tv_cost.setText(formatCost+"元");
            tv_commit.setText("确认支付"+formatCost+"元");
            iv_pay_score_select.setImageResource(R.drawable.pay_uncheck);
            iv_pay_wechat_select.setImageResource(R.drawable.img_pay_select);
        }

    }

}
