/*
 * Lets the user pick one of their courses and hands its courseId back to the screen that opened
 * this one. onCreate sets the layout and view helpers, then initView wires the back arrow and the
 * list and immediately calls ajax to load courses for the logged-in member. The network callback
 * appends results to cList, which the adapter and the item-click handler both read. It then
 * toggles the empty-state text and refreshes the adapter. Tapping a row returns that row's
 * courseId as an activity result and closes the screen.
 */
package com.galtenor.student.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendKechengListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Result code passed to setResult on selection, so the caller must compare resultCode with
	 * this value rather than RESULT_OK.
	 */
	public static final int from_SEND = 1110;
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private CourseAdapter adapter;
	private int courseOpen = 1;
	/**
	 * Filled in place by ajax() and indexed by row position in the click handler, so its order
	 * must match the rows the adapter shows.
	 */
	private List<CourseInfo> cList = new ArrayList<CourseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_send_kecheng);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		initView();
	}

	private void initView() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new CourseAdapter(act, cList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(SendKechengListActivity.this,
						ChatActivity.class);
				// position indexes cList directly; a tap on the third row returns
				// cList.get(2).courseId.
				intent.putExtra("courseId", cList.get(position).courseId);
				// The same Intent carries the courseId back through onActivityResult of the
				// caller; ChatActivity.class here only names a component and nothing is started.
				setResult(from_SEND, intent);
				finish();
			}
		});
		ajax();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		}
	}

	private void ajax() {
		try {
			JSONObject params = new JSONObject();
			params.put("coachId", UserInfo.getUserInfo().getMemberId());
			// Only page 1 with a page size of 100 is ever requested and no later pages are
			// fetched; all values are sent as strings.
			params.put("pageIndex", "1");
			params.put("pageSize", "100");
			params.put("type", "3");
			HttpUtil.postTaskJson(
					0,
					"http://www.fitapp.example/fitapp/restful/train/coursePager",
					params,
					new TypeToken<TaskResult<NewCoursePager>>() {
					}.getType(),
					new TaskHttpCallBack<NewCoursePager>() {

						@Override
						public void success(int tag,
								TaskResult<NewCoursePager> json) {
							if (json.isSuccess()) {
								NewCoursePager root = json.body;
								List<CourseInfo> list = root.datas;
								// Appends rather than replaces; ajax runs once per onCreate, so
								// the list starts empty.
								cList.addAll(list);
								// Checked after appending, so an empty datas list shows the
								// no-data text and any result hides it.
								if (cList.size() <= 0) {
									textUtil.id(R.id.tv_course_nodata).visible();
								} else {
									textUtil.id(R.id.tv_course_nodata).gone();
								}
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void error(int tag, String des) {
							// On failure the list keeps whatever it held and only a toast with the
							// description is shown.
							ToastTool.show(act, "加载失败", des);
						}
					});
		} catch (JSONException e) {
			// Only params.put can throw here; if it does, no request is sent and the list stays
			// empty.
			e.printStackTrace();
		}
	}

}
