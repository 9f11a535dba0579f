/*
 * Last step of password recovery: sets a new password for the mobile number passed in the intent
 * by FindPasswordActivity. The user types the password twice, and it is sent only when the first
 * entry is not empty and both trimmed entries match. The request carries the mobile, the password
 * and type 0. On success LoginActivity opens; on failure a toast is shown.
 */
package com.galtenor.student;

import com.galtenor.student.register.LoginActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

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

/**
 * 查找密码中的重置密码
 */
public class FindPasswordThreeActivity extends BaseActivity implements
		OnClickListener {

	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private EditText register_password;
	private EditText register_phone;
	/**
	 * Read once from the "mobile" intent extra in onCreate and used unchanged in the reset
	 * request.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_three);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		textUtil.id(R.id.headMiddle).text("重置密码");
		imageUtil.id(R.id.findpassword_send).clicked(this);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_password = (EditText) findViewById(R.id.register_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			this.finish();
			break;
		case R.id.findpassword_send:
			// The field named register_phone holds the first password entry and register_password
			// holds the confirmation.
			String password = register_phone.getText().toString().trim();
			String password_two = register_password.getText().toString()
					.trim();
			// An empty first entry shows a toast, and break leaves the switch without sending
			// anything.
			if (password == null || password.equals("")) {
				ToastTool.showLongMsg(act, "密码不能为空");
				break;
			}
			// The entries are compared after trimming, so "abc " and "abc" count as a match.
			if (password.equals(password_two)) {
				// 获取用户输入的新密码
				String url = "http://www.trainer-app.example/app/restful/login/resetPassword";
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("mobile", mobile);
					jsonObject.put("password", password);
					jsonObject.put("type", 0);
					// The anonymous TypeToken subclass keeps the generic type, so the reply parses
					// as a TaskResult with a map payload.
					Type type = new TypeToken<TaskResult<Map<String, Object>>>(){}.getType();
					HttpUtil.postTaskJson(4,url,jsonObject, type, new DialogTaskHttpCallback.Build<Map<String, Object>>(this)
					.showDialog()
					.callback(new TaskHttpCallBack<Map<String, Object>>() {
						@Override
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							if(json.isSuccess()){
								ToastTool.showShortMsg(act,"密码修改成功");
								// LoginActivity is started on top, and this screen is not finished
								// here.
								Intent intent = new Intent(act,LoginActivity.class);
								startActivity(intent);
							} else {
								ToastTool.showLongMsg(act, "密码修改失败");
							}
						}
					}).build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastTool.showLongMsg(act, "两次密码不一致");
			}
			break;
		default:
			break;
		}
	}

}
