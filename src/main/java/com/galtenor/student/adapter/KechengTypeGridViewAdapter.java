/*
 * Binds a list of members into grid cells that show a nickname, an avatar and a follow toggle. A
 * cell whose isAttention is 1 shows the followed icon; tapping it asks for confirmation and then
 * posts type 1 to the attention endpoint. Any other value shows the follow icon, and tapping it
 * posts type 0 at once. On a successful response the code flips isAttention on the shared list
 * item, refreshes the grid and calls the listener's guangzhu. The listener must therefore be set
 * before any such request succeeds.
 */
package com.galtenor.student.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KechengTypeGridViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<SuperMember> list;
	protected LayoutInflater mInflater;

	public KechengTypeGridViewAdapter(Context context, List<SuperMember> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list shows as an empty grid instead of failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	class ViewHolder {
		ImageView userImg;
		TextView textUser;
		ImageView btAttention;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep their ViewHolder in the view tag, so findViewById only runs when a
		// cell is first inflated.
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_kechengtype_toplist, null);
			vh = new ViewHolder();
			vh.userImg = (ImageView) convertView.findViewById(R.id.userImg);
			vh.textUser = (TextView) convertView.findViewById(R.id.textUser);
			vh.btAttention = (ImageView) convertView.findViewById(R.id.btAttention);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final SuperMember data = (SuperMember) getItem(position);
		final Member member = data.member;
		
		// Assumes member and nick are non-null; surrounding spaces are trimmed from the shown
		// nickname.
		vh.textUser.setText(member.nick.trim());
		ImageLoaderUtil.displaySrcImageView(vh.userImg, member.head, R.drawable.icon_def_head);
		
		int isAttention = data.isAttention;
		if (1 == isAttention) {
			// A final copy of the cell's icon view, so the callback created later can change the
			// icon it was bound to.
			final ImageView ivbtAttention = vh.btAttention;
			vh.btAttention.setImageResource(R.drawable.focused_small_icon);
			vh.btAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(context, R.style.dialog_view);
					dialog.setContentView(R.layout.dialog_view);
					dialog.show();
					TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
					title.setText("取消确定");
					TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
					btn_ok.setText("确定");
					TextView msg = (TextView) dialog.findViewById(R.id.dialog_content);
					msg.setText("是否取消关注？");
					dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					btn_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							try {
								JSONObject params = new JSONObject();
								// memberId is the current user, who follows or unfollows;
								// memberAttenId is the member shown in this cell.
								params.put("memberId",UserInfo.getUserInfo().getMemberId()); //点击关注：自己的id
								params.put("memberAttenId", data.memberId);//被关注id
								params.put("type", 1);
								HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/attention",params, new TypeToken<TaskResult<Map<String, Object>>>() {}.getType(),
										new TaskHttpCallBack<Map<String, Object>>() {
											@Override
											public void success(int tag,TaskResult<Map<String, Object>> json) {
												if (json.isSuccess()) {
													// The model is changed as well as the icon, so the
													// cell still shows the right state when the grid
													// rebinds after notifyDataSetChanged.
													data.isAttention = 0;
													KechengTypeGridViewAdapter.this.notifyDataSetChanged();
													ivbtAttention.setImageResource(R.drawable.focus_small_icon);
													iAdapterOnClickListener.guangzhu();
												}
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		} else {
			vh.btAttention.setImageResource(R.drawable.focus_small_icon);
			final ImageView ivbtAttention = vh.btAttention;
			vh.btAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject params = new JSONObject();
						params.put("memberId",UserInfo.getUserInfo().getMemberId()); //点击关注：自己的id
						params.put("memberAttenId", data.memberId);//被关注id
						params.put("type", 0);
						HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/attention",params, new TypeToken<TaskResult<Map<String, Object>>>() {}.getType(),
								new TaskHttpCallBack<Map<String, Object>>() {
									@SuppressWarnings("unchecked")
									@Override
									public void success(int tag,TaskResult<Map<String, Object>> json) {
										if (json.isSuccess()) {
											data.isAttention = 1;
											KechengTypeGridViewAdapter.this.notifyDataSetChanged();
											ivbtAttention.setImageResource(R.drawable.focused_small_icon);
											iAdapterOnClickListener.guangzhu();
											
											// The optional "attent" map reports a completed task.
											// When its taskResult is true, a dialog shows the
											// task's subject and score; the cast assumes
											// taskResult is present whenever attent is.
											Map<String, Object> attent = (Map<String, Object>) json.body.get("attent");
											if (attent != null) {
												boolean taskResult = (Boolean) attent.get("taskResult");
												if (taskResult) {
													String tosubject = (String) attent.get("tosubject");
													String toscore = (String) attent.get("toscore");
													ToastTool.showTaskDialog(context, tosubject, toscore);
												}
											}
										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}
		
		return convertView;
	}
	
	public void setiAdapterOnClickListener(
			IAdapterOnClickListener iAdapterOnClickListener) {
		this.iAdapterOnClickListener = iAdapterOnClickListener;
	}

	/**
	 * Called after each successful follow or unfollow.
	 */
	private IAdapterOnClickListener iAdapterOnClickListener;

	public interface IAdapterOnClickListener {
		void guangzhu();
	}
}
