/*
 * Member profile screen with two tabs hosting a basic-info fragment and a body fragment; it loads
 * member details into the first tab and replaces the avatar. Each resume reloads the details,
 * unless it follows an avatar crop. A successful load fills views found inside the basic
 * fragment's view, publishes the target list statically and stores the member in
 * MApplication.member. Replacing the avatar chains results: a camera or gallery result starts a
 * crop into a fresh temp file kept in MApplication.outFile. The crop result shows that file,
 * uploads it, then posts the returned path to manageMember.
 */
package com.galtenor.student.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.base.MApplication;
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
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.YearAgeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UserMessageActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	private TextView[] tabs = new TextView[2];
	private Fragment[] fragments;

	//填充内容
	private BaseMessageFragment baseMessageFragment;
	private BodyMessageFragment2 bodyMessageFragment2;
	/**
	 * Static and overwritten by each successful refresh, even when the basic fragment has no view.
	 */
	public static ArrayList<TargetEntity> targetList; // 某模式的目标
	
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private UserInfo userInfo;
	private String headFile;
	private String memberId;
	private ImageView u1_base;
	/**
	 * Set when a crop result arrives, which happens before the following onResume, so that resume
	 * skips the reload that would redraw the avatar from server data; onResume then clears it.
	 */
	private boolean isHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_message);
		userInfo = UserInfo.getUserInfo();
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		
		// File.createTempFile puts random characters between the "image_<timestamp>" prefix and
		// ".png", so each call yields a new file.
		File file = FileTool.createFile("xingan", "image");
		try {
			MApplication.outFile = File.createTempFile("image_" + getFileName(),
					".png", file).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!isHead){
			refresh();
		}else{
			isHead = false;
		}
	}
	
	private void refresh(){
		// The loading dialog is closed in the request's end callback.
		DialogView.creatLoadingDialog(act, "", 0);
		// The viewer is the logged-in member and the viewed member comes from the "memberId"
		// intent extra.
		memberId = this.getIntent().getStringExtra("memberId");
		
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("otherId", memberId);
			
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/member/memberDetail", params,
					new TypeToken<TaskResult<SuperMember>>() {
					}.getType(), new TaskHttpCallBack<SuperMember>() {
						
						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}
						
						@Override
						public void success(int tag, TaskResult<SuperMember> json) {
							if (json.body != null && json.isSuccess()) {
								SuperMember sMember = json.body;
								Member member = sMember.member;
								targetList = sMember.targetList;
								
								// replace() destroys the hidden tab's view, so while the body tab
								// is showing this is null and only targetList is updated.
								View view = baseMessageFragment.getView();
								if(view != null){
									
									TextView nickText = (TextView) view.findViewById(R.id.u2);
									TextView memberIdText = (TextView) view.findViewById(R.id.u3);
									TextView ageText = (TextView) view.findViewById(R.id.u4);
									TextView sexText = (TextView) view.findViewById(R.id.u5);
									TextView areaText = (TextView) view.findViewById(R.id.u6);
									TextView signatureText = (TextView) view.findViewById(R.id.u8);
									// u1_base is assigned only here, so the crop branch of
									// onActivityResult draws into whatever view the last
									// successful refresh found.
									u1_base = (ImageView) view.findViewById(R.id.u1_base);

									
									nickText.setText(member.nick);
									memberIdText.setText(member.memberId);
									//年龄
									String birthday = member.birthday;
									// Only the year before the first "-" is used: "1990-05-01"
									// passes 1990 to YearAgeUtil.getAge; an empty or null birthday
									// keeps age 0, shown as blank.
									int age = 0;
									if(birthday != null && !"".equals(birthday)){
										age = YearAgeUtil.getAge(Integer.parseInt(birthday.split("-")[0]));
									}
									ageText.setText(age == 0 ? "" : (age+""));
									signatureText.setText(member.solgan);
									
									//头像
									String urlHead = member.head;
									UserInfo.getUserInfo().setHead(urlHead);
									ImageLoaderUtil.displaySrcImageView(u1_base, urlHead,R.drawable.icon_def_head);
									
									//性别
									if(member.sex == 1){
										sexText.setText("男");
									}else{
										sexText.setText("女");
									}
									
									String area1 = sMember.areaName1;
									String area2 = sMember.areaName2;
									// The two area names are joined by two spaces.
									areaText.setText(area1+"  "+area2);
									
									MApplication.member.put("member", member);
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		textUtil.id(R.id.headMiddle).text("个人信息");

		imageUtil.id(R.id.left1).image(R.drawable.arrow_back)
				.visible().clicked(this);

		tabs[0] = (TextView) findViewById(R.id.tab1);
		tabs[0].setOnClickListener(this);
		tabs[1] = (TextView) findViewById(R.id.tab2);
		tabs[1].setOnClickListener(this);
		tabs[0].setSelected(true);
		
		baseMessageFragment = new BaseMessageFragment();
		bodyMessageFragment2 = new BodyMessageFragment2();
		
		fragments = new Fragment[] { baseMessageFragment,
				bodyMessageFragment2 };
		setShowFragment(0);
	}

	protected void setShowFragment(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace() swaps the single fragment in the container, removing the other tab's fragment
		// view.
		transaction.replace(R.id.fragment_tab, fragments[position]);
		transaction.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			setShowFragment(0);
			// The strip under the chosen tab turns red and the other one goes back to the
			// background color.
			imageUtil.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.red));
			imageUtil.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.bg_lv3));
			break;
		case R.id.tab2:
			setShowFragment(1);
			imageUtil.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.red));
			imageUtil.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.bg_lv3));
			break;
		case R.id.left1:
			finish();
			break;

		default:
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Read before the switch because the nickname case writes into the basic fragment's view.
		View view = baseMessageFragment.getView();
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera photo is read from BaseMessageFragment.imgFile; a fresh output file is
			// created and a crop started whose result returns as to_CAIJIAN.
			case BaseMessageFragment.TO_CAMERA:
				try {
					Log.i("TAG", "-----------TO_CAMERA");
					File file = FileTool.createFile("xingan", "image");
					MApplication.outFile = File.createTempFile("image_"+getFileName(), ".png", file).toString();
					IntentTool.cutImage(act,BaseMessageFragment.imgFile.toString(),MApplication.outFile,BaseMessageFragment.to_CAIJIAN);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case BaseMessageFragment.to_XIANGCE:
				if (data != null) {
					try {
						File file = FileTool.createFile("xingan", "image");
						Log.i("TAG", "data==="+data);
						MApplication.outFile = File.createTempFile("image_"+getFileName(), ".png", file).toString();
						// The gallery result intent is turned into a local file path before
						// cropping.
						File imgFile = new File(ImageTool.getLocalImageUrl(act, data));
						IntentTool.cutImage(act,imgFile.toString(),MApplication.outFile,BaseMessageFragment.to_CAIJIAN);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case BaseMessageFragment.to_CAIJIAN:
				isHead = true;
				// The cropped file is shown at once from local storage while the upload runs.
				ImageLoader.getInstance().displayImage("file://"+MApplication.outFile, u1_base);
				try {
					// The upload metadata sends fileType 1 and moduleType 1 with the member id.
					ajaxImage(new File(MApplication.outFile), new JSONObject()
					.put("fileType", 1).put("moduleType", 1)
					.put("memberId", userInfo.getMemberId()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				};
				break;
			case BaseMessageFragment.to_NICK:
				TextView nickText = (TextView) view.findViewById(R.id.u2);
				// The nickname edit screen returns the new value in the "nick" extra.
				nickText.setText(data.getStringExtra("nick"));
				break;
			default:
				break;
			}
		}
	}
	
	private void ajaxImage(File file, JSONObject json)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		// Multipart post: the metadata goes as JSON text in "data" and the image in "file".
		params.put("data", json.toString());
		params.put("file", file);
		params.put("content-type", "application/octet-stream");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://www.fitapp.example/app/restful/file/upload", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							JSONObject data = new JSONObject(new String(bytes));
							Log.i("TAG", "ajaxImage:" + data.toString());
							// A "code" of "0" means success; the first path in "body" becomes the
							// new head, or "" when the array is empty, and is saved through
							// manageMember.
							if (data.getString("code").equals("0")) {
								JSONObject obj = new JSONObject();
								obj.put("memberId",	userInfo.getMemberId());
								JSONArray paths = data.getJSONArray("body");
								obj.put("head",paths.length() > 0 ? paths.get(0).toString() : "");
								headFile = obj.getString("head");
								Log.i("TAG","headFile:" + headFile);

								manageMember(obj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						// Any HTTP failure only shows a toast asking to upload again; the local
						// preview stays.
						ToastTool.showLongMsg(act, "更换头像,请重新上传");
					}

				});
	}
	
	private void manageMember(JSONObject obj) {
			// Saves the uploaded avatar path for the member; success is ignored and errors get the
			// callback's default handling.
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/member/manageMember",
					obj, new TypeToken<TaskResult<Member>>() {
					}.getType(), new TaskHttpCallBack<Member>(){
						@Override
						public void success(int tag, TaskResult<Member> json) {
						}
						@Override
						public void error(int tag, String desc) {
							super.error(tag, desc);
						}
					});
	}
	
	private String getFileName() {
		Date date = new Date(System.currentTimeMillis());// 系统当前时间
		// The pattern gives eight date digits, an underscore and six time digits, so two calls in
		// the same second return the same string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}
}
