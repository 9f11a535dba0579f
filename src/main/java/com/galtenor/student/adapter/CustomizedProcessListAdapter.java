/*
 * Shows custom-course request records, or a single placeholder row when the list is empty.
 * getCount reports one row for an empty list, and getView then inflates the no-record layout.
 * Otherwise each row shows the logged-in user's head and nick, the record time, and either a
 * progress label or an evaluate button. The button opens the evaluation screen with the record's
 * ids. notify() swaps in a new list and refreshes.
 */
package com.galtenor.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.customized.CustomizedEvalutionActivity;
import com.galtenor.student.entity.CustomizedHistory;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 订单处理记录列表Adapter
 */
public class CustomizedProcessListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CustomizedHistory> list;
	
	public CustomizedProcessListAdapter(Context context, ArrayList<CustomizedHistory> list){
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		int count = list.size();
		// An empty list still yields one row, e.g. 0 records gives a count of 1, so the
		// placeholder can be drawn.
		return count == 0 ? 1 : count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int count = list.size();
		if(count == 0){
			// The placeholder row is inflated fresh on each call, without reusing convertView.
			convertView = inflater.inflate(R.layout.item_customized_no_process, null);
			NoProcessViewTag viewTag = new NoProcessViewTag();
			
			convertView.setTag(viewTag);
		}else{
			final ProcessViewTag viewTag;
			// A recycled placeholder row carries a NoProcessViewTag, so the instanceof check
			// forces a fresh record layout instead of a failing cast.
			if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ProcessViewTag)){
				convertView = inflater.inflate(R.layout.item_customized_history, null);
				viewTag = new ProcessViewTag();
				
				viewTag.iv_coach_head = (ImageView)convertView.findViewById(R.id.civ_head);
				viewTag.iv_coach_sign = (ImageView)convertView.findViewById(R.id.civ_sign);
				viewTag.tv_coach_name = (TextView)convertView.findViewById(R.id.tv_coach_name);
				viewTag.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				viewTag.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				viewTag.iv_status = (TextView)convertView.findViewById(R.id.iv_status);
				viewTag.btn_evalution = (Button)convertView.findViewById(R.id.btn_evalution);
				
				convertView.setTag(viewTag);
			}else{
				viewTag = (ProcessViewTag) convertView.getTag();
			}
			
			final CustomizedHistory data = list.get(position);
			// Head and name come from the logged-in user's UserInfo, not from the record.
			ImageLoaderUtil.displaySrcImageView(viewTag.iv_coach_head, UserInfo.getUserInfo().getHead(), R.drawable.icon_def_head);
			//写死不显示
			viewTag.iv_coach_sign.setVisibility(View.GONE);
			viewTag.tv_coach_name.setText(UserInfo.getUserInfo().getNick() != null ? UserInfo.getUserInfo().getNick() : "");
			viewTag.tv_content.setText("["+UserInfo.getUserInfo().getNick()+"的私人课程定制需求]");
			viewTag.tv_time.setText(data.lcrat != null ? DateTool.formatStamp(data.lcrat) : "");
			
			// An unread record shows a status label chosen by vstatus: below 2, exactly 2, and
			// above 2 each get their own text. The evaluate button is hidden.
			if(data.readCount == 0){
				viewTag.iv_status.setVisibility(View.VISIBLE);
				viewTag.btn_evalution.setVisibility(View.GONE);
				
				if(data.vstatus < 2){
					viewTag.iv_status.setText("接单中");
				}else if(data.vstatus == 2){
					viewTag.iv_status.setText("制作中");
				}else{
					viewTag.iv_status.setText("未读");
				}
			}else{
				viewTag.iv_status.setVisibility(View.GONE);
				
				// A read record hides the label, and the evaluate button shows only while vgrade
				// is 0 or less.
				if(data.vgrade > 0){
					viewTag.btn_evalution.setVisibility(View.GONE);
				}else{
					viewTag.btn_evalution.setVisibility(View.VISIBLE);
					// A new listener is set on each bind, so a recycled button opens the
					// evaluation for the record now shown.
					viewTag.btn_evalution.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(context, CustomizedEvalutionActivity.class);
							// The evaluation screen reads the keys lcrid and coachId and closes
							// itself if either is missing.
							intent.putExtra("lcrid", data.lcrid);
							intent.putExtra("coachId", data.coachId);
							context.startActivity(intent);
						}
					});
				}
			}
		}
		return convertView;
	}
	
	/**
	 * 重新设置list，刷新列表
	 * @param list
	 */
	public void notify(ArrayList<CustomizedHistory> list) {
		// Stores the passed list reference itself, so later changes to that list appear on the
		// next refresh.
		this.list = list;
		notifyDataSetChanged();
	}
	
	class ProcessViewTag{
		public TextView tv_coach_name;
		public ImageView iv_coach_head;
		public ImageView iv_coach_sign;
		public TextView tv_content;
		public TextView tv_time;
		public TextView iv_status;
		public Button btn_evalution;
	}
	
	class NoProcessViewTag{
		
	}
}
