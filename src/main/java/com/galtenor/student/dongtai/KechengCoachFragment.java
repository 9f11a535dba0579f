/*
 * Lists the courses a coach teaches, using paged loading from TaskCommonListView. The coach id
 * comes from the host activity's "memberId" extra and is posted with type "3", starting at page 1
 * with 10 rows per page. Each reply's courses are appended to cList, which backs the
 * CourseAdapter. A refresh clears the list first, and an empty result swaps the list for a no-data
 * label. Tapping a course opens its detail screen unless its status is 3. The inflated view is
 * cached, so setup runs only once per fragment instance.
 */
package com.galtenor.student.dongtai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseAdapter;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.NewCoursePager;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.TaskCommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授课里面课程的fragment
 * 
 * 
 */
public class KechengCoachFragment extends Fragment {

	private Activity act;
	private View view;
	private CourseAdapter adapter;
	private List<CourseInfo> cList;
	private ListView listView;
	private String memberId;
	private TextView jiaolian_kecheng_nodata;

	public KechengCoachFragment() {
		// The list is created here so it exists before the adapter and survives view re-creation.
		cList = new ArrayList<CourseInfo>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is captured here, and initView depends on it for the intent and the
		// adapter.
		act = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up only once. On later calls the cached view is detached
		// from its old parent so it can be returned again, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_jiaolian_kecheng,
					container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {

		memberId = act.getIntent().getStringExtra("memberId");
		jiaolian_kecheng_nodata = (TextView) view
				.findViewById(R.id.jiaolian_kecheng_nodata);
		final TaskCommonListView<NewCoursePager> commonListView = (TaskCommonListView<NewCoursePager>) view
				.findViewById(R.id.listView);
		listView = commonListView.getListView();
		commonListView.setPageIndex("pageIndex", 1);
		commonListView.setPageSize("pageSize", 10);
		adapter = new CourseAdapter(act, cList);
		listView.setAdapter(adapter);
		commonListView
				.setListViewDataConstructor(new TaskCommonListView.ListViewDataConstructor<NewCoursePager>() {

					@Override
					public void success(int ajaxId,
							NewCoursePager data,
							boolean isRefresh) {
						// A refresh replaces the data, while loading more appends to it.
						if (isRefresh) {
							cList.clear();
						}
						if (data != null) {
							// The server's page count tells the list view when to stop requesting
							// further pages.
							commonListView.setPageCount(data.pageCount);
							final List<CourseInfo> js = data.datas;
							if (js != null && !js.isEmpty()) {
								cList.addAll(js);
							}
							// If the list is still empty after merging, the list is hidden and the
							// no-data label shown in its place.
							if (cList.size() > 0) {
								adapter.notifyDataSetChanged();
							} else {
								commonListView.setVisibility(View.GONE);
								jiaolian_kecheng_nodata
										.setVisibility(View.VISIBLE);
							}
						} else {
							commonListView.setVisibility(View.GONE);
							jiaolian_kecheng_nodata.setVisibility(View.VISIBLE);
						}
					}
				});
		try {
			JSONObject params = new JSONObject();
			params.put("coachId", memberId);
			params.put("type", "3");
			// Tells the list view to parse each reply into TaskResult<NewCoursePager> before
			// calling success.
			commonListView.setType(new TypeToken<TaskResult<NewCoursePager>>() {
			}.getType());
			commonListView.ajaxPost(0, "http://www.fitcoach.example/app/restful/train/coursePager",
					params);
			// Started only after the callback, type and request are set, so the first reply has
			// somewhere to go.
			commonListView.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id) {

				// The code treats list positions as offset by one row: the first course arrives as
				// position 1 and maps to index 0.
				CourseInfo course = cList.get(position - 1);
				// Status 3 is treated as deleted and shows a toast saying the item has been
				// removed instead of opening it.
				if (3 != course.status) {
					Intent intent = new Intent(act,
							CourseDetailNewActivity.class);
					intent.putExtra("courseId", course.courseId);
					startActivity(intent);
				} else {
					ToastTool.showShortMsg(act, "该信息已被删除");
				}
			}
		});

	}
}
