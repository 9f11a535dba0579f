/*
 * Shows one member's profile page: a header with avatar, follow and fan counts, name, signature,
 * location and two tabs, placed above a list that shows either the member's posts (left tab) or
 * training records or courses (right tab). onCreate finds the activity views, reads the intent
 * extras and registers with EventBus, inflates the header, loads the posts tab and then requests
 * the profile, whose response fills the header. Both tabs share one TaskCommonListView and its
 * ListView, and each tab switch re-attaches the header and binds a fresh adapter. A floating bar
 * in the activity layout repeats the header tabs, and onScroll shows it once the header has
 * scrolled away. EventBus messages patch comment or like counts in place, or reload everything
 * after a delete.
 */
package com.galtenor.student.dongtai;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.adapter.DynamicAdapter;
import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CirclePager;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.me.UserBaseInfoActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.TaskCommonListView;
import com.galtenor.student.view.TaskCommonListView.ListViewDataConstructor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态
 */
public class DynamicActivityBak extends BaseFragmentActivity implements OnClickListener,OnScrollListener{

	private ImageView iv_back;
	private TextView text_title;
	/**
	 * The two control focus images belong to the floating bar in the activity layout, not to the
	 * header.
	 */
	private ImageView iv_base_info,iv_control_left_focus,iv_control_right_focus;
	private ImageView iv_head,iv_sign,iv_follow,iv_to_chat;
	private TextView text_follow,text_fans,text_name,text_signature,text_location,text_nodata,text_left,text_right;
	private LinearLayout llayout_location,llayout_control,llayout_follow_and_chat;
	private ListView listView;
	private View view_first;
	/**
	 * The first pair is found in the header, the control pair in the floating bar; both pairs use
	 * the same view ids, so onClick handles either with one case.
	 */
	private RelativeLayout rlayout_left,rlayout_rigth,rlayout_control_left,rlayout_control_rigth;
	private ImageView iv_left_focus,iv_right_focus;
	private TextView text_control_left,text_control_right;
	/**
	 * Mirrors the follow state; set by initViewData and by successful follow or unfollow
	 * responses, and decides which request a tap on the follow icon sends.
	 */
	private boolean isAttention;

	private SuperMember sMember; //个人资料实体
	private Member member;//会员信息 
	private String memberId;//进入详情界面的人的id
	private String targetId;//被查看的人的id
	/**
	 * Zero means not measured yet; onScroll fills it on the first call where the header has a
	 * non-zero height.
	 */
	private int controlHeight=0;//悬浮栏高度

	private View view_header;
	private String userType;//用户类型 0是学员
	private UserInfo userInfo=UserInfo.getUserInfo();
	/**
	 * Replaced on every showLeft; onEvent and the empty-result branches of the right tab call
	 * notifyDataSetChanged on it, so showLeft must have run first, as onCreate ensures.
	 */
	private DynamicAdapter dynamicAdapter;
	/**
	 * Backing list of the posts adapter and filled by its page callback; cleared whenever the
	 * posts tab is reloaded.
	 */
	private List<CircleInfo> dynamicList=new ArrayList<CircleInfo>();
	/**
	 * Backing list of the course adapter for either right-tab variant.
	 */
	private List<CourseInfo> courseList=new ArrayList<CourseInfo>();
	private CourseListAdapterV2P3 courseAdapter;;
	
	
	/**
	 * Receives EventBus PushEvents on this registered activity.
	 */
	public void onEvent(PushEvent event){
		String msg = event.getMsg();
		PushEventRes res = PushEventRes.parse(msg);
		// A message that PushEventRes can parse is handled as a structured event; otherwise it is
		// read as a plain dash-separated string.
		if(res!=null){
			//-----刷新圈子评论
			if(res.judge(PushEventRes.MASK_COMMENT, DynamicAdapter.DYNAMIC_TYPE_PERSONAL)){
				
				String circleId = (String) res.getParams().get("circleId");
				int commentCount = (int) res.getParams().get("commentCount");
				int position=(int) res.getParams().get("position");
				// The position comes from the message, so the circleId check makes sure the item
				// there is still the same post before its comment count is overwritten.
				CircleInfo tmp=(CircleInfo) dynamicAdapter.getItem(position);
				if(tmp!=null&&tmp.circleId.equals(circleId)){
					tmp.commentCount=commentCount;
					dynamicAdapter.notifyDataSetChanged();
				}
			}
			
			
		}else{
			// Expected form is kind-position-isFavor-count; for example "favor-2-1-15" sets item
			// 2's isFavour to 1 and favourCount to 15.
			String[] msgs = msg.split("-");
			if("favor".equals(msgs[0])){
				int position = Integer.parseInt(msgs[1]);
				int isFavor = Integer.parseInt(msgs[2]);
				int count = Integer.parseInt(msgs[3]);
				dynamicList.get(position).isFavour = isFavor;
				dynamicList.get(position).favourCount = count;
				dynamicAdapter.notifyDataSetChanged();
			}
			// A delete reloads the profile, so counts update, and restarts the posts list from
			// page 1.
			if("delete".equals(msgs[0])){
				ajax();
				showLeft();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);

		// Order matters: initLayout supplies the floating-bar views that initHeader labels and
		// wires, and initData supplies memberId and userType, which initHeader reads.
		initLayout();
		// 获取传递过来的值
		initData();
		initHeader();
		showLeft();
		ajax(); //请求网络获取界面信息
	}
	
	/** 初始化布局 */
	private void initLayout() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		text_title = (TextView) findViewById(R.id.text_title);
		iv_base_info = (ImageView) findViewById(R.id.iv_base_info);
		text_nodata = (TextView) findViewById(R.id.text_nodata);
		llayout_control = (LinearLayout) findViewById(R.id.llayout_control);
		rlayout_control_left = (RelativeLayout) findViewById(R.id.rlayout_left);
		rlayout_control_rigth = (RelativeLayout) findViewById(R.id.rlayout_right);
		iv_control_left_focus = (ImageView) findViewById(R.id.iv_left_focus);
		iv_control_right_focus = (ImageView) findViewById(R.id.iv_right_focus);
		text_control_left = (TextView) findViewById(R.id.text_left);
		text_control_right = (TextView) findViewById(R.id.text_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 获取传递过来的值
	 */
	private void initData() {
		memberId = getIntent().getStringExtra("memberId");
		userType = getIntent().getStringExtra("userType");

		// From here on onEvent receives posted PushEvents.
		EventBus.getDefault().register(this);
	}

	/**
	 * 请求网络获取界面信息
	 */
	private void ajax() {
		JSONObject params;
		try {
			params = new JSONObject();
			// memberId is the signed-in user and otherId the member being viewed.
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			params.put("otherId", memberId);
			
			HttpUtil.postTaskJson(0, "http://api.app.example/app/restful/member/memberDetail", params, new TypeToken<TaskResult<SuperMember>>(){}.getType(), new TaskHttpCallBack<SuperMember>(){

				@Override
				public void success(int tag, TaskResult<SuperMember> json) {
					// Nothing is updated unless the response succeeded and carries a body.
					if(json.body!=null&&json.isSuccess()){
						sMember=json.body;
						member=sMember.member;
						// targetId stays null until this response arrives; the chat click refuses
						// to open a chat while it is null.
						targetId=member.memberId;
						text_follow.setText(sMember.memberAttention==0?"0":""+sMember.memberAttention);
						text_fans.setText(sMember.memberFans==0?"0":""+sMember.memberFans);
						text_name.setText(member.nick==null?"":member.nick);
						text_title.setText(member.nick==null?"":member.nick);
						String signature=member.solgan==null?"":member.solgan;
						// Long signatures are cut to their first 15 characters.
						if(signature.length()>15){
							signature=signature.substring(0, 15);
						}
						text_signature.setText(signature);
						// Both area names must be non-null here; when both are empty the whole
						// location row is hidden, otherwise they are joined with one space.
						if (sMember.areaName1.equals("") && sMember.areaName2.equals("")) {
							llayout_location.setVisibility(View.GONE);
						} else{
							text_location.setText(sMember.areaName1 + " "+ sMember.areaName2);
						}
						
						// Header tab and floating-bar tab get the same label, with the count
						// appended only when it is non-zero.
						if(sMember.circleCount==0){
							text_left.setText("动态 ");
							text_control_left.setText("动态 ");
							
						}else{
							text_left.setText("动态 "+sMember.circleCount);
							text_control_left.setText("动态 "+sMember.circleCount);
						}
						
						// Students (userType "0") show a training count on the right tab; every
						// other type shows a course count.
						if(userType!=null&&userType.equals("0")){
							if(sMember.trainCount==0){
								text_right.setText("训练 ");
								text_control_right.setText("训练 ");
							}else{
								text_right.setText("训练 "+sMember.trainCount);
								text_control_right.setText("训练 "+sMember.trainCount);
							}
						}else{
							if(sMember.courseCount==0){
								text_right.setText("课程 ");
								text_control_right.setText("课程 ");
							}else{
								text_right.setText("课程 "+sMember.courseCount);
								text_control_right.setText("课程 "+sMember.courseCount);
							}
						}
						
						initViewData();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 显示界面内容 */
	private void initViewData() {
		//加载头像
		String headurl = member.head;
		// Falls back to the default head icon when the image cannot be shown.
		ImageLoaderUtil.displaySrcImageView(iv_head, headurl, R.drawable.icon_def_head);

		// Tapping the avatar opens the image viewer on a one-element JSON array holding the avatar
		// URL, starting at position 0.
		iv_head.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("imageUrl", headurl);
					JSONArray ja = new JSONArray();
					ja.put(obj);
					
					Intent intent_image = new Intent(act,ImageViewPageActivity.class);
					intent_image.putExtra("position", 0);
					intent_image.putExtra("datas", ja.toString());
					startActivity(intent_image);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
		});
		
		// 判断是否已经关注
		if (sMember.isAttention == 0) {
			iv_follow.setImageResource(R.drawable.img_follow);
			isAttention =false;
		} else if (sMember.isAttention == 1) {
			iv_follow.setImageResource(R.drawable.img_cancel_follow);
			isAttention =true;
		}
	}

	/**
	 * 显示学员的训练
	 */
	private void showRightStudent() {

		// This variant does not use the list view's paging; it fetches all completed courses in
		// one request.
		TaskCommonListView<NewCoursePager> commonListView=(TaskCommonListView<NewCoursePager>) findViewById(R.id.listview_dynamic);
		listView = commonListView.getListView();
		// Removing first keeps the header from being added twice when the tab is shown again.
		listView.removeHeaderView(view_header);
		listView.addHeaderView(view_header);
		listView.setSelector(R.color.transparent);//设置选中背景透明
		listView.setOnScrollListener(this);
		listView.setDividerHeight(DensityUtil.dip2px(act, 10));//设置分割线高度10dp


		//更新视图
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", memberId);
			// The dialog callback shows a loading dialog while the request runs.
			HttpUtil.postTaskJson(4, "http://api.app.example/app/restful/train/courseCompleteList", jsonObject, new TypeToken<TaskResult<ArrayList<CourseCompleteList>>>() {}.getType(), 
					new DialogTaskHttpCallback.Build<ArrayList<CourseCompleteList>>(act).showDialog().callback(new TaskHttpCallBack<ArrayList<CourseCompleteList>>() {
						@Override
						public void success(int tag, TaskResult<ArrayList<CourseCompleteList>> json) {
							if(json.body != null){

								//判断是否加载到相应的数据 
								ArrayList<CourseCompleteList> list=json.body;//保存接口获取的数据
								if (list != null && !list.isEmpty()) {
									ViewTool.setViewsGone(text_nodata);
									//添加数据
									courseList.clear();
									// Entries without courseInfo are skipped for the list, but the
									// full response is still passed to setCompleteList.
									for (CourseCompleteList courseCompleteList : list) {
										CourseInfo tmpInfo=courseCompleteList.courseInfo;//获取课程信息
										if (tmpInfo!=null) {
											courseList.add(tmpInfo);
										}
									}
									courseAdapter = new CourseListAdapterV2P3(act, courseList,ViewShowUtils.UITypeFrom.PersonalMainPage);
									courseAdapter.setCompleteList(list);
									listView.setAdapter(courseAdapter);//设置适配器

								} else{
									// With no data, the posts list is emptied, pull-to-refresh is
									// turned off and the empty-data text is shown.
									dynamicList.clear();
									dynamicAdapter.notifyDataSetChanged();
									commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
									ViewTool.setViewsVisible(text_nodata);
								}
							} else{
								dynamicList.clear();
								dynamicAdapter.notifyDataSetChanged();
								commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
								ViewTool.setViewsVisible(text_nodata);
							}
						}

					}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 展示教练课程
	 */
	private void showRightCoach() {
		// Cleared before a new adapter is bound to it so no stale courses show while the first
		// page loads.
		courseList.clear();
		TaskCommonListView<NewCoursePager> commonListView=(TaskCommonListView<NewCoursePager>) findViewById(R.id.listview_dynamic);
		listView = commonListView.getListView();
		listView.removeHeaderView(view_header);
		listView.addHeaderView(view_header);
		listView.setSelector(R.color.transparent);//设置选中背景透明
		// Paging starts at page 1 with 10 items per page, sent under these parameter names.
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);

		courseAdapter=new CourseListAdapterV2P3(act, courseList,ViewShowUtils.UITypeFrom.PersonalMainPage);
		listView.setAdapter(courseAdapter);//设置适配器
		listView.setOnScrollListener(this);
		listView.setDividerHeight(DensityUtil.dip2px(act, 10));//设置分割线高度10dp

		// Called once per page response; isRefresh means the list restarted from the first page,
		// so earlier pages are dropped before adding.
		commonListView.setListViewDataConstructor(new ListViewDataConstructor<NewCoursePager>() {
			@Override
			public void success(int ajaxId, NewCoursePager data,boolean isRefresh) {
				if(isRefresh){
					courseList.clear();
				}
				if(data != null){
					// The page count tells the list view when no further pages remain to load.
					commonListView.setPageCount(data.pageCount);//设置总页数
					List<CourseInfo> js=data.datas;
					if(js!=null&&!js.isEmpty()){
						courseList.addAll(js);
					}
					if(courseList.size() > 0){
						courseAdapter.notifyDataSetChanged();
						ViewTool.setViewsGone(text_nodata);
					}else{
						dynamicList.clear();
						dynamicAdapter.notifyDataSetChanged();
						commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
						ViewTool.setViewsVisible(text_nodata);
					}
				}else{
					dynamicList.clear();
					dynamicAdapter.notifyDataSetChanged();
					commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
					ViewTool.setViewsVisible(text_nodata);
				}
				// Closes the loading dialog that this method opens after starting the request.
				DialogView.dismiss();
			}
		});

		try {
			JSONObject params=new JSONObject();
			params.put("coachId", memberId);
			params.put("type", "3");				

			// The response type must match the constructor's NewCoursePager generic.
			commonListView.setType(new TypeToken<TaskResult<NewCoursePager>>(){}.getType());
			commonListView.ajaxPost(0, "http://api.app.example/app/restful/train/coursePager", params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog is created after start() and dismissed in the success callback above.
		DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
	}

	/**
	 * 显示动态
	 */
	private void showLeft() {
		// The adapter and callback below both share this list.
		dynamicList.clear();//dynamicList是成员变量，防止切换过程中重复显示
		TaskCommonListView<CirclePager> commonListView=(TaskCommonListView<CirclePager>) findViewById(R.id.listview_dynamic);
		listView = commonListView.getListView();
		//先将原来的Header移除，避免重复添加
		listView.removeHeaderView(view_header);
		// Passing false makes the header non-selectable, so taps on it are not treated as list
		// item clicks.
		listView.addHeaderView(view_header, null, false);
		listView.setSelector(R.color.transparent);//设置选中背景透明
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		listView.setDividerHeight(DensityUtil.dip2px(act, 10));//设置分割线高度10dp

		// onEvent reads items through this adapter, so event positions refer to this list.
		dynamicAdapter = new DynamicAdapter(act, dynamicList, DynamicAdapter.DYNAMIC_TYPE_PERSONAL);
		listView.setAdapter(dynamicAdapter);
		listView.setOnScrollListener(this);

		commonListView.setListViewDataConstructor(new ListViewDataConstructor<CirclePager>() {
			@Override
			public void success(int ajaxId, CirclePager data,boolean isRefresh) {
				if(isRefresh){
					dynamicList.clear();
				}
				if(data != null){
					commonListView.setPageCount(data.pageCount);//设置总页数
					if(data.datas != null){
						dynamicList.addAll(data.datas);
					}
				}
				// With no posts, any course data loaded earlier is cleared too, pull-to-refresh is
				// turned off and the empty-data text is shown.
				if(dynamicList.size() <= 0){
					if(courseList != null && courseAdapter != null)
					{
						courseList.clear();
						courseAdapter.notifyDataSetChanged();
					}
					commonListView.setListViewMode(PullToRefreshBase.Mode.DISABLED);
					ViewTool.setViewsVisible(text_nodata);
				}else{
					ViewTool.setViewsGone(text_nodata);
				}
				dynamicAdapter.notifyDataSetChanged();
				DialogView.dismiss();
			}
		});

		try {
			JSONObject params=new JSONObject();
			params.put("memberId", userInfo.getMemberId());//查看人id
			params.put("viewerId", memberId);//被查看人id
			// Type "1" selects this member's posts in the circle page request.
			params.put("type", "1");

			commonListView.setType(new TypeToken<TaskResult<CirclePager>>(){}.getType());
			commonListView.ajaxPost(0, "http://api.app.example/app/restful/news/circlePager", params);
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Dismissed by the page callback once the first page arrives.
		DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);

	}

	/** 填充头部布局 */
	private void initHeader() {
		// 头部布局
		view_header = LayoutInflater.from(act).inflate(R.layout.view_dynamic_header, null);
		// All header views are looked up inside the inflated header, not in the activity layout.
		iv_head = (ImageView) view_header.findViewById(R.id.civ_head);
		iv_sign = (ImageView) view_header.findViewById(R.id.civ_sign);
		iv_follow = (ImageView) view_header.findViewById(R.id.iv_follow);
		iv_to_chat = (ImageView) view_header.findViewById(R.id.iv_2chat);
		iv_left_focus = (ImageView) view_header.findViewById(R.id.iv_left_focus);
		iv_right_focus = (ImageView) view_header.findViewById(R.id.iv_right_focus);

		text_follow = (TextView) view_header.findViewById(R.id.text_follow);
		text_fans = (TextView) view_header.findViewById(R.id.text_fans);
		text_name = (TextView) view_header.findViewById(R.id.text_name);
		text_signature = (TextView) view_header.findViewById(R.id.text_signature);
		text_location = (TextView) view_header.findViewById(R.id.text_location);

		text_left = (TextView) view_header.findViewById(R.id.text_left);
		text_right = (TextView) view_header.findViewById(R.id.text_right);

		llayout_location = (LinearLayout) view_header.findViewById(R.id.llayout_location);
		llayout_follow_and_chat = (LinearLayout) view_header.findViewById(R.id.llayout_follow_and_chat);

		rlayout_left = (RelativeLayout) view_header.findViewById(R.id.rlayout_left);
		rlayout_rigth = (RelativeLayout) view_header.findViewById(R.id.rlayout_right);

		//根据类型判断是否是学员
		if(userType!=null&&userType.equals("0")){
			ViewTool.setViewsGone(iv_sign);
			text_right.setText("训练");
			text_control_right.setText("训练");
		}
		//查看自己的主页时隐藏关注和聊天

		if(memberId.equals(userInfo.getMemberId())){
			llayout_follow_and_chat.setVisibility(View.GONE);
		}

		// The activity is the single click listener; onClick dispatches on view id.
		iv_back.setOnClickListener(this);//返回
		iv_base_info.setOnClickListener(this);//详细资料
		iv_follow.setOnClickListener(this);//关注
		iv_to_chat.setOnClickListener(this);//聊天

		rlayout_left.setOnClickListener(this);
		rlayout_rigth.setOnClickListener(this);

		rlayout_control_left.setOnClickListener(this);
		rlayout_control_rigth.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// The tab cases cover both the header tabs and the floating-bar tabs, since they share
		// ids.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rlayout_left:
			// Focus marks are kept in step in header and bar, and the floating bar is hidden
			// because the list restarts at the top.
			ViewTool.setViewsVisible(iv_left_focus,iv_control_left_focus);
			ViewTool.setViewsGone(iv_right_focus,iv_control_right_focus,llayout_control);
			showLeft();
			break;
		case R.id.rlayout_right:
			ViewTool.setViewsVisible(iv_right_focus,iv_control_right_focus);
			ViewTool.setViewsGone(iv_left_focus,iv_control_left_focus,llayout_control);
			// Students get their completed training; every other user type gets the coach course
			// list.
			if(userType!=null&&userType.equals("0")){
				showRightStudent();
			}else{
				showRightCoach();
			}

			break;
		case R.id.iv_base_info: //详细资料

			Intent intent = new Intent(act,UserBaseInfoActivity.class);
			intent.putExtra("memberId",memberId);
			intent.putExtra("userType", userType);
			startActivity(intent);
			break;
		case R.id.iv_follow:
			//判断是否关注该人
			try {
				// Unfollowing asks for confirmation first; following is sent at once.
				if (isAttention) { // 请求取消关注
					final Dialog dialog =new Dialog(act,R.style.dialog_view);
					dialog.setContentView(R.layout.dialog_view);
					dialog.show();
					TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
					dialog_title.setText("取消确定");
					 
					TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
					btn_ok.setText("确定");
					TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
					dialog_content.setText("是否取消关注？");
					dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					btn_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							JSONObject params;
							try {
								params = new JSONObject();
								// Type 1 asks the server to remove the follow, type 0 below to add
								// it.
								params.put("type", 1);
								params.put("memberAttenId", member.memberId);
								params.put("memberId", UserInfo.getUserInfo().getMemberId());
								HttpUtil.postTaskJson(0, "http://api.app.example/app/restful/member/attention", params, new TypeToken<TaskResult<Map<String,Object>>>(){}.getType(),new TaskHttpCallBack<Map<String,Object>>(){
									@Override
									public void success(int tag, TaskResult<Map<String, Object>> json) {
										if (json.isSuccess()) {
											// Sets a static refresh flag on CollectionActivity and
											// broadcasts an attention event for other screens.
											CollectionActivity.isRefreshDongTai=true;
											EventBus.getDefault().post(new PushEvent("attention"));
											iv_follow.setImageResource(R.drawable.img_follow);
											isAttention=false;
										}

									}

								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else { //请求添加关注
					// Until the profile response has set member, a tap here sends nothing.
					if(!isAttention && member != null){
						JSONObject params = new JSONObject();
						params.put("type", 0);
						params.put("memberAttenId", member.memberId);
						params.put("memberId", UserInfo.getUserInfo().getMemberId());
						HttpUtil.postTaskJson(0, "http://api.app.example/app/restful/member/attention", params, new TypeToken<TaskResult<Map<String,Object>>>(){}.getType(),new TaskHttpCallBack<Map<String,Object>>(){
							@Override
							public void success(int tag, TaskResult<Map<String, Object>> json) {
								if (json.isSuccess()) {
									CollectionActivity.isRefreshDongTai=true;
									EventBus.getDefault().post(new PushEvent("attention"));
									isAttention=true;
									iv_follow.setImageResource(R.drawable.img_cancel_follow);
								}else{
									// Any unsuccessful result shows the cannot-follow-self
									// message.
									ToastTool.showShortMsg(act, "不能关注自己");
								}

							}

						});
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case R.id.iv_2chat: // 发送聊天信息

			// Chatting is refused when the viewed member is the signed-in user.
			if(!UserInfo.getUserInfo().getMemberId().equals(targetId)){

				userInfo.setOtherHead(null);
				// The viewed member's avatar is stored for the chat screen, or null when the
				// profile has not loaded.
				userInfo.setOtherHead(member==null?null:member.head);

				// A null targetId means the profile response has not arrived, so the chat is not
				// opened.
				if(targetId==null){
					ToastTool.showShortMsg(act, "账户信息异常，请重新登录");
					break;
				}
				// 打开聊天界面
				Intent intent1 = new Intent(act,ChatActivity.class);
				intent1.putExtra("targetId", targetId);
				// A null userType is sent as 0; a non-numeric one would throw
				// NumberFormatException.
				intent1.putExtra("userType", Integer.parseInt(userType==null?"0":userType));
				startActivity(intent1);
			}else{
				ToastTool.showShortMsg(act, "不能给自己发消息");	
			}	
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Stays 0 when the list has no visible child, which keeps the floating bar hidden unless
		// controlHeight is 0.
		int distanceTop=0;// 第一个可见Item距离顶部的距离
		view_first = listView.getChildAt(0);//获得第一个可见的Item
		int position = listView.getFirstVisiblePosition();

		if(controlHeight==0){
			// The distance the header can scroll before its tab row reaches the top; for example a
			// 600px header with a 120px tab row gives 480.
			controlHeight=view_header.getHeight()-rlayout_left.getHeight(); // 计算悬浮栏升起的高度
		}
		// getChildAt(0) is null while the list has no laid-out children.
		if(view_first != null){
			distanceTop = view_first.getTop();//该item距离顶端的距离
		}else{
			Log.d("DynamicActivity", "DynamicActivity view_first is null");
		}

		// With controlHeight 480, a first child whose top is at -480 or higher up counts as
		// scrolled past, and the bar shows once the first visible position is at least 1.
		if (distanceTop <= -controlHeight) { // 如果滚动距离达到悬浮栏高度，则显示控制栏
			if(!llayout_control.isShown()&&position>=1){

				llayout_control.setVisibility(View.VISIBLE);
			}
		} else {
			// The bar is hidden again only while near the top, at first visible position 0 or 1.
			if(llayout_control.isShown()&&position<=1){
				llayout_control.setVisibility(View.GONE);
			}
		}
	}
}
