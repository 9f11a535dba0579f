/*
 * Binds MemberSpecial entries to grid cells that show an avatar, a nick and a slogan, each cell a
 * quarter of the screen wide. getView builds each cell once per position and stores it in a
 * SparseArray keyed by position. On later calls it returns that same stored view and never uses
 * convertView. Text and image are bound again on every call, and the width comes from
 * MApplication.screenInfo when the adapter is built.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.entity.MemberSpecial;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

public class SportAdapter extends BaseAdapter {

    // item views cached per position
    private SparseArray<View> sparseArray = new SparseArray<View>();
    private LayoutInflater inflater;
    private List<MemberSpecial> data;
    private int w_4;

    public SportAdapter(Context context, List<MemberSpecial> list) {
        inflater = LayoutInflater.from(context);
        this.data = list;
        // A quarter of the screen width, read once at construction. For example, a 1080-pixel-wide
        // screen gives 270, used as both the cell width and the icon's side.
        w_4 = MApplication.screenInfo.getWidth() / 4;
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
        View view;
        ViewHolder viewHolder;
        // A position is inflated only the first time it is asked for; later calls take the stored
        // view and its holder from the tag. The cache keeps one view per position ever shown and
        // is never cleared.
        if (sparseArray.get(position) == null) {
            view = inflater.inflate(R.layout.item_sport, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w_4, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new ViewHolder();
            viewHolder.image_sport_icon = (ImageView) view
                    .findViewById(R.id.image_sport_icon);
            // The icon gets LinearLayout params of w_4 on both sides, so it shows as a square as
            // wide as the cell.
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(w_4, w_4);
            viewHolder.image_sport_icon.setLayoutParams(para);
            viewHolder.text_sport_name = (TextView) view
                    .findViewById(R.id.text_sport_name);
            viewHolder.text_sport_slogan = (TextView) view
                    .findViewById(R.id.text_sport_slogan);
            view.setTag(viewHolder);
            sparseArray.put(position, view);
        } else {
            view = sparseArray.get(position);
            viewHolder = (ViewHolder) view.getTag();
        }

        // Binding runs for cached views as well, so changes to the list entries appear after
        // notifyDataSetChanged even though the view object is reused.
        MemberSpecial member = data.get(position);
        viewHolder.text_sport_name.setText(member.nick);
        viewHolder.text_sport_slogan.setText(member.solgan);
        String urlHead = member.head;
        ImageLoaderUtil.displaySrcImageView(
                viewHolder.image_sport_icon, urlHead,
                R.drawable.icon_def_head);
        return view;
    }

    class ViewHolder {
        ImageView image_sport_icon;
        TextView text_sport_name;
        TextView text_sport_slogan;
    }
}
