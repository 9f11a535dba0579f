/*
 * Shows a coach's basic profile and, when the signed-in member owns it, lets them edit it. Each
 * row registers this fragment as its click handler, and onClick dispatches by view id. Sex and age
 * are picked in-place (a dialog and a wheel popup); the label is set at once and the change is
 * posted through manageMember. Nickname, signature and area open child screens whose returned
 * extras onActivityResult copies into the labels. The photo popup starts the camera or gallery.
 * The two popups share the window attributes captured in onCreate to dim and restore the screen.
 */
package com.galtenor.student.jiaolian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.AreaChoiceActivity;
import com.galtenor.student.me.NickActivity;
import com.galtenor.student.me.SignatureActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.YearAgeUtil;
import com.galtenor.widget.wheel.OnWheelScrollListener;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoLianBaseMessageFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so later onCreateView calls return the same tree; the label lookups
     * for u2, u4, u5, u6 and u8 all go through it.
     */
    private View view;
    private Activity act;
    private AQuery aq;
    /**
     * Screen height in pixels from ScreenInfo, read once in onCreate and used as the vertical base
     * when placing both popups.
     */
    private int screenHeight;
    private Window window;
    /**
     * The one attributes object from the host window; both popups set its alpha and write it back,
     * so dim and restore act on the same instance.
     */
    private WindowManager.LayoutParams p_lp;
    /**
     * Holds the sex dialog so the tv_nan and tv_nv branches of onClick can dismiss it; it is null
     * until the sex row has been tapped.
     */
    private Dialog dialog;

    public static final int TO_CAMERA = 1000;// 去相机
    /**
     * Request code handed to the gallery picker in popPhoto.
     */
    public static final int to_XIANGCE = 1001;// 去相册选择图片
    public static final int to_CAIJIAN = 1002;// 去裁剪图片
    public static final int to_CAIJIAN1dd = 1111111;// 去裁剪图片
    /**
     * to_NICK and to_SIGNATURE are compared with the result code, not the request code, in
     * onActivityResult.
     */
    public static final int to_NICK = 1003;// 昵称
    public static final int to_SIGNATURE = 1004;// 签名
    /**
     * Static, so it outlives this fragment instance; each press of the camera button replaces it
     * with the newest temp file.
     */
    public static File imgFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity, screen height and window attributes are captured here, so popPhoto and popAgo
        // depend on onCreate having run first.
        act = getActivity();
        screenHeight = new ScreenInfo(act).getHeight();
        window = act.getWindow(); // 得到窗口
        p_lp = window.getAttributes(); // 获取窗口当前的参数值
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("fragment", "fragment onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the cached view means it is not re-inflated when the fragment's view is
        // recreated, and aq stays bound to that same tree.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_jiaolian_base_message,
                    container, false);
            aq = AQuery.get(view);
        }
        initView();
        return view;
    }

    private void initView() {
        // Rows become clickable only when the signed-in member id equals
        // JiaoLianMessageActivity.memberId; for anyone else the profile stays read-only.
        if (UserInfo.getUserInfo().getMemberId()
                .equals(JiaoLianMessageActivity.memberId)) {
            aq.id(R.id.layout_head).clicked(this);
            aq.id(R.id.layout_nick).clicked(this);
            aq.id(R.id.layout_memberid).clicked(this);
            aq.id(R.id.layout_age).clicked(this);
            aq.id(R.id.layout_sex).clicked(this);
            aq.id(R.id.layout_area).clicked(this);
            aq.id(R.id.layout_project).clicked(this);
            aq.id(R.id.layout_signature).clicked(this);
        }
    }

    /**
     * Formats the current time to second precision as yyyyMMdd_HHmmss, 15 characters. Two calls in
     * the same second give the same text, but File.createTempFile adds its own random part, so the
     * files still differ.
     */
    private String getFileName() {
        Date date = new Date(System.currentTimeMillis()); // 当前系统时间，精确到毫秒
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }

    private List<JSONObject> initData() throws JSONException {
        List<JSONObject> data = new ArrayList<JSONObject>();
        // The bounds 1 and i < 101 give 100 entries, each holding labelName 1 through 100.
        for (int i = 1; i < 101; i++) {
            data.add(new JSONObject().put("labelName", i));
        }
        return data;
    }

    private List<JSONObject> initSexData() throws JSONException {
        List<JSONObject> data = new ArrayList<JSONObject>();
        // Exactly two options, in the order male then female.
        data.add(new JSONObject().put("labelName", "男"));
        data.add(new JSONObject().put("labelName", "女"));
        return data;
    }

    // 教练管理成员基本信息
    private void manageMember(JSONObject obj) {
        // Posts the caller-built JSON with tag 1 and parses the reply as TaskResult of a
        // string-keyed map via the TypeToken. Callers send {"coachId": id, "baseInfo": {...}} and
        // have already updated the visible label before this is called.
        HttpUtil.postTaskJson(1,
                "http://www.fitapp.example/fitness/restful/member/manageCoach",
                obj, new TypeToken<TaskResult<Map<String, Object>>>() {
                }.getType(),
                new TaskHttpCallBack<Map<String, Object>>() {
                    @Override
                    public void success(
                            int tag,
                            TaskResult<Map<String, Object>> json) {
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, for example from a cancelled screen, changes nothing. The switch reads
        // resultCode, so the child screens must return to_NICK, to_SIGNATURE or
        // AREA_CHOICE_RESULT_CODE as their result code.
        if (data != null) {
            switch (resultCode) {
                case to_NICK:
                    TextView nick = (TextView) view.findViewById(R.id.u2);
                    // A reply without the "nick" extra leaves the current label unchanged.
                    String nickString = data.getStringExtra("nick");
                    if (nickString != null) {
                        nick.setText(nickString);
                    }
                    break;
                case to_SIGNATURE:
                    TextView signature = (TextView) view.findViewById(R.id.u8);
                    // The extra key is spelled "solgan" here, so the signature screen must put its
                    // text under that exact key.
                    String signatureString = data.getStringExtra("solgan");
                    if (signatureString != null) {
                        signature.setText(signatureString);
                    }
                    break;
                // AREA_CHOICE_RESULT_CODE is the result code for area selection and carries the
                // "area" extra.
                case AreaChoiceActivity.AREA_CHOICE_RESULT_CODE:// 地区选择
                    TextView area = (TextView) view.findViewById(R.id.u6);
                    String areaString = data.getStringExtra("area");
                    if (areaString != null) {
                        area.setText(areaString);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void popPhoto(final View v) {
        // Builds a new popup on every call, with camera, gallery and cancel buttons.
        final View pop_photo_view = LayoutInflater.from(act).inflate(
                R.layout.pop_photo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
        // Full width and wrapped height, taken from the MATCH_PARENT and WRAP_CONTENT constants in
        // lp.
        popPhoto.setHeight(lp.height);
        popPhoto.setWidth(lp.width);
        // A background drawable together with outside-touchable lets a tap outside close the
        // popup; focusable lets it take the back key.
        popPhoto.setBackgroundDrawable(new BitmapDrawable());
        popPhoto.setOutsideTouchable(true);
        popPhoto.setFocusable(true);
        // Closing the popup by any route restores full window opacity, undoing the 0.5 dim set
        // just below.
        popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                p_lp.alpha = 1f;
                window.setAttributes(p_lp);
            }
        });
        View popView = v;
        if (popPhoto.isShowing()) {
            popPhoto.dismiss();
        } else {
            // 设置背景颜色变暗
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            popPhoto.showAtLocation(popView, Gravity.LEFT | Gravity.TOP, 0,
                    screenHeight - popPhoto.getHeight());
        }
        pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                        // The camera writes into a ".png" temp file named "image_" plus the
                        // timestamp, created in the folder that FileTool prepares.
                        File file = FileTool.createFile("xingan", "image");
                        try {
                            imgFile = File.createTempFile("image_"
                                    + getFileName(), ".png", file);
                            // The request code and output file passed to the camera come from
                            // MApplication rather than from this class's constants.
                            IntentTool.camera(act, imgFile.toString(), MApplication.outFile, 0, MApplication.TO_CAMERA);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the temp file cannot be created, the camera is not started and a
                            // short toast is shown.
                            Toast.makeText(act, "无法创建图片文件", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                        IntentTool.localImage(act, to_XIANGCE);
                    }
                });
        pop_photo_view.findViewById(R.id.quite).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popPhoto.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Handles both the profile rows and the sex dialog's two options, because the dialog's
        // buttons register this same listener.
        switch (v.getId()) {
            //选择头像
            case R.id.layout_head:
                popPhoto(v);
                break;
            //输入姓名
            case R.id.layout_nick:
                Intent intent = new Intent(act, NickActivity.class);
                intent.putExtra("str", aq.id(R.id.u2).getText().toString());
                // Request code 1 is not checked on return; only the result code and the "nick"
                // extra matter in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_age:
                popAgo(v);
                break;
            //选择性别
            case R.id.layout_sex:
                View view_sex = LayoutInflater.from(act).inflate(R.layout.dialog_sex, null);
                // The dialog is kept in the field so the tv_nan and tv_nv branches can close it
                // later.
                dialog = DialogView.creatDialog(act, view_sex);
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);// 设置点dialog以外时是否消失dialog
                dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
                dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
                dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
                dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
                break;
            //选择区域
            case R.id.layout_area:
                Intent in = new Intent(act, AreaChoiceActivity.class);
                // This is started from the host activity, so the result is delivered to the
                // activity's onActivityResult; this fragment sees it only if the activity passes
                // it on.
                getActivity().startActivityForResult(in, 2);
                break;
            //填写签名
            case R.id.layout_signature:
                Intent signatureIntent = new Intent(act, SignatureActivity.class);
                // The current signature text is passed as "str" so the editor opens pre-filled;
                // request code 3 is not checked on return.
                signatureIntent.putExtra("str", aq.id(R.id.u8).getText().toString());
                startActivityForResult(signatureIntent, 3);
                break;
            case R.id.tv_nan:
                try {
                    // Builds {"coachId": own member id, "baseInfo": {"sex": 1}}; a JSONException
                    // only logs, so neither the label nor the request is sent.
                    JSONObject coachInfo = new JSONObject();
                    coachInfo.put("coachId", UserInfo.getUserInfo().getMemberId());
                    JSONObject baseInfo = new JSONObject();
                    // Sex is coded 1 for male and 2 for female in the request body.
                    baseInfo.put("sex", 1);
                    // The label changes before the request is sent, independent of the server's
                    // reply.
                    aq.id(R.id.u5).text("男");
                    dialog.dismiss();
                    coachInfo.put("baseInfo", baseInfo);
                    manageMember(coachInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_nv:
                try {
                    JSONObject coachInfo = new JSONObject();
                    coachInfo.put("coachId", UserInfo.getUserInfo().getMemberId());
                    JSONObject baseInfo = new JSONObject();
                    baseInfo.put("sex", 2);
                    aq.id(R.id.u5).text("女");
                    dialog.dismiss();
                    coachInfo.put("baseInfo", baseInfo);
                    manageMember(coachInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void popAgo(View v) {
        // Age picker: the wheel shows values 1 through MAX_HEIGHT (101), and each item index is
        // the value minus one.
        int MAX_HEIGHT = 101;
        int currentHeight = 25;
        // An empty label or "0" keeps the default of 25; otherwise the label must parse as an
        // integer, or parseInt throws NumberFormatException. For example, "30" gives currentHeight
        // 30.
        String _height = aq.id(R.id.u4).getText().toString();
        if (!_height.equals("")) {
            if (!_height.equals("0")) {
                currentHeight = Integer.parseInt(_height);
            }
        }
        final View pop_height_view = LayoutInflater.from(act).inflate(
                R.layout.pop_height, null);
        final WheelView wv_height = (WheelView) pop_height_view
                .findViewById(R.id.wv_height);
        wv_height.setViewAdapter(new NumericWheelAdapter(act, 1, MAX_HEIGHT));
        // Cyclic, so scrolling past 101 wraps to 1.
        wv_height.setCyclic(true);
        // Converts the value to an index: age 30 selects item 29.
        wv_height.setCurrentItem(currentHeight - 1);
        wv_height.setVisibleItems(7);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);
        final PopupWindow popHeight = new PopupWindow(pop_height_view);
        popHeight.setHeight(lp.height);
        popHeight.setWidth(lp.width);
        popHeight.setBackgroundDrawable(new BitmapDrawable());
        popHeight.setOutsideTouchable(true);
        popHeight.setFocusable(true);
        popHeight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                p_lp.alpha = 1f;
                window.setAttributes(p_lp);
            }
        });
        View popView = v;
        if (popHeight.isShowing()) {
            popHeight.dismiss();
        } else {
            // 设置背景颜色变暗
            p_lp.alpha = 0.5f;
            window.setAttributes(p_lp);
            popHeight.showAtLocation(popView, Gravity.LEFT | Gravity.TOP, 0,
                    screenHeight - popHeight.getHeight());
        }
        final TextView tv_pop_tip = (TextView) pop_height_view
                .findViewById(R.id.tv_pop_tip);
        // Shows the starting age before any scroll, for example "25岁" when the label was empty.
        tv_pop_tip.setText(currentHeight + "岁");
        pop_height_view.findViewById(R.id.tv_pop_cancle).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popHeight.dismiss();
                    }
                });
        pop_height_view.findViewById(R.id.tv_pop_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the wheel value at the moment of tapping OK, whether or not the tip
                        // text has caught up with it.
                        popHeight.dismiss();
                        try {
                            JSONObject coachInfo = new JSONObject();
                            coachInfo.put("coachId", UserInfo.getUserInfo()
                                    .getMemberId());
                            JSONObject baseInfo = new JSONObject();
                            // Item index plus one gives the age; it is passed to
                            // YearAgeUtil.getYear and "-06-01" is appended. Item 29, for example,
                            // gives getYear(30) + "-06-01".
                            baseInfo.put("birthday",
                                    YearAgeUtil.getYear(wv_height
                                            .getCurrentItem() + 1)
                                            + "-06-01");
                            coachInfo.put("baseInfo", baseInfo);
                            manageMember(coachInfo);
                            // The age label is written after the request is queued, so popAgo
                            // reads this value as the default next time.
                            aq.id(R.id.u4).text(
                                    (wv_height.getCurrentItem() + 1) + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        OnWheelScrollListener listener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The tip updates only when a scroll ends, not on every item passed during the
                // scroll.
                tv_pop_tip.setText((wv_height.getCurrentItem() + 1) + "岁");
            }
        };
        wv_height.addScrollingListener(listener);
    }

}
