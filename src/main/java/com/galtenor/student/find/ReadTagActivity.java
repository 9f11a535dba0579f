/*
 * Shows a paged list of reading entries for one label whose id and name arrive in the launching
 * intent. initView wires a TaskCommonListView to POST the label id to the readPager endpoint. Each
 * returned page is added to rList, which the adapter reads directly. Tapping a row opens either an
 * article detail screen or a topic article list, depending on the entry's readType.
 */
package com.galtenor.student.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ReadChannelAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.ReadChannelInfo;
import com.galtenor.student.entity.ReadChannelInfoPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadTagActivity extends BaseActivity implements View.OnClickListener{

	private TaskCommonListView<ReadChannelInfoPager> commonListView;
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private String labelId;
	private ReadChannelAdapter adapter;
	/**
	 * Shared with the adapter, which reads it in place after each notify; reassigning the field
	 * would detach it from the adapter.
	 */
	private List<ReadChannelInfo> rList=new ArrayList<ReadChannelInfo>();
	private String labelName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_tag);
		labelName = getIntent().getStringExtra("labelName");
		labelId = getIntent().getStringExtra("labelId");
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headMiddle).text(labelName);
		initView();
	}

	private void initView() {
		commonListView=(TaskCommonListView<ReadChannelInfoPager>) findViewById(R.id.listView);
		ListView listView=commonListView.getListView();
		// Requests start at page 1 with 10 entries per page, sent under the parameter names
		// "pageIndex" and "pageSize".
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		rList.clear();
		adapter = new ReadChannelAdapter(act, rList);
		listView.setAdapter(adapter);
		commonListView.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<ReadChannelInfoPager>() {

			@Override
			public void success(int ajaxId, ReadChannelInfoPager data,
					boolean isRefresh) {
				// A refresh replaces the shown entries; otherwise the new page is appended after
				// the earlier ones.
				if(isRefresh){
					rList.clear();
				}
				// Each page hands the server's total page count back to the list view.
				commonListView.setPageCount(data.pageCount);
				rList.addAll(data.datas);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is offset by one before indexing rList, so the row at position 1
				// reads rList index 0.
				ReadChannelInfo channel=rList.get(position-1);
				int readType = channel.readType;
				// Entries with a readType other than 1 or 2 open nothing.
				if(readType == 1){
					//文章
					Intent intent = new Intent(act,ArticleXiangQingActivity2.class);
					intent.putExtra("articleId", channel.readId);  
					intent.putExtra("coachId", channel.coachId);
					intent.putExtra("imgPath", channel.readImage);
					intent.putExtra("title", channel.readName);
					startActivity(intent);
				}else if(readType == 2){
					//专题
					Intent intent = new Intent(act,ArticleListActivity.class);
					intent.putExtra("topicId", channel.readId);
					intent.putExtra("topicImage", channel.readImage);
					intent.putExtra("topicName", channel.readName);
					intent.putExtra("topicDesc", channel.readSubTitle);
					intent.putExtra("type", "1");
					startActivity(intent);
				}
			}
		});
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("labelId", labelId);
			// The response type is set before the request so the list view can parse the body as a
			// TaskResult wrapping a ReadChannelInfoPager.
			commonListView.setType(new TypeToken<TaskResult<ReadChannelInfoPager>>(){}.getType());
			commonListView.ajaxPost(0, "http://www.fitapp.example/fitapp/restful/look/readPager", jsonObject);
			// start is called last, after the response type and the request with its labelId body
			// are set.
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;

		default:
			break;
		}
	}
	
}
