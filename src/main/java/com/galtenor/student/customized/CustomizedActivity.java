/*
 * Builds a screen where a member reviews their body data, picks one kit, one training preference
 * and one training goal, optionally uploads a body photo, and submits a custom training order. On
 * creation it registers a receiver for body-data updates, builds the views, and posts the member
 * id to fetch a CustomizedRoot. The fetched object, kept in customizedInfo, is shared state: the
 * fetch fills it, the receiver and photo upload write into its member fields, and commitData reads
 * it back. Tapping a generated card stores that item's id in a select field, and confirm runs
 * checkData before commitData posts the order. The photo flow chains camera or gallery, then a
 * crop request, then an upload.
 */
package com.galtenor.student.customized;

import android.app.Activity;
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
import android.view.WindowManager.LayoutParams;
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
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CustomizedRoot;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.PeopleInfoActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizedActivity extends BaseActivity implements OnClickListener{

	/**
	 * Broadcast action handled by the receiver from initAction; when it arrives, updataBodyInfo
	 * refreshes the shown body data.
	 */
	public static final String ACTION_UPDATA_BODY_INFO = "com.galtenor.student.home.CustomizedActivity";
	/**
	 * Broadcast action sent by commitData after an order is accepted.
	 */
	public static final String REFRESH_CUSTOMIZED = "com.galtenor.student.home.refresh_customized";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: camera, gallery, then
	 * crop.
	 */
	public static final int TO_CAMERA = 1000;
	public static final int to_XIANGCE = 1001;
	public static final int to_CAIJIAN = 1002;
	private ImageView iv_back;
	private TextView tv_comfirm;
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mReceiver;
	private Context mcontext;

	private ImageView civ_head;
	private TextView tv_name;
	private TextView tv_update_info;
	private TextView tv_age;
	private TextView tv_height;
	private TextView tv_weight;
	private TextView tv_body_rate;
	private TextView tv_cost;
	private EditText edit_other;

	private RelativeLayout rlayout_upload_photo;
	private ImageView iv_upload_tip;
	private TextView tv_upload_tip;
	private ImageView iv_upload_photo;
	private FlowLayout flayout_equipment;
	private FlowLayout flayout_train_prefer;
	private FlowLayout flayout_train_target;
	/**
	 * Card views for kits and preferences, added in the same order as custom.kits and
	 * custom.preference, so a list index matches a data index.
	 */
	private ArrayList<LayoutItem> kitsItem = new ArrayList<CustomizedActivity.LayoutItem>();
	private ArrayList<LayoutItem> preferenceItem = new ArrayList<CustomizedActivity.LayoutItem>();
	/**
	 * Goal items are plain TextViews, so no LayoutItem wrapper is needed to recolor them.
	 */
	private ArrayList<TextView> targetItem = new ArrayList<TextView>();

	private CustomizedRoot customizedInfo;
	private int age;
	/**
	 * Body-fat ranges indexed by the user's figure level; for example, figure "2" and sex "1"
	 * select maleFigure[2], which is "23-26". Levels 0 to 6 are in range.
	 */
	private String[] femaleFigure = {">37","33-36","29-32","26-28","22-25","18-21","14-17"};
	private String[] maleFigure = {">31","27-30","23-26","18-22","14-17","11-13","8-10"};
	/**
	 * Ids of the tapped kit, preference and goal; they stay null until a card is tapped, which
	 * checkData reports.
	 */
	private String selectKitId;
	private String selectPreferenceId;
	private String selectTargetId;


	private Window window;
	private LayoutParams p_lp;
	private int screenHeight;
	/**
	 * Static, and written to the saved instance state, so the camera output path survives if this
	 * activity is recreated while the camera app runs.
	 */
	public static File imgFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path from the saved state, but only when the static field has
		// not kept it.
		if (imgFile == null && savedInstanceState != null && savedInstanceState.getString("imgFile") != null) {
			imgFile = new File(savedInstanceState.getString("imgFile"));
		}
		setContentView(R.layout.activity_customized);
		// initData comes first because it sets mcontext, and initAction registers the receiver
		// before views exist; updataBodyInfo returns early until customizedInfo is fetched.
		initData();
		initAction();
		initLayout();
		getServiceData();
	}

	private void initData() {
		mcontext = this;
		screenHeight = new ScreenInfo(act).getHeight();
		window = act.getWindow();
		p_lp = window.getAttributes();
		// Makes an empty temp .png as the first crop destination; onActivityResult replaces
		// MApplication.outFile with a fresh temp file before each crop.
		File file = FileTool.createFile("xingan", "image");
		try {
			MApplication.outFile = File.createTempFile(
					"image_" + FileTool.getDateFileName(), ".png",
					file).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the filter and receiver only when they are null, then registers them; onDestroy
	 * unregisters the same receiver.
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
					if (ACTION_UPDATA_BODY_INFO.equals(action)) {
						updataBodyInfo(intent);
					}
				}
			};
		}
		registerReceiver(mReceiver, mIntentFilter);
	}

	private void initLayout() {
		// Binds the views and routes clicks from back, confirm, update-info and the photo area to
		// onClick; the kit, preference and goal cards get their own listeners in setLayoutData.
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

		iv_back.setOnClickListener(this);
		tv_comfirm.setOnClickListener(this);
		tv_update_info.setOnClickListener(this);
		rlayout_upload_photo.setOnClickListener(this);

	}

	/**
	 *	从服务器获取数据自动填充
	 */
	private void getServiceData(){
		// Posts the member id with tag 0; the result is parsed into TaskResult<CustomizedRoot>
		// through the TypeToken's generic type.
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(0, "http://www.service.example/app/v2/lbsorder/custom", params, new TypeToken<TaskResult<CustomizedRoot>>(){}.getType(), new TaskHttpCallBack<CustomizedRoot>() {
				@Override
				public void success(int tag, TaskResult<CustomizedRoot> json) {
					if(json.isSuccess()){
						if(json.body!=null){
							// Stored before setLayoutData runs, because that method and the card
							// click handlers write into and read from customizedInfo.
							customizedInfo = json.body;
							setLayoutData(customizedInfo);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *	将数据填充到layout
	 */
	private void setLayoutData(CustomizedRoot custom){

		// Name and head image come from the server response, but age, height, weight, sex and
		// figure come from the locally cached UserInfo.
		ImageLoaderUtil.displaySrcImageView(civ_head, custom.member.head, R.drawable.icon_def_head);
		tv_name.setText(custom.member.nick);

		// Age is derived from the cached birthday; checkData treats 0 as missing.
		age = DateTool.getAgeFromYear(UserInfo.getUserInfo().getBirthday());
		tv_age.setText("年龄："+age+"岁");
		tv_height.setText("身高："+UserInfo.getUserInfo().getHeight()+"cm");
		tv_weight.setText("体重："+UserInfo.getUserInfo().getWeight()+"kg");
		String sex = UserInfo.getUserInfo().getSex();
		String figure = UserInfo.getUserInfo().getFigure();
		int flevel;
		// A null or empty figure falls back to level 0, the first range in either table.
		if(figure==null||figure.equals("")){
			flevel = 0;
		}else{
			flevel = Integer.valueOf(figure);
		}
		// Only sex "1" selects the male table; any other value selects the female one.
		if(sex.equals("1")){
			tv_body_rate.setText("体脂率："+maleFigure[flevel]+"%");
			// The chosen range string is written into the fetched member so commitData sends it as
			// fatRate.
			customizedInfo.member.fatRate = maleFigure[flevel];
		}else {
			tv_body_rate.setText("体脂率："+femaleFigure[flevel]+"%");
			customizedInfo.member.fatRate = femaleFigure[flevel];
		}
		tv_cost.setText("消费积分："+custom.vscore);

		//器材
		if(custom.kits!=null){
			int size = custom.kits.size();
			for (int i = 0; i < size; i++) {
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(DensityUtil.dip2px(mcontext, 105), DensityUtil.dip2px(mcontext, 60));
				// The first three cards (indices 0 to 2) get only a 6dp right margin, and later
				// cards also get a 6dp top margin.
				if (i <= 2) {
					params.setMargins(0, 0, DensityUtil.dip2px(mcontext, 6), 0);
				} else {
					params.setMargins(0, DensityUtil.dip2px(mcontext, 6),
							DensityUtil.dip2px(mcontext, 6), 0);
				}

				View view = getLayoutInflater().inflate(R.layout.item_equipment, null);
				final TextView tv_name = (TextView) view.findViewById(R.id.tv_equipment_name);
				final TextView tv_desc = (TextView) view.findViewById(R.id.tv_equipment_desc);
				tv_name.setText(custom.kits.get(i).kname);
				tv_desc.setText(custom.kits.get(i).kdesc);
				// Copied to a final local so each click handler keeps its own index.
				final int position = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the id from customizedInfo at click time, using the same index the
						// card was built from.
						selectKitId = customizedInfo.kits.get(position).kid;
						setEquipmentSelection(position);
					}
				});
				// Kept in kitsItem so setEquipmentSelection can recolor every card.
				kitsItem.add(new LayoutItem(view, tv_name, tv_desc));
				flayout_equipment.addView(view, params);
			}
		}

		//选择训练偏好
		if(custom.preference!=null){
			int psize = custom.preference.size();
			for (int i = 0; i < psize; i++) {
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(DensityUtil.dip2px(mcontext, 105), DensityUtil.dip2px(mcontext, 60));
				if (i <= 2) {
					params.setMargins(0, 0, DensityUtil.dip2px(mcontext, 6), 0);
				} else {
					params.setMargins(0, DensityUtil.dip2px(mcontext, 6),
							DensityUtil.dip2px(mcontext, 6), 0);
				}

				View view = getLayoutInflater().inflate(R.layout.item_equipment, null);
				final TextView tv_name = (TextView) view.findViewById(R.id.tv_equipment_name);
				final TextView tv_desc = (TextView) view.findViewById(R.id.tv_equipment_desc);
				tv_name.setText(custom.preference.get(i).pname);
				tv_desc.setText(custom.preference.get(i).pdesc);
				final int position = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPreferenceId = customizedInfo.preference.get(position).pid;
						setPreferSelection(position);
					}
				});
				preferenceItem.add(new LayoutItem(view, tv_name, tv_desc));
				flayout_train_prefer.addView(view, params);
			}
		}


		//训练目标
		if(custom.target!=null){
			int tsize = custom.target.size();
			for (int i = 0; i < tsize; i++) {
				// Goal chips are 78x34dp, smaller than the 105x60dp kit and preference cards, and
				// follow the same margin rule.
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(DensityUtil.dip2px(mcontext, 78), DensityUtil.dip2px(mcontext, 34));
				if (i <= 2) {
					params.setMargins(0, 0, DensityUtil.dip2px(mcontext, 6), 0);
				} else {
					params.setMargins(0, DensityUtil.dip2px(mcontext, 6),
							DensityUtil.dip2px(mcontext, 6), 0);
				}

				// Built in code instead of inflated, with the same unselected background and
				// colour that setTargetSelection restores.
				final TextView tv_name = new TextView(mcontext);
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
	 * Single choice: the card at position gets the red background and white text, and every other
	 * card goes back to the grey background and the c6e798c colour.
	 */
	private void setEquipmentSelection(int position){
		for(int i=0; i<kitsItem.size(); i++){
			if(i==position){
				kitsItem.get(i).view.setBackgroundResource(R.drawable.shape_red_corner);
				kitsItem.get(i).tv_name.setTextColor(getResources().getColor(R.color.white));
				kitsItem.get(i).tv_desc.setTextColor(getResources().getColor(R.color.white));
			}else{
				kitsItem.get(i).view.setBackgroundResource(R.drawable.shape_rectangle_edeef0_corner);
				kitsItem.get(i).tv_name.setTextColor(getResources().getColor(R.color.c6e798c));
				kitsItem.get(i).tv_desc.setTextColor(getResources().getColor(R.color.c6e798c));
			}
		}
	}

	/**
	 * Same highlight rule as setEquipmentSelection, applied to the preference cards.
	 */
	private void setPreferSelection(int position){
		for(int i=0; i<preferenceItem.size(); i++){
			if(i==position){
				preferenceItem.get(i).view.setBackgroundResource(R.drawable.shape_red_corner);
				preferenceItem.get(i).tv_name.setTextColor(getResources().getColor(R.color.white));
				preferenceItem.get(i).tv_desc.setTextColor(getResources().getColor(R.color.white));
			}else{
				preferenceItem.get(i).view.setBackgroundResource(R.drawable.shape_rectangle_edeef0_corner);
				preferenceItem.get(i).tv_name.setTextColor(getResources().getColor(R.color.c6e798c));
				preferenceItem.get(i).tv_desc.setTextColor(getResources().getColor(R.color.c6e798c));
			}
		}
	}

	/**
	 * Same highlight rule for goal chips, which recolors only the chip's own background and text.
	 */
	private void setTargetSelection(int position){
		for(int i=0; i<targetItem.size(); i++){
			if(i==position){
				targetItem.get(i).setBackgroundResource(R.drawable.shape_red_corner);
				targetItem.get(i).setTextColor(getResources().getColor(R.color.white));
			}else{
				targetItem.get(i).setBackgroundResource(R.drawable.shape_rectangle_edeef0_corner);
				targetItem.get(i).setTextColor(getResources().getColor(R.color.c6e798c));
			}
		}
	}

	/**
	 * 	提交数据，生成订单
	 */
	private void commitData(){
		// Sends the birthday string under the "age" key, plus the fetched or updated body fields,
		// the three selected ids and the trimmed remark; callers run checkData first, so the ids
		// are set.
		try {
			JSONObject params = new JSONObject();
			params.put("age", customizedInfo.member.birthday);
			params.put("aims", selectTargetId);
			params.put("bodyimg", customizedInfo.member.bodyimg);
			params.put("fatRate", customizedInfo.member.fatRate);
			params.put("height", customizedInfo.member.height);
			params.put("kits", selectKitId);
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("preference", selectPreferenceId);
			params.put("remark", edit_other.getText().toString().trim());
			params.put("vscore", customizedInfo.vscore);
			params.put("weight", customizedInfo.member.weight);
			// start shows a loading dialog and end dismisses it, wrapping the request.
			HttpUtil.postTaskJson(0, "http://www.service.example/app/v2/lbsorder/puborder", params, new TypeToken<TaskResult<Map<String,Object>>>(){}.getType(), new TaskHttpCallBack<Map<String,Object>>() {
				@Override
				public void start(int tag) {
					DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
				}
				@Override
				public void success(int tag, TaskResult<Map<String, Object>> json) {
					// An accepted order needs both a success flag and a body; otherwise the
					// server's desc text is shown.
					if (json.isSuccess() && json.body != null) {
						//通知刷新定制数据
						Intent refreshCustomized = new Intent();
						refreshCustomized.setAction(REFRESH_CUSTOMIZED);
						// Broadcast first so listeners can refresh their custom data, then the
						// screen closes.
						act.sendBroadcast(refreshCustomized);

						finish();
					} else {
						ToastTool.showShortMsg(mcontext, json.desc);
					}
				}
				@Override
				public void end(int tag) {
					DialogView.dismiss();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 *	更新身体数据
	 */
	private void updataBodyInfo(Intent intent){
		// Ignores updates that arrive before the fetch fills customizedInfo, since there is no
		// member object to write into yet.
		if (customizedInfo == null) {
			return;
		}
		// The "age" extra is a date string; age comes from its full year, month and day, unlike
		// setLayoutData, which uses getAgeFromYear.
		age = DateTool.getAgeFromYMD(intent.getStringExtra("age"));
		customizedInfo.member.birthday = intent.getStringExtra("age");
		// The extra keys "heigth" and "fateRate" must match the sender's keys exactly. A missing
		// int extra becomes the string "0", not "".
		customizedInfo.member.height = intent.getIntExtra("heigth", 0)+"";
		customizedInfo.member.weight = intent.getIntExtra("weight", 0)+"";
		customizedInfo.member.fatRate = intent.getStringExtra("fateRate");

		tv_age.setText("年龄："+age+"岁");
		tv_weight.setText("体重："+customizedInfo.member.weight+"kg");
		tv_height.setText("身高："+customizedInfo.member.height+"cm");
		tv_body_rate.setText("体脂率："+customizedInfo.member.fatRate+"%");
	}

	/**
	 *	检查数据完整性
	 */
	private String checkData(){
		// An empty string means every check passed. Checks do not return early, so the message
		// returned is the last one that fails; for example, a missing height and an unselected
		// goal give the goal message.
		String msg = "";
		if(customizedInfo == null){
			return "正在获取数据，请稍候";
		}
		if(customizedInfo.member.height.equals("")){
			msg = "请填写身高，完善个人信息";
		}
		if(customizedInfo.member.weight.equals("")){
			msg = "请填写体重，完善个人信息";
		}
		if(age==0){
			msg = "请填写年龄，完善个人信息";
		}
		if(customizedInfo.member.fatRate.equals("")){
			msg = "请填写体脂率，完善个人信息";
		}
		if(selectKitId==null||selectKitId.equals("")){
			msg = "请选择可用器材";
		}
		if(selectPreferenceId==null||selectPreferenceId.equals("")){
			msg = "请选择训练偏好";
		}
		if(selectTargetId==null||selectTargetId.equals("")){
			msg = "请选择训练目标";
		}
		return msg;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a camera capture file exists; onCreate reads it back under the same key.
		if (imgFile != null) {
			outState.putString("imgFile", imgFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initAction registered.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results fall through and are ignored; only RESULT_OK goes on to the
		// request code.
		switch (resultCode) {
		case Activity.RESULT_OK:

			switch (requestCode) {
			case TO_CAMERA:
				try {
					// The camera wrote to imgFile; a fresh temp file becomes the crop output, and
					// the crop is started with to_CAIJIAN so its result comes back here.
					File file = FileTool.createFile("xingan", "image");
					MApplication.outFile = File.createTempFile(
							"image_" + FileTool.getDateFileName(), ".png",
							file).toString();
					IntentTool.cutImage(act, imgFile.toString(),
							MApplication.outFile, to_CAIJIAN);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case to_XIANGCE:
				// A gallery result without data is ignored. Otherwise the picked image's local
				// path is resolved and cropped into a fresh temp file.
				if (data != null) {
					try {
						File file = FileTool.createFile("xingan", "image");
						MApplication.outFile = File.createTempFile(
								"image_" + FileTool.getDateFileName(), ".png", file).toString();
						// This local String shadows the static imgFile field, so the camera path
						// is left unchanged.
						String imgFile = new File(ImageTool.getLocalImageUrl(act, data))
								.toString();
						IntentTool.cutImage(act, imgFile,
								MApplication.outFile, to_CAIJIAN);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case to_CAIJIAN:
				ImageLoader.getInstance().displayImage("file://"+MApplication.outFile, iv_upload_photo);
				ajaxImage(MApplication.outFile);
				break;
			}

			break;
		}
	}


	/**
	 * 使用android-async-http上传照片
	 */
	private void ajaxImage(String filePath) {
		// Sends a multipart request with a JSON "data" field (member id, fileType 1, moduleType 1)
		// and the image file.
		JSONObject obj = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("fileType", 1);
			obj.put("moduleType", 1);
			params.put("data", obj.toString());
			params.put("file", new File(filePath));
			params.put("content-type", "application/octet-stream");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
		client.post("http://www.service.example/app/restful/file/upload", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, byte[] bytes) {
						try {
							// Expects a JSON reply with a string "code" and a "body" array; a
							// missing key throws JSONException, which is only logged.
							JSONObject data = new JSONObject(new String(bytes));
							String result = data.getString("code");
							JSONArray imgpath = data.getJSONArray("body");
							if (result.equals("0")) {
								// On code "0", the first returned path becomes bodyimg for
								// commitData, or "" if the array is empty, and the upload hint
								// views are hidden.
								customizedInfo.member.bodyimg = imgpath!=null&&imgpath.length()>0?imgpath.get(0).toString():"";
								ViewTool.setViewsGone(iv_upload_tip, tv_upload_tip);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers, byte[] responseBody,
							Throwable error) {
						// An HTTP failure only shows a toast; bodyimg keeps its previous value.
						ToastTool.showLongMsg(act, "更换头像,请重新上传");
					}
				});
	}



	private void popPhoto(View v){
		// Builds a new popup on each call with three actions: camera, gallery and cancel.
		final View pop_photo_view = LayoutInflater.from(act).inflate(R.layout.pop_photo, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A background drawable is set together with outside-touchable and focusable so that a
		// touch outside or the back key dismisses the popup.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);

		// Every way of closing the popup restores the window alpha that is dimmed to 0.5 when it
		// is shown.
		popPhoto.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				p_lp.alpha = 1;
				window.setAttributes(p_lp);
			}
		});
		if (popPhoto.isShowing()) {
			popPhoto.dismiss();
		} else {
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			popPhoto.showAtLocation(v, Gravity.TOP|Gravity.LEFT, 0, screenHeight-popPhoto.getHeight());
		}

		// Camera option: creates a timestamped temp file in imgFile as the capture target, then
		// starts the camera with TO_CAMERA. If the file cannot be created, a toast is shown and
		// the camera does not start.
		pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						File file = FileTool.createFile("xingan", "image");
						try {
							imgFile = File.createTempFile("image_"+getFileName(), ".png", file);
							IntentTool.camera(act, imgFile.toString(), MApplication.outFile, 0, TO_CAMERA);
						} catch (IOException e) {
							e.printStackTrace();
							ToastTool.showShortMsg(act, "无法创建图片文件");
						}
					}
				});
		// Gallery option: opens the image picker with to_XIANGCE; the picked image is then handled
		// in onActivityResult.
		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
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
	 * Formats the current time with the pattern yyyyMMdd_HHmmss, so two files created within the
	 * same second share a prefix; createTempFile still makes each name unique.
	 */
	private String getFileName() {
		Date date = new Date(System.currentTimeMillis()); // 系统当前时间

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

		return dateFormat.format(date);

	}

	@Override
	public void onClick(View v) {

		// The ids come from the views wired in initLayout.
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_comfirm:
			// Submits only when checkData returns an empty string; otherwise it shows the first
			// problem message.
			String msg = checkData();
			if(msg.equals("")){
				commitData();
			}else{
				ToastTool.showShortMsg(mcontext, msg);
			}
			break;
		case R.id.tv_update_info:
			// Opens the profile editor with edit mode 3; edits there come back through the
			// ACTION_UPDATA_BODY_INFO broadcast.
			Intent intent = new Intent(act, PeopleInfoActivity.class);
			intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
			intent.putExtra("edit", 3);
			startActivity(intent);
			break;
		case R.id.rlayout_photo:
			popPhoto(v);
			break;
		}
	}

	/**
	 * Holds a card's root view and its two texts so the selection methods can recolor them without
	 * calling findViewById again.
	 */
	private class LayoutItem{
		View view;
		TextView tv_name;
		TextView tv_desc;

		public LayoutItem(View view, TextView tv_name, TextView tv_desc){
			this.view = view;
			this.tv_name = tv_name;
			this.tv_desc = tv_desc;
		}
	}

}
