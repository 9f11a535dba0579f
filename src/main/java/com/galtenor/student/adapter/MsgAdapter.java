/*
 * Binds a list of MsgEntity conversation entries to item_msg rows, each showing the sender's
 * avatar, name, formatted time, a preview of the last message and an unread badge. Each position
 * gets one inflated View, kept in sparseArray by position, so the list's convertView is never used
 * and a position always gets back the same View instance. The preview text and its colour are
 * chosen from the entry's dialogType code, and the colours are parsed once in the constructor so
 * getView only assigns ints.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.chat.util.TimeFormat;
import com.galtenor.student.entity.MsgEntity;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MsgAdapter extends BaseAdapter {

	/**
	 * Row cache keyed by position. It gains an entry for each distinct position shown and is only
	 * cleared in the constructor, so after msgList changes an index reuses its earlier View and
	 * rebinds it with the new entry's data.
	 */
	private SparseArray<View> sparseArray = new SparseArray<View>();

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Kept by reference, so the count and items follow whatever the caller puts in this list.
	 */
	private List<MsgEntity> msgList;

	/**
	 * Preview text colours; getView picks one of these four from dialogType.
	 */
	private int colorDefault;
	private int colorCourse;
	private int colorImage;
	private int colorBody;

	public MsgAdapter(Context context, List<MsgEntity> msgList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.msgList = msgList;
		this.colorDefault = Color.parseColor("#6e798c");
		this.colorCourse = Color.parseColor("#f94201");
		this.colorImage = Color.parseColor("#4a90e2");
		this.colorBody = Color.parseColor("#57a304");
		sparseArray.clear();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;

		// On a cache miss the row is inflated, its child views are looked up once and the holder
		// is stored as the view's tag. On a hit the holder is read back from that tag.
		if (sparseArray.get(position) == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_msg, null);
			viewHolder.iv_msg_userImg = (ImageView) view.findViewById(R.id.iv_msg_userImg);
			viewHolder.iv_coach_flag = (ImageView) view.findViewById(R.id.iv_coach_flag);
			viewHolder.text_count = (TextView) view.findViewById(R.id.text_count);
			viewHolder.text_count_more = (TextView) view.findViewById(R.id.text_count_more);
			viewHolder.text_msg_textContent = (TextView) view.findViewById(R.id.text_msg_textContent);
			viewHolder.text_msg_textUser = (TextView) view.findViewById(R.id.text_msg_textUser);
			viewHolder.text_time = (TextView) view.findViewById(R.id.text_time);
			view.setTag(viewHolder);

			sparseArray.put(position, view);
		} else {
			view = sparseArray.get(position);
			viewHolder = (ViewHolder) view.getTag();
		}

		MsgEntity item = msgList.get(position);

		String dialogType = item.dialogType;
		// Code "0" shows the message's own desc. Codes "1" to "6" show a fixed bracketed label
		// instead: image, voice, course, article, body data and appointment invitation. Because
		// the literal is the receiver of equals, a null dialogType throws nothing and reaches the
		// final branch.
		if ("0".equals(dialogType)) {
			viewHolder.text_msg_textContent.setTextColor(colorDefault);
			viewHolder.text_msg_textContent.setText(item.desc);
		} else if ("1".equals(dialogType)) {
			viewHolder.text_msg_textContent.setTextColor(colorImage);
			viewHolder.text_msg_textContent.setText("[ 图片 ]");
		} else if ("2".equals(dialogType)) {
			viewHolder.text_msg_textContent.setTextColor(colorDefault);
			viewHolder.text_msg_textContent.setText("[ 语音 ]");
		} else if ("3".equals(dialogType)) {
			viewHolder.text_msg_textContent.setTextColor(colorCourse);
			viewHolder.text_msg_textContent.setText("[ 课程 ]");
		} else if ("4".equals(dialogType)) {
			viewHolder.text_msg_textContent.setTextColor(colorDefault);
			viewHolder.text_msg_textContent.setText("[ 文章 ]");
		} else if ("5".equals(dialogType)) {
			viewHolder.text_msg_textContent.setTextColor(colorBody);
			viewHolder.text_msg_textContent.setText("[ 身体数据 ]");
		} else if("6".equals(dialogType)){
			viewHolder.text_msg_textContent.setTextColor(colorDefault);
			viewHolder.text_msg_textContent.setText("[ 预约邀请 ]");
		} else {
			// Any unknown or null code falls back to desc, with a null desc shown as an empty
			// string.
			viewHolder.text_msg_textContent.setTextColor(colorDefault);
			viewHolder.text_msg_textContent.setText(item.desc == null ? "" : item.desc);
		}

		ImageLoaderUtil.displaySrcImageView(viewHolder.iv_msg_userImg, item.headurl, R.drawable.icon_def_head);
		viewHolder.text_msg_textUser.setText(item.name);
		// Concatenating with "" turns whatever getMSGTime returns into a String.
		String time = "" + new TimeFormat(context, item.time).getMSGTime();
		viewHolder.text_time.setText(time);// 时间

		// Count 0 or below hides both badges. Above 99, only text_count_more is shown, keeping its
		// layout text. From 1 to 99 the number itself is shown, so a count of 7 shows "7". Every
		// branch sets both visibilities because a cached row may still carry an earlier state.
		if (item.count < 1) {
			viewHolder.text_count.setVisibility(View.GONE);
			viewHolder.text_count_more.setVisibility(View.GONE);
		} else if (item.count > 99) {
			viewHolder.text_count.setVisibility(View.GONE);
			viewHolder.text_count_more.setVisibility(View.VISIBLE);
		} else {
			viewHolder.text_count_more.setVisibility(View.GONE);
			viewHolder.text_count.setVisibility(View.VISIBLE);
			viewHolder.text_count.setText("" + item.count);// 未读信息
		}

		// userType 1 shows the coach badge on the avatar; any other value hides it.
		if (item.userType == 1) {
			viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_coach_flag.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Child views looked up once per inflated row and attached to it as its tag.
	 */
	class ViewHolder {
		ImageView iv_msg_userImg;// 头象
		ImageView iv_coach_flag; // 头象教练标示
		TextView text_count;// 未读信息
		TextView text_count_more;
		TextView text_msg_textContent;// 消息内容
		TextView text_msg_textUser;// 发送用户名
		TextView text_time;// 时间
	}
}
