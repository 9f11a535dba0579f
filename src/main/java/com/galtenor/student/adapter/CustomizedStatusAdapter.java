/*
 * Renders a vertical progress timeline of customization steps in a list. Each row shows an icon, a
 * title, a description and a timestamp, with connector lines above and below the icon. A step
 * counts as reached when its lsat string is non-empty. Each row compares its own value with the
 * previous row's to choose red or gray connectors and a red, animated or gray icon. The red and
 * gray drawable arrays hold four entries indexed by row position, so only the first four rows can
 * get a static icon.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.CustomizedStatus;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ViewTool;

import java.util.List;

public class CustomizedStatusAdapter extends BaseAdapter {

    private Context context;
    private List<CustomizedStatus> statusList;
    private LayoutInflater inflater;

    /**
     * Both arrays are indexed by row position in the order commit, wait, make, complete. Rows at
     * position 4 or later get no static icon from them.
     */
    private int redIds[] = {R.drawable.img_commit_red, R.drawable.img_wait_red, R.drawable.img_make_red, R.drawable.img_complete_red};
    private int grayIds[] = {R.drawable.img_commit_gray, R.drawable.img_wait_gray, R.drawable.img_make_gray, R.drawable.img_complete_gray};

    private int currentPosition = 0;

    public CustomizedStatusAdapter(Context context, List<CustomizedStatus> statusList) {
        this.context = context;
        this.statusList = statusList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return statusList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the CustomizedStatus entry; callers that need the entry
        // must read the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visibility and color below is set again on each call instead
        // of relying on the inflated defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_customized_status, null);
        }

        View pre_line = convertView.findViewById(R.id.view_pre_line);
        View next_line = convertView.findViewById(R.id.view_next_line);
        View bottom_line = convertView.findViewById(R.id.view_bottom_line);

        ImageView iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

        // pre_time stays null on row 0, and the checks below treat null the same as an empty
        // string, meaning the previous step is not reached.
        String pre_time = null, cur_time, next_time;
        if ((position - 1) >= 0) {
            pre_time = statusList.get(position - 1).lsat;
        }
        cur_time = statusList.get(position).lsat;
        if (position < statusList.size() - 1) {
            next_time = statusList.get(position + 1).lsat;
        }

        // All three lines are made visible first because a recycled view may still have them
        // hidden from being the last row.
        pre_line.setVisibility(View.VISIBLE);
        next_line.setVisibility(View.VISIBLE);
        bottom_line.setVisibility(View.VISIBLE);
        // First row hides the upper line and paints the lower one red. Last row hides the lower
        // lines and paints the upper one gray only when neither it nor the previous step has a
        // time. Middle rows are red on both sides when reached, red above and gray below when only
        // the previous step is reached, and gray otherwise. Example: times [t0, t1, "", ""] make
        // row 2 red above and gray below, and row 3 gray above.
        if (position == 0) {
            pre_line.setVisibility(View.INVISIBLE);
            next_line.setBackgroundColor(context.getResources().getColor(R.color.red));
        } else if (position == statusList.size() - 1) {
            ViewTool.setViewsGone(next_line, bottom_line);
            if ((cur_time == null || cur_time.equals("")) && (pre_time == null || pre_time.equals(""))) {
                pre_line.setBackgroundColor(context.getResources().getColor(R.color.ccaccd1));
            } else {
                pre_line.setBackgroundColor(context.getResources().getColor(R.color.red));
            }
        } else {
            if (cur_time != null && !cur_time.equals("")) {
                pre_line.setBackgroundColor(context.getResources().getColor(R.color.red));
                next_line.setBackgroundColor(context.getResources().getColor(R.color.red));
            } else if (pre_time != null && !pre_time.equals("")) {
                pre_line.setBackgroundColor(context.getResources().getColor(R.color.red));
                next_line.setBackgroundColor(context.getResources().getColor(R.color.ccaccd1));
            } else {
                pre_line.setBackgroundColor(context.getResources().getColor(R.color.ccaccd1));
                next_line.setBackgroundColor(context.getResources().getColor(R.color.ccaccd1));
            }
        }

        // Icon state 1 marks a reached step (red), 2 the first step after the last reached one
        // (animated), and 3 a later unreached step (gray).
        if (cur_time != null && !cur_time.equals("")) {
            setImageIcon(1, position, iv_status);
        } else if (pre_time != null && !pre_time.equals("")) {
            setImageIcon(2, position, iv_status);
        } else {
            setImageIcon(3, position, iv_status);
        }

        tv_title.setText(statusList.get(position).lsubject != null ? statusList.get(position).lsubject : "");
        // Only a non-empty timestamp is formatted through DateTool.stamp2Time; otherwise the text
        // is cleared so a recycled row does not keep the old time.
        tv_time.setText(cur_time != null && !cur_time.equals("") ? DateTool.stamp2Time(cur_time) : "");
        tv_desc.setText(statusList.get(position).lsdesc != null ? statusList.get(position).lsdesc : "");

        return convertView;
    }

    /**
     * State 2 applies at any position. States 1 and 3 set an image only for positions 0 to 3;
     * beyond that the ImageView keeps whatever drawable it already had.
     */
    private void setImageIcon(int Status, int position, ImageView imageView) {
        if (Status == 1) {//Image.Red
            if (position < redIds.length) {
                imageView.setImageResource(redIds[position]);
            }
        }
        if (Status == 2) {//AnimationDrawable
            // The frame resource must be an animation-list so that getDrawable returns an
            // AnimationDrawable; start() then begins playing its frames.
            imageView.setImageResource(R.drawable.anima_frame_customized);
            AnimationDrawable aDrawable = (AnimationDrawable) imageView.getDrawable();
            aDrawable.start();
        }
        if (Status == 3) {//Image.Gray
            if (position < redIds.length) {
                imageView.setImageResource(grayIds[position]);
            }
        }
    }
}
