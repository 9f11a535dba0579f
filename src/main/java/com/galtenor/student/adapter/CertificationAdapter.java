/*
 * Lists organizations with each one's brand name and brand head image, plus a certification state
 * when requested. Each position gets its own inflated row, stored in a SparseArray keyed by
 * position. Later calls for that position return the stored row instead of the convertView the
 * list supplies.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.Organization;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.List;

public class CertificationAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Organization> dataSource;
	private boolean showStatus;
	/**
	 * Maps a list position to the row built for it. Entries are never removed here, so rows stay
	 * cached for the adapter's lifetime.
	 */
	private SparseArray<View> sparseArray = new SparseArray<View>();
	
	/**
	 * 构造方法
	 * @param context
	 * @param msgList
	 */
	public CertificationAdapter(Context context, List<Organization> msgList, boolean showStatus) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.dataSource = msgList;
		this.showStatus = showStatus;
		sparseArray.clear();
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A cached row for this position is used even when the list passes a different
		// convertView.
		if(sparseArray.get(position)==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_certification, null);
			
			
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.certification_content_tv);//内容-机构名
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.certification_state_tv);//状态
			viewHolder.iv_userImg = (ImageView) convertView.findViewById(R.id.certification_head_img);//头像
			
			convertView.setTag(viewHolder);
			sparseArray.put(position, convertView);
		}else{
			convertView = sparseArray.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Text and image are rebound on every call, for cached and new rows alike.
		viewHolder.tv_title.setText(dataSource.get(position).brandName);
		
		// When showStatus is false, the state view keeps whatever visibility and text its layout
		// gives it.
		if(showStatus){
			// Only authStage 2 shows the approved label; any other stage, e.g. 1, leaves the field
			// visible but empty.
			viewHolder.tv_state.setText(dataSource.get(position).authStage==2?"认证通过":"");
			viewHolder.tv_state.setVisibility(View.VISIBLE);
		}
		
		ImageLoaderUtil.displaySrcImageView(viewHolder.iv_userImg, dataSource.get(position).brandHead, R.drawable.icon_def_head);
		
		return convertView;
	}

	
	class ViewHolder{
		ImageView iv_userImg;//头像
		TextView tv_title;//内容
		TextView tv_state;//状态
	}
}
