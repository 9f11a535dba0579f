/*
 * Binds a list of Member records to rows that show an avatar, a nickname and a slogan, plus a
 * send-message button and a follow button. getView recycles rows through a ViewHolder kept in the
 * view tag. Both buttons forward their clicks to the one AdapterOnItemClickListener given to
 * setOnItemClickListener. nofity swaps in a new list and redraws.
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
import com.galtenor.student.entity.Member;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointCoachRecAdapter extends BaseAdapter {

    private List<Member> data;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Optional. While it is null, taps on either row button do nothing.
     */
    private AdapterOnItemClickListener mOnItemClickListener;

    public AppointCoachRecAdapter(Context context, List<Member> data) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    /**
     * Stores the passed list itself, not a copy, then asks the attached view to redraw every row.
     */
    public void nofity(ArrayList<Member> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows until data arrives.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final so the click listeners below can capture it and hand the whole row to the
        // callback.
        final View rootView;

        ViewHolder vh;
        // Only a new row pays for inflation and the findViewById lookups. A recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            rootView = inflater.inflate(R.layout.appoint_activity_coach_recommend_ls_item, null);
            vh = new ViewHolder();
            vh.iv_user_icon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
            vh.tv_username = (TextView) rootView.findViewById(R.id.tv_username);
            vh.tv_desc = (TextView) rootView.findViewById(R.id.tv_desc);
            vh.tv_sendmsg = (TextView) rootView.findViewById(R.id.tv_sendmsg);
            vh.tv_attention = (TextView) rootView.findViewById(R.id.tv_attention);
            rootView.setTag(vh);
        } else {
            rootView = convertView;
            vh = (ViewHolder) rootView.getTag();
        }

        final Member item = data.get(position);

        ImageLoaderUtil.displaySrcImageView(vh.iv_user_icon, item.head, R.drawable.icon_def_head);
        vh.tv_username.setText(item.nick);
        vh.tv_desc.setText(item.solgan);
        // Listeners are installed again on every bind, so a recycled row reports the position it
        // now shows, not the one it was first built for.
        vh.tv_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送信息
                if (mOnItemClickListener != null) {
                    // Both buttons send the same adapter, row, position and -1. The listener can
                    // tell them apart only by the clicked view v.
                    mOnItemClickListener.onAdapterItemClickListener(AppointCoachRecAdapter.this, rootView, v, position, -1);
                }
            }
        });
        vh.tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onAdapterItemClickListener(AppointCoachRecAdapter.this, rootView, v, position, -1);
                }
            }
        });
        return rootView;
    }

    class ViewHolder {
        //用户头像
        ImageView iv_user_icon;
        //用户名称
        TextView tv_username;
        //用户简介
        TextView tv_desc;
        //发送信息
        TextView tv_sendmsg;
        //关注
        TextView tv_attention;
    }
}
