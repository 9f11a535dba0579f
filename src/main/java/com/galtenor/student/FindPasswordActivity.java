/*
 * First step of password recovery: the user enters a phone number and asks for a code, and a
 * successful request starts a 60-second countdown on the send button. The user then submits the
 * number with the typed code, and if the server accepts it FindPasswordThreeActivity opens with
 * the number. Both requests read the phone field into the shared mobile field, and the response
 * callbacks read that field later. The countdown is kept in time so onDestroy can cancel it.
 */
package com.galtenor.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements  OnClickListener {
	private String mobile;
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private EditText register_password;
	private EditText register_phone;
	private TextView tv_new_send;
	/**
	 * Holds the countdown started after the latest successful code request; it stays null until
	 * the first success.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
	
		// Must run after setContentView, because findViewById only searches the layout set as
		// content.
		initview();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
		.clicked(this);
		textUtil.id(R.id.headMiddle).text("找回密码");
		imageUtil.id(R.id.findpassword_send).clicked(this);
		tv_new_send=(TextView) findViewById(R.id.tv_new_send);
		tv_new_send.setOnClickListener(this);
		register_phone=(EditText) findViewById(R.id.register_phone);
		register_password=(EditText) findViewById(R.id.register_password);
	}
	
	@Override
	public void onClick(View v) {
		// Routes clicks by view id: the back arrow closes the screen, tv_new_send asks for a code
		// and findpassword_send checks the typed code.
		switch (v.getId()) {
		case R.id.left1:
			this.finish();
			break;
		case R.id.tv_new_send:
			sendValiCode();
			break;
		case R.id.findpassword_send:
			validateCode();
			break;
		default:
			break;
		}
	}
	
	// 发送验证码访问接口
	private void sendValiCode() {
		/**
		 * 点击发送
		 */
		String urlPath = "http://www.trainer-app.example/app/restful/login/resetCode";
		String phone = register_phone.getText().toString();
		// Kept in a field so the success callbacks can read it; validateCode also overwrites it
		// from the same input.
		mobile = phone;
		// An empty phone field shows a toast and sends no request.
		if (mobile == null || mobile.equals("")) {
			ToastTool.showLongMsg(act, "手机号不能为空");
		} else {
			// 将用户输入的电话号码提交服务器请求返回验证码
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mobile", mobile);
				jsonObject.put("type", 0);
				// The anonymous subclass keeps the generic type at runtime, so the reply is parsed
				// as a TaskResult carrying a string-to-object map.
				Type type = new TypeToken<TaskResult<Map<String, Object>>>(){}.getType();
				HttpUtil.postTaskJson(4,urlPath,jsonObject, type, new DialogTaskHttpCallback.Build<Map<String, Object>>(this)
				.showDialog()
				.callback(new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						// The timer starts only when the server reports success; otherwise the
						// server's desc text is shown.
						if(json.isSuccess()){
							ToastTool.showLongMsg(act,"验证码已发送");
							// 显示再次发送验证码的时间
							time=new TimeCount(60000, 1000);
							time.start();
						}else{
							ToastTool.showShortMsg(act,""+json.desc);
						}
					}
				}).build());
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 校验验证码
	 */
	private void validateCode() {
		String path = "http://www.trainer-app.example/app/restful/login/validResetCode";
		mobile = register_phone.getText().toString();
		// The code is trimmed but the phone number is not.
		String resetCode = register_password.getText().toString().trim();
		// 将resetCode校验验证码
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("mobile", mobile);
			jsonObject.put("validResetCode", resetCode);
			Type type = new TypeToken<TaskResult<Map<String, Object>>>(){}.getType();
			HttpUtil.postTaskJson(4,path,jsonObject, type, new DialogTaskHttpCallback.Build<Map<String, Object>>(this)
			.showDialog()
			.callback(new TaskHttpCallBack<Map<String, Object>>() {
				@Override
				public void success(int tag, TaskResult<Map<String, Object>> json) {
					if (json.isSuccess()) {
						Intent intent = new Intent(act,FindPasswordThreeActivity.class);
						// The number read when the response arrives is passed on, so the reset
						// screen posts for that same mobile.
						intent.putExtra("mobile", mobile);
						startActivity(intent);
					} else {
						ToastTool.showShortMsg(act, "验证码错误，请重新输入");
					}
				}
			}).build());
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from updating tv_new_send after the screen is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * An inner class, so its callbacks can reach tv_new_send and sendValiCode of the enclosing
	 * activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,没执行新行时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_new_send.setText("重新发送");
			tv_new_send.setBackgroundResource(R.drawable.send_code_read_bg);
			// setOnClickListener also makes the view clickable again, which undoes the
			// setClickable(false) from onTick.
			tv_new_send.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendValiCode();//点击重新获取验证码
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Repeated on every tick so the button stays disabled for the whole countdown.
			tv_new_send.setClickable(false);
			tv_new_send.setBackgroundResource(R.drawable.send_code_bg);
			// Integer division truncates, so 4500 ms left is shown as 4.
			tv_new_send.setText("重新发送(" + millisUntilFinished / 1000 + ")s");

		}
	}

}
