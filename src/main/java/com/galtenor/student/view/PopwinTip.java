/*
 * Centered popup for tipping a coach. It shows the coach's avatar, name and an optional badge,
 * then builds a payment request and opens PayActivity. The tip is a fixed amount by default.
 * Tapping the set-amount link switches to a custom amount field, and from then on the commit
 * button is clickable only while that field holds text. commit validates any custom amount, packs
 * the member id, type "1", the coach id as remark and the money into JSON, closes the popup and
 * passes that JSON as the "params" extra.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.pay.PayActivity;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏教练
 */

public class PopwinTip extends PopwinAbstrat2 implements View.OnClickListener{

    private ImageView iv_close,iv_head,iv_sign;
    private TextView tv_name,tv_cost,tv_set_cost,tv_commit;
    private EditText ed_cost;
    private RelativeLayout rlayout_cost;
    private LinearLayout llayout_cost;

    private Context context;
    /**
     * userType is set only by the five-argument constructor. With the four-argument one it stays
     * null and no badge image is set.
     */
    private String coachId,headUrl,name,userType;

    /**
     * Stays true until the user opens the custom amount field. While it is true, commit sends the
     * fixed amount instead of any typed one.
     */
    private boolean isDefault = true;

    public PopwinTip(Context c,String coachId,String headurl,String name) {
        super(c);
        context = c;
        this.coachId = coachId;
        headUrl = headurl;
        this.name = name;

    }

    public PopwinTip(Context c,String coachId,String headurl,String name,String userType) {
        super(c);
        context = c;
        this.coachId = coachId;
        headUrl = headurl;
        this.name = name;
        this.userType = userType;
    }

    @Override
    public View getView() {
        View view = mInflater.inflate(R.layout.dialog_tip_show, null);
        iv_close = (ImageView)view.findViewById(R.id.iv_close);
        iv_head = (ImageView)view.findViewById(R.id.civ_head);
        iv_sign = (ImageView)view.findViewById(R.id.civ_sign);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_cost = (TextView)view.findViewById(R.id.tv_cost);
        tv_set_cost = (TextView)view.findViewById(R.id.tv_set_cost);
        tv_commit = (TextView)view.findViewById(R.id.tv_commit);
        rlayout_cost = (RelativeLayout)view.findViewById(R.id.rlayout_cost);
        llayout_cost = (LinearLayout)view.findViewById(R.id.llayout_cost);
        ed_cost = (EditText)view.findViewById(R.id.ed_cost);

        // tv_commit starts out clickable, so the default tip can be sent at once.
        iv_close.setOnClickListener(this);
        tv_set_cost.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

        return view;
    }

    @Override
    public void show() {
        if(headUrl != null && !headUrl.equals("")){
            ImageLoaderUtil.displaySrcImageView(iv_head, headUrl, R.drawable.icon_def_head);
        }

        if(name != null && !name.equals("")){
            tv_name.setText(name);
        }
        
        // userType "1" and "2" select different badge images. Any other value keeps the layout's
        // default.
        if(userType != null && userType.equals("1")){
            iv_sign.setImageResource(R.drawable.img_sign_z);
        }else if(userType != null && userType.equals("2")){
            iv_sign.setImageResource(R.drawable.img_sign_b);
        }

        if (!isShowing()) {
            super.show(Gravity.CENTER);
        }

    }

    private void commit(){

        String cost = ed_cost.getText().toString().trim();

        // Empty input leaves costValue at 0, which the custom-amount check below rejects.
        int costValue = 0;
        if (cost!=null && !cost.equals("")) {
            costValue = Integer.valueOf(cost);
        }

        // Custom amounts must fall in 1 to 200, e.g. 0 is rejected as empty and 250 as too large.
        // The default path skips these checks because its amount is fixed.
        if(!isDefault) {

            if (costValue <= 0) {
                ToastTool.showShortMsg(context, "金额为空");
                return;
            } else if (costValue>200) {
                ToastTool.showShortMsg(context, "金额大于200");
                return;
            }
        }

        try {
            JSONObject params = new JSONObject();
            params.put("memberId", UserInfo.getUserInfo().getMemberId());
            // Type "1" makes PayActivity hide the points option and pay through WeChat. The coach
            // id travels in remark.
            params.put("type", "1");
            params.put("remark", coachId);
            if(isDefault) {
                // The default tip is "5", which PayActivity displays as 5元.
                params.put("money","5");
            }else{
                params.put("money",costValue+"");
            }

            // The popup is closed first, so it is gone when the payment screen opens.
            dismiss();
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("params", params.toString());
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close :
                dismiss();
                break;
            // Switching to custom mode is one-way. The preset row and the link are hidden, and the
            // commit button is greyed out with no listener until the field has text.
            case R.id.tv_set_cost:
                isDefault = false;
                ViewTool.setViewsGone(llayout_cost,tv_set_cost);
                ViewTool.setViewsVisible(rlayout_cost);

                tv_commit.setOnClickListener(null);
                tv_commit.setBackgroundResource(R.drawable.shape_rectangle_dcdde1_corner);
                ed_cost.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        // Non-empty text turns the button red and re-attaches this popup as its
                        // listener. Clearing the field greys it out and removes the listener
                        // again.
                        if(text != null && !text.equals("") && text.length() > 0){
                            tv_commit.setBackgroundResource(R.drawable.shape_red_corner);
                            tv_commit.setOnClickListener(PopwinTip.this);
                        }else{
                            tv_commit.setBackgroundResource(R.drawable.shape_rectangle_dcdde1_corner);
                            tv_commit.setOnClickListener(null);
                        }
                    }
                });

                break;
            case R.id.tv_commit:
                commit();
                break;
            default:
                break;
        }

    }

}
