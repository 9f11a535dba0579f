/*
 * Implements the first step of password recovery. The user enters a mobile number, asks for an SMS
 * code, and then submits the code for the server to check. Asking for a code first validates the
 * number, then starts a 60-second TimeCount that locks the send button, and then posts the number
 * to the reset-code endpoint. Submitting checks both fields locally and posts them. On success it
 * waits half a second, then opens ForgetPwdActivity with the mobile number as an extra and closes
 * itself. Both requests handle errors the same way, turning the codes "01" and "02" into timeout
 * and connection messages.
 */
package com.galtenor.student.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ValidTool;
import com.galtenor.student.view.PopwinToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: ForgetPwd1Activity 
 * @Description:重置密码的第一步，验证手机号
 *
 */
public class ForgetPwd1Activity extends BaseActivity implements View.OnClickListener {

	private AQuery aq;

	private EditText etMobile;
	private EditText etValidateCode;
	private TextView tvSendValidateCode;

	private PopwinToast mPopToast;
	/**
	 * Created on the first valid code request and reused for every later request, so only one
	 * timer object drives the send button.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_a_forget_pwd1);

		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops onTick and onFinish from touching tvSendValidateCode after the
		// activity has been destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	private void initView() {

		aq = AQuery.get(act);
		aq.id(R.id.headMiddle).text("找回密码");
		// The back arrow and the header's right-hand text both route to onClick, where the
		// right-hand text acts as the "next" button.
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		aq.id(R.id.headRight).text("下一步").visible().clicked(this);

		mPopToast = new PopwinToast(this);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etValidateCode = (EditText) findViewById(R.id.et_validate_code);
		tvSendValidateCode = (TextView) findViewById(R.id.tv_send_validate_code);
		tvSendValidateCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_validate_code://获取验证码

			getValidateCode();

			break;
		case R.id.left1:
			finish();

			break;
		case R.id.headRight://下一步
			commitValidate();
			break;

		default:
			break;
		}

	}

	/** 获取验证码 */
	private void getValidateCode() {
		String mobile = etMobile.getText().toString().trim();
		if (!ValidTool.validMoble(mobile)) {
			mPopToast.show("", "请输入正确的手机号码");
			return;
		}
		
		if (timeCount==null) {
			// 60000 ms in total with a tick every 1000 ms, so the button label counts down through
			// the seconds before onFinish re-enables it.
			timeCount = new TimeCount(60000, 1000);
		}
		// The countdown starts before the request is sent, so the button stays locked for the full
		// minute whether the server accepts or rejects the number.
		timeCount.start();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("type", 0);

			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/login/resetCode",
					jsonObject,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(), new DialogTaskHttpCallback.Build<>(act)
							.showDialog()
							.callback(new TaskHttpCallBack<Map<String, Object>>() {

								@Override
								public void success(int tag,
										TaskResult<Map<String, Object>> json) {
									if (json.isSuccess()) {
										mPopToast.show("", "验证码已发送,请注意查收");
									} else {
										if (timeCount != null) {
											mPopToast.show("", "" + json.desc);
										}
									}
								}

								@Override
								public void error(int tag, String desc) {
									// A desc of "01" shows a timeout message and "02" shows a
									// connection message. Any other value is shown as it is.
									if ("01".equals(desc)) {
										ToastTool.showShortMsg(act, "网络请求超时");
									} else if ("02".equals(desc)) {
										ToastTool.showShortMsg(act, "网络连接异常");
									} else {
										ToastTool.showShortMsg(act, "" + desc);
									}
								}
							}).build());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*** 验证验证码 */
	private void commitValidate() {
		// Declared final so that the delayed Runnable in the success callback can pass it to the
		// next screen.
		final String mobile = etMobile.getText().toString().trim();
		String code = etValidateCode.getText().toString().trim();
		if (!ValidTool.validMoble(mobile)) {
			mPopToast.show("", "请输入正确的手机号码");
			return;
		}
		// Only emptiness is checked locally. Whether the code is right is decided entirely by the
		// validResetCode response.
		if (TextUtils.isEmpty(code)) {
			mPopToast.show("", "请输入验证码");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("validResetCode", code);

			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/login/validResetCode", jsonObject,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(), new DialogTaskHttpCallback.Build<>(act)
							.showDialog()
							.callback(new TaskHttpCallBack<Map<String, Object>>() {

								@Override
								public void success(int tag,
										TaskResult<Map<String, Object>> json) {
									if (json.isSuccess()) {

										mPopToast.show("", "验证手机号成功");
										// Posting to the decor view delays navigation by 500 ms on
										// the UI thread, so the success popup is visible briefly
										// before it is dismissed and the screen changes.
										getWindow().getDecorView().postDelayed(
												new Runnable() {

													@Override
													public void run() {
														mPopToast.dismiss();
														Intent intent = new Intent(
																act,
																ForgetPwdActivity.class);
														intent.putExtra(
																"EXTRA_PARAMS_MOBILE",
																mobile);
														startActivity(intent);
														// Finishing takes this step off the back stack, so
														// leaving ForgetPwdActivity does not return to the
														// code screen.
														finish();
													}
												}, 500);

									} else {
										mPopToast.show("", "" + json.desc);
									}
								}

								@Override
								public void error(int tag, String desc) {
									if ("01".equals(desc)) {
										ToastTool.showShortMsg(act, "网络请求超时");
									} else if ("02".equals(desc)) {
										ToastTool.showShortMsg(act, "网络连接异常");
									} else {
										ToastTool.showShortMsg(act, "" + desc);
									}
								}
							}).build());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A non-static inner class, so the timer callbacks can reach the activity's tvSendValidateCode
	 * field directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Undoes what onTick set by making the button clickable again and restoring the
			// default background.
			tvSendValidateCode.setClickable(true);
			tvSendValidateCode.setText("重新发送");
			tvSendValidateCode.setBackgroundResource(R.drawable.shape_bg_code_default);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tvSendValidateCode.setClickable(false);
			tvSendValidateCode.setBackgroundResource(R.drawable.shape_bg_code_disable);
			// Integer division drops the fraction. For example, 42,500 ms remaining shows
			// "重新发送(42)s".
			tvSendValidateCode.setText("重新发送(" + millisUntilFinished / 1000+ ")s");
		}
	}

}
