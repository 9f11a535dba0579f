/*
 * Renders a list of AttentionInfo members, each with nickname, slogan, a badge chosen by userType,
 * an avatar, a follow toggle and a message button. The toggle posts to the attention endpoint with
 * type 1 after a confirmation dialog when the member is already followed back (isEach is 1), or
 * with type 0 immediately otherwise. A successful reply posts a PushEvent "attention", swaps the
 * button icon, calls the host's refresh callback and sets CollectionActivity.isRefreshFragment.
 * Tapping the avatar opens a profile or dynamic screen, and the send button opens ChatActivity
 * with the member as JSON.
 */
package com.galtenor.student.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansAdapter extends BaseAdapter {
	/**
	 * Called without a null check inside both success callbacks, so it must be set before any
	 * follow request can succeed.
	 */
	private IAdapterOnClickListener iAdapterOnClickListener;
	
	/**
	 * The host implements refresh to reload after a follow change, because this adapter never
	 * updates the item's isEach itself.
	 */
	public interface IAdapterOnClickListener{
		void refresh();
	}
	

	public void setIAdapterOnClickListener(
			IAdapterOnClickListener iAdapterOnClickListener) {
		this.iAdapterOnClickListener = iAdapterOnClickListener;
	}

	private LayoutInflater inflater;
	private List<AttentionInfo> data;
	private Activity context;
	public FansAdapter(Activity context, List<AttentionInfo> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
    	ImageView userImg;
    	ImageView iv_coach_flag;
    	/**
    	 * Keeps the layout's original badge drawable so a recycled row switched to img_sign_b can
    	 * be restored for userType 1.
    	 */
    	Drawable defaultCoachFlag;
    	ImageView btAttention;
    	ImageView btSend;
    	TextView textUser,textDesc;
    }
    
	@Override
	public View getView(final int position, View convertView,final  ViewGroup parent) {
		final ViewHolder viewHolder ;

		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attention, null);
			viewHolder.userImg = (ImageView) convertView.findViewById(R.id.userImg);
			viewHolder.iv_coach_flag = (ImageView) convertView.findViewById(R.id.iv_coach_flag);
			viewHolder.defaultCoachFlag = viewHolder.iv_coach_flag.getDrawable();
			viewHolder.btAttention = (ImageView) convertView.findViewById(R.id.btAttention);
			viewHolder.textUser = (TextView) convertView.findViewById(R.id.textUser);
			viewHolder.textDesc = (TextView) convertView.findViewById(R.id.textContent);
			viewHolder.btSend = (ImageView) convertView.findViewById(R.id.btSend);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder=(ViewHolder) convertView.getTag();
		
		final AttentionInfo aItem = data.get(position);
			// The click listener is replaced on every bind, so a recycled row never keeps the
			// previous item's action.
			if(1 == aItem.isEach){
			final ImageView ivbtAttention =  viewHolder.btAttention;
			viewHolder.btAttention.setImageResource(R.drawable.icon_attentioned);
			viewHolder.btAttention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unfollowing asks for confirmation first; the cancel button only dismisses
					// the dialog.
					final Dialog dialog = new Dialog(context, R.style.dialog_view);
					dialog.setContentView(R.layout.dialog_view);
					dialog.show();
					((TextView)dialog.findViewById(R.id.dialog_title)).setText("取消确定");
					final TextView btnOK = (TextView)dialog.findViewById(R.id.btn_ok);
					btnOK.setText("确定");
					((TextView)dialog.findViewById(R.id.dialog_content)).setText("是否取消关注？");
					dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btnOK.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The request sends the item's memberAttenId as memberId and its
							// memberId as memberAttenId; type 1 is used on this path.
							try {
								JSONObject params = new JSONObject();
								params.put("memberId", aItem.memberAttenId);
								params.put("memberAttenId", aItem.memberId);
								params.put("type", 1);
								HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/member/attention", params,
										new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
										new TaskHttpCallBack<Map<String, Object>>() {
									@Override
									public void success(int tag,TaskResult<Map<String, Object>> json) {
										// Both a success flag and a non-null body are required;
										// any other reply leaves the icon, list and flag
										// untouched.
										if(json.isSuccess() && json.body != null){
											EventBus.getDefault().post(new PushEvent("attention"));
											// The icon is changed through the captured ImageView,
											// so if the row was recycled before the reply arrives
											// the change lands on whichever item it now shows.
											ivbtAttention.setImageResource(R.drawable.icon_attention);
											iAdapterOnClickListener.refresh();
											CollectionActivity.isRefreshFragment=true;
										}
									};
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		}else{
			viewHolder.btAttention.setImageResource(R.drawable.icon_attention);
			final ImageView ivbtAttention =  viewHolder.btAttention;
			viewHolder.btAttention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Following has no confirmation step and sends the same field mapping with
					// type 0.
					try {
						JSONObject params = new JSONObject();
						params.put("memberId", aItem.memberAttenId);
						params.put("memberAttenId", aItem.memberId);
						params.put("type", 0);
						HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/restful/member/attention", params,
								new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(),
								new TaskHttpCallBack<Map<String, Object>>() {
							@Override
							public void success(int tag,TaskResult<Map<String, Object>> json) {
								if(json.isSuccess() && json.body != null){
									EventBus.getDefault().post(new PushEvent("attention"));
									ivbtAttention.setImageResource(R.drawable.icon_attentioned);
									iAdapterOnClickListener.refresh();
									CollectionActivity.isRefreshFragment=true;
								}
							};
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// Copied into finals so the click listeners created below can capture them.
		final String nick = aItem.nick;
		final String targetId = aItem.memberId;
		final int attentionType=aItem.attentionType;
		viewHolder.textUser.setText(nick);
		viewHolder.textDesc.setText(aItem.solgan);
		
		// userType 1 restores the default badge, 2 shows img_sign_b, and every other value hides
		// the badge entirely.
		if(aItem.userType == 1){
			viewHolder.iv_coach_flag.setImageDrawable(viewHolder.defaultCoachFlag);
			viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
		}else if(aItem.userType == 2){
			viewHolder.iv_coach_flag.setImageResource(R.drawable.img_sign_b);
			viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_coach_flag.setVisibility(View.GONE);
		}
		
		ImageLoaderUtil.displaySrcImageView(viewHolder.userImg, aItem.head, R.drawable.icon_def_head);
		viewHolder.userImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Only userType 1 or 2 opens UserInfoActivity; all others open DynamicActivity,
				// and both receive the fixed attention extra "1".
				if(aItem.userType == 1 || aItem.userType == 2){
					intent = new Intent(context,UserInfoActivity.class);
				}else{
					intent = new Intent(context,DynamicActivity.class);
				}
				intent.putExtra("memberId", targetId);
				intent.putExtra("userType", aItem.userType);
				intent.putExtra("attention", "1");
				context.startActivity(intent);
			}
		});
		try {
			// The chat payload is built at bind time and carries attentionType under the key
			// userType, not the item's userType.
			final JSONObject obj = new JSONObject();
			obj.put("nick", nick);
			obj.put("memberId", targetId);
			obj.put("userType", attentionType);
			viewHolder.btSend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String head = aItem.head;
					// The chat partner's avatar is passed through the UserInfo singleton instead
					// of the intent, so it is set right before ChatActivity starts.
					UserInfo.getUserInfo().setOtherHead(null);
					UserInfo.getUserInfo().setOtherHead(head);
				    Intent intent = new Intent(context, ChatActivity.class);
				    intent.putExtra("member", obj.toString());
				    intent.putExtra("targetId", targetId);
				    intent.putExtra("userType", attentionType);
				    context.startActivity(intent);
				}
			});
		} catch (JSONException e) {
			 // A failure here leaves btSend with whatever listener it had from an earlier bind.
			 e.printStackTrace();
		}
		return convertView;
	}
}
