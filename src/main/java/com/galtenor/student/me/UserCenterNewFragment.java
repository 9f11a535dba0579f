/*
 * Shows the logged-in member's profile summary: how many coaches and members they follow, their
 * fans, their points, nickname, a shortened signature and avatar, plus a badge counting today's
 * tasks. onCreateView inflates the layout once and reuses that cached view afterwards. onResume,
 * only while logged in, stores the member id and starts two asynchronous requests whose callbacks
 * write straight into the views. Every tap goes through one click handler: a logged-out user is
 * sent to the login screen, and otherwise the screen for the tapped view opens with the member id.
 */
package com.galtenor.student.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageActivity;
import com.galtenor.student.entity.LoginTask;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.register.LoginActivity;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterNewFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Activity act;
	private ImageView iv_head;
	private TextView text_name,text_sign,text_coach_count,text_follow_count,text_fans_count,text_mission_count,text_coin_count;
	private LinearLayout llayout_edit,llayout_coach,llayout_follow,llayout_fans;
	private RelativeLayout rlayout_mission,rlayout_own_page,rlayout_body,rlayout_shop,rlayout_setting;
	private UserInfo userInfo = UserInfo.getUserInfo();
	/**
	 * Set on each resume while logged in; both requests read it, so they must start after it is
	 * assigned.
	 */
	private String memberId = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view survives view destruction and is reused, so the lookups and listeners below are
		// bound only once per fragment instance.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_myself, container, false);
			act = getActivity();
			iv_head = (ImageView) view.findViewById(R.id.civ_coach_head);
			text_name = (TextView) view.findViewById(R.id.text_info_name);
			text_sign = (TextView) view.findViewById(R.id.text_info_signature);
			text_coach_count = (TextView) view.findViewById(R.id.text_coach);
			text_follow_count = (TextView) view.findViewById(R.id.text_follow);
			text_fans_count = (TextView) view.findViewById(R.id.text_fans);
			text_mission_count = (TextView) view.findViewById(R.id.text_task_count);
			text_coin_count = (TextView) view.findViewById(R.id.text_shop_coin);
			
			llayout_edit = (LinearLayout) view.findViewById(R.id.llayout_edit);
			llayout_coach = (LinearLayout) view.findViewById(R.id.llayout_coach);
			llayout_follow = (LinearLayout) view.findViewById(R.id.llayout_follow);
			llayout_fans = (LinearLayout) view.findViewById(R.id.llayout_fans);
			
			rlayout_own_page = (RelativeLayout) view.findViewById(R.id.rlayout_own_page);
			rlayout_mission = (RelativeLayout) view.findViewById(R.id.rlayout_mission);
			rlayout_body = (RelativeLayout) view.findViewById(R.id.rlayout_body);
			rlayout_shop = (RelativeLayout) view.findViewById(R.id.rlayout_shop);
			rlayout_setting = (RelativeLayout) view.findViewById(R.id.rlayout_setting);
			
			iv_head.setOnClickListener(this);
			llayout_edit.setOnClickListener(this);
			llayout_coach.setOnClickListener(this);
			llayout_follow.setOnClickListener(this);
			llayout_fans.setOnClickListener(this);
			rlayout_own_page.setOnClickListener(this);
			rlayout_mission.setOnClickListener(this);
			rlayout_body.setOnClickListener(this);
			rlayout_shop.setOnClickListener(this);
			rlayout_setting.setOnClickListener(this);
		}else{
			// A view can have only one parent, and adding one that is still attached throws
			// IllegalStateException, so the cached view is detached from the old container first.
			ViewGroup parent = (ViewGroup) view.getParent();  
	        if (parent != null) {  
	            parent.removeView(view);  
	        }  
		}
		//接管touch事件，防止穿透  
        view.setOnTouchListener(new View.OnTouchListener() {  
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch that reaches the root, including touches on
				// empty areas.
				return true;
			}
        });  
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("TAG", "UserCenter_onResume");
		// When logged out nothing is fetched, so the views keep whatever they last showed.
		if(UserInfo.getUserInfo().isLogin()){
			memberId = UserInfo.getUserInfo().getMemberId();
			ajaxUserInfo();
			getTodayTask();
		}
	}

	private void ajaxUserInfo() {
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", memberId);
			// The same id is sent as both viewer and viewed member, so the server returns the
			// user's own details.
			params.put("otherId", memberId);
			
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/member/memberDetail", params,
					new TypeToken<TaskResult<SuperMember>>() {
					}.getType(), new TaskHttpCallBack<SuperMember>() {
						@Override
						public void success(int tag, TaskResult<SuperMember> json) {
							// Failed or empty responses are ignored and the previous values stay
							// on screen.
							if (json.body != null && json.isSuccess()) {
								SuperMember sMember = json.body;
								Member member = sMember.member;
								
								text_coach_count.setText(sMember.coachAttention == 0 ? "0" : sMember.coachAttention+"");
								text_follow_count.setText(sMember.memberAttention == 0 ? "0" : sMember.memberAttention+"");
								text_fans_count.setText(sMember.memberFans == 0 ? "0" : sMember.memberFans+"");
								
								// The member's point total is what the coin field shows.
								text_coin_count.setText(member.point+"");
								
								//昵称
								String nick = member.nick;
								// A null or empty nickname shows the placeholder text instead.
								text_name.setText((nick == null || nick.equals("")) ? "昵称" : nick);
								
								//宣言
								String solgan = member.solgan;
								// A null or empty signature leaves the previous text; otherwise it
								// is trimmed and cut to 15 characters, so a 20-character signature
								// shows only its first 15.
								if (solgan != null && !solgan.equals("")) {
									solgan = solgan.trim();
									if (solgan.length() > 15) {
										solgan = solgan.substring(0, 15);
									}
									text_sign.setText(solgan);
								}
								
								//头像
								String urlHead = member.head;
								// The avatar URL is cached in UserInfo so that tapping the avatar
								// in onClick can open it full size.
								UserInfo.getUserInfo().setHead(urlHead);
								ImageLoaderUtil.displaySrcImageView(iv_head, urlHead,R.drawable.icon_def_head);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getTodayTask() {
		try {
			JSONObject json = new JSONObject();
			json.put("umid", memberId);
			// Counts today's tasks for this member; the "umtype" value is sent as the string "1".
			json.put("umtype", "1");
			
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/api/ztask/onday", json,
					new TypeToken<TaskResult<List<LoginTask>>>() {
					}.getType(), new TaskHttpCallBack<List<LoginTask>>() {
						@Override
						public void success(int tag, TaskResult<List<LoginTask>> json) {
							if (json.body != null && json.isSuccess()) {
								int taskCount = 0;//任务数
								List<LoginTask> taskList = json.body;
								for (LoginTask task : taskList) {
									// Only tasks whose fscore is exactly "0" are counted; a null
									// fscore counts as not "0".
									if ("0".equals(task.fscore)) {
										taskCount++;
									}
								}
								// For three tasks with fscore "0", "10" and "0" the badge shows 2;
								// with no match the badge is hidden rather than showing 0.
								if (taskCount > 0) {
									text_mission_count.setText(""+taskCount);
									text_mission_count.setVisibility(View.VISIBLE);
								} else {
									text_mission_count.setVisibility(View.GONE);
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Any tap while logged out opens the login screen, whichever view was tapped.
		if(!userInfo.isLogin()){
			Intent intent = new Intent(act, LoginActivity.class);
			intent.putExtra("isLogin", true);
			startActivity(intent);
		}else{
			switch (v.getId()) {
			case R.id.civ_coach_head:
				// The image viewer expects a JSON array of objects with "imageUrl"; a one-item
				// array holding the cached avatar URL is passed with position 0.
				JSONObject obj = new JSONObject();
				try {
					obj.put("imageUrl", UserInfo.getUserInfo().getHead());
					JSONArray ja = new JSONArray();
					ja.put(obj);
					Intent intent_image = new Intent(act, ImageViewPageActivity.class);
					intent_image.putExtra("position", 0);
					intent_image.putExtra("datas", ja.toString());
					startActivity(intent_image);
				} catch (JSONException e) {
					e.printStackTrace();
				};
				break;
			case R.id.llayout_follow://关注
				// CollectionActivity is reused for three lists chosen by "type": "1" for followed
				// members, "0" for coaches and "2" for fans; the coach case sets no "share" extra.
				Intent intent = new Intent(act, CollectionActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				intent.putExtra("type", "1");
				intent.putExtra("share", false);
				startActivity(intent);
				break;
			case R.id.llayout_edit://编辑
				intent = new Intent(act, MyInfoActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				startActivity(intent);
				break;
			case R.id.llayout_coach://教练
				intent = new Intent(act, CollectionActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				intent.putExtra("type", "0");
				startActivity(intent);
				break;
			case R.id.llayout_fans://粉丝
				intent = new Intent(act, CollectionActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				intent.putExtra("share", false);
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case R.id.rlayout_own_page:
				intent = new Intent(act, DynamicActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				intent.putExtra("userType", "0");
				startActivity(intent);
				break;
			case R.id.rlayout_mission:
				intent = new Intent(act, TaskActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				startActivity(intent);
				break;
			case R.id.rlayout_body:
				intent = new Intent(act, PeopleInfoActivity.class);
				intent.putExtra("memberId", userInfo.getMemberId());
				// "edit" set to 1 opens the body-data screen for this member's own data.
				intent.putExtra("edit", 1);
				startActivity(intent);
				break;
				
			case R.id.rlayout_shop:
				intent = new Intent(act, BrowserActivity.class);
				startActivity(intent);
				break;
			case R.id.rlayout_setting:
				intent = new Intent(act, SettingActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	}

}
