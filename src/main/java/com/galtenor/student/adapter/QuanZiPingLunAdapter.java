/*
 * Renders MemberComment entries as comment rows showing the commenter's avatar, nickname and short
 * timestamp. Each row also shows either plain text or a reply addressed to another member. Rows
 * are recycled through convertView with a ViewHolder tag. A delete icon appears only on the
 * current user's own comments, and confirming the DialogConfirm hands the position and row to
 * IAdapterOnClickListener.delete, so the listener must be set before a delete is confirmed.
 * Tapping the avatar frame opens a profile screen chosen by the commenter's userType.
 */
package com.galtenor.student.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.view.DialogConfirm;
import com.galtenor.student.view.MyTextView;

import java.util.List;

/**
 * 这是为圈子点赞和评论设置的适配器,参数适合用于圈子这块。
 */
public class QuanZiPingLunAdapter extends BaseAdapter {

	protected List<MemberComment> list;
	protected LayoutInflater mInflater;
	protected Context context;
	private Dialog dialog;
	private IAdapterOnClickListener iAdapterOnClickListener;
	/**
	 * Stored from the constructor; not read anywhere in this class.
	 */
	private String belongType;//评论类型

	public QuanZiPingLunAdapter(Context context,
			List<MemberComment> list,String belongType) {
		this.context = context;
		this.list = list;
		this.belongType = belongType;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list is treated as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_quanzi_pinglun, null);
			vh = new ViewHolder();

			vh.zan_nick = (TextView) convertView.findViewById(R.id.zan_nick);
			vh.zan_tiem = (TextView) convertView.findViewById(R.id.zan_tiem);
			vh.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			vh.reply_content = (MyTextView) convertView
					.findViewById(R.id.reply_content);
			vh.zan_head = (ImageView) convertView.findViewById(R.id.zan_head);
			vh.iv_coach_flag = (ImageView) convertView
					.findViewById(R.id.iv_coach_flag);
			vh.delete_pinglun = (ImageView) convertView
					.findViewById(R.id.delete_pinglun);
			vh.fl_head = (FrameLayout) convertView.findViewById(R.id.fl_head);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MemberComment data = (MemberComment) getItem(position);
		// 被回复的人
		Member belongMember = data.belongMember;
		// 评论人
		final Member commentMember = data.commentMember;

		vh.zan_nick.setText(commentMember.nick);
		// 评论时间
		String dateToString = DateTool.dateToString(DateTool
				.StringToDate(data.createTime, "yyyy-MM-dd HH:mm:ss"),
				"MM-dd HH:mm");

		vh.zan_tiem.setText(dateToString);
		
		// 评论功能
		String commentType = data.commentType + "";
		// commentType is compared as a string. "0" shows plain content, and "1" shows a reply
		// naming belongMember through setHuiFuQuan. Any other value leaves both views as the
		// recycled row had them.
		if (commentType.equals("0")) {
			vh.reply_content.setVisibility(View.GONE);
			vh.comment_content.setVisibility(View.VISIBLE);
			vh.comment_content.setText(data.content);

		} else if (commentType.equals("1")) {
			vh.comment_content.setVisibility(View.GONE);
			vh.reply_content.setVisibility(View.VISIBLE);
			vh.reply_content.setHuiFuQuan(belongMember.nick, data.content);

		}

		String headurl = commentMember.head;
		ImageLoaderUtil.displaySrcImageView(vh.zan_head, headurl,
				R.drawable.icon_def_head);
		
		if (commentMember.userType==1) {
			vh.iv_coach_flag.setVisibility(View.VISIBLE);
		} else {
			vh.iv_coach_flag.setVisibility(View.GONE);
		}

		
		// Compares the commenter's memberId with the logged-in user's id. equals is called on
		// commentMember.memberId, so that field must not be null.
		if (commentMember.memberId
				.equals(UserInfo.getUserInfo().getMemberId())) {
			vh.delete_pinglun.setVisibility(View.VISIBLE);
		} else {
			vh.delete_pinglun.setVisibility(View.GONE);
		}
		
		// A final copy, so the listeners created below can capture the row. Both listeners are
		// replaced on every bind, so a recycled row acts on its current position.
		final View _convertView = convertView;
		vh.delete_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogConfirm mDialogDelete = DialogConfirm.create(context);
				mDialogDelete.setOnClickListener(new DialogConfirm.DialogOnClickListener() {

					@Override
					public void left() {

					}

					@Override
					public void right() {
						// left() does nothing, so only right() leads to deletion. The actual
						// removal is left to the registered listener.
						iAdapterOnClickListener.delete(position,
								_convertView, parent);
					}
				});
				mDialogDelete.show();
				// The dialog's title, message and button texts are filled in after show().
				mDialogDelete.resetTvValue("提示", "确认删除评论", "取消", "确定");
			}
		});
		
		vh.fl_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent ;
				// userType 1 or 2 opens UserInfoActivity, and any other value opens
				// DynamicActivity. Both receive memberId, userType and attention "1".
				if (commentMember.userType==1||commentMember.userType==2) {
					intent = new Intent(context, UserInfoActivity.class);
				} else {
					intent = new Intent(context, DynamicActivity.class);
				}
				intent.putExtra("memberId", commentMember.memberId);
				intent.putExtra("userType", commentMember.userType);
				intent.putExtra("attention", "1");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView zan_head, iv_coach_flag, delete_pinglun;
		TextView zan_nick, comment_content, zan_tiem;
		FrameLayout fl_head;

		MyTextView reply_content;
	}

	public void setIAdapterOnClickListener(
			IAdapterOnClickListener iAdapterOnClickListener) {
		this.iAdapterOnClickListener = iAdapterOnClickListener;
	}

	public interface IAdapterOnClickListener {
		public void huifu(int position, View convertView, ViewGroup parent);

		public void delete(int position, View convertView, ViewGroup parent);
	}

}
