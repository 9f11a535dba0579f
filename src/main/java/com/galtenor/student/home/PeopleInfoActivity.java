/*
 * Collects a user's birth year, weight, height and body figure through four horizontal pickers,
 * each mirrored in a TextView. The intent's edit value picks the mode: 1 and 3 prefill from the
 * member detail request, and any other value uses fixed defaults and keeps the json_value bundle.
 * On save, mode 3 only broadcasts the picked values and closes. Every other mode computes a BMI,
 * posts the profile, updates the stored user and picks the next screen by mode. Figure labels and
 * images depend on the user's sex, and the decoded figure bitmaps are recycled in onDestroy.
 */
package com.galtenor.student.home;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.MainActivity;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.YearAgeUtil;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;
import com.galtenor.student.view.HorizontalImageView;
import com.galtenor.student.view.HorizontalNumber;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Figure labels, seven per sex, indexed by the 0-based figure value the server stores. Their
	 * order matches the image ids chosen in onCreate.
	 */
	public static final String[] nanVals = new String[] { ">31", "27-30", "23-26", "18-22", "14-17", "11-13", "8-10", };
	public static final String[] nvVals = new String[] { ">37", "33-36", "29-32", "26-28", "22-25", "18-21", "14-17", };
	private String[] sexVals;

	private Integer[] sexImgs;

	private HorizontalNumber wv_age, wv_height, wv_weight;

	private HorizontalImageView hv_figure;

	private TextView textAge, text_weight, text_height, text_figure;

	private Bitmap[] mBP;

	private Resources res;

	private int checkCount;

	private SparseBooleanArray sparesArray = new SparseBooleanArray();

	private LinearLayout.LayoutParams params;

	private Bundle extras;

	private TextViewUtil textUtil;

	private ImageViewUtil imageUtil;

	/**
	 * Mode from the edit extra, 0 when absent. The values 1, 3 and 4 are handled specially in
	 * onCreate, onClick and manageMember.
	 */
	private int edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_info);
		edit = getIntent().getIntExtra("edit", 0);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headRight1).text("保存").visible().clicked(this);

		String sex = UserInfo.getUserInfo().getSex();
		// Sex "1" selects the first label and image sets; any other value, null included, selects
		// the second.
		if ("1".equals(sex)) {
			sexVals = nanVals;
			sexImgs = new Integer[] { R.drawable.figure_men01, R.drawable.figure_men02, R.drawable.figure_men03, R.drawable.figure_men04, R.drawable.figure_men05, R.drawable.figure_men06,
					R.drawable.figure_men07 };
		} else {
			sexVals = nvVals;
			sexImgs = new Integer[] { R.drawable.figure_women01, R.drawable.figure_women02, R.drawable.figure_women03, R.drawable.figure_women04, R.drawable.figure_women05,
					R.drawable.figure_women06, R.drawable.figure_women07 };
		}
		mBP = new Bitmap[sexImgs.length];

		textAge = (TextView) findViewById(R.id.text_age);

		text_weight = (TextView) findViewById(R.id.text_weight);
		text_height = (TextView) findViewById(R.id.text_height);
		text_figure = (TextView) findViewById(R.id.text_figure);
		textAge.setText(YearAgeUtil.getAge(1985) + "");
		wv_age = (HorizontalNumber) findViewById(R.id.wv_age);
		// This picker holds a birth year from 1950 to 2000, not an age. Its text is set to the age
		// derived from that year, here and in editInfo.
		wv_age.setmTextView(textAge, 1);
		wv_age.setmMax(2000);
		wv_age.setmMin(1950);

		wv_weight = (HorizontalNumber) findViewById(R.id.wv_weight);
		wv_weight.setmTextView(text_weight, 0);
		wv_weight.setmMax(200);
		wv_weight.setmMin(30);

		wv_height = (HorizontalNumber) findViewById(R.id.wv_height);
		wv_height.setmTextView(text_height, 0);
		wv_height.setmMax(240);
		wv_height.setmMin(100);

		hv_figure = (HorizontalImageView) findViewById(R.id.hv_figure);
		hv_figure.setmTextView(text_figure);
		initBitmap(hv_figure);
		// Picker positions run from 1 to 7, one above the label index: position 3 shows
		// sexVals[2].
		hv_figure.setmMax(sexImgs.length);
		hv_figure.setmMin(1);

		// extras is read only in the other branch, so only those modes, such as 4, can forward it
		// to MainActivity.
		if (edit == 1 || edit == 3) {
			textUtil.id(R.id.headMiddle).text("编辑资料");
			editInfo();
		} else {
			extras = getIntent().getBundleExtra("json_value");
			textUtil.id(R.id.headMiddle).text("完善资料");
			initInfo();
		}
	}

	private void editInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			// Both ids are the current member's, so the reply describes the user's own profile.
			jsonObject.put("otherId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(0, "http://api.fitapp.example/fitapp/restful/member/memberDetail", jsonObject, new TypeToken<TaskResult<SuperMember>>() {
			}.getType(), new TaskHttpCallBack<SuperMember>() {

				@Override
				public void end(int tag) {
					DialogView.dismiss();
				}

				@Override
				public void success(int tag, TaskResult<SuperMember> taskResult) {
					// On a failed or empty reply the pickers keep their unset state, since
					// initInfo does not run in edit modes.
					if (taskResult.body == null || !taskResult.isSuccess())
						return;
					SuperMember sMember = taskResult.body;
					Member member = sMember.member;
					String birthday = member.birthday;
					int _birthday = 1985, _age = 0;
					if (!"".equals(birthday)) {
						// The birth year is the part before the first dash: "1990-05-12" gives
						// 1990. An empty birthday keeps 1985 and _age 0, so the text falls back to
						// the age for 1985.
						_birthday = Integer.parseInt(birthday.split("-")[0]);
						_age = YearAgeUtil.getAge(_birthday);
					}
					textAge.setText((_age == 0 ? (YearAgeUtil.getAge(1985) + "") : _age + ""));
					wv_age.setmCurrent(_birthday);

					String strWeight = member.weight;
					// Weight comes with a kg suffix: "65kg" parses to 65. An empty string becomes
					// 0, which shows and selects the default 45. Height below follows the same
					// rule with cm and a default of 170.
					if (strWeight.length() < 1) {
						strWeight = "0kg";
					}
					int weight = Integer.parseInt(strWeight.replace("kg", ""));
					text_weight.setText((weight == 0 ? "45" : weight + ""));
					wv_weight.setmCurrent(weight == 0 ? 45 : weight);

					String strHeight = member.height;
					if (strHeight.length() < 1) {
						strHeight = "0cm";
					}
					int height = Integer.parseInt(strHeight.replace("cm", ""));
					text_height.setText((height == 0 ? "170" : height + ""));
					wv_height.setmCurrent(height == 0 ? 170 : height);

					String strFigure = member.figure;
					// An empty figure defaults to index 2. The label uses the index as it is, and
					// the picker gets index + 1.
					if (strFigure.length() < 1) {
						strFigure = "2";
					}
					int figure = Integer.parseInt(strFigure);
					text_figure.setText(sexVals[figure]);
					hv_figure.setmCurrent(figure + 1);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置默认信息
	 * */
	private void initInfo() {
		textAge.setText(YearAgeUtil.getAge(1985) + "");
		wv_age.setmCurrent(1985);

		text_weight.setText("45");
		wv_weight.setmCurrent(45);

		text_height.setText("170");
		wv_height.setmCurrent(170);

		text_figure.setText(sexVals[2]);
		hv_figure.setmCurrent(3);
	}

	private void initBitmap(HorizontalImageView hv) {
		res = getResources();
		// Each image is decoded up front and kept in mBP so onDestroy can recycle it.
		for (int i = 0, j = sexImgs.length; i < j; i++) {
			mBP[i] = BitmapFactory.decodeResource(res, sexImgs[i]);
		}
		hv.setBitmap(mBP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBP != null && mBP.length > 0) {
			// mBP has one slot per image id, so a loop bound taken from sexImgs covers every
			// decoded bitmap.
			for (int i = 0, j = sexImgs.length; i < j; i++) {
				mBP[i].recycle();
				mBP[i] = null;
			}
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.headRight1:
			int age = wv_age.getmCurrent();
			int weight = wv_weight.getmCurrent();
			int height = wv_height.getmCurrent();
			int figure = hv_figure.getmCurrent();
			
			// Mode 3 skips the server. It broadcasts the year with "-01-01", the height, the
			// weight and the figure label, then closes.
			if(edit==3){
				Intent intent = new Intent();
				intent.setAction("com.galtenor.student.home.CustomizedActivity");
				intent.putExtra("age", age + "-01-01");
				intent.putExtra("heigth", height);
				intent.putExtra("weight", weight);
				intent.putExtra("fateRate", sexVals[figure - 1]);
				sendBroadcast(intent);
				finish();
				return;
			}
			
			int bmi = 0;
			// BMI is weight over height in metres squared, cut to an int: 65 kg at 170 cm gives 65
			// / 2.89 = 22.49, which is sent as 22.
			double sqrt = (double) height / 100;
			try {
				bmi = (int) (weight / Math.pow(sqrt, 2));
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			// The age variable holds the picked birth year; the saved birthday adds a fixed
			// "-06-01".
			String birthday = age + "-06-01";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
				// Turns the picker's 1-based position back into the 0-based index that editInfo
				// reads.
				jsonObject.put("figure", "" + (figure - 1));
				jsonObject.put("birthday", birthday);
				jsonObject.put("height", "" + height);
				jsonObject.put("weight", "" + weight);
				jsonObject.put("bmi", bmi);
				jsonObject.put("isPro", "1");

				manageMember(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private void manageMember(JSONObject jsonObject) {
		HttpUtil.postTaskJson(0, "http://api.fitapp.example/fitapp/restful/member/manageMember", jsonObject, new TypeToken<TaskResult<SuperMember>>() {
		}.getType(), new TaskHttpCallBack<SuperMember>() {

			@Override
			public void success(int tag, TaskResult<SuperMember> taskResult) {
				if (!taskResult.isSuccess())
					return;
				SuperMember superMember = taskResult.body;
				Member member = superMember.member;
				// The in-memory user is updated first, then that same object is written to the
				// local store.
				UserInfo.getUserInfo().dealUser(member);
				UserInfoServiceImpl.create().update(UserInfo.getUserInfo());

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("courseId", "");
				map.put("courseCompleteId", "");
				PushEventRes.pushEvent(768, map);

				// Mode 1 only closes. Mode 4 marks isBody and opens MainActivity with any saved
				// extras. Other modes open CourseRecommendActivity. finish runs in every case.
				if (edit == 1) {
					// 编辑资料：直接关闭
				} else if (edit == 4) {
					UserInfo info = UserInfo.getUserInfo();
					info.setIsBody(1);
					UserInfoServiceImpl.create().update(info);
					Intent intent = new Intent(act, MainActivity.class);
					if (extras != null) {
						intent.putExtras(extras);
					}
					startActivity(intent);
				} else {
					startActivity(new Intent(act, CourseRecommendActivity.class));
				}
				finish();
			}

			@Override
			public void error(int tag, String desc) {
				super.error(tag, desc);
			}
		});
	}

}
