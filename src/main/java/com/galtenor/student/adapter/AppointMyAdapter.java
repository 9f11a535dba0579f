/*
 * Renders the user's appointment list. Each AppointMy row shows the weekday, date, start–end time,
 * coach avatar and name, and a state label. getView parses beginTime and endTime with
 * DateTool.parse_06, reformats them with format_4 and cuts the result on dashes to build the shown
 * pieces. The flag field picks the label text and its color. Rows are recycled through a
 * ViewHolder kept in the view tag, and nofity swaps in a new list and redraws.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.AppointMy;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointMyAdapter extends BaseAdapter {

    private List<AppointMy> data;

    private LayoutInflater inflater;

    private Context mContext;

    public AppointMyAdapter(Context context, List<AppointMy> data) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.data = data;
    }

    public void nofity(ArrayList<AppointMy> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        ViewHolder vh;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.appoint_framgent_my_apponit_ls_item, null);
            vh = new ViewHolder();

            vh.tv_weekday = (TextView) itemView.findViewById(R.id.item_tv_weekday);
            vh.tv_date = (TextView) itemView.findViewById(R.id.item_tv_date);
            vh.tv_time_region_val = (TextView) itemView.findViewById(R.id.item_tv_time_region_val);
            vh.iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            vh.tv_username = (TextView) itemView.findViewById(R.id.tv_username);
            vh.tv_state = (TextView) itemView.findViewById(R.id.tv_state);

            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }

        // Every field below is rewritten on each bind, because a recycled row still holds the
        // previous entry's values.
        final AppointMy item = data.get(position);

        //解析时间
        Date beginTime = DateTool.parse_06(item.beginTime);
        Date endTime = DateTool.parse_06(item.endTime);
        //取出数据
        String beginTimeArray[] = DateTool.format_4(beginTime).split("-");
        String endTimeArray[] = DateTool.format_4(endTime).split("-");

        //week
        String tv_weekStr = DateTool.getWeekStr(beginTime);
        // With fields Y-M-D-h-m, indexes 1 and 2 give the date text M.D and indexes 3 and 4 give
        // h:m. The end takes only its hour and minute, so the row reads h:m-h:m under the start's
        // date.
        String tv_DateStr = beginTimeArray[1] + "." + beginTimeArray[2];
        String tv_TimeStrStart = beginTimeArray[3] + ":" + beginTimeArray[4];
        String tv_TimeStrEnd = endTimeArray[3] + ":" + endTimeArray[4];

        ImageLoaderUtil.displaySrcImageView(vh.iv_user_icon, item.curl, R.drawable.icon_def_head);
        vh.tv_weekday.setText(tv_weekStr);
        vh.tv_date.setText(tv_DateStr);
        vh.tv_time_region_val.setText(tv_TimeStrStart + "-" + tv_TimeStrEnd);
        vh.tv_username.setText(item.coachName);
        // The wait color is set first as the default. Only flag 2 replaces it, so every other flag
        // value is drawn in the wait color.
        vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.appoint_tv_state_wait));

        // Flags 1 and 9 share the waiting-for-confirmation label. 2 is success, 0 is invalid and
        // -1 is expired. Other flag values set no label text here.
        if (item.flag == 1 || item.flag == 9) {

            vh.tv_state.setText("等待确认");
        } else if (item.flag == 2) {

            vh.tv_state.setText("成功");
            vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.appoint_tv_state_success));
        } else if (item.flag == 0) {

            vh.tv_state.setText("失效");
        } else if (item.flag == -1) {

            vh.tv_state.setText("过期");
        }
        return itemView;
    }

    class ViewHolder {
        TextView tv_weekday;
        TextView tv_date;
        TextView tv_time_region_val;
        ImageView iv_user_icon;
        TextView tv_username;
        TextView tv_state;
    }
}
