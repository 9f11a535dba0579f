/*
 * Fragment that, when its view is first built, reads a member id from the hosting activity's
 * intent and posts it to a course-completion list endpoint. It then fills a ListView with the
 * CourseInfo taken from each returned entry. The inflated view is cached in a field, so later
 * onCreateView calls reuse it and initView and the request run only once per fragment instance.
 * Tapping a row opens CourseDetailNewActivity with that course's id, except when the course's
 * status is 3, where only a short toast is shown.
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
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ToastTool;

import java.util.ArrayList;

import org.json.JSONObject;

public class KechengUserFragment extends Fragment {

	/**
	 * Set in onCreate. initView and the request callbacks use it, so onCreate must run before
	 * onCreateView, which the fragment lifecycle guarantees.
	 */
	private Activity act;
	private View view;
	private String memberId;

	private TextView user_kecheng_nodata;
	private ListView listView;

	/**
	 * Backing list for the adapter. The click handler indexes it by row position, so it must hold
	 * exactly the rows on screen, in the same order.
	 */
	private ArrayList<CourseInfo> mListJson = new ArrayList<CourseInfo>();

	private CourseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and initialises. Later calls return the cached view, which
		// may still be attached to the previous container; Android throws IllegalStateException
		// when a view that already has a parent is added again, hence the removeView.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_user_kecheng, container,
					false);
			initView();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}

	private void initView() {

		// The member id comes from the activity's intent, not from fragment arguments. If the
		// extra is absent it is null, and the request is still sent.
		memberId = act.getIntent().getStringExtra("memberId");

		user_kecheng_nodata = (TextView) view
				.findViewById(R.id.user_kecheng_nodata);
		listView = (ListView) view.findViewById(R.id.listView);
		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Row position maps straight into mListJson because the adapter was built on
					// this same list. Any exception in this block, such as an out-of-range
					// position, is swallowed.
					CourseInfo course = mListJson.get(position);
					int status = course.status;
					if (3 != status) {
						Intent intent = new Intent(act,
								CourseDetailNewActivity.class);
						intent.putExtra("courseId", course.courseId);
						startActivity(intent);
					} else {
						ToastTool.showShortMsg(act, "该信息已被删除");
					}
				} catch (Exception e) {

				}
			}
		});

	}

	private void initData() {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", memberId);
			HttpUtil.postTaskJson(
					4,
					"http://api.sample.example/service/restful/train/courseCompleteList",
					jsonObject,
					new TypeToken<TaskResult<ArrayList<CourseCompleteList>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<ArrayList<CourseCompleteList>>(
							act)
							.showDialog()
							.callback(
									new TaskHttpCallBack<ArrayList<CourseCompleteList>>() {

										@Override
										public void success(
												int tag,
												TaskResult<ArrayList<CourseCompleteList>> json) {

											// Both a null body and an empty list show the no-data
											// text, and the adapter and list are left as they
											// were.
											if (json.body != null) {

												ArrayList<CourseCompleteList> list = json.body;

												if (list == null
														|| list.isEmpty()) {
													user_kecheng_nodata
															.setVisibility(View.VISIBLE);
												} else {
													user_kecheng_nodata
															.setVisibility(View.GONE);

													// Entries with a null courseInfo are skipped. For
													// example, 3 entries with one null courseInfo
													// produce 2 rows, and positions shift accordingly.
													mListJson.clear();
													for (CourseCompleteList courseCompleteList : list) {
														CourseInfo tmpInfo = courseCompleteList.courseInfo;
														if (tmpInfo != null) {
															mListJson.add(tmpInfo);
														}
													}

													// A new adapter is built and set on each successful
													// non-empty response instead of notifying the
													// existing one.
													adapter = new CourseAdapter(
															act, mListJson);
													listView.setAdapter(adapter);
												}
											} else {
												user_kecheng_nodata
														.setVisibility(View.VISIBLE);
											}
										}
									}).build());
		} catch (Exception e) {
			// If building the JSON body fails, the error is only logged and no request is sent.
			e.printStackTrace();
		}
	}

}
