/*
 * Shows a list of like records as rows, each with the liker's avatar, nickname and relative time,
 * a label for what was liked, and a preview of a circle post, course or article. Binding follows
 * the same path as the comment adapter: one inflation per row with a cached ViewHolder, preview
 * chosen from favourType and circleType, course and article drawing handed to ViewShowUtils. There
 * is no reply dialog here. Tapping the avatar opens a profile screen chosen by the liker's
 * userType, and tapping a type 1 post preview opens its images.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.chat.util.TimeFormat;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageDiaryActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.FavourInfo;
import com.galtenor.student.entity.ImageURL;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.su.ViewShowUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MessageZanAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Kept by reference; getCount, getItem and getView read it directly, so the caller owns the
	 * list.
	 */
	private List<FavourInfo> data;

	private Context context;

	private int width;

	public MessageZanAdapter(Context context, List<FavourInfo> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.width=new ScreenInfo(context).getWidth();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A null parent means the layout's root layout params are not applied against the
			// list.
			convertView = inflater.inflate(R.layout.item_message_zan, null);
			viewHolder.viewRootCourse = convertView
					.findViewById(R.id.rl_content_course);
			viewHolder.viewRootNotCourse = convertView
					.findViewById(R.id.rl_content_not_course);
			viewHolder.rl_quanzi = (RelativeLayout) convertView
					.findViewById(R.id.rl_quanzi);
			viewHolder.rel_course = (RelativeLayout) convertView
					.findViewById(R.id.rel_course);
			viewHolder.fl_head = (FrameLayout) convertView
					.findViewById(R.id.fl_head);
			viewHolder.zan_head = (ImageView) convertView
					.findViewById(R.id.zan_head);
			viewHolder.iv_coach_flag = (ImageView) convertView
					.findViewById(R.id.iv_coach_flag);
			viewHolder.zan_nick = (TextView) convertView
					.findViewById(R.id.zan_nick);
			viewHolder.zan_tiem = (TextView) convertView
					.findViewById(R.id.zan_tiem);
			viewHolder.text_zan_type = (TextView) convertView
					.findViewById(R.id.text_zan_type);
			viewHolder.textContent = (TextView) convertView
					.findViewById(R.id.text_content);
			// These views are searched inside rl_quanzi, so they all belong to the post-preview
			// block.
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

			// Caching the holder on the row lets recycled rows skip the lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FavourInfo fItem = data.get(position);

		String content=null;
		// A like on a course has no circle; the thrown exception is caught and content stays null,
		// which hides textContent below.
		try {
			content = fItem.circle.content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Blank or whitespace-only text hides the line, since " " trims to "".
		if(content!=null&&!"".equals(content.trim())){
			viewHolder.textContent.setVisibility(View.VISIBLE);
			viewHolder.textContent.setText(content);
		}else{
			viewHolder.textContent.setVisibility(View.GONE);
		}
		
		final Member member = fItem.member;

		int favourType = fItem.favourType;
		// favourType 0 shows a post-like label and preview, and 1 shows a course-like label and
		// preview. For other values, or a null circle, the label and preview keep the recycled
		// row's state.
		if (favourType == 0) {
			final CircleInfo circle = fItem.circle;
			if (circle != null) {
				viewHolder.text_zan_type.setText("赞了这条动态：");
				switch (circle.circleType) {
				// For a type 1 post the text appears as tv_title in the preview block, so the
				// separate text line is hidden.
				case 1:
					viewHolder.textContent.setVisibility(View.GONE);
					viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
					viewHolder.rel_course.setVisibility(View.GONE);
					viewHolder.tv_sign_article.setVisibility(View.GONE);
					viewHolder.tv_name.setText(circle.member.nick);
					viewHolder.tv_title.setText(circle.content);
					String head = circle.member.head;
					ImageLoaderUtil.displaySrcImageView(viewHolder.iv_pic,
							head, R.drawable.icon_def_head);
					// Captures this row's circle and opens the image pager at page 0, passing ""
					// when the post text is null.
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
				case 2:
					viewHolder.rl_quanzi.setVisibility(View.GONE);
					viewHolder.rel_course.setVisibility(View.VISIBLE);
					CourseInfo course = circle.course;
					// A new course holder is built per bind around this row's cached roots, so
					// ViewShowUtils draws into the right row.
					ViewShowUtils.ViewHolderCourse vhCourese=new ViewShowUtils.ViewHolderCourse();
					vhCourese.viewRootCourse=viewHolder.viewRootCourse;
					vhCourese.viewRootNotCourse=viewHolder.viewRootNotCourse;
					ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.RelativeLayout, vhCourese, context, course,
							null, ViewShowUtils.UITypeFrom.Univer);
					break;
				case 3:
					// The click handler, name and title are reset because a recycled row may carry
					// a type 1 post's handler and text.
					viewHolder.rl_quanzi.setVisibility(View.VISIBLE);
					viewHolder.rel_course.setVisibility(View.GONE);
					viewHolder.rl_quanzi.setOnClickListener(null);
					viewHolder.tv_name.setText("");
					viewHolder.tv_title.setText("");
					NewArticleInfo article = circle.article;
					ViewShowUtils.ViewHodlerArticle tmpVh = new  ViewShowUtils.ViewHodlerArticle();
					tmpVh.viewRootArticle=viewHolder.viewRootArticle;
					tmpVh.viewRootNotArticle=viewHolder.viewRootNotArticle;
					ViewShowUtils.showArticle(tmpVh, context,
							article);
					break;
				}
			}
		} else if (favourType == 1) {
			viewHolder.text_zan_type.setText("赞了这个课程：");
			viewHolder.rl_quanzi.setVisibility(View.GONE);
			viewHolder.rel_course.setVisibility(View.VISIBLE);
			// The course comes from the like record itself, not from a circle.
			CourseInfo course = fItem.course;
			ViewShowUtils.ViewHolderCourse vhCourese=new ViewShowUtils.ViewHolderCourse();
			vhCourese.viewRootCourse=viewHolder.viewRootCourse;
			vhCourese.viewRootNotCourse=viewHolder.viewRootNotCourse;
			ViewShowUtils.showCourse(ViewShowUtils.LayoutParamsType.RelativeLayout, vhCourese, context, course, null,
					ViewShowUtils.UITypeFrom.Univer);
		}

		// Only userType 0 hides the flag; any other value shows it.
		if (member.userType == 0) {
			viewHolder.iv_coach_flag.setVisibility(View.GONE);
		} else {
			viewHolder.iv_coach_flag.setVisibility(View.VISIBLE);
		}
		String headurl = member.head;
		ImageLoaderUtil.displaySrcImageView(viewHolder.zan_head, headurl,
				R.drawable.icon_def_head);
		viewHolder.zan_nick.setText(member.nick);
		// createTime must follow "yyyy-MM-dd HH:mm:ss"; its millisecond value feeds TimeFormat for
		// the displayed text.
		Date toDate = DateTool.StringToDate(fItem.createTime,
				"yyyy-MM-dd HH:mm:ss");
		String dateToString = new TimeFormat(context, toDate.getTime())
				.getDetailTime();
		viewHolder.zan_tiem.setText(dateToString);

		viewHolder.fl_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent;

				// userType 1 or 2 opens UserInfoActivity and every other value opens
				// DynamicActivity; both get the member id, userType and attention "1".
				if (member.userType == 1
						|| member.userType == 2) {
					intent = new Intent(context, UserInfoActivity.class);

				} else {
					intent = new Intent(context, DynamicActivity.class);

				}
				intent.putExtra("memberId", member.memberId);
				intent.putExtra("userType", member.userType);
				intent.putExtra("attention", "1");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Views looked up once per inflated row and reused on each later bind.
	 */
	class ViewHolder {
		FrameLayout fl_head;
		ImageView iv_coach_flag;
		ImageView zan_head;
		TextView zan_nick;
		TextView text_zan_type;
		TextView zan_tiem;
		RelativeLayout rel_course;
		TextView textContent;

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
	public interface IAdapterOnClickListener{
		public void huifu();
	}
}
