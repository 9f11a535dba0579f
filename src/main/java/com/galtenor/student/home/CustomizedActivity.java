/*
 * Builds the customized training plan order screen: it loads the member's profile and the
 * available equipment, preference and target options from the server, lets the user pick one of
 * each, optionally attach a cropped body photo, and submit the order. After the layout is set, a
 * JSON request fills customizedInfo, and setLayoutData renders each option list as tappable views.
 * Taps store the chosen ids, and the confirm button runs checkData and then commitData. Body data
 * can change later through a broadcast handled by updataBodyInfo. The photo flow goes camera or
 * gallery, then crop, then upload; the uploaded path is kept in customizedInfo.member.bodyimg for
 * the order.
 */
package com.galtenor.student.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CustomizedRoot;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.widget.flowlayout.FlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制方案页面
 */
public class CustomizedActivity extends BaseActivity implements OnClickListener {

	/** 更新身体指数的广播 */
	public static final String ACTION_UPDATA_BODY_INFO = "com.galtenor.student.home.CustomizedActivity";
	/**
	 * Broadcast action sent after an order is accepted, just before this screen finishes.
	 */
	public static final String REFRESH_CUSTOMIZED = "com.galtenor.student.home.refresh_customized";

	/** 调用相机 */
	public static final int TO_CAMERA = 1000;
	/** 调用相册 */
	public static final int to_XIANGCE = 1001;
	/** 裁剪图片 */
	public static final int to_CAIJIAN = 1002;
	/**
	 * Path of the photo the camera writes; it is static and also saved in onSaveInstanceState, so
	 * the crop step can still find it if the activity is recreated while the camera app runs.
	 */
	public static File imgFile = null;

	private Context mcontext;
	private ImageView iv_back;// 返回
	private ImageView civ_head;// 头像
	private TextView tv_name;// 用户名
	private TextView tv_update_info;// 更新身体状况
	private TextView tv_age;// 年龄
	private TextView tv_height;// 身高
	private TextView tv_weight;// 体重
	private TextView tv_body_rate;// 体脂率
	private TextView tv_cost;// 消费积分
	private TextView tv_comfirm;// 确认
	private RelativeLayout rlayout_upload_photo;// 上传照片
	private ImageView iv_upload_tip;// 上传照片tip
	private TextView tv_upload_tip;// 上传照片tip
	private ImageView iv_upload_photo;// 上传照片

	private EditText edit_other;// 其他需求
	private FlowLayout flayout_equipment;// 可用器材
	private FlowLayout flayout_train_prefer;// 训练偏好
	private FlowLayout flayout_train_target;// 训练目标
	/**
	 * Screen height from ScreenInfo, used as the vertical base when placing the photo popup.
	 */
	private int screenHeight;
	/**
	 * Attributes of this activity's window; popPhoto changes their alpha to dim the screen and
	 * restores it to 1 on dismiss.
	 */
	private WindowManager.LayoutParams p_lp;// 窗口属性
	private Window window; // 获得当前窗口

	/**
	 * Entry i belongs to customizedInfo.kits entry i, because both are filled in the same loop;
	 * the selection methods rely on this index match.
	 */
	private ArrayList<kitItem> kitsItem = new ArrayList<kitItem>();// 器材选项列表
	private ArrayList<TextView> preferenceItem = new ArrayList<TextView>();// 训练偏好选项列表
	private ArrayList<TextView> targetItem = new ArrayList<TextView>();// 训练目标选项列表

	/**
	 * These three ids stay null until the user taps an option; checkData rejects null or empty
	 * values, so each group needs one tap before submitting.
	 */
	private String selectKitId;// 选择器材id
	private String selectPreferenceId;// 选择偏好id
	private String selectTargetId;// 选择目标id

	private IntentFilter mIntentFilter;
	private BroadcastReceiver mReceiver;

	/**
	 * Null until the first server response succeeds; updataBodyInfo and checkData test for null
	 * before using it.
	 */
	private CustomizedRoot customizedInfo;
	/**
	 * Age in years, taken first from the stored birthday year and later from broadcast data;
	 * checkData treats 0 as a missing age.
	 */
	private int age;

	/** 女性体脂率范围 */
	private String[] femaleFigure = { ">37", "33-36", "29-32", "26-28", "22-25",
			"18-21", "14-17" };
	/** 男性体脂率范围 */
	private String[] maleFigure = { ">31", "27-30", "23-26", "18-22", "14-17",
			"11-13", "8-10" };

	/**
	 * Keeps an inflated equipment card with its name and description views so
	 * setEquipmentSelection can recolor all three without searching the view tree again.
	 */
	private class kitItem {
		View view;
		TextView tv_name;
		TextView tv_desc;

		public kitItem(View view, TextView tv_name, TextView tv_desc) {
			this.view = view;
			this.tv_name = tv_name;
			this.tv_desc = tv_desc;
		}
	}

	/**
	 * imgFile is restored before anything else so that a camera result delivered after recreation
	 * still has its source path. initLayout runs before getServiceData because the response
	 * callback writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getString("imgFile") != null) {
			imgFile = new File(savedInstanceState.getString("imgFile"));
		}
		setContentView(R.layout.activity_customized);
		initData();
		initAction();
		initLayout();
		getServiceData();
	}

	/**
	 * Caches the context, screen height and window attributes used by the popup, and creates an
	 * initial temp PNG path in MApplication.outFile. If creating the file fails, the error is only
	 * printed and outFile keeps its old value.
	 */
	private void initData() {
		mcontext = CustomizedActivity.this;
		screenHeight = new ScreenInfo(act).getHeight();
		window = act.getWindow();
		p_lp = window.getAttributes();
		/* 创建File对象，用于存储拍照后的图片 */
		File file = FileTool.createFile("xingan", "image");
		try {
			MApplication.outFile = File.createTempFile("image_"
					+ FileTool.getDateFileName(), ".png", file).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null checks stop a second filter or receiver from being built if this is called again;
	 * each call still registers the receiver, and onDestroy unregisters it once.
	 */
	private void initAction() {
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ACTION_UPDATA_BODY_INFO);
		}
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only the body info action is handled; the filter registers no other action.
					if (ACTION_UPDATA_BODY_INFO.equals(action)) {
						updataBodyInfo(intent);
					}
				}

			};
		}
		registerReceiver(mReceiver, mIntentFilter);
	}

	private void initLayout() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		civ_head = (ImageView) findViewById(R.id.civ_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_update_info = (TextView) findViewById(R.id.tv_update_info);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_body_rate = (TextView) findViewById(R.id.tv_body_rate);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);
		edit_other = (EditText) findViewById(R.id.edit_other);
		rlayout_upload_photo = (RelativeLayout) findViewById(R.id.rlayout_photo);
		iv_upload_tip = (ImageView) findViewById(R.id.iv_upload_tip);
		tv_upload_tip = (TextView) findViewById(R.id.tv_upload_tip);
		iv_upload_photo = (ImageView) findViewById(R.id.iv_upload_photo);
		flayout_equipment = (FlowLayout) findViewById(R.id.flayout_equipment);
		flayout_train_prefer = (FlowLayout) findViewById(R.id.flayout_train_prefer);
		flayout_train_target = (FlowLayout) findViewById(R.id.flayout_train_target);

		// All four clickable views share the activity's onClick, which switches on the view id.
		iv_back.setOnClickListener(this);
		tv_comfirm.setOnClickListener(this);
		tv_update_info.setOnClickListener(this);
		rlayout_upload_photo.setOnClickListener(this);

	}

	/**
	 * Posts the member id as JSON and asks for a TaskResult wrapping a CustomizedRoot; the
	 * anonymous TypeToken subclass keeps the generic type so the response can be parsed into it.
	 */
	private void getServiceData() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(0, "http://service.example/api/v2/lbsorder/custom", params,
					new TypeToken<TaskResult<CustomizedRoot>>() {
					}.getType(), new TaskHttpCallBack<CustomizedRoot>() {

						@Override
						public void success(int tag,
								TaskResult<CustomizedRoot> json) {
							// Only a successful result with a body is used; otherwise nothing
							// happens, customizedInfo stays null, and a later confirm tap shows
							// the "not loaded" message from checkData.
							if (json.isSuccess() && json.body != null) {
								customizedInfo = json.body;
								setLayoutData(customizedInfo);
							}
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Age, height, weight and body fat come from the stored UserInfo, not from custom.member,
	 * while the head image, nick and score come from the response. It then builds the three option
	 * groups, one view per list entry, each with a click listener that captures its index.
	 */
	private void setLayoutData(CustomizedRoot custom) {
		ImageLoaderUtil.displaySrcImageView(civ_head, custom.member.head,
				R.drawable.icon_def_head);
		tv_name.setText(custom.member.nick);

		// Age is computed from the birthday's year only, through DateTool.getAgeFromYear.
		age = DateTool.getAgeFromYear(UserInfo.getUserInfo().getBirthday());
		tv_age.setText("年龄：" + age);
		tv_height.setText("身高："
				+ UserInfo.getUserInfo().getHeight());
		tv_weight.setText("体重："
				+ UserInfo.getUserInfo().getWeight());
		String sex = UserInfo.getUserInfo().getSex();
		String figure = UserInfo.getUserInfo().getFigure();
		// The figure string is a level index into the range tables; an empty or null figure gives
		// 0. For example, figure "2" with sex "1" shows "23-26%", and an empty figure with any
		// other sex shows ">37%".
		int flevel = 0;
		if (figure != null && !figure.equals("")) {
			flevel = Integer.valueOf(figure);
		}
		// Sex "1" selects the male table; every other value uses the female table.
		if (sex.equals("1")) {
			tv_body_rate.setText("体脂率：" + maleFigure[flevel] + "%");
		} else {
			tv_body_rate.setText("体脂率：" + femaleFigure[flevel] + "%");
		}
		tv_cost.setText("消费积分：" + custom.vscore);

		/** 器材 */
		if (custom.kits != null) {
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					DensityUtil.dip2px(mcontext, 105),
					DensityUtil.dip2px(mcontext, 60));
			int size = custom.kits.size();
			for (int i = 0; i < size; i++) {
				// A fresh LayoutParams is built for each item because every view needs its own
				// margin object; the one created before the loop is replaced on the first pass.
				params = new FlowLayout.LayoutParams(
						DensityUtil.dip2px(mcontext, 105),
						DensityUtil.dip2px(mcontext, 60));
				// Indexes 0 to 2 get only a 6dp right margin; from index 3 on, a 6dp top margin is
				// added, which spaces the rows after the first three items.
				if (i <= 2)
					params.setMargins(0, 0, DensityUtil.dip2px(mcontext, 6), 0);
				else
					params.setMargins(0, DensityUtil.dip2px(mcontext, 6),
							DensityUtil.dip2px(mcontext, 6), 0);

				View view = getLayoutInflater().inflate(
						R.layout.item_equipment, null);
				TextView tv_name = (TextView) view
						.findViewById(R.id.tv_equipment_name);
				TextView tv_desc = (TextView) view
						.findViewById(R.id.tv_equipment_desc);
				tv_name.setText(custom.kits.get(i).kname);
				tv_desc.setText(custom.kits.get(i).kdesc);
				// The index is copied into a final local so the listener can read it later and
				// look up the matching kid in customizedInfo.kits.
				final int position = i;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectKitId = customizedInfo.kits.get(position).kid;
						setEquipmentSelection(position);
					}
				});
				// The card is saved in kitsItem before it is added to the layout, so list order
				// matches both display order and kits order.
				kitsItem.add(new kitItem(view, tv_name, tv_desc));
				flayout_equipment.addView(view, params);
			}
		}

		/** 偏好 */
		if (custom.preference != null) {
			int psize = custom.preference.size();
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					DensityUtil.dip2px(mcontext, 78),
					DensityUtil.dip2px(mcontext, 34));
			for (int i = 0; i < psize; i++) {
				params = new FlowLayout.LayoutParams(
						DensityUtil.dip2px(mcontext, 78),
						DensityUtil.dip2px(mcontext, 34));
				if (i <= 2)
					params.setMargins(0, 0, DensityUtil.dip2px(mcontext, 6), 0);
				else
					params.setMargins(0, DensityUtil.dip2px(mcontext, 6),
							DensityUtil.dip2px(mcontext, 6), 0);

				// Preference chips are built in code with the same background and text color as
				// the unselected state in setPreferSelection.
				TextView tv_name = new TextView(mcontext);
				tv_name.setGravity(Gravity.CENTER);
				tv_name.setBackgroundResource(R.drawable.shape_rectangle_edeef0_corner);
				tv_name.setTextColor(getResources().getColor(R.color.c6e798c));
				tv_name.setTextSize(14);
				tv_name.setText(custom.preference.get(i).pname);
				final int position = i;
				tv_name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectPreferenceId = customizedInfo.preference
								.get(position).pid;
						setPreferSelection(position);
					}
				});
				preferenceItem.add(tv_name);
				flayout_train_prefer.addView(tv_name, params);
			}
		}

		/** 目标 */
		if (custom.target != null) {
			int tsize = custom.target.size();
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					DensityUtil.dip2px(mcontext, 78),
					DensityUtil.dip2px(mcontext, 34));
			for (int i = 0; i < tsize; i++) {
				params = new FlowLayout.LayoutParams(
						DensityUtil.dip2px(mcontext, 78),
						DensityUtil.dip2px(mcontext, 34));
				if (i <= 2)
					params.setMargins(0, 0, DensityUtil.dip2px(mcontext, 6), 0);
				else
					params.setMargins(0, DensityUtil.dip2px(mcontext, 6),
							DensityUtil.dip2px(mcontext, 6), 0);

				// Target chips are styled the same way as preference chips; their ids come from
				// customizedInfo.target at the captured index.
				TextView tv_name = new TextView(mcontext);
				tv_name.setGravity(Gravity.CENTER);
				tv_name.setBackgroundResource(R.drawable.shape_rectangle_edeef0_corner);
				tv_name.setTextColor(getResources().getColor(R.color.c6e798c));
				tv_name.setTextSize(14);
				tv_name.setText(custom.target.get(i).targetName);
				final int position = i;
				tv_name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTargetId = customizedInfo.target.get(position).targetId;
						setTargetSelection(position);
					}
				});
				targetItem.add(tv_name);
				flayout_train_target.addView(tv_name, params);
			}
		}
	}

	/**
	 * Recolors every card each time: the tapped index gets the red background and white text, and
	 * all others go back to the unselected style, so exactly one card looks selected. The same
	 * pattern is used for preferences and targets below.
	 */
	private void setEquipmentSelection(int position) {
		for (int i = 0; i < kitsItem.size(); i++) {
			if (i == position) {
				kitsItem.get(i).view
						.setBackgroundResource(R.drawable.shape_red_corner);
				kitsItem.get(i).tv_name.setTextColor(getResources().getColor(
						R.color.white));
				kitsItem.get(i).tv_desc.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				kitsItem.get(i).view
						.setBackgroundResource(R.drawable.shape_rectangle_edeef0_corner);
				kitsItem.get(i).tv_name
						.setTextColor(getResources().getColor(R.color.c6e798c));
				kitsItem.get(i).tv_desc
						.setTextColor(getResources().getColor(R.color.c6e798c));
			}
		}
	}

	private void setPreferSelection(int position) {
		for (int i = 0; i < preferenceItem.size(); i++) {
			if (i == position) {
				preferenceItem.get(i).setBackgroundResource(
						R.drawable.shape_red_corner);
				preferenceItem.get(i).setTextColor(
						getResources().getColor(R.color.white));
			} else {
				preferenceItem.get(i).setBackgroundResource(
						R.drawable.shape_rectangle_edeef0_corner);
				preferenceItem.get(i)
						.setTextColor(
								getResources().getColor(R.color.c6e798c));
			}
		}
	}

	private void setTargetSelection(int position) {
		for (int i = 0; i < targetItem.size(); i++) {
			if (i == position) {
				targetItem.get(i).setBackgroundResource(
						R.drawable.shape_red_corner);
				targetItem.get(i).setTextColor(
						getResources().getColor(R.color.white));
			} else {
				targetItem.get(i).setBackgroundResource(
						R.drawable.shape_rectangle_edeef0_corner);
				targetItem.get(i)
						.setTextColor(
								getResources().getColor(R.color.c6e798c));
			}
		}
	}

	/**
	 * Sends the order from the current customizedInfo.member values, which may have been changed
	 * by updataBodyInfo or the photo upload, plus the three selected ids and the trimmed remark.
	 */
	private void commitData() {
		try {
			JSONObject params = new JSONObject();
			// The "age" field carries the birthday string kept in member.birthday, not the
			// computed age.
			params.put("age", customizedInfo.member.birthday);
			params.put("aims", selectTargetId);
			// bodyimg holds the server path set by ajaxImage after a successful upload, or the
			// value loaded from the server if no photo was uploaded.
			params.put("bodyimg", customizedInfo.member.bodyimg);
			params.put("fatRate", customizedInfo.member.fatRate);
			params.put("height", customizedInfo.member.height);
			params.put("kits", selectKitId);
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("preference", selectPreferenceId);
			params.put("remark", edit_other.getText().toString().trim());
			params.put("vscore", customizedInfo.vscore);
			params.put("weight", customizedInfo.member.weight);
			HttpUtil.postTaskJson(0, "http://service.example/api/v2/lbsorder/puborder", params,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(),
					new TaskHttpCallBack<Map<String, Object>>() {

						@Override
						public void success(int tag,
								TaskResult<Map<String, Object>> json) {
							// On success it broadcasts REFRESH_CUSTOMIZED and then closes; on
							// failure it shows the server's desc text and stays open.
							if (json.isSuccess() && json.body != null) {
								Intent intent = new Intent();
								intent.setAction(REFRESH_CUSTOMIZED);
								act.sendBroadcast(intent);
								finish();
							} else {
								ToastTool.showShortMsg(mcontext, json.desc);
							}

						}

					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies body data from the broadcast to customizedInfo.member and refreshes the labels.
	 * Before the first load finishes it does nothing, so those updates are lost.
	 */
	private void updataBodyInfo(Intent intent) {
		if (customizedInfo == null) {
			return;
		}
		// Here age uses the full date through getAgeFromYMD, unlike the year-only calculation in
		// setLayoutData.
		age = DateTool.getAgeFromYMD(intent.getStringExtra("age"));
		customizedInfo.member.birthday = intent.getStringExtra("age");
		// Height and weight arrive as int extras under the keys "heigth" and "weight"; a missing
		// extra becomes "0", not an empty string, so it passes the empty checks in checkData.
		customizedInfo.member.height = intent.getIntExtra("heigth", 0) + "";
		customizedInfo.member.weight = intent.getIntExtra("weight", 0) + "";
		customizedInfo.member.fatRate = intent.getStringExtra("fateRate");

		tv_age.setText("年龄：" + age);
		tv_weight.setText("体重：" + customizedInfo.member.weight);
		tv_height.setText("身高：" + customizedInfo.member.height);
		// Unlike setLayoutData, the fat rate text shows the broadcast value directly instead of a
		// range from the tables.
		tv_body_rate.setText("体脂率：" + customizedInfo.member.fatRate + "%");
	}

	/**
	 * Returns an empty string when everything is present. The checks are not early returns, so a
	 * later failure overwrites an earlier message. For example, with empty height and no target
	 * selected, only the target message is returned.
	 */
	private String checkData() {
		String msg = "";
		if (customizedInfo == null) {
			return "数据未加载";
		}
		if (customizedInfo.member.height.equals("")) {
			msg = "身高为空";
		}
		if (customizedInfo.member.weight.equals("")) {
			msg = "体重为空";
		}
		if (age == 0) {
			msg = "年龄为空";
		}
		if (customizedInfo.member.fatRate.equals("")) {
			msg = "体脂率为空";
		}
		if (selectKitId == null || selectKitId.equals("")) {
			msg = "请选择可用器材";
		}
		if (selectPreferenceId == null || selectPreferenceId.equals("")) {
			msg = "请选择训练偏好";
		}
		if (selectTargetId == null || selectTargetId.equals("")) {
			msg = "请选择训练目标";
		}
		return msg;
	}

	/**
	 * Keeps the camera output path across process or activity recreation; onCreate reads it back
	 * under the same key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imgFile != null) {
			outState.putString("imgFile", imgFile.toString());
		}
	}

	/**
	 * Unregisters the receiver that initAction registered, matching its lifetime to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	/**
	 * Only RESULT_OK results are handled; a cancelled camera, gallery or crop result is ignored.
	 * Camera and gallery results start a crop into a new temp file, and the crop result is shown
	 * and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// 到相机的拍照界面并且获取到相机传的值
			case TO_CAMERA: {
				try {
					/* 创建File对象，用于存储裁剪后的图片，避免更改原图 */
					File file = FileTool.createFile("xingan", "image");
					// A new output file is made before cropping so the crop writes to its own PNG
					// instead of the captured image.
					MApplication.outFile = File.createTempFile(
							"image_" + FileTool.getDateFileName(), ".png",
							file).toString();
					// The crop reads the camera image from the static imgFile and returns under
					// to_CAIJIAN.
					IntentTool.cutImage(act, imgFile.toString(),
							MApplication.outFile, to_CAIJIAN);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			case to_XIANGCE: {
				if (data != null) {
					try {
						/* 创建File对象，用于存储裁剪后的图片，避免更改原图 */
						File file = FileTool
								.createFile("xingan", "image");
						MApplication.outFile = File.createTempFile(
								"image_" + FileTool.getDateFileName(), ".png",
								file).toString();
						// This local path comes from the gallery Intent data; it hides the static
						// imgFile, which stays unchanged.
						String imgFile = new File(ImageTool.getLocalImageUrl(
								act, data)).toString();
						IntentTool.cutImage(act, imgFile,
								MApplication.outFile, to_CAIJIAN);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				break;
			}

			// The cropped file in MApplication.outFile is shown through a file URI and then
			// uploaded.
			case to_CAIJIAN: {
				ImageLoader.getInstance().displayImage(
						"file://" + MApplication.outFile, iv_upload_photo);
				ajaxImage(MApplication.outFile);
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uploads the cropped image as a multipart POST with a JSON "data" part and the file part. On
	 * code "0" it stores the first returned path in member.bodyimg for commitData and hides the
	 * upload hint.
	 */
	private void ajaxImage(String filePath) {
		JSONObject obj = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("fileType", 1);
			obj.put("moduleType", 1);
			// The metadata is sent as one JSON string in the "data" form field, not as separate
			// fields.
			params.put("data", obj.toString());

			params.put("file", new File(filePath));
			params.put("content-type", "application/octet-stream");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://service.example/api/restful/file/upload",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						JSONObject data;
						try {
							// The response bytes are decoded with the platform default charset and
							// parsed as JSON; a missing "code" or "body" throws JSONException,
							// which is only printed.
							data = new JSONObject(new String(bytes));
							String result = data.getString("code");
							JSONArray paths = data.getJSONArray("body");
							if (result.equals("0")) {
								// An empty body array stores an empty string, so an earlier path
								// is replaced even on that result.
								customizedInfo.member.bodyimg = (paths != null
										&& paths.length() > 0) ? paths.get(0)
										.toString() : "";
								ViewTool.setViewsGone(iv_upload_tip,
										tv_upload_tip);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any transport or HTTP failure shows a long toast asking the user to
						// upload again; bodyimg keeps its previous value.
						ToastTool.showLongMsg(act, "更换头像,请重新上传");
					}
				});
	}

	/**
	 * 选择相机功能
	 */
	private void popPhoto(View v) {
		// Builds a new bottom-sheet style popup each call with camera, gallery and cancel buttons,
		// dims the activity window while it is shown, and restores full opacity when it is
		// dismissed by any route.
		View pop_photo_view = LayoutInflater.from(act).inflate(
				R.layout.pop_photo, null);
		/** 创建一个PopuWidow对象 */
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		// The popup takes MATCH_PARENT width and WRAP_CONTENT height from lp; the background
		// drawable set below is what lets outside touches dismiss it.
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		/** 使其聚集 */
		popPhoto.setFocusable(true);
		/** 设置允许在外点击消失 */
		popPhoto.setOutsideTouchable(true);
		/** 设置背景，这个没什么效果，不添加会有各种问题 */
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		/** 取消popuwindow后将Windown设置为原来的透明度 */
		popPhoto.setOnDismissListener(new OnDismissListener() {
			// Runs for every dismissal, whether from a button or an outside touch, so the dim
			// never stays on.
			@Override
			public void onDismiss() {
				p_lp.alpha = 1f;
				window.setAttributes(p_lp);

			}
		});

		if (popPhoto.isShowing()) {
			popPhoto.dismiss();
		} else {
			/** 将Windown的透明度设置为0.5 */
			p_lp.alpha = 0.5f;
			// Setting the changed attributes back on the window applies the 0.5 alpha before the
			// popup appears.
			window.setAttributes(p_lp);
			/** 指定Popuwindow的窗口 */
			popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0, screenHeight - popPhoto.getHeight());
		}
		pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						/* 创建File对象，用于存储拍照后的图片 */
						File file = FileTool
								.createFile("xingan", "image");
						try {
							// The camera file gets a timestamp prefix, and createTempFile adds its
							// own unique part, so two shots in the same second still get different
							// names.
							imgFile = File.createTempFile("image_"
									+ getFileName(), ".png", file);
							// The camera is started with imgFile as the capture target; its result
							// comes back under TO_CAMERA, where the crop starts.
							IntentTool.camera(act, imgFile.toString(),
									MApplication.outFile, 0, TO_CAMERA);
						} catch (IOException e) {
							e.printStackTrace();
							ToastTool.showShortMsg(act, "无法创建图片文件");
						}
					}
				});
		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// Opens the image picker; the result arrives under to_XIANGCE and goes to
						// the crop step.
						IntentTool.localImage(act, to_XIANGCE);
					}
				});
		pop_photo_view.findViewById(R.id.quite).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
					}
				});
	}

	/**
	 * 以时间作为图片的命名
	 * 
	 * @return 文件名
	 */
	private String getFileName() {
		// The "yyyyMMdd_HHmmss" pattern gives a 15-character local-time stamp with one-second
		// resolution.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}

	/**
	 * Dispatches the four views wired in initLayout by id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_comfirm:
			// Submission happens only when checkData returns an empty string; otherwise its single
			// message is shown as a toast.
			String msg = checkData();
			if (msg.equals("")) {
				commitData();
			} else {
				ToastTool.showShortMsg(mcontext, msg);

			}

			break;
		case R.id.tv_update_info:
			// Opens the profile screen with edit mode 3; this activity does not wait for a result,
			// and body changes reach it only through the receiver registered in initAction.
			Intent intent = new Intent(act, PeopleInfoActivity.class);
			intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
			intent.putExtra("edit", 3);
			startActivity(intent);
			break;
		case R.id.rlayout_photo:
			popPhoto(v);
			break;
		default:
			break;
		}

	}

}
