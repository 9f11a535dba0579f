/*
 * Fills a grid of a coach's time slots from AppointSchedu items, one cell per slot. getView sizes
 * each cell from the screen size and colors it by the slot's state. If the slot is selected, it
 * then overrides the colors, text and text size to show the start–end range. Cells are recycled
 * through a ViewHolder in the view tag, and nofity swaps in a new list and redraws.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.AppointSchedu;
import com.galtenor.student.util.ComUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: ( 教练时间显示适配器 )
 * </p>
 */

public class AppointScheduAdapter extends BaseAdapter {

    private List<AppointSchedu> data;

    private LayoutInflater inflater;

    private Context mContext;

    public AppointScheduAdapter(Context context, List<AppointSchedu> data) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void nofity(ArrayList<AppointSchedu> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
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
            itemView = inflater.inflate(R.layout.appoint_activity_main_gv_item, null);
            vh = new ViewHolder();

            vh.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            itemView.setTag(vh);
        } else {
            vh = (ViewHolder) itemView.getTag();
        }

        final AppointSchedu obj = data.get(position);
        // The screen size is read again on every bind. Only its first element feeds the cell
        // height.
        final int[] scree = ComUtils.getScree(mContext);
        //高度 = 屏幕宽度 / 4 * 0.618
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (scree[0] * 1 / 4 * 0.618));
        itemView.setLayoutParams(params);

        vh.tv_time.setText(obj.workTime);

        //状态
        AppointSchedu.State enumState = AppointSchedu.State.intToValue(obj.state);
        //设置字号
        final float textSize1 = mContext.getResources().getDimension(R.dimen.sp_lv3);
        final float textSize2 = mContext.getResources().getDimension(R.dimen.sp_lv4);
        vh.tv_time.setTextSize(ComUtils.px2sp(mContext, textSize1));

        // Each listed state sets both the background and the text color. The selection block below
        // runs after this, so its colors win.
        switch (enumState) {
            //空闲
            case IDLE:
            //进行中
            case UNDERWAY:
                itemView.setBackgroundColor(mContext.getResources().getColor(R.color.appoint_tv_bg_idel));
                vh.tv_time.setTextColor(mContext.getResources().getColor(R.color.appoint_tv_idel));
                break;

            //已预约
            case OCCUPIED:
            case DISABLE:
                itemView.setBackgroundColor(mContext.getResources().getColor(R.color.appoint_tv_bg_disable));
                vh.tv_time.setTextColor(mContext.getResources().getColor(R.color.appoint_tv_disable));
                break;
        }
        //选中状态
        if (obj.selectState) {

            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.appoint_tv_bg_select));
            vh.tv_time.setTextColor(mContext.getResources().getColor(R.color.appoint_tv_select));
            // Only the selected cell shows a range; others show just workTime. The end text comes
            // from getWorkTimeEndStr, which is handed a fixed date string.
            vh.tv_time.setText(obj.workTime + "~" + obj.getWorkTimeEndStr("2016-01-01"));
            vh.tv_time.setTextSize(ComUtils.px2sp(mContext, textSize2));
        }
        return itemView;
    }

    class ViewHolder {
        TextView tv_time;
    }
}
