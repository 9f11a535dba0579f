/*
 * Shows a member's circle posts as a paged list inside DongTaiActivity. initView reads memberId
 * from the host Intent, sets paging to start at page 1 with 10 per page, and binds CircleAdapter
 * to cList. It then posts to circlePager with type 1 and shows a loading dialog. Each success
 * callback replaces or appends to cList, updates the page count, switches between the list and the
 * empty-state text, and dismisses that dialog.
 */
package com.galtenor.student.dongtai;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CircleAdapter;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.entity.CircleInfo;
import com.galtenor.student.entity.CirclePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DongTaiCircleFragment extends Fragment implements View.OnClickListener{

	private View view;
	private Activity act;
	private List<CircleInfo> cList=new ArrayList<CircleInfo>();
	private CircleAdapter circleAdapter;
	private String memberId;
	private TextView dongtai_nodata;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and set up only once. Later calls detach the cached view from its
		// old parent so it can be attached again without adding a second header or reloading.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_dongtai, container, false);
			act=getActivity();
			initView();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}
	
	private void initView(){
		// Reads the same memberId extra that DongTaiActivity received.
		memberId=act.getIntent().getStringExtra("memberId");
		final TaskCommonListView<CirclePager> commonListView=(TaskCommonListView<CirclePager>) view.findViewById(R.id.listView);
		dongtai_nodata=(TextView) view.findViewById(R.id.dongtai_nodata);
		ListView listView=commonListView.getListView();
		//添加头view
		View view=LayoutInflater.from(act).inflate(R.layout.dongtai_list_head, null);
		// The header is added before setAdapter.
		listView.addHeaderView(view);
		//设置页码，页数
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		circleAdapter=new CircleAdapter(act, cList);
		listView.setAdapter(circleAdapter);
		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<CirclePager>() {
			@Override
			public void success(int ajaxId, CirclePager data, boolean isRefresh) {
				// A refresh replaces the list, while later pages are appended.
				if(isRefresh){
					cList.clear();
				}
				commonListView.setPageCount(data.pageCount);
				cList.addAll(data.datas);
				//如果有数据就显示数据，没数据就显示没有数据的界面
				if(cList.size()>0){
					dongtai_nodata.setVisibility(View.GONE);
					commonListView.setVisibility(View.VISIBLE);
				}else{
					commonListView.setVisibility(View.GONE);
					dongtai_nodata.setVisibility(View.VISIBLE);
					
				}
				circleAdapter.notifyDataSetChanged();
				// Closes the loading dialog opened at the end of initView.
				DialogView.dismiss();
			}
		});
		try {
			JSONObject params=new JSONObject();
			params.put("memberId", memberId);
			params.put("type", 1);
			commonListView.setType(new TypeToken<TaskResult<CirclePager>>(){}.getType());
			commonListView.ajaxPost(0, "http://api.example/app/restful/news/circlePager", params);
			// start runs after setType and ajaxPost so the first request uses the reply type and
			// the parameters.
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//显示等待界面
		DialogView.creatLoadingDialog(act, "loading",R.drawable.logo);
	}
	

	@Override
	public void onClick(View arg0) {
		
	}
}
