/*
 * Shows course rows for a course-management list, using a ViewHolder so each row's views are
 * looked up once. nofity swaps in a new list and redraws, and getCount treats a null list as
 * empty. Each getView fills the title, trainee count, type icon, new marker, day count and
 * duration, then the head and background images. It also sizes the row from the screen width so
 * that width to height stays at 360:165.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ViewTool;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends BaseAdapter {
    private List<CourseInfo> data;
    private Context ctx;
    private LayoutInflater inflater;
    public boolean isEditting; // 编辑中

    /**
     * Replaces the list reference rather than copying its items, then asks the list view to rebind
     * the visible rows.
     */
    public void nofity(ArrayList<CourseInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public CourseListAdapter(Context context, List<CourseInfo> data) {
        this.ctx = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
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
     * Holds the views found once when a row is inflated and stored as the row's tag, so reused
     * rows skip findViewById.
     */
    class ViewHolder {
        ImageView ivUserHead, ivCoachSign, ivBg, ivTypeSign, ivCbx;
        TextView tvTitle, tvNumber, tvTime, tvReadCount;
        ImageView image_new;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder vh = null;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_course_manage_list, null);

            vh = new ViewHolder();
            vh.ivUserHead = (ImageView) itemView.findViewById(R.id.iv_user_head);
            vh.ivCoachSign = (ImageView) itemView.findViewById(R.id.iv_coach_sign);
            vh.ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
            vh.ivTypeSign = (ImageView) itemView.findViewById(R.id.iv_type_sign);
            vh.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            vh.tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            vh.tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            vh.tvReadCount = (TextView) itemView.findViewById(R.id.tv_read_count);
            vh.image_new = (ImageView) itemView.findViewById(R.id.image_new);
            itemView.setTag(vh);
        } else {
            // Every inflated row gets a holder as its tag, so a reused row always has one.
            vh = (ViewHolder) itemView.getTag();
        }

        CourseInfo item = data.get(position);
        vh.tvTitle.setText(item.courseName);
        vh.tvReadCount.setText(item.courseTrain + "人在练");
        ViewTool.setCourseType(item.courseMachine, vh.ivTypeSign);
        {
            // Only an isNew of 1 shows the marker; any other value hides it, so a recycled row
            // does not keep it.
            if (item.isNew == 1) {
                vh.image_new.setVisibility(View.VISIBLE);
            } else {
                vh.image_new.setVisibility(View.GONE);
            }

            if (item.courseDays == 1) {
                vh.tvNumber.setText("单次训练");
            } else {
                vh.tvNumber.setText("共" + item.courseDays + "天");
            }

            // Milliseconds to seconds by integer division truncates: 59999 gives 59. A value of 0
            // clears the time text.
            if (item.courseLong != 0) {
                int parseInt = item.courseLong;
                int seconds = parseInt / 1000;
                vh.tvTime.setText(DateTool.second2StandardTime(seconds));
            } else {
                vh.tvTime.setText("");
            }
        }
        // A null or empty head skips the loader and shows the default head at once.
        if (!TextUtils.isEmpty(item.head)) {
            ImageLoaderUtil.displaySrcImageView(vh.ivUserHead, item.head, R.drawable.icon_def_head);
        } else {
            vh.ivUserHead.setImageResource(R.drawable.icon_def_head);
        }
        // 根据手机屏幕宽度动态设置条目的宽高
        {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The height is width*165/360 with integer division, so a screen 1080 pixels wide
            // gives 1080x495 rows. The suppression on getView covers the deprecated
            // Display.getWidth call.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, (width * 165) / 360);
            itemView.setLayoutParams(params);
        }

        ImageLoaderUtil.displaySrcImageView(vh.ivBg, item.courseImage, R.drawable.bg_train_add);

        return itemView;
    }
}
