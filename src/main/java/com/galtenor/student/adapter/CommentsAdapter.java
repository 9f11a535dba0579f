/*
 * Fills each comment row from a MemberComment: the commenter's nickname, head image, shortened
 * time and text, plus the replied-to member's name for replies. Rows are reused through
 * convertView, and every lookup, text and listener is set again on each call. Tapping the head
 * opens a profile screen chosen by the commenter's userType. Tapping the chat icon opens a chat
 * with the commenter unless the commenter is the logged-in member.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.ViewTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论的适配器
 */
public class CommentsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's list reference, so later changes to that
	 * list show after notifyDataSetChanged.
	 */
	private List<MemberComment> commentList = new ArrayList<>();

	public CommentsAdapter(Context context, List<MemberComment> commentList) {
		this.commentList = commentList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, and only when the list view has no row to reuse.
			convertView = inflater.inflate(R.layout.item_comment, null);
		}
		ImageView head = (ImageView) convertView.findViewById(R.id.civ_comment_head);
		ImageView iv_to_chat = (ImageView) convertView.findViewById(R.id.iv_comment_chat);
		TextView text_userName = (TextView) convertView.findViewById(R.id.text_comment_name);
		TextView text_time = (TextView) convertView.findViewById(R.id.text_comment_time);//别人的评论的时间
		TextView text_reverted_tip = (TextView) convertView.findViewById(R.id.text_reverted_tip);
		TextView text_reverted = (TextView) convertView.findViewById(R.id.text_be_reverted);
		TextView text_comments = (TextView) convertView.findViewById(R.id.text_comments);
		final MemberComment data = commentList.get(position);
		//获取数据
		Member belongMember = data.belongMember;//被回复的人
		final Member commentMember = data.commentMember;//做评论的人
		text_userName.setText(commentMember.nick);
		String createTime = data.createTime;
		text_time.setText(DateTool.CompleteDate2simpleDate(createTime));//评论的时间
		int commentType = data.commentType;//评论的类型
		// Type 1 is a reply, so the replied-to nick is shown with a colon (nick A becomes "A:").
		// Type 0 hides both reply views, and any other type leaves them as the reused row had
		// them.
		if (1 == commentType) {
			text_reverted.setText(belongMember.nick + ":");
			ViewTool.setViewsVisible(text_reverted_tip, text_reverted);
		} else if (0 == commentType) {
			ViewTool.setViewsGone(text_reverted_tip, text_reverted);
		}
		text_comments.setText(data.content);
		ImageLoaderUtil.displaySrcImageView(head, commentMember.head, R.drawable.icon_def_head);
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// A userType of 1 or 2 opens UserInfoActivity and any other value opens
				// DynamicActivity; both receive memberId, with userType sent as a string.
				if (1 == data.commentMember.userType || 2 == data.commentMember.userType) {
					intent = new Intent(context, UserInfoActivity.class);
				} else {
					intent = new Intent(context, DynamicActivity.class);
				}
				intent.putExtra("memberId", data.commentMember.memberId);
				intent.putExtra("userType", "" + data.commentMember.userType);
				context.startActivity(intent);
			}
		});

		iv_to_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String targeId = data.commentMember.memberId;
				String memberId = UserInfo.getUserInfo().getMemberId();
				// The chat opens only when the commenter's memberId differs from the logged-in
				// member's; otherwise a short toast refuses it.
				if (!targeId.equals(memberId)) {
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("targetId", targeId);
					context.startActivity(intent);
				} else {
					ToastTool.showShortMsg(context, "不能与自己聊天");
				}

			}
		});
		return convertView;
	}

}
