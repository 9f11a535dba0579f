/*
 * Second step of password recovery. It takes the mobile number passed by ForgetPwd1Activity, lets
 * the user type a new password twice, and posts the number and the password to the reset-password
 * endpoint. Local checks stop the request if either field is empty or if the two entries differ.
 * On success the confirmation popup stays for 500 ms before the activity closes. On failure the
 * server's desc or a network message is shown.
 */
package com.galtenor.student.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.PopwinToast;

import java.util.Map;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private AQuery aq;

	private EditText etPwd, etPwdEnsure;
	/**
	 * Read once in onCreate from the "EXTRA_PARAMS_MOBILE" extra. This screen has no mobile field,
	 * so this is its only link to the number checked in the previous step.
	 */
	private String mobile;

	private PopwinToast mPopToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a_forget_pwd);
		mobile=getIntent().getStringExtra("EXTRA_PARAMS_MOBILE");
		initView();
	}

	private void initView() {
		
		aq = AQuery.get(act);
		aq.id(R.id.headMiddle).text("重设密码");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headRight).text("提交").visible().clicked(this);
		
		mPopToast = new PopwinToast(this);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdEnsure = (EditText) findViewById(R.id.et_pwd_ensure);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left1:
			finish();

			break;
		case R.id.headRight://提交
			resetPwd();
			break;

		default:
			break;
		}

	}
	
	/**重置密码  */
	private void resetPwd(){
		// Both entries are trimmed before they are compared, so leading or trailing spaces are
		// dropped. For example, "ab " and "ab" count as a match and "ab" is sent.
		String pwd=etPwd.getText().toString().trim();
		String pwdEnsure=etPwdEnsure.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {//验证密码
			mPopToast.show("", "请输入新密码");
			return;
		}
		
		if (TextUtils.isEmpty(pwdEnsure)) {//验证确认密码
			mPopToast.show("", "请再次输入新密码");
			return;
		}
		// The comparison is exact and case-sensitive, so "Abc" and "abc" are rejected as
		// different.
		if (!pwd.equals(pwdEnsure)) {
			mPopToast.show("", "两次输入的密码不一致，请重新输入");
			return;
		}
		
		//-- 提交密码--------------------------------
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("password", pwd);
			jsonObject.put("type", 0);

			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/login/resetPassword", jsonObject, new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
					new DialogTaskHttpCallback.Build<>(act).showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {

								@Override
								public void success(int tag, TaskResult<Map<String, Object>> json) {
									if(json.isSuccess()){
										
										mPopToast.show("", "密码重置成功");
										// The delay keeps the success popup visible for about 500
										// ms. Finishing then leaves the recovery flow, because the
										// previous step already finished itself.
										getWindow().getDecorView().postDelayed(new Runnable() {
													
													@Override
													public void run() {
														mPopToast.dismiss();
														finish();
													}
												}, 500);
										
									}else if(json!=null){
										mPopToast.show("", ""+json.desc);
									}
								}

								@Override
								public void error(int tag, String desc) {
									// The same error mapping as the first step: "01" gives a
									// timeout message, "02" a connection message, and anything
									// else is shown as it is.
									if("01".equals(desc)){
										ToastTool.showShortMsg(act, "网络请求超时");
									}else if("02".equals(desc)){
										ToastTool.showShortMsg(act, "网络连接异常");
									}else{
										ToastTool.showShortMsg(act, ""+desc);
									}
								}
							}).build());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

}
