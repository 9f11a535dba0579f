/*
 * Binds CourseInfo items to item_course rows: name, length in days, duration, trainee count,
 * background, author head and a machine-type icon. A tap on a row opens the course detail screen
 * for that courseId. Views are looked up again on every call rather than cached, and every field
 * is rewritten, so a recycled row shows only the current course.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galtenor.student.R;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ViewTool;

import java.util.List;

/**
 * 课程列表适配器
 */
public class CourseAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference and read directly by getCount and getView, so it must not be null.
	 */
	private List<CourseInfo> data;

	public CourseAdapter(Context context, List<CourseInfo> data) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course, null);
		}
		final CourseInfo course = data.get(position);
		ImageView iv_bg = (ImageView) convertView.findViewById(R.id.iv_course_bg);
		ImageView iv_head = (ImageView) convertView.findViewById(R.id.civ_head);
		TextView course_name = (TextView) convertView.findViewById(R.id.text_course_name);
		ImageView iv_type = (ImageView) convertView.findViewById(R.id.iv_course_type);
		TextView number = (TextView) convertView.findViewById(R.id.text_train_count);
		TextView time = (TextView) convertView.findViewById(R.id.text_course_time);
		TextView read = (TextView) convertView.findViewById(R.id.text_people_num);
		course_name.setText(course.courseName);
		// Only a value of 1 shows the single-session label; any other value, including 0, shows
		// "共N天", so 5 gives 共5天.
		if (1 == course.courseDays) {
			number.setText("单次训练");
		} else {
			number.setText("共" + course.courseDays + "天");
		}
		// courseLong is in milliseconds: 90000 becomes 90 seconds. When it is 0 the text is
		// cleared.
		if (0 != course.courseLong) {
			int seconds = course.courseLong / 1000;
			time.setText(DateTool.second2StandardTime(seconds));
		} else {
			time.setText("");
		}
		// The count is joined to the 人在练 suffix, so 12 becomes 12人在练.
		read.setText(course.courseTrain + "人在练");
		ImageLoaderUtil.displaySrcImageView(iv_bg, course.courseImage, R.drawable.bg_train_add);
		// With a null or empty head, any pending load is cancelled and iv_head shows the default head.
		if (null != course.head && !course.head.equals("")) {
			ImageLoader.getInstance().displayImage(course.head, iv_head);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(iv_head);
			iv_head.setImageResource(R.drawable.icon_def_head);
		}

		// ViewTool picks the type icon from courseMachine.
		ViewTool.setCourseType(course.courseMachine, iv_type);
		// Each call sets a new listener that replaces the recycled row's old one, so a tap always
		// uses this position's courseId.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CourseDetailNewActivity.class);
				intent.putExtra("courseId", course.courseId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
