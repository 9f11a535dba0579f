/*
 * Collects a phone number and signs the current member up for the activity whose id arrives in the
 * EXTRA_PARAMS_ID intent extra. Pressing tv_commit runs toCommit, which posts that id, the member
 * id, the phone and a fixed flag to the join endpoint while a dialog is shown. A successful reply
 * sets RESULT_OK and closes the screen so the caller can react; any other reply only shows a
 * failure toast.
 */
package com.galtenor.student.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.PopwinToast;

import java.util.Map;

import org.json.JSONObject;

public class ActSignupActivity extends BaseActivity implements
		View.OnClickListener {

	private AQuery aq;
	private String uuid;
	private EditText etPhone;
	private PopwinToast mPopToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_join);
		aq = AQuery.get(act);
		initView();
	}

	protected void initView() {
		// This is null if the caller left out the extra; it is sent unchanged as exerciseid.
		uuid = getIntent().getStringExtra("EXTRA_PARAMS_ID");
		mPopToast = new PopwinToast(this);
		aq.id(R.id.headMiddle).text("取消活动");
		aq.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		aq.id(R.id.tv_commit).clicked(this);
		etPhone = (EditText) aq.id(R.id.et_phone).view();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			toCommit();
			break;
		case R.id.left1:
			finish();
			break;

		default:
			break;
		}
	}

	private void toCommit() {
		String phone = etPhone.getText().toString().trim();
		// The only check is for emptiness after trimming; any non-blank text is sent as the phone
		// number.
		if (TextUtils.isEmpty(phone)) {
			mPopToast.show("", "请填写正确的手机号码");
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("exerciseid", uuid);
				jsonObject.put("flag", "0");
				jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
				jsonObject.put("phone", phone);

				HttpUtil.postTaskJson(4,
						"http://api.fitapp.example/app/v2/exercise/joinExercise",
						jsonObject,
						new TypeToken<TaskResult<Map<String, Object>>>() {
						}.getType(),
						new DialogTaskHttpCallback.Build<Map<String, Object>>(
								act).showDialog().callback(
								new TaskHttpCallBack<Map<String, Object>>() {
									@Override
									public void success(
											int tag,
											TaskResult<Map<String, Object>> json) {
										if (json != null && json.isSuccess()) {
											ToastTool.showShortMsg(act,
													"报名成功");
											// RESULT_OK is set before finish so that the launching
											// activity's result callback sees the signup
											// succeeded.
											setResult(Activity.RESULT_OK);
											finish();
										} else {
											ToastTool.showShortMsg(act,
													"报名失败");
										}
									}

									@Override
									public void error(int tag, String desc) {
										// A null desc falls through to the last branch, where
										// string concatenation turns it into the text "null".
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
				// JSONObject.put can throw JSONException; the exception is only logged, and no
				// request is sent in that case.
				e.printStackTrace();
			}
		}
	}
}
