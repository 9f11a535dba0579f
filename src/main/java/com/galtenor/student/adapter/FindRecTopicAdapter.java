/*
 * Shows a list of advert entries, each drawn as either a course card or a topic or article banner.
 * One row layout holds both kinds. getView inflates the row once and caches the views of both
 * sub-layouts in a ViewHolder. It then switches on advertType and calls one show method, which
 * sets which root is visible so a recycled row does not keep the previous item's layout. nofity
 * replaces the whole list and redraws. Tapping a course image opens the course detail screen
 * unless the course status is 3.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.BaseAdvertVOList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewArticleInfo;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class FindRecTopicAdapter extends BaseAdapter {
	public boolean isEditting;
	private Context ctx;
	private List<BaseAdvertVOList>data;
	private LayoutInflater inflater;
	/**
	 * Stores the caller's list itself rather than a copy, so the passed list becomes the adapter's
	 * backing data.
	 */
	public void nofity(ArrayList<BaseAdvertVOList> data){
		this.data=data;
		notifyDataSetChanged();
	}
	

	public FindRecTopicAdapter(Context context,List<BaseAdvertVOList>data) {
		ctx = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before any data has
		// arrived.
		return null != data ? data.size() : 0;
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
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder vh;
		if (null == itemView) {
			itemView = inflater.inflate(R.layout.item_find_zhuanti_more, null);
			vh = new ViewHolder();
			vh.viewRootTopic = itemView.findViewById(R.id.rl_content_topic);
			// Both sub-layouts use the same ids (iv_user_head, iv_coach_sign), so each lookup is
			// scoped to its own root to get the right copy.
			vh.viewRootHead = vh.viewRootTopic.findViewById(R.id.rl_user_head);
			vh.ivImg = (ImageView) vh.viewRootTopic.findViewById(R.id.iv_img);
			vh.ivUserHead1 = (ImageView) vh.viewRootTopic.findViewById(R.id.iv_user_head);
			vh.ivCoachSign1 = (ImageView) vh.viewRootTopic.findViewById(R.id.iv_coach_sign);
			vh.tvTextView1 = (TextView) vh.viewRootTopic.findViewById(R.id.textview1);
			vh.tvTextView2 = (TextView) vh.viewRootTopic.findViewById(R.id.textview2);

            vh.viewRootCourse = itemView.findViewById(R.id.rl_content_course);
            vh.ivUserHead = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_user_head);
            vh.ivCoachSign = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_coach_sign);
			vh.ivBg = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_bg);
			vh.ivTypeSign = (ImageView) vh.viewRootCourse.findViewById(R.id.iv_type_sign);
			vh.tvTitle = (TextView) vh.viewRootCourse.findViewById(R.id.tv_title);
			vh.tvNumber = (TextView) vh.viewRootCourse.findViewById(R.id.tv_number);
			vh.tvTime = (TextView) vh.viewRootCourse.findViewById(R.id.tv_time);
			vh.tvReadCount = (TextView) vh.viewRootCourse.findViewById(R.id.tv_read_count);
			itemView.setTag(vh);
		} else
			vh = (ViewHolder) itemView.getTag();
		BaseAdvertVOList item = data.get(position);
		// Type 1 is a course, 3 a topic and 4 an article. Any other type, or a known type whose
		// payload is null, binds nothing, so a recycled row keeps whatever it last showed.
		switch (item.advertType) {
			case 1:
				if (null != item.course) {
					showDynamicCourseUI(item.course, vh);
				}
				break;
			case 3:
				if (null != item.topic) {
					showTopicUI(item.topic, vh);
				}
				break;
			case 4:
				if (null != item.article) {
					showActicleUI(item.article, vh);
				}
				break;
		}
		return itemView;
	}

	/**
	 * Hides the author head strip and the course card, and shows only the banner image and two
	 * lines of text.
	 */
	private void showTopicUI(NewArticleInfo item, ViewHolder vh) {
		vh.viewRootTopic.setVisibility(View.VISIBLE);
		vh.viewRootHead.setVisibility(View.GONE);
		vh.viewRootCourse.setVisibility(View.GONE);
		int[] screen = ComUtils.getScree(ctx);
		// The banner width is the screen width (screen[0]) and the height is 165/360 of it. For
		// example, 1080 px wide gives 1080 * 165 / 360 = 495 px tall, computed in integer math.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screen[0], screen[0] * 165 / 360);
		vh.viewRootTopic.setLayoutParams(params);
        // An empty or null image URL shows the default course background directly instead of
        // calling the loader.
        if (!TextUtils.isEmpty(item.readImage)) {
            ImageLoaderUtil.displaySrcImageView(vh.ivImg, item.readImage, R.drawable.bg_def_course);
        } else {
            vh.ivImg.setImageResource(R.drawable.bg_def_course);
        }
		vh.tvTextView1.setText(item.readName);
		vh.tvTextView2.setText(item.readSubTitle);
	}

	/**
	 * Same banner as showTopicUI, but the author head strip is also shown, with the author's
	 * avatar or a default icon.
	 */
	private void showActicleUI(NewArticleInfo item, ViewHolder vh) {
        vh.viewRootTopic.setVisibility(View.VISIBLE);
        vh.viewRootHead.setVisibility(View.VISIBLE);
        vh.viewRootCourse.setVisibility(View.GONE);
        int[] screen = ComUtils.getScree(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screen[0], screen[0] * 165 / 360);
		vh.viewRootTopic.setLayoutParams(params);
        if (!TextUtils.isEmpty(item.head)) {
            ImageLoaderUtil.displaySrcImageView(vh.ivUserHead1, item.head, R.drawable.icon_def_head);
        }
        else {
            vh.ivUserHead1.setImageResource(R.drawable.icon_def_head);
        }
        if (!TextUtils.isEmpty(item.readImage)) {
            ImageLoaderUtil.displaySrcImageView(vh.ivImg, item.readImage, R.drawable.bg_def_course);
        } else {
            vh.ivImg.setImageResource(R.drawable.bg_def_course);
        }
        vh.tvTextView1.setText(item.readName);
        vh.tvTextView2.setText(item.readSubTitle);
    }

	/**
	 * Hides the banner and fills the course card: name, trainee count, day count, duration,
	 * creator avatar and background image.
	 */
	private void showDynamicCourseUI(CourseInfo item, ViewHolder vh) {
        vh.viewRootTopic.setVisibility(View.GONE);
        vh.viewRootCourse.setVisibility(View.VISIBLE);
        vh.tvTitle.setText(item.courseName);
        vh.tvReadCount.setText(item.courseTrain + "人在练");
        // A courseDays of 1 shows a single-session label. Any other value shows a total, for
        // example 7 gives "共7天".
        if (item.courseDays == 1) {
			vh.tvNumber.setText("单次训练");
        } else vh.tvNumber.setText("共" + item.courseDays + "天");
        // courseLong is in milliseconds and is cut to whole seconds. For example, 90000 gives 90
        // and 1500 gives 1. A value of 0 clears tvTime.
        if (item.courseLong != 0) {
			int parseInt = item.courseLong;
			int seconds = parseInt / 1000;
			vh.tvTime.setText(DateTool.second2StandardTime(seconds));
		} else {
			vh.tvTime.setText("");
		}
        if (!TextUtils.isEmpty(item.head)) {//创建人的头像
            ImageLoaderUtil.displaySrcImageView(vh.ivUserHead, item.head, R.drawable.icon_def_head);
        }
		else {
			vh.ivUserHead.setImageResource(R.drawable.icon_def_head);
		}
        int[] screen = ComUtils.getScree(ctx);
        // Reuses the card's existing layout params and changes only the height, using the same
        // 165/360 ratio as the banners.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.viewRootCourse.getLayoutParams();
        params.height = screen[0] * 165 / 360;
        ImageLoaderUtil.displaySrcImageView(vh.ivBg, item.courseImage, R.drawable.bg_train_add);
		// Copied into finals so the click listener keeps this item's values. The listener is set
		// again on every bind, so a recycled row acts for the course it currently shows.
		final String courseId = item.courseId;
		final int status = item.status;
		vh.ivBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A status of 3 shows a short "deleted" toast instead of opening the detail
				// screen.
				if (3 != status) {
					Intent intent = new Intent(ctx, CourseDetailNewActivity.class);
					intent.putExtra("courseId", courseId);
					ctx.startActivity(intent);
				} else ToastTool.showShortMsg(ctx, "该信息已被删除");
			}
		});
	}

	/**
	 * Caches the views of both sub-layouts so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		View viewRootTopic;
		View viewRootHead;
		ImageView ivImg;
		ImageView ivUserHead1;
		ImageView ivCoachSign1;
		TextView tvTextView1;
		TextView tvTextView2;


		View viewRootCourse;
		ImageView ivUserHead;
		ImageView ivCoachSign;
		ImageView ivBg;
		ImageView ivCbx;
		ImageView ivTypeSign;
		TextView tvTitle;
		TextView tvNumber;
		TextView tvTime;
		TextView tvReadCount;
	}
}
