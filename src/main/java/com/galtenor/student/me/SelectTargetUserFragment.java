/*
 * Shows a paged list of the member's followed users, fans or coaches, picked by the KEY_TYPE
 * argument, and lets the user toggle following, open a chat, or choose a person as a target. The
 * root view is inflated once and reused. initView reads the fragment arguments and the host
 * activity's EXTRA_TYPE and EXTRA_PARAMS. It then sets up TaskCommonListView2 to load pages from
 * attentionList into the shared datas list that the adapter shows. Taps on buttons inside a row
 * come back through onAdapterItemClickListener. When EXTRA_TYPE is 1 or 3, a row tap shows a
 * confirm dialog that either opens ChatActivity with course ids or sends an activity invite
 * through RongIMClient.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.SelectTargetUserAdapter;
import com.galtenor.student.base.BaseFragment;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.AttentionPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.TaskUtil;
import com.galtenor.student.util.su.AttentionUtils;
import com.galtenor.student.view.DialogSure;
import com.galtenor.student.view.TaskCommonListView2;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTargetUserFragment extends BaseFragment implements AdapterOnItemClickListener {
	/**
	 * Argument key holding one of the TYPE_ constants; since it is read with getInt, a missing
	 * value falls back to 0, which is TYPE_ATTENTION.
	 */
	public static final String KEY_TYPE = "KEY_TYPE";

	public static final int TYPE_ATTENTION = 0;
	public static final int TYPE_FANS = 1;
	public static final int TYPE_COACH = 2;
	
	private SelectTargetUserAdapter adapter;
	/**
	 * One list is shared by the adapter and the list view: the list view fills it page by page,
	 * and row clicks index into it.
	 */
	private ArrayList<AttentionInfo> datas = new ArrayList<AttentionInfo>();
	private TaskCommonListView2<AttentionPager, AttentionInfo> commonListView;
	private int type;
	
	private int noDataStrResId = -1;
	
	/**
	 * Read from the host intent; -1 when absent. A value of 2 shows the chat button, and 1 or 3
	 * turn a row tap into a confirm dialog.
	 */
	private int extraType;
	private Bundle extraParams;
	private DialogSure dialogSure;
	/**
	 * Kept across onCreateView calls, so a recreated view reuses the loaded list instead of
	 * inflating and loading again.
	 */
	private View view ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and runs initView; later calls detach the cached view from
		// its old parent before returning it.
		if (view == null) {
			view =inflater.inflate(
					R.layout.fragment_select_target_user, container, false);
			initView();
		}else {
			// 防止报错 The specified child already has a parent. You must call removeView() on the child's parent first.
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView,
			View view, int position, long id) {
		if (adapter != null && adapter instanceof SelectTargetUserAdapter) {
			AttentionInfo item = (AttentionInfo) adapter.getItem(position);
			switch (view.getId()) {
			case R.id.tv_attention:
				// In attention and coach lists, rows with isSpecial 1 cannot be toggled; for
				// example type 2 with isSpecial 1 falls to the else branch, fails type==1, and
				// does nothing. Fans toggle through isEach instead.
				if ((type == 2 || type == 0) && item.isSpecial != 1) {
					attention(item, view);
				}else{
					if(type==1){
						attentionFans(item, view);
					}
				}
				break;
			case R.id.tv_send_msg:
				// 发送消息   进入聊天窗口
				try {
					JSONObject obj=new JSONObject();
					obj.put("nick", item.nick);
					obj.put("memberId", item.memberId);
					obj.put("userType", item.attentionType);
					// 保存对方图像
					UserInfo .getUserInfo().setOtherHead(null);
					UserInfo .getUserInfo().setOtherHead(item.head);
					
					Intent intent = new Intent(act, ChatActivity.class);
					intent.putExtra("member", obj.toString());
					intent.putExtra("targetId", item.memberAttenId);
					intent.putExtra("userType", item.attentionType);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		}
	}
	
	private void initView() {
		// getArguments must be non-null here, so the fragment has to be created with a Bundle.
		type = getArguments().getInt(KEY_TYPE);
		// The fans list uses its own empty-list message; attention and coach lists share the other
		// one.
		noDataStrResId =type==TYPE_FANS?R.string.tips_nobody_attention:R.string.tips_attention_nobody;
		
		extraType = act.getIntent().getIntExtra("EXTRA_TYPE", -1);	
		extraParams = act.getIntent().getBundleExtra("EXTRA_PARAMS");
		
		boolean showChat = extraType == 2;
		
		dialogSure = DialogSure.create(act);
		
		adapter = new SelectTargetUserAdapter(getActivity(), datas, showChat);
		adapter.setOnItemClickListener(this);

		commonListView = (TaskCommonListView2<AttentionPager, AttentionInfo>) view.findViewById(R.id.listView);
		
		// Pages start at index 1 with 10 rows each; updatePageIndex below rewrites pageIndex for
		// later pages.
		commonListView
				.buildParams("pageIndex",1)
				.buildParams("pageSize",10)
				.buildParams("memberId", UserInfo.getUserInfo().getMemberId())
				.buildParams("type",type)
				.buildNodataTips(noDataStrResId)
				.buildTagAndURL(0, "http://fitness.example/app/restful/member/attentionList")
				.buildAdapter(adapter,datas)
				.buildType(new TypeToken<TaskResult<AttentionPager>>(){}.getType())
				.buildInner(new TaskCommonListView2.Inner<AttentionPager, AttentionInfo>() {
					@Override
					public ArrayList<AttentionInfo> getDatas(TaskResult<AttentionPager> json) {
						// Every loaded row is marked isAttention=1, so the first tv_attention tap
						// in an attention or coach list calls unAttention. A null body yields an
						// empty list.
						AttentionPager pager = json.body;
						if(pager!=null&&pager.datas != null){
							for(AttentionInfo ai:pager.datas){
								ai.isAttention=1;
							}
						}
						
						if (pager == null) {
							return new ArrayList<AttentionInfo>();
						}
						return (ArrayList<AttentionInfo>) pager.datas;
					}

					@Override
					public int getPageCount(TaskResult<AttentionPager> json) {
						// Unlike getDatas, this assumes a non-null body.
						AttentionPager pager = json.body;
						return pager.pageCount;
					}

					@Override
					public void updatePageIndex(JSONObject params,int pageIndex) throws JSONException {
						params.put("pageIndex", pageIndex);
					}
				})
				.buildOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked position is one above the index in datas, so the first data
						// row arrives as position 1.
						final AttentionInfo attention=datas.get(position-1);
						
						
						if (extraType == 1 && extraParams != null) {
							int courseCount = extraParams.getInt("EXTRA_PARAMS_COUSER_COUNT");
							final String courseIdS = extraParams.getString("EXTRA_PARAMS_COUSER_IDS");
							final String courseTitle = extraParams.getString("EXTRA_PARAMS_COUSER_TITLE");
							
							String content;
							// One course gets its title in quotes; any other count uses
							// courseTitle unquoted.
							if (1==courseCount) {
								content = String.format("发送课程\"%1$s\"给%2$s", courseTitle,attention.nick);
							}else{
								content = String.format("发送%1$s给%2$s", courseTitle,attention.nick);
							}
						
							dialogSure.showWithContent(content, "取消", "确定");
							dialogSure.setOnClickListener(new DialogSure.DialogOnClickListener() {
								
								@Override
								public void right() {
									Intent chatIntent = new Intent(act, ChatActivity.class);
									chatIntent.putExtra("courseIds", courseIdS);
									chatIntent.putExtra("targetId", attention.memberAttenId);
									
									startActivity(chatIntent);
									// The host activity closes once the chat screen is started,
									// ending the selection flow.
									getActivity().finish();
								}
								
								@Override
								public void left() {
								}
							});
						}else if(extraType == 3&& extraParams != null){
							final String actTitle = extraParams.getString("EXTRA_PARAMS_ACT_TITLE");
							final String actUUID = extraParams.getString("EXTRA_PARAMS_ACT_UUID");
							final String actTipsStr = "邀请"+attention.nick+"加入\""+actTitle+"\"活动";
							final String actInviteContent = "活动邀请："+actTitle;
						
							dialogSure.showWithContent(actTipsStr, "取消", "确定");
							
							dialogSure.setOnClickListener(new DialogSure.DialogOnClickListener() {
								
								@Override
								public void right() {
									// Attention and coach rows invite memberAttenId, while fans
									// rows invite memberId; any other type sends nothing.
									if(type == TYPE_COACH || type == TYPE_ATTENTION){
										sendActInviteMsg(attention.memberAttenId,actUUID,actInviteContent);
									}else if(type == TYPE_FANS){
										sendActInviteMsg(attention.memberId,actUUID,actInviteContent);
									}
								}
								
								@Override
								public void left() {
								}
							});
						}
					}
				});
				
		commonListView.loadData(true);
	}
	
	/**
	 * Sends type 1 when the row is currently followed, and 0 otherwise. The local isAttention flag
	 * flips only after the server reports success, so a failed call leaves the row unchanged.
	 */
	public void attention(final AttentionInfo rec,View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", rec.memberAttenId);
			obj.put("type", rec.isAttention==1?1:0);
			obj.put("desc", "");

			if (rec.isAttention==1) {//已关注-->取消关注
				AttentionUtils.unAttention(act, view, obj,new TaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							rec.isAttention=0;
						}
					}
				});
			}else{//取消关注-->关注
				AttentionUtils.attention(act, view, obj,new TaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							rec.isAttention=1;
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as attention, but it keys off and flips isEach, which fans rows use to mark a
	 * mutual follow.
	 */
	public void attentionFans(final AttentionInfo rec,View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", rec.memberAttenId);
			obj.put("type", rec.isEach==1?1:0);
			obj.put("desc", "");

			if (rec.isEach==1) {//已关注-->取消关注
				AttentionUtils.unAttention(act, view, obj,new TaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							rec.isEach=0;
						}
					}
				});
			}else{//取消关注-->关注
				AttentionUtils.attention(act, view, obj,new TaskHttpCallBack<Map<String, Object>>() {

					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if(json.isSuccess()){
							rec.isEach=1;
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a ZanChatMessage whose extra JSON carries the activity uuid as contentId and the
	 * invite text as content.
	 */
	private void sendActInviteMsg(String targetId,String uuid,String title){
		ZanChatMessage msg = new ZanChatMessage();
		msg.setZanType("11");
		
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("contentId", uuid);
			json.put("content", title);
			msg.setZanExtra(json.toString());
			
			sendMessage(msg,targetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a private conversation message. Success and error both finish the host activity, so a
	 * failed invite still closes the screen; only success calls TaskUtil.completeTask for the
	 * current member.
	 */
	private void sendMessage(MessageContent msg,String targetId) {
		if (MApplication.mRongIMClient != null) {
			MApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE, targetId, msg, "", "", new RongIMClient.SendMessageCallback() {
				@Override
				public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
				@Override
				public void onSuccess(Integer integer) {
					// 聊天成功完成任务
					TaskUtil.completeTask(UserInfo.getUserInfo().getMemberId(),30);
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}, null);
		}else {
			// Without a client nothing is sent; the screen stays open and only a toast is shown.
			Toast.makeText(getActivity(), "请先连接..", Toast.LENGTH_LONG).show();
		}
	}
}
