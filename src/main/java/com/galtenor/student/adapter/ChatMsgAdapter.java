/*
 * Binds a list of RongIM Message objects to chat rows in a ListView. Messages from the other party
 * use a left layout, and all others, including those with no sender, use a right layout. getView
 * reads each message's ZanChatMessage content and parses its extra string as JSON. By the
 * content's type string it shows one content block (text, image, voice, course, body data or
 * notice) and wires a click that opens another activity. Voice rows share one MediaPlayer and one
 * Download helper created in the constructor, and a Handler cycles the voice icon every 500 ms
 * until playback completes.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galtenor.student.R;
import com.galtenor.student.act.ActDetailActivity;
import com.galtenor.student.chat.DialogBodyDataActivity;
import com.galtenor.student.chat.util.TimeFormat;
import com.galtenor.student.dongtai.ImageViewPageActivity;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.group.ReviewActivity;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.util.Download;
import com.galtenor.student.util.ImageLoaderUtil;

import io.rong.imlib.model.Message;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String memberId;
	private String targetId;
	private List<Message> mMsgList;
	/**
	 * Built once in the constructor with memory and disk caching enabled.
	 */
	final DisplayImageOptions options;
	private Context context;
	private int size;
	private Bitmap headMember;
	private Bitmap headTarget;
	private int userTypeMe;
	private int userTypeTarget;

	// 语音播放
	private MediaPlayer player;
	/**
	 * Fetches voice files by URL; prepare() is called in the constructor, before any row can start
	 * a download.
	 */
	private Download download;
	/**
	 * Animation frames for incoming voice rows; the Handler picks frame arg1 % 3, so ticks 0, 1,
	 * 2, 3 show frames 0, 1, 2, 0.
	 */
	private final Integer voiceIconLeft[] = new Integer[] {
			R.drawable.voice_icon01_left, R.drawable.voice_icon02_left,
			R.drawable.voice_icon03_left };
	/**
	 * Same frame cycle as voiceIconLeft, used for the user's own voice messages.
	 */
	private final Integer voiceIconRight[] = new Integer[] {
			R.drawable.voice_icon01_right, R.drawable.voice_icon02_right,
			R.drawable.voice_icon03_right };
	/**
	 * Shared by every voice row: set false when a clip is tapped and back to true on completion or
	 * on a setup exception, so taps during a download or playback are ignored.
	 */
	private boolean isVoice = true;

	/**
	 * memberId is the local user and must be non-null, because getItemViewType and getView call
	 * equals on it; mMsgList is kept as the same list object, so later changes to it appear once
	 * the adapter is notified.
	 */
	public ChatMsgAdapter(Context context, List<Message> mMsgList,
			String memberId, String targetId,Bitmap headMember, Bitmap headTarget, int userTypeMe, int userTypeTarget) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.memberId = memberId;
		this.targetId = targetId;
		this.mMsgList = mMsgList;
		// This snapshot is taken only here. getCount reads the live list size instead.
		size = mMsgList != null ? mMsgList.size() : 0;
		this.headMember = headMember;
		this.headTarget = headTarget;
		this.userTypeMe = userTypeMe;
		this.userTypeTarget = userTypeTarget;
		Log.i("TAG", "headMember=" + headMember + " ,headTarget=" + headTarget);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		// One player serves all rows; each new clip resets it before setting a data source.
		player = new MediaPlayer();
		download = new Download();
		download.prepare();
	}

	/**
	 * The avatar and user type fields are read on every getView, so setMember and setTarget affect
	 * only rows bound after the call.
	 */
	public void setMember(Bitmap head,int userType){
		headMember = head;
		userTypeMe = userType;
	}
	
	public void setTarget(Bitmap head,int userType){
		headTarget = head;
		userTypeTarget = userType;
	}
	/**
	 * Row layout types returned by getItemViewType; the values 0 and 1 must stay below
	 * getViewTypeCount.
	 */
	final private int TYPELEFT = 0;
	final private int TYPERIGHT = 1;

	@Override
	public int getItemViewType(int position) {
		Message message = mMsgList.get(position);
		String senderId = message.getSenderUserId();
		// Only a non-null sender different from memberId counts as incoming; a null sender id is
		// drawn as the user's own message.
		if (senderId != null && !memberId.equals(senderId)) {
			return TYPELEFT;
		} else {
			return TYPERIGHT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two type constants, so the list keeps separate recycle pools for left and
		// right rows.
		return 2;
	}

	@Override
	public int getCount() {
		return null == mMsgList ? 0 : mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = mMsgList.get(position);
		// The cast assumes every message in the list carries ZanChatMessage content.
		final ZanChatMessage msg = (ZanChatMessage) message.getContent();
		final String senderId = message.getSenderUserId();
		ViewHolder viewHolder = null;
		if (null == convertView) {
			// Both layouts expose the same view ids, so the holder fields are filled identically;
			// only the inflated resource differs.
			switch (getItemViewType(position)) {
			case TYPELEFT:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_duihua_msg_left,
						null);
				viewHolder.iv_coach_flag = (ImageView) convertView
						.findViewById(R.id.iv_coach_flag);
				viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
				viewHolder.msgTime = (TextView) convertView
						.findViewById(R.id.send_time_txt);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				// 体测数据
				viewHolder.body = (RelativeLayout) convertView.findViewById(R.id.rl_body);
				viewHolder.text_body_name = (TextView) convertView.findViewById(R.id.text_body_name);
				// 课程
				viewHolder.kecheng = (RelativeLayout) convertView
						.findViewById(R.id.kecheng);
				// 相关课程
				viewHolder.rel_course = (RelativeLayout) convertView.findViewById(R.id.rel_course);
				viewHolder.kecheng_img = (ImageView) convertView
						.findViewById(R.id.kecheng_img);
				viewHolder.kecheng_text = (TextView) convertView
						.findViewById(R.id.kecheng_text);
				// 预约
				viewHolder.rlAppoint = (RelativeLayout) convertView
						.findViewById(R.id.rl_appoint);
				viewHolder.rl_active = (RelativeLayout) convertView
						.findViewById(R.id.rl_active);
				// 图片
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.img);
				viewHolder.fl_img = (FrameLayout) convertView
						.findViewById(R.id.fl_img);
				// 语音
				viewHolder.ll_voice = (LinearLayout) convertView
						.findViewById(R.id.ll_voice);
				viewHolder.voice_img = (ImageView) convertView
						.findViewById(R.id.voice_img);
				viewHolder.voice_ll = (LinearLayout) convertView
						.findViewById(R.id.voice_ll);
				viewHolder.voice_length = (TextView) convertView
						.findViewById(R.id.voice_length);
				// 相关课程
				viewHolder.rel_course_img = (ImageView) convertView.findViewById(R.id.rel_course_img);
				viewHolder.image_course_type = (ImageView) convertView.findViewById(R.id.image_course_type);
				viewHolder.rel_course_text = (TextView) convertView.findViewById(R.id.rel_course_text);
				viewHolder.head_course = (ImageView) convertView.findViewById(R.id.head_course);
				//通知
				viewHolder.text_active_name = (TextView) convertView.findViewById(R.id.text_active_name);
				convertView.setTag(viewHolder);
				break;
			case TYPERIGHT:
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_duihua_msg_right,
						null);
				viewHolder.iv_coach_flag = (ImageView) convertView
						.findViewById(R.id.iv_coach_flag);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.head);
				viewHolder.msgTime = (TextView) convertView
						.findViewById(R.id.send_time_txt);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				// 体测数据
				viewHolder.body = (RelativeLayout) convertView.findViewById(R.id.rl_body);
				viewHolder.text_body_name = (TextView) convertView.findViewById(R.id.text_body_name);
				// 课程
				viewHolder.kecheng = (RelativeLayout) convertView
						.findViewById(R.id.kecheng);
				// 相关课程
				viewHolder.rel_course = (RelativeLayout) convertView.findViewById(R.id.rel_course);
				viewHolder.kecheng_img = (ImageView) convertView
						.findViewById(R.id.kecheng_img);
				viewHolder.kecheng_text = (TextView) convertView
						.findViewById(R.id.kecheng_text);
				// 预约
				viewHolder.rlAppoint = (RelativeLayout) convertView
						.findViewById(R.id.rl_appoint);
				viewHolder.rl_active = (RelativeLayout) convertView
						.findViewById(R.id.rl_active);
				// 图片
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.img);
				viewHolder.fl_img = (FrameLayout) convertView
						.findViewById(R.id.fl_img);
				// 语音
				viewHolder.ll_voice = (LinearLayout) convertView
						.findViewById(R.id.ll_voice);
				viewHolder.voice_img = (ImageView) convertView
						.findViewById(R.id.voice_img);
				viewHolder.voice_ll = (LinearLayout) convertView
						.findViewById(R.id.voice_ll);
				viewHolder.voice_length = (TextView) convertView
						.findViewById(R.id.voice_length);
				// 相关课程
				viewHolder.rel_course_img = (ImageView) convertView.findViewById(R.id.rel_course_img);
				viewHolder.image_course_type = (ImageView) convertView.findViewById(R.id.image_course_type);
				viewHolder.rel_course_text = (TextView) convertView.findViewById(R.id.rel_course_text);
				viewHolder.head_course = (ImageView) convertView.findViewById(R.id.head_course);
				//通知
				viewHolder.text_active_name = (TextView) convertView.findViewById(R.id.text_active_name);
				convertView.setTag(viewHolder);
				break;
			}
		} else {
			// With two view types, a recycled view always comes from the same layout as the
			// requested type, so its tag is the matching holder.
			switch (getItemViewType(position)) {
			case TYPELEFT:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case TYPERIGHT:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		// 设置头像
		if (senderId != null && !memberId.equals(senderId)) {
			
			// 判断是否是教练
			if(userTypeTarget == 1){
				viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_coach_flag.setVisibility(View.GONE);
			}
			
			if (headTarget != null) {
				viewHolder.head.setImageBitmap(headTarget);
			} else {
				viewHolder.head.setImageResource(R.drawable.icon_def_head);
			}

		} else {
			// 判断是否是教练
			if(userTypeMe == 1){
				viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_coach_flag.setVisibility(View.GONE);
			}
			
			if (headMember != null) {
				viewHolder.head.setImageBitmap(headMember);
			} else {
				viewHolder.head.setImageResource(R.drawable.icon_def_head);
			}

		}
		// 设置头部padding
		convertView.setPadding(0, 0, 0, 0);
		if (position == 0) {
			convertView.setPadding(0, 30, 0, 0);
		}
		// 设置尾部
		if (position == getCount() - 1) {
			convertView.setPadding(0, 0, 0, 30);
		}

		// 设置时间
		long nowDate = message.getSentTime();// 获取当前消息的时间
		if (position != 0) {
			long lastDate = mMsgList.get(position - 1).getSentTime();// 获取上一条消息的时间
			// A timestamp shows only when this message was sent more than 600000 ms (10 minutes)
			// after the previous one: a gap of 600000 hides it and 600001 shows it. The first row
			// always shows it.
			if (nowDate - lastDate > 10 * 60 * 1000) {
				TimeFormat timeFormat = new TimeFormat(context, nowDate);
				viewHolder.msgTime.setText(timeFormat.getDetailTime());
				viewHolder.msgTime.setVisibility(View.VISIBLE);
			} else {
				viewHolder.msgTime.setVisibility(View.GONE);
			}
		} else {
			TimeFormat timeFormat = new TimeFormat(context, nowDate);
			viewHolder.msgTime.setText(timeFormat.getDetailTime());
			viewHolder.msgTime.setVisibility(View.VISIBLE);
		}
		// 获取type和extra
		String type = msg.getZanType();
		JSONObject temp = null;
		// msgJson is empty when the extra is not valid JSON. Every branch below reads it.
		try {
			temp = new JSONObject(msg.getZanExtra());
		} catch (JSONException e1) {
			e1.printStackTrace();
			temp = new JSONObject();
		}
		final JSONObject msgJson = temp;
		// The type string picks the block: 0 text, 1 image, 2 voice, 3 course, 5 body data, and 7,
		// 8 and 9 to 11 notices. setVisible hides the others so a recycled row shows only one
		// block.
		if (type.equals("0")) {
			setVisible(viewHolder, viewHolder.content);
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(msgJson.optString("content"));
		} else if (type.equals("1")) {
			setVisible(viewHolder, viewHolder.fl_img);
			viewHolder.img.setVisibility(View.VISIBLE);
			// 图片
			String url = msgJson.optString("content");
			// The thumbnail URL gets a suffix appended, while the full-screen viewer below
			// receives the URL unchanged.
			ImageLoaderUtil.displayImageViewRound(viewHolder.img, url + "%3F500", 0);
			//显示
			JSONObject obj = new JSONObject();
	        final JSONArray ja = new JSONArray();
	        try {
				obj.put("imageUrl", msgJson.optString("content"));
				ja.put(obj);
				viewHolder.img.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageViewPageActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("from", "chat");
						intent.putExtra("datas", ja.toString());
						context.startActivity(intent);
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if (type.equals("2")) {
			setVisible(viewHolder, viewHolder.ll_voice);
			// 语音
			if (senderId != null && !memberId.equals(senderId)) {
				viewHolder.voice_img.setImageResource(R.drawable.voice_icon03_left);
			} else {
				viewHolder.voice_img.setImageResource(R.drawable.voice_icon03_right);
			}
			String vLength = msgJson.optString("voiceLength");
			viewHolder.voice_length.setText(vLength + "'s语音");
			
			final ImageView voice_img = viewHolder.voice_img;
			// Tagging the icon with its message lets the animation detect that this row view has
			// since been recycled for another message.
			voice_img.setTag(message);
			viewHolder.voice_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!isVoice){
						return;
					}else{
						isVoice = false;
					}
					// Playback begins only inside onSuccess, which hands back the location that is
					// passed to setDataSource.
					download.download(msgJson.optString("content"), true,
							new Download.AbstractDownload() {
								@Override
								public void onSuccess(String Uri) {
									//播放动画
									final Handler handler = new Handler() 
									{
										@Override 
										public void handleMessage(android.os.Message msg) 
										{
											// After destroyMedia sets player to null, the next
											// tick returns without rescheduling, which ends the
											// loop.
											if (player == null) {
												return;
											}
											if (voice_img.getTag() != message) {
												// The row view now shows another message, so no frame is drawn.
											} else if (senderId != null && !memberId.equals(senderId)) {
												// Here msg is the Handler message, and arg1 counts
												// ticks since playback started.
												voice_img.setImageResource(voiceIconLeft[msg.arg1 % 3]);
											} else {
												voice_img.setImageResource(voiceIconRight[msg.arg1 % 3]);
											}
											
											// Each tick queues the next one 500 ms later, with
											// arg1 increased and what set to the row position,
											// which is the key removeMessages uses on completion.
											android.os.Message handlerMsg = android.os.Message.obtain();
											handlerMsg.what = position;
											handlerMsg.arg1 = msg.arg1 + 1;
											sendMessageDelayed(handlerMsg, 500);
										}
									};
									try {
										// reset returns the shared player to the idle state, so a
										// new data source can be set after an earlier clip.
										player.reset();
										Log.i("TAG", "Voice=" + Uri);
										player.setDataSource(Uri);
										// prepareAsync returns at once; start and the first
										// animation tick wait for onPrepared.
										player.prepareAsync();
										player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												// Stops the animation by removing the queued ticks
												// for this position, restores the idle frame and
												// reopens voice taps.
												handler.removeMessages(position);
												if (senderId != null && !memberId.equals(senderId)) {
													voice_img.setImageResource(R.drawable.voice_icon03_left);
												} else {
													voice_img.setImageResource(R.drawable.voice_icon03_right);
												}
												isVoice = true;
											}
										});
										player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												player.start();
												android.os.Message msg = android.os.Message.obtain();
												msg.what = position;
												msg.arg1 = 0;
												handler.sendMessage(msg);
											}
										});
									} catch (IllegalArgumentException e) {
										// Each setup failure below also reopens voice taps, so a
										// later clip can still be played.
										e.printStackTrace();
										isVoice = true;
									} catch (SecurityException e) {
										e.printStackTrace();
										isVoice = true;
									} catch (IllegalStateException e) {
										e.printStackTrace();
										isVoice = true;
									} catch (IOException e) {
										e.printStackTrace();
										isVoice = true;
									}
								}
							});
				}
			});
		} else if (type.equals("3")) {
			// 相关课程
			setVisible(viewHolder, viewHolder.rel_course);
			if (message != null) {
				ImageLoaderUtil.displaySrcImageView(viewHolder.rel_course_img, msgJson.optString("imgUrl"), 0);
				// toDBC converts full-width characters to half-width before display.
				viewHolder.rel_course_text.setText(toDBC(msgJson.optString("content")));
				viewHolder.rel_course.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CourseDetailNewActivity.class);
						String courseId = msgJson.optString("contentId");
						intent.putExtra("courseId", courseId);
						context.startActivity(intent);
					}
				});
			}
		} else if (type.equals("5")) {
			setVisible(viewHolder, viewHolder.body);
			//身体数据
			viewHolder.text_body_name.setText(msgJson.optString("content") + "的身体数据");
			viewHolder.body.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DialogBodyDataActivity.class);
					// The body-data screen opens for whoever sent the message: targetId for
					// incoming rows, memberId for the user's own.
					if (senderId != null && !memberId.equals(senderId)) {
						intent.putExtra("memberId", targetId);
					} else {
						intent.putExtra("memberId", memberId);
					}
					intent.putExtra("chat", "yes");
					context.startActivity(intent);
				}
			});
		} else if (type.equals("7")) {
			setVisible(viewHolder, viewHolder.rl_active);
			viewHolder.text_active_name.setText(msgJson.optString("content"));
			viewHolder.rl_active.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 7 opens ReviewActivity with the team id from contentId plus the chat's
					// targetId.
					Intent intent = new Intent(context, ReviewActivity.class);
					intent.putExtra("teamId", msgJson.optString("contentId"));
					intent.putExtra("targetId", targetId);
					context.startActivity(intent);
				}
			});
		} else if (type.equals("8")) {
			// 通知
			setVisible(viewHolder, viewHolder.rl_active);
			viewHolder.text_active_name.setText(msgJson.optString("content"));
			viewHolder.rl_active.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GroupActivity.class);
					intent.putExtra("teamId", msgJson.optString("contentId"));
					context.startActivity(intent);
				}
			});
		} else if (type.equals("9") || type.equals("10") || type.equals("11")) {
			// 通知
			setVisible(viewHolder, viewHolder.rl_active);
			viewHolder.text_active_name.setText(msgJson.optString("content"));
			viewHolder.rl_active.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActDetailActivity.class);
					intent.putExtra("EXTRA_PARAMS_ID", msgJson.optString("contentId"));
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Hides all seven content blocks, then shows the one passed in; the avatar, badge and time
	 * views are left alone.
	 */
	private void setVisible(ViewHolder viewHolder, View view) {
		viewHolder.body.setVisibility(View.GONE);
		viewHolder.rl_active.setVisibility(View.GONE);
		viewHolder.kecheng.setVisibility(View.GONE);
		viewHolder.rel_course.setVisibility(View.GONE);
		viewHolder.fl_img.setVisibility(View.GONE);
		viewHolder.content.setVisibility(View.GONE);
		viewHolder.ll_voice.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);

	}

	// 释放 MediaPlayer 资源
	public void destroyMedia() {
		// Call this when the screen goes away; the null check makes repeated calls harmless, and
		// nulling the field also stops any icon animation at its next tick.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Caches the views found in one inflated row and is stored as that row's tag.
	 */
	class ViewHolder {
		public ImageView iv_coach_flag;
		public ImageView head;
		public TextView msgTime;
		public TextView content;
		public RelativeLayout kecheng;
		public RelativeLayout body;
		public RelativeLayout rel_course;
		public ImageView kecheng_img;
		public TextView kecheng_text;
		public RelativeLayout rl_active;
		public RelativeLayout rlAppoint;
		public FrameLayout fl_img;
		public ImageView img;
		// 语音
		public LinearLayout ll_voice;
		public ImageView voice_img;
		public LinearLayout voice_ll;
		public TextView voice_length;
		// 体测数据
		public TextView text_body_name;
		// 相关课程
		public ImageView rel_course_img;
		public ImageView image_course_type;
		public TextView rel_course_text;
		public ImageView head_course;
		//通知
		public TextView text_active_name;
	}

	/**
	 * 全角转半角
	 */
	public static String toDBC(String str) {
		// Maps the ideographic space 12288 to 32 and shifts 65281 to 65374 down by 65248 to ASCII
		// 33 to 126, so full-width A (65313) becomes 65; all other characters stay as they are.
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else {
				if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
		}
		return new String(c);
	}
}
