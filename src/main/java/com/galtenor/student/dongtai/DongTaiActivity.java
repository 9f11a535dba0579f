/*
 * Shows another member's profile page, with a separate variant for coaches. onCreate reads
 * memberId and userType from the Intent and posts a memberDetail request. Its success callback
 * stores sMember and member, fills the photo, follow and fan counts, then sends message 1 so the
 * handler runs initView. initView binds the nick, avatar, follow button and tabs, and builds the
 * fragments array, so onClick and setShowFragment rely on it having run. Clicks switch tabs, open
 * other screens, follow or unfollow through the attention endpoint (type 0 or 1), or open a chat.
 * A userType of "1" selects the coach variant: the flag icon, the course fragment and
 * JiaoLianMessageActivity.
 */
package com.galtenor.student.dongtai;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.jiaolian.JiaoLianMessageActivity;
import com.galtenor.student.me.UserBaseInfoActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DongTaiActivity extends BaseFragmentActivity implements View.OnClickListener{
	private Member member;
	private SuperMember sMember;
	private Fragment[] fragments;
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	
	private TextView[] tabs=new TextView[2];
	private String memberId;
	private String userType;
	/**
	 * Set to true only when the memberDetail reply reports at least one image; the ll_photo click
	 * opens the album only while this is true.
	 */
	private boolean isPhoto=false;//没有相册
	private String targetId;
	/**
	 * Following and unfollowing run only while this is not "1".
	 */
	private String isSpecial="0";//默认是普通用户。
	private ImageView userImg;
	private UserInfo userInfo=UserInfo.getUserInfo();
	
	private boolean isAttention;
	/**
	 * Message 1 runs initView. success() sends it only after member and sMember are assigned,
	 * because initView dereferences both.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				initView();
			break;

			default:
				break;
			}
		};
	};
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dongtai); 
		memberId=getIntent().getStringExtra("memberId");
		userType=getIntent().getStringExtra("userType");
		textUtil=new TextViewUtil(act);
		imageUtil=new ImageViewUtil(act);
		userImg=(ImageView) findViewById(R.id.userImg);
		// Only the exact string "1" counts as a coach; a null or any other userType leaves the
		// flag at its layout default.
		if(userType!=null && userType.equals("1")){
			imageUtil.id(R.id.iv_coach_flag).visible();
		}
		
	
		ajax();
	};
	
	private void ajax(){
		
		
		try {
			JSONObject params=new JSONObject();
			// memberId is the logged-in user and otherId is the member being viewed, so the reply
			// can carry isAttention for this pair.
			params.put("memberId",UserInfo.getUserInfo().getMemberId());
			params.put("otherId", memberId);
			HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/memberDetail", params, new TypeToken<TaskResult<SuperMember>>(){}.getType(), new TaskHttpCallBack<SuperMember>() {

				@Override
				public void success(int tag, TaskResult<SuperMember> json) {
					// When the body is null or the request fails, nothing here runs and initView
					// is never triggered, so the fragments array stays null.
					if(json.body!=null&&json.isSuccess()){
						sMember=json.body;
						member=sMember.member;	
						targetId=member.memberId;
						//初始化用户相关可展示的值
						//照片
						final int memberImageCount=sMember.memberImage;
						if(memberImageCount>0){
							isPhoto=true;
						}
						// The int is turned into text by concatenation, e.g. 3 gives "3".
						textUtil.id(R.id.photoNum).text(""+memberImageCount);
						
						
						//关注数目
						textUtil.id(R.id.guanzhuNum).text(sMember.memberAttention==0?"0":""+sMember.memberAttention);
						//粉丝数目
						textUtil.id(R.id.fensiNum).text(sMember.memberFans==0?"0":""+sMember.memberFans);
						handler.sendEmptyMessage(1);
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initView(){
		textUtil.id(R.id.headMiddle).text(member.nick).clicked(this);
		final String headurl=member.head;
		ImageLoaderUtil.displaySrcImageView(userImg, headurl, R.drawable.icon_def_head);
		
		//点击头像放大查看
		userImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer receives a one-element JSON array holding the avatar URL, e.g.
				// [{"imageUrl":"..."}], with position 0.
				JSONObject obj=new JSONObject();
				try {
					obj.put("imageUrl",headurl);
					JSONArray ja=new JSONArray();
					ja.put(obj);
		            Intent intent_image=new Intent(act,ImageViewPageActivity.class);
		            intent_image.putExtra("position",0);	            
		            intent_image.putExtra("datas",ja.toString());
		            
		            startActivity(intent_image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//是否关注
		if(sMember.isAttention==0){
	    	 ((ImageView) findViewById(R.id.btAttion)).setBackgroundResource(R.drawable.focus_small_icon);
	    	 isAttention=false;
	     }else if(sMember.isAttention==1){
	    	 ((ImageView) findViewById(R.id.btAttion)).setBackgroundResource(R.drawable.focused_small_icon);
	    	 isAttention=true;
	     }
		
		//点击关注，取消关注
		imageUtil.id(R.id.btAttion).clicked(this);
		//点击私信
		textUtil.id(R.id.btSend).clicked(this); 
		//点击相册
		findViewById(R.id.ll_photo).setOnClickListener(this);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		imageUtil.id(R.id.right1).background(R.drawable.user_head_default).visible().clicked(this);
	
		
		// tab1 starts selected, matching setShowFragment(0) at the end of this method.
		tabs[0]=(TextView) findViewById(R.id.tab1);
		tabs[0].setOnClickListener(this);
		tabs[1]=(TextView) findViewById(R.id.tab2);
		tabs[1].setOnClickListener(this);
		tabs[0].setSelected(true);
		
		// The second tab's label and fragment depend on userType; the first is always the circle
		// feed.
		if(userType!=null&&userType.equals("1")){
			tabs[1].setText("他的课程");
			fragments=new Fragment[]{
					new DongTaiCircleFragment(),
					new KechengCoachFragment(),
					};
		}else{
			tabs[1].setText("他的训练");
			fragments=new Fragment[]{
					new DongTaiCircleFragment(),
					new KechengUserFragment(),
					};
		}
		this.setShowFragment(0);
	}
	@SuppressLint("NewApi") 
	protected void setShowFragment(int position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace keeps one tab fragment in the container at a time. The same instances from the
		// fragments array are reused on every switch.
		transaction.replace(R.id.fragment_tab, fragments[position]);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			setShowFragment(0);
			// Red marks the active tab's indicator and bg_lv3 marks the inactive one.
			imageUtil.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.red));
			imageUtil.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.bg_lv3));
			break;
		case R.id.tab2:
			setShowFragment(1);
			imageUtil.id(R.id.tab1b).backgroundColor(getResources().getColor(R.color.bg_lv3));
			imageUtil.id(R.id.tab2b).backgroundColor(getResources().getColor(R.color.red));
			break;
		case R.id.left1:
			 finish();
			break;
		case R.id.right1:
			// Coaches open JiaoLianMessageActivity and everyone else opens UserBaseInfoActivity,
			// both with the viewed memberId.
			if(userType!=null&&userType.equals("1")){
				Intent intent=new Intent(act,JiaoLianMessageActivity.class);
				intent.putExtra("memberId", memberId);
				startActivity(intent);
			}else{
				Intent intent=new Intent(act,UserBaseInfoActivity.class);
		        intent.putExtra("memberId", memberId);
		        startActivity(intent);
			}
			break;
		case R.id.ll_photo:
			if(isPhoto){
				Intent intent=new Intent(act,ImageViewPageActivity.class);
				intent.putExtra("memberId", memberId);
				startActivity(intent);
			}
			break;
		case R.id.btAttion:
			if(!isSpecial.equals("1")){//如果是普通用户可以关注
				final JSONObject params=new JSONObject();
				try {
					// If already followed, a confirm dialog runs an unfollow (type 1). Otherwise a
					// follow (type 0) is sent at once.
					if(isAttention){
						//弹出对话框询问是否取消关注
						final Dialog dialog=new Dialog(act, R.style.dialog_view);
						dialog.setContentView(R.layout.dialog_view);
						dialog.show();
						((TextView)dialog.findViewById(R.id.dialog_title)).setText("取消确定");
						final TextView btn_ok=(TextView)dialog.findViewById(R.id.btn_ok);
						btn_ok.setText("确定");
						((TextView)dialog.findViewById(R.id.dialog_content)).setText("是否取消关注？");
						dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						//点击确定取消关注
						btn_ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								try {
									// params is declared outside this listener, so the dialog's OK
									// handler fills the same object.
									params.put("type",1);
									params.put("memberAttenId", member.memberId);
									params.put("memberId",  UserInfo.getUserInfo().getMemberId());
									//取消关注
									HttpUtil.postTaskJson(0, "http://api.example/app/restful/member/attention", params, new TypeToken<TaskResult<Map<String,Object>>>(){}.getType(), new TaskHttpCallBack<Map<String,Object>>() {

										@Override
										public void success(int tag,
												TaskResult<Map<String, Object>> json) {
											// The button and isAttention change only when the
											// server reports success.
											if(json.isSuccess()){
												 ((ImageView) findViewById(R.id.btAttion)).setBackgroundResource(R.drawable.focus_small_icon);
												 isAttention=false;
											}
										}
									});
					
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}else if(!isAttention){
						params.put("type",0);
						params.put("memberAttenId", member.memberId);
						params.put("memberId",  UserInfo.getUserInfo().getMemberId());
						//进行关注
						HttpUtil.postTaskJson(0,"http://api.example/app/restful/member/attention", params, new TypeToken<TaskResult<Map<String,Object>>>(){}.getType(), new TaskHttpCallBack<Map<String,Object>>() {

							@Override
							public void success(int tag,
									TaskResult<Map<String, Object>> json) {
								if(json.isSuccess()){
									isAttention=true;
									 ((ImageView) findViewById(R.id.btAttion)).setBackgroundResource(R.drawable.focused_small_icon);
									 Map<String, Object> result_data=json.body;
									 if(result_data!=null){
										 // When taskResult is true, a task dialog shows the reward
										 // subject and score.
										 boolean taskResult=(Boolean) result_data.get("taskResult");
										 if(taskResult){
											 String tosubject=(String) result_data.get("tosubject");
											 String toscore=""; 
											 toscore+=result_data.get("toscore");
											 // Removes the last two characters of a decimal score,
											 // e.g. 5.0 gives "5.0" and then "5".
											 if(toscore.contains(".")){
												 toscore=toscore.substring(0,toscore.length()-2);
											 }
											 ToastTool.showTaskDialog(act, tosubject,toscore);
										 }

									 }
								}else{
									// Any unsuccessful follow reply shows this
									// cannot-follow-yourself message.
									ToastTool.showShortMsg(act, "不能关注自己");
								}
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btSend:	
			String myId=UserInfo.getUserInfo().getMemberId();
			// targetId comes from the memberDetail reply, so messaging your own profile only shows
			// a toast.
			if(!myId.equals(targetId)){
				// Stores the viewed member's avatar in the shared UserInfo, where the chat screen
				// can read it.
				userInfo.setOtherHead(null);
				userInfo.setOtherHead(member.head);
				//进入发送消息界面
				if(targetId==null){
					ToastTool.showShortMsg(act, "账户信息异常，请重新登录");
					return;
				}
				Intent intent=new Intent(act,ChatActivity.class);
				intent.putExtra("targetId", targetId);
				startActivity(intent);
			}else{
				ToastTool.showShortMsg(act, "不能给自己发消息");
			}
			break;
		default:
			break;
		}
		
	} 

}
