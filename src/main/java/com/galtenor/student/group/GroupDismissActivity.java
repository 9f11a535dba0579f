/*
 * Confirms dissolving a group with a verification code. Tapping the code button requests a code
 * for memberId and teamId and starts a countdown that ticks once a second through Handler
 * messages; taps are ignored while a countdown message is pending. Submitting posts the typed
 * code. On success it finishes every open GroupActivity and GroupDetailActivity through the
 * application's activity list and then closes itself; a refused code shows the server's desc text.
 */
package com.galtenor.student.group;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDismissActivity extends BaseActivity implements
        OnClickListener {

	private ImageView iv_back;
	private TextView text_tip, text_get_code, text_commit;
	private EditText edit_code;
	private String teamId, memberId;
	/**
	 * Seconds left on the resend countdown; it is reset to 60 whenever a code request succeeds or
	 * the countdown ends.
	 */
	private int second = 60;
	private Handler handler;

    /**
     * Message what-code for the countdown tick; a pending COUNT message also serves as the sign
     * that a countdown is running.
     */
    private final int COUNT = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_dismiss);
		initData();
		initLayout();
	}

	private void initLayout() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		text_tip = (TextView) findViewById(R.id.text_tip);

		text_get_code = (TextView) findViewById(R.id.text_get_code);
		text_commit = (TextView) findViewById(R.id.text_commit);
		edit_code = (EditText) findViewById(R.id.edit_code);

		iv_back.setOnClickListener(this);
		text_get_code.setOnClickListener(this);
		text_commit.setOnClickListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case COUNT:
					// Each tick lowers second and reposts itself after 1000 ms, counting the label
					// down from 59 to 0. The next tick drops second to -1, resets it to 60 and
					// restores the send button instead of reposting.
					second--;
					if (second < 0) {
						second = 60;
						handler.removeMessages(COUNT);
						text_get_code.setText("发送验证码");
						text_get_code.setBackgroundResource(R.drawable.img_code_send);
					} else {
						text_get_code.setText("重发(" + second + ")");
						handler.sendEmptyMessageDelayed(COUNT, 1000);
					}
					break;
				}
			}
		};
	}

	private void initData() {
		memberId = UserInfo.getUserInfo().getMemberId();
		teamId = getIntent().getStringExtra("teamId");
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", memberId);
			params.put("teamId", teamId);
			Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
			}.getType();
			HttpUtil.postTaskJson(0, "https://www.app.example/app/v2/infor/dissolveTeamCode", params, type,
					new TaskHttpCallBack<Map<String, Object>>() {
						// Starts the countdown whenever the success callback fires, without
						// reading json; removeMessages runs first so only one chain of ticks stays
						// alive.
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							text_get_code.setBackgroundResource(R.drawable.img_code_sended);
							text_get_code.setText("重发(60)");
							handler.removeMessages(COUNT);
							second = 60;
							handler.sendEmptyMessageDelayed(COUNT, 1000);
						};
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dismissGroup(String code) {
		try {
			JSONObject params = new JSONObject();
			params.put("code", code);
			params.put("memberId", memberId);
			params.put("teamId", teamId);
			Type type = new TypeToken<TaskResult<Map<String, Object>>>() {
			}.getType();
			HttpUtil.postTaskJson(0, "https://www.app.example/app/v2/infor/dissolveTeam", params, type,
					new TaskHttpCallBack<Map<String, Object>>() {
						public void success(int tag, TaskResult<Map<String, Object>> json) {
							if (json.body != null && json.isSuccess()) {
								Map<String, Object> body = json.body;
								// The body's isSuccess decides between closing the group screens
								// and showing desc as a toast.
								boolean isSuccess =  (Boolean) body.get("isSuccess");
								if (isSuccess) {
									closeGroup();
									finish();
								} else {
									String desc = (String) body.get("desc");
									ToastTool.showShortMsg(act, desc);
								}

							}
						};
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭退出界面
	 */
	private void closeGroup() {
		// MApplication.actList holds soft references; entries whose activity has already been
		// collected return null and are skipped.
		List<SoftReference<Activity>> actList = MApplication.actList;
		for (int i = 0; i < actList.size(); i++) {
			SoftReference<Activity> activityReference = actList.get(i);
			Activity activity = activityReference.get();
			if (activity != null) {
				Class<? extends Activity> cls = activity.getClass();
				if (cls.equals(GroupActivity.class)) {
					activity.finish();
				}
				if (cls.equals(GroupDetailActivity.class)) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.text_get_code:
			// hasMessages(COUNT) is true during a countdown, so repeated taps cannot request
			// another code until it ends.
			if (!handler.hasMessages(COUNT)) {
				getCode();
			}
			break;

		case R.id.text_commit:
			// The code is sent exactly as typed; the server's response decides whether it is
			// accepted.
			String code = edit_code.getText().toString();
			dismissGroup(code);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks stops the handler from updating views after the activity is
		// destroyed.
		if (handler != null) {
			handler.removeMessages(COUNT);
		}
		super.onDestroy();
	}
}
