/*
 * Shows a paged list of the current member's attentions and reacts to a tap in one of two modes.
 * initView wires a TaskCommonListView that posts the member id, receives AttentionPager pages and
 * adds their entries to aList, the rows the adapter shows. When fromActivity is "GroupActivity", a
 * tap sends a group-invite chat message to the tapped member and closes the host after a
 * successful send; otherwise it opens that member's profile or dynamics screen. Static flags on
 * CollectionActivity decide whether onResume reloads the list.
 */
package com.galtenor.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.AttentionAdapter;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.AttentionPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.util.TaskUtil;
import com.galtenor.student.view.TaskCommonListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFragment extends Fragment{
	
	private View view;
	private AttentionAdapter listAdapter;
	private TaskCommonListView<AttentionPager> commonListView;
	/**
	 * Rows in display order: cleared on a refresh, extended by each loaded page, and followed by a
	 * notifyDataSetChanged call.
	 */
	private List<AttentionInfo> aList=new ArrayList<AttentionInfo>();
	private TextView tv_attention_nodata;
	/**
	 * Compared with "GroupActivity" on every tap to choose invite mode; the host sets it, along
	 * with teamId and teamName, through the setters below.
	 */
	private String fromActivity;
	private String teamId;
	private String teamName;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState){
		// The inflated view is kept and reused when the fragment's view is recreated; a reused
		// view is first detached from its old parent, because a View may have only one parent and
		// adding it again would throw.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_attention,container,false);
			initView();
		}else{
			ViewGroup p=(ViewGroup)view.getParent();
			if(p!=null){
				p.removeView(view);
			}
		}
		return view;
	}
	
	/**
     * 页面加载完成之后调用
     */
    @Override    
    public void onResume(){
    	super.onResume();
    	// Only isRefreshFragment is cleared here, so while isRefreshDongTai stays true every
    	// resume reloads; the item-click path clears both flags before leaving.
    	if(CollectionActivity.isRefreshFragment||CollectionActivity.isRefreshDongTai){
    		CollectionActivity.isRefreshFragment=false;
    		commonListView.refresh();
    	}
    	Log.i("TAG", "AttentionFragment_onResume");
    }

	private void initView(){
		tv_attention_nodata=(TextView)view.findViewById(R.id.tv_attention_nodata);
		commonListView=(TaskCommonListView<AttentionPager>)view.findViewById(R.id.listView);
		ListView listView=commonListView.getListView();
		// Paging is sent under these keys, starting at page 1 with 10 rows per page.
		commonListView.setPageIndex("pageIndex",1);
		commonListView.setPageSize("pageSize",10);
		aList.clear();
		listAdapter=new AttentionAdapter(getActivity(),aList);
		listAdapter.setIAdapterOnClickListener(new AttentionAdapter.IAdapterOnClickListener(){
			@Override
			public void refresh(){
				listAdapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(listAdapter);
		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<AttentionPager>(){
			@Override
			public void success(final int ajaxId,final AttentionPager aPager,final boolean isRefresh){
				// A refresh replaces the rows and a later page is appended; with zero rows in
				// total the list is hidden and the empty-state text is shown instead.
				if(isRefresh){
					aList.clear();
				}
				commonListView.setPageCount(aPager.pageCount);
				aList.addAll(aPager.datas);
				if(aList.size()>0){
					tv_attention_nodata.setVisibility(View.GONE);
					commonListView.setVisibility(View.VISIBLE);
				}else{
					commonListView.setVisibility(View.GONE);
					tv_attention_nodata.setVisibility(View.VISIBLE);
				}
				listAdapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Clicked positions run one ahead of aList indices, so position 1 maps to
				// aList.get(0).
				if(fromActivity.equals("GroupActivity")){
					sendInviteMsg(aList.get(position-1).memberAttenId);
				}else{
					// Clearing both flags keeps onResume from reloading when the user comes back
					// from the opened screen.
					CollectionActivity.isRefreshDongTai=false;
					CollectionActivity.isRefreshFragment=false;
					AttentionInfo attention=aList.get(position-1);
					Intent intent=null;
					// Types 1 and 2 open the profile screen and every other type opens the
					// dynamics screen; both get the member id, the type as a string and attention
					// "1".
					if(attention.attentionType==1||attention.attentionType==2){
						intent=new Intent(getActivity(),UserInfoActivity.class);
					}else{
						intent=new Intent(getActivity(),DynamicActivity.class);
					}
					intent.putExtra("memberId",attention.memberAttenId);
					intent.putExtra("userType", ""+attention.attentionType);
					intent.putExtra("attention","1");
					startActivity(intent);
				}
			}
		});
		JSONObject params=new JSONObject();
		try{
			params.put("memberId",UserInfo.getUserInfo().getMemberId());
			params.put("type",0);
			// The anonymous TypeToken subclass keeps the generic type TaskResult<AttentionPager>
			// at runtime for Gson; it is registered before the request is set up and started.
			commonListView.setType(new TypeToken<TaskResult<AttentionPager>>(){

			}.getType());
			commonListView.ajaxPost(0,"http://api.sportclub.example/appserver/restful/member/attentionList",params);
			commonListView.setVisibility(View.VISIBLE);
			commonListView.start();
		}catch(JSONException e1){
			e1.printStackTrace();
		}
	}
	/** 发送邀请信息 */
	private void sendInviteMsg(String targetId){
		// Builds a custom chat message of type "8" whose extra is a JSON string with the team id
		// and an invite label carrying the team name, then sends it privately to targetId.
		ZanChatMessage msg=new ZanChatMessage();
		msg.setZanType("8");
		JSONObject json;
		try{
			json=new JSONObject();
			json.put("contentId",teamId);
			json.put("content","小组邀请："+teamName);
			msg.setZanExtra(json.toString());
			sendMessage(msg,targetId);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/** 发送消息 */
	private void sendMessage(final MessageContent msg,String targetId){
		// Without an IM client nothing is sent and a toast asks the user to connect first. After a
		// successful send, task 29 is completed for the current member and the host activity is
		// closed if the fragment is still attached; a send error is only logged.
		if(MApplication.mRongIMClient!=null){
			MApplication.mRongIMClient.sendMessage(Conversation.ConversationType.PRIVATE,targetId,msg,"","",new RongIMClient.SendMessageCallback(){
				@Override
				public void onError(Integer integer,RongIMClient.ErrorCode errorCode){
					Log.d("sendMessage","----发发发发发--发送消息失败----ErrorCode----"+errorCode.getValue());
				}
				
				@Override
				public void onSuccess(Integer integer){
					Log.d("sendMessage","RongIMClient.SendMessageCallback------onSuccess");
					TaskUtil.completeTask(UserInfo.getUserInfo().getMemberId(),29);
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			},null);
		}else{
			Toast.makeText(getActivity(),"请先连接。。。",Toast.LENGTH_LONG).show();
		}
	}
	public String getFromActivity(){
		return fromActivity;
	}
	public void setFromActivity(String fromActivity){
		this.fromActivity=fromActivity;
	}
	public String getTeamId(){
		return teamId;
	}
	public void setTeamId(String teamId){
		this.teamId=teamId;
	}
	public String getTeamName(){
		return teamName;
	}
	public void setTeamName(String teamName){
		this.teamName=teamName;
	}
}
