/*
 * Shows a paged list of AttentionInfo records for the logged-in member, loaded from the
 * attentionList endpoint through TaskCommonListView. onCreate stores the intent's courseIds extra
 * and then calls initView. initView wires the views, adapter and data callback, then builds the
 * request and starts loading. Each successful page is merged into attentionList, which the
 * FansAdapter reads from directly.
 */
package com.galtenor.student.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.FansAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.AttentionInfo;
import com.galtenor.student.entity.AttentionPager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员列表(粉丝列表)
 * 
 */
public class SendMenberListActivity extends BaseActivity implements
		View.OnClickListener {

	public static final int to_SEND = 1111;
	public static String courseIds = "";
	private List<AttentionInfo> attentionList = new ArrayList<AttentionInfo>();
	private FansAdapter listAdapter;
	private TaskCommonListView<AttentionPager> commonListView;

	private TextView headmiddle_text;

	private ImageView left_back_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_menber_list);
		// Stored in a static field, so the value outlives this instance and is overwritten on each
		// launch; it is null when the extra is absent.
		courseIds = getIntent().getStringExtra("courseIds");
		initView();

	}

	private void initView() {

		left_back_img = (ImageView) this.findViewById(R.id.left1);
		left_back_img.setClickable(true);

		headmiddle_text = (TextView) this.findViewById(R.id.headMiddle);
		headmiddle_text.setText("粉丝列表");

		commonListView = (TaskCommonListView<AttentionPager>) this
				.findViewById(R.id.listView);
		ListView listView = commonListView.getListView();
		// Paging starts at page 1 and asks for 10 items per page.
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		// The adapter holds this same attentionList instance, so the clear and addAll in the
		// success callback show up once notifyDataSetChanged is called.
		listAdapter = new FansAdapter(act, attentionList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
			}

		});

		listAdapter
				.setIAdapterOnClickListener(new FansAdapter.IAdapterOnClickListener() {
					@Override
					public void refresh() {
						// findViewById returns the first view with this id in the list's
						// hierarchy; its icon is switched to the followed state before the list is
						// asked to refresh.
						ImageView btAttention = (ImageView) commonListView
								.findViewById(R.id.btAttention);
						btAttention.setImageResource(R.drawable.icon_attentioned);
						commonListView.refresh();
					}
				});

		listView.setAdapter(listAdapter);

		commonListView
				.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<AttentionPager>() {

					@Override
					public void success(int ajaxId, AttentionPager t,
							boolean isRefresh) {
						// On a refresh the old rows are dropped first; otherwise the page is
						// appended, so loading page 2 of 10 rows leaves 20 items.
						if (isRefresh) {
							attentionList.clear();
						}
						commonListView.setPageCount(t.pageCount);
						attentionList.addAll(t.datas);
						listAdapter.notifyDataSetChanged();
					}
				});

		// 数据来源 1=已关注的粉丝列表 0--粉丝列表
		JSONObject params = new JSONObject();
		try {
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			// Type 1 selects the followed list, as the comment above says.
			params.put("type", 1);
			// Gives the list view the full generic type TaskResult<AttentionPager>, which a plain
			// class literal cannot express for parsing.
			commonListView.setType(new TypeToken<TaskResult<AttentionPager>>() {
			}.getType());
			commonListView
					.ajaxPost(
							0,
							"http://api.example/fitness/restful/member/attentionList",
							params);
			commonListView.start();
		} catch (JSONException e1) {
			e1.printStackTrace();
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
