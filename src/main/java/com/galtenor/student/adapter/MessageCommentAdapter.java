/*
 * Shows a list of comment records as rows, each pairing the commenter's avatar, nickname, relative
 * time and text with a preview of the item the comment belongs to: a circle post, a course or an
 * article. getView inflates a row once and caches its sub-views in a ViewHolder tag. On each bind
 * it picks the preview from belongType and, for posts, from circleType, and hands course and
 * article previews to ViewShowUtils. Tapping a row opens a bottom reply dialog whose send button
 * posts a JSON reply through HttpUtil; on success it closes the dialog and calls the registered
 * listener's huifu. That dialog and its input box live in adapter fields, so every row shares them
 * and each tap replaces them. Tapping the avatar opens a profile screen chosen by the commenter's
 * userType.
 */
package com.galtenor.student.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.chat.util.TimeFormat;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CommentInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.MyTextView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Kept by reference and read directly by getCount, getItem and getView, so the caller owns the
	 * list and its changes show on the next bind.
	 */
	private List<CommentInfo> data;

	private Context context;

	/**
	 * Input box of the most recently opened reply dialog; the send handler reads this field rather
	 * than a local, so it always sees the last dialog opened.
	 */
	private EditText et_huifu;

	/**
	 * Last reply dialog opened from any row; the success callback dismisses whatever this field
	 * holds at that moment.
	 */
	private Dialog dialog;
	
	/**
	 * Called after each successful reply with no null check, so it should be set before a user can
	 * send one.
	 */
	private IAdapterOnClickListener iAdapterOnClickListener;

	public MessageCommentAdapter(Context context, List<CommentInfo> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
	}
	
	public void setIAdapterOnClickListener(
			IAdapterOnClickListener iAdapterOnClickListener) {
		this.iAdapterOnClickListener = iAdapterOnClickListener;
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
		// The position doubles as the id, so ids are not stable when the list is reordered or
		// changed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout's root layout params are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.item_message_comment, null);
			viewHolder.viewRootCourse = convertView
					.findViewById(R.id.rl_content_course);
			viewHolder.viewRootNotCourse = convertView
					.findViewById(R.id.rl_content_not_course);
			viewHolder.viewRootContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			viewHolder.rl_quanzi = (RelativeLayout) convertView
					.findViewById(R.id.rl_quanzi);
			viewHolder.rel_course = (RelativeLayout) convertView
					.findViewById(R.id.rel_course);
			viewHolder.fl_content = (FrameLayout) convertView
					.findViewById(R.id.fl_content);
			viewHolder.fl_head = (FrameLayout) convertView
					.findViewById(R.id.fl_head);
			viewHolder.iv_coach_flag = (ImageView) convertView
					.findViewById(R.id.iv_coach_flag);
			viewHolder.zan_head = (ImageView) convertView
					.findViewById(R.id.zan_head);
			viewHolder.zan_nick = (TextView) convertView
					.findViewById(R.id.zan_nick);
			viewHolder.zan_tiem = (TextView) convertView
					.findViewById(R.id.zan_tiem);
			viewHolder.text_com_content = (TextView) convertView
					.findViewById(R.id.text_com_content);
			viewHolder.comment_content = (MyTextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.reply_content = (MyTextView) convertView
					.findViewById(R.id.reply_content);
			viewHolder.textContent = (TextView) convertView
					.findViewById(R.id.text_content);
			// These four views are looked up inside rl_quanzi, so they belong to the post-preview
			// block rather than the whole row.
			viewHolder.iv_pic = (ImageView) viewHolder.rl_quanzi
					.findViewById(R.id.iv_pic);
			viewHolder.tv_name = (TextView) viewHolder.rl_quanzi
					.findViewById(R.id.tv_name);
			viewHolder.tv_title = (TextView) viewHolder.rl_quanzi
					.findViewById(R.id.tv_title);
			viewHolder.tv_sign_article = (TextView) viewHolder.rl_quanzi
					.findViewById(R.id.tv_sign_article);
			viewHolder.viewRootArticle = convertView
					.findViewById(R.id.rl_content_article);
			viewHolder.viewRootNotArticle = convertView
					.findViewById(R.id.rl_content_not_article);
			// The holder is stored on the row so recycled rows skip the findViewById calls on
			// later binds.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CommentInfo cItem = data.get(position);
		String content = null;
		// Items with no circle, such as course comments, throw here; the catch leaves content
		// null, which hides textContent below.
		try {
			content = cItem.circle.content;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Whitespace-only text counts as empty: "  " trims to "" and the view is hidden.
		if (content != null && !"".equals(content.trim())) {
			viewHolder.textContent.setVisibility(View.VISIBLE);
			viewHolder.textContent.setText(content);
		} else {
			viewHolder.textContent.setVisibility(View.GONE);
		}
		final Member commentMember = cItem.commentMember;
		final Member belongMember = cItem.belongMember;

		final int belongType = cItem.belongType;
		// belongType 0 renders cItem.circle and 1 renders cItem.course; for any other value, or a
		// null circle, the preview views keep whatever state the recycled row already had.
		if (belongType == 0) {
			final CircleInfo circle = cItem.circle;
			if (circle != null) {
				switch (circle.circleType) {
				case 1:
					// For a type 1 post the text appears in tv_title inside the preview block, so
					// the separate text line is hidden.
					viewHolder.textContent.setVisibility(View.GONE);
					viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
					viewHolder.rel_course.setVisibility(View.GONE);
					viewHolder.tv_name.setText(circle.member.nick);
					viewHolder.tv_title.setText(circle.content);
					viewHolder.tv_sign_article.setVisibility(View.GONE);
					String head = circle.member.head;
					ImageLoaderUtil.displaySrcImageView(viewHolder.iv_pic,
							head, R.drawable.icon_def_head);
					// The listener captures this row's circle and opens the image pager at page 0
					// with the post's images, passing "" when the text is null.
					viewHolder.rl_quanzi.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String content = circle.content;
							List<ImageURL> imageList = circle.record.imageList;
							Intent intent = new Intent(context,
									ImageViewPageDiaryActivity.class);
							// 图片集数据
							// 点击的当前第几页
							intent.putExtra("position", 0);
							intent.putExtra("datas", (Serializable) imageList);
							intent.putExtra("content", content == null ? ""
									: content);
							context.startActivity(intent);
						}
					});
					break;
				// A fresh ViewHolderCourse is built on each bind around the cached course roots,
				// so ViewShowUtils draws into this row's views.
				case 2:
					viewHolder.rl_quanzi.setVisibility(View.GONE);
					viewHolder.rel_course.setVisibility(View.VISIBLE);
					CourseInfo course = circle.course;
					ViewShowUtils.ViewHolderCourse vhCourese = new ViewShowUtils.ViewHolderCourse();
					vhCourese.viewRootCourse = viewHolder.viewRootCourse;
					vhCourese.viewRootNotCourse = viewHolder.viewRootNotCourse;
					ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.RelativeLayout,
							vhCourese, context, course, null,
							ViewShowUtils.UITypeFrom.Univer);
					break;
				// The listener, name and title are cleared because a recycled row may still hold a
				// type 1 post's click handler and text; the article itself is drawn through the
				// cached article roots.
				case 3:
					viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
					viewHolder.rel_course.setVisibility(View.GONE);
					viewHolder.rl_quanzi.setOnClickListener(null);
					viewHolder.tv_name.setText("");
					viewHolder.tv_title.setText("");
					NewArticleInfo article = circle.article;
					ViewShowUtils.ViewHodlerArticle tmpVh = new ViewShowUtils.ViewHodlerArticle();
					tmpVh.viewRootArticle = viewHolder.viewRootArticle;
					tmpVh.viewRootNotArticle = viewHolder.viewRootNotArticle;
					ViewShowUtils.showArticle(tmpVh, context, article);
					break;
				}
			}
		} else if (belongType == 1) {
			viewHolder.rl_quanzi.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.VISIBLE);
			CourseInfo course = cItem.course;
			ViewShowUtils.ViewHolderCourse vhCourese = new ViewShowUtils.ViewHolderCourse();
			vhCourese.viewRootCourse = viewHolder.viewRootCourse;
			vhCourese.viewRootNotCourse = viewHolder.viewRootNotCourse;
			ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.RelativeLayout,
					vhCourese, context, course, null, ViewShowUtils.UITypeFrom.Univer);
		}

		// userType 0 hides the flag; every other value shows it.
		if (commentMember.userType == 0) {
			viewHolder.iv_coach_flag.setVisibility(View.GONE);
		} else {
			viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
		}
		String headurl = commentMember.head;
		ImageLoaderUtil.displaySrcImageView(viewHolder.zan_head, headurl,
				R.drawable.icon_def_head);
		viewHolder.zan_nick.setText(commentMember.nick);
		String createTime = cItem.createTime;
		// createTime must match "yyyy-MM-dd HH:mm:ss"; the parsed Date's millisecond value is what
		// TimeFormat turns into the displayed text.
		Date toDate = DateTool.StringToDate(createTime, "yyyy-MM-dd HH:mm:ss");
		String dateToString = new TimeFormat(context, toDate.getTime())
				.getDetailTime();
		viewHolder.zan_tiem.setText(dateToString);

		// commentType 0 shows comment_content and 1 shows reply_content, each given belongMember's
		// nickname; any other value leaves both views as the recycled row had them.
		if (cItem.commentType == 0) {
			viewHolder.reply_content.setVisibility(View.GONE);
			viewHolder.comment_content.setVisibility(View.VISIBLE);
			viewHolder.comment_content.setPingLun(belongMember.nick);
			viewHolder.text_com_content.setText(cItem.content);
		} else if (cItem.commentType == 1) {
			viewHolder.reply_content.setVisibility(View.VISIBLE);
			viewHolder.comment_content.setVisibility(View.GONE);
			viewHolder.reply_content.setPingLun(belongMember.nick);
			viewHolder.text_com_content.setText(cItem.content);
		}
		// The listener is replaced on every bind so it captures this row's cItem, commentMember
		// and belongType.
		viewHolder.viewRootContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog = DialogView.dialogBottom(context,
						R.layout.dialog_pinglun_huifu, true);
				dialog.setCanceledOnTouchOutside(true);
				et_huifu = (EditText) dialog.findViewById(R.id.et_huifu);
				et_huifu.setHint("回复" + commentMember.nick + ":");
				// Show the soft keyboard once the dialog has been laid out
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						// This runs 100 ms later on the thread that created the Handler, the UI
						// thread handling the click.
						InputMethodManager inputManager = (InputMethodManager) et_huifu
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_huifu, 0);
					}
				}, 100);

				TextView tv_huifu = (TextView) dialog
						.findViewById(R.id.tv_huifu);
				tv_huifu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							// commentType "1" marks a reply. belongMemberId is the author of the
							// comment being answered and oneCommentId ties the reply to that
							// comment. memberCommentId is the signed-in user. Any exception is
							// printed, so a failed send leaves the dialog open.
							JSONObject jsonObject = new JSONObject();
							String huifu = et_huifu.getText().toString();
							jsonObject.put("commentType", "1");
							jsonObject.put("belongType", belongType);
							jsonObject.put("memberCommentId", UserInfo
									.getUserInfo().getMemberId());
							jsonObject.put("belongMemberId",
									cItem.memberCommentId);
							jsonObject.put("belongId", cItem.belongId);
							jsonObject.put("oneCommentId", cItem.commentId);
							jsonObject.put("content", huifu);
							// Tag 4 is passed back as the tag argument of the callback; the
							// TypeToken lets the response be parsed as TaskResult<Map<String,
							// Object>>.
							HttpUtil.postTaskJson(4,
									"http://www.fitapp.example/app/restful/news/memberComment", jsonObject,
									new TypeToken<TaskResult<Map<String, Object>>>() {
									}.getType(),

									new DialogTaskHttpCallback.Build<Map<String, Object>>(
											context).showDialog().callback(
											new TaskHttpCallBack<Map<String, Object>>() {

												@Override
												public void success(
														int tag,
														TaskResult<Map<String, Object>> json) {
													// Only a successful result closes the dialog and
													// clears the input; on failure the typed text stays
													// so the user can resend.
													if (json.isSuccess()) {
														dialog.dismiss();
														iAdapterOnClickListener.huifu();
														et_huifu.setText("");
													}

												}
											}).build());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		viewHolder.fl_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;

				// userType 1 or 2 opens UserInfoActivity and any other value, including 0, opens
				// DynamicActivity; both get memberId, userType and attention "1".
				if (commentMember.userType == 1 || commentMember.userType == 2) {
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

	/**
	 * Views found once when a row is inflated and reused for every later bind of that row.
	 */
	class ViewHolder {
		View viewRootContent;
		FrameLayout fl_head;
		ImageView iv_coach_flag;
		ImageView zan_head;
		TextView zan_nick;
		TextView text_zan_type;
		TextView zan_tiem;
		TextView text_com_content;
		MyTextView comment_content;
		MyTextView reply_content;
		RelativeLayout rel_course;
		TextView textContent;

		FrameLayout fl_content;

		View viewRootCourse;
		View viewRootNotCourse;

		View viewRootArticle;
		View viewRootNotArticle;

		ImageView iv_pic;
		TextView tv_name;
		TextView tv_title;

		RelativeLayout rl_quanzi;
		TextView tv_sign_article;

	}
	
	/**
	 * Lets the host react, for example by reloading, once a reply has been posted successfully.
	 */
	public interface IAdapterOnClickListener {
		public void huifu();
	}
}
