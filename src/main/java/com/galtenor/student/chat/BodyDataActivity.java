/*
 * Shows one member's body data: height, weight, a BMI worked out from them, their training targets
 * and a body-figure image. onCreate sets up the header, hides the send row when the "chat" extra
 * is "yes", and picks the male or female figure set from the signed-in user's sex. It then calls
 * initData with the "memberId" extra. initData posts the request, and its callback fills the views
 * from the returned SuperMember. Tapping send returns result code 1 to the caller and closes the
 * screen.
 */
package com.galtenor.student.chat;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TargetEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyDataActivity extends BaseActivity implements View.OnClickListener {
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private LinearLayout body_send;
	/**
	 * Seven figure drawables, indexed by member.figure; filled in onCreate before initData runs,
	 * so the callback can always index it.
	 */
	private Integer[] sexImgs;
	private Resources resource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_body_data);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		textUtil.id(R.id.headMiddle).text("身体数据");
		body_send = (LinearLayout) findViewById(R.id.body_send);
		body_send.setOnClickListener(this);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		String chat = getIntent().getStringExtra("chat");
		// Only the exact value "yes" hides the send row; a missing extra or any other value shows
		// it.
		if (chat != null && chat.equals("yes")) {
			body_send.setVisibility(View.GONE);
		} else {
			body_send.setVisibility(View.VISIBLE);
		}

		resource = getResources();
		String sex = UserInfo.getUserInfo().getSex();
		// Only sex "1" selects the male figures; any other value, null included, selects the
		// female set.
		if ("1".equals(sex)) {
			sexImgs = new Integer[] { R.drawable.figure_men01,
					R.drawable.figure_men02, R.drawable.figure_men03,
					R.drawable.figure_men04, R.drawable.figure_men05,
					R.drawable.figure_men06, R.drawable.figure_men07 };
		} else {
			sexImgs = new Integer[] { R.drawable.figure_women01,
					R.drawable.figure_women02, R.drawable.figure_women03,
					R.drawable.figure_women04, R.drawable.figure_women05,
					R.drawable.figure_women06, R.drawable.figure_women07 };
		}
		initData(getIntent().getStringExtra("memberId"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.body_send:
			Intent intent = new Intent();
			// Result code 1 with an empty intent tells the caller to send this data; no extras are
			// attached.
			setResult(1, intent);
			finish();
			break;
		case R.id.left1:
			finish();
			break;
		default:
			break;
		}

	}
	private void initData(String memberId) {

		JSONObject params;
		try {
			params = new JSONObject();
			// memberId is the signed-in user and otherId is the member whose data is shown.
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("otherId", memberId);
			HttpUtil.postTaskJson(
					0,
					"http://www.fitness.example/app/restful/member/memberDetail",
					params,
					new TypeToken<TaskResult<SuperMember>>() {
					}.getType(), new TaskHttpCallBack<SuperMember>() {
						@Override
						public void end(int tag) {
							// Dismisses the shared loading dialog.
							DialogView.dismiss();
						}

						@Override
						public void success(int tag,
								TaskResult<SuperMember> json) {
							// Nothing is filled in unless the response has a body and reports
							// success.
							if (json.body != null && json.isSuccess()) {
								SuperMember sMember = json.body;
								Member member = sMember.member;

								TextView height = (TextView) findViewById(R.id.u9);
								TextView weight = (TextView) findViewById(R.id.u10);
								TextView bmi = (TextView) findViewById(R.id.u11);

								String str = member.target == null ? "" : member.target;
								str = str.replace("[", "");
								str.replace("]", "");
								ArrayList<TargetEntity> targetList = sMember.targetList;
								StringBuilder target = new StringBuilder();
								if (targetList != null && !targetList.isEmpty()) {
									for (TargetEntity item : targetList) {
										target.append(item.targetName + ",");
									}
									// Drops the trailing comma, so targets "A" and "B" build
									// "A,B," and show as "A,B"; the list is non-empty here, so
									// length - 1 is at least 0.
									textUtil.id(R.id.u15).text(
											target.substring(0,
													target.length() - 1));
								}

								String _weight = member.weight;
								String _height = member.height;
								// Weight and BMI are set only when weight is not the empty string.
								if (!"".equals(_weight)) {
									if (_height != null && !"".equals(_height)) {
										// BMI is kg divided by metres squared, after stripping
										// unit suffixes: "70kg" and "175cm" give 70 / (1.75 *
										// 1.75) = 22.857…, formatted as "22.9".
										double bmid = Double.valueOf(_weight
												.replace("kg", "")) / (Double.valueOf(_height
												.replace("cm", "")) / 100.0 * Double.valueOf(_height
												.replace("cm", "")) / 100.0);
										DecimalFormat df = new DecimalFormat("0.0");
										String result = df.format(bmid);
										if (bmi != null) {
											bmi.setText(result);
										}
									}
									// The unit is stripped and then re-added, so "70" and "70kg"
									// both display as "70kg".
									weight.setText(_weight.replace("kg", "")
											+ "kg");
								}
								if (_height != null && !"".equals(_height)) {
									height.setText(_height.replace("cm", "") + "cm");
								}

								String figure = member.figure;
								if (figure == null || figure.equals("")) {
									// A missing figure defaults to "2", which selects the third
									// image (index 2); valid values are 0 to 6.
									figure = "2";
								}
								int _figure = Integer.parseInt(figure);

								imageUtil
										.id(R.id.image_icon)
										.image(resource.getDrawable(sexImgs[_figure]));

							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
