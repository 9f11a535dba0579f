/*
 * Binds coach entries to rows showing a head picture, nickname, slogan and an appoint button,
 * reusing rows through a tagged holder. Taps on the picture and on the button both go to the
 * single stored AdapterOnItemClickListener, which receives the clicked view so the two cases can
 * be told apart.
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
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointCoachListAdapter extends BaseAdapter{
	private AdapterOnItemClickListener mOnItemClickListener;
	private List<AttentionInfo> data;
	private LayoutInflater inflater;

	
	public AppointCoachListAdapter(Context ctx,List<AttentionInfo> data){
		this.inflater = LayoutInflater.from(ctx);
		this.data = data;
	}
	
	public void nofity(ArrayList<AttentionInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setOnItemClickListener(AdapterOnItemClickListener l) {
		this.mOnItemClickListener = l;
	}
	
	
	@Override
	public int getCount() {
		return data != null?data.size():0;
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
		if(itemView == null){
			itemView = inflater.inflate(R.layout.appoint_activity_coach_list_ls_item, null);
			vh = new ViewHolder();
			
			vh.iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
			vh.tv_username = (TextView) itemView.findViewById(R.id.tv_username);
			vh.tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
			vh.tv_appoint = (TextView) itemView.findViewById(R.id.tv_appoint);
			
			itemView.setTag(vh);
		}else{
			vh = (ViewHolder) itemView.getTag();
		}
		// Final copies of the row and the position let the click handlers report them.
		final View rootView = itemView;
		AttentionInfo item = data.get(position);
		// icon_def_head serves as the placeholder for the head picture.
		ImageLoaderUtil.displaySrcImageView(vh.iv_user_icon, item.head, R.drawable.icon_def_head);
		vh.tv_username.setText(item.nick);
		vh.tv_desc.setText(item.solgan);
		// Handlers are set on every bind, so a recycled row reports its current position, not the
		// one it was first built for.
		vh.iv_user_icon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null){
					// Passes the adapter, row, clicked view and position, with -1 as the last
					// argument. Nothing happens when no listener is set.
					mOnItemClickListener.onAdapterItemClickListener(AppointCoachListAdapter.this, rootView, v, position, -1);
				}
			}
		});
		vh.tv_appoint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null){
					mOnItemClickListener.onAdapterItemClickListener(AppointCoachListAdapter.this, rootView, v, position, -1);
				}
			}
		});
		return itemView;
	}
	
    class ViewHolder{
    	TextView tv_username,tv_desc,tv_appoint;
    	ImageView iv_user_icon;
    }
	
}
