/*
 * Shows the member's completed courses: rows cached by CourseCompleteListServiceImpl appear first,
 * then a server request replaces both the cache and the list. mListJson and mCompleteList are kept
 * index-aligned, so a tap opens the detail page by courseId and a long press deletes by
 * courseCompleteId for the same row. An empty server result clears the cache and shows the no-data
 * panel. Setting the static isRefreshTrain makes the next onResume reload the list.
 */
package com.galtenor.student.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.KeChengAdapter;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ComUtils;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class TrainNewFragment extends Fragment implements View.OnClickListener {

	/**
	 * Tag of the list request; its success handler acts only on this tag.
	 */
	private static final int TAG_REFRESH_DATA = 0x0B;
	protected Activity act;
	private RelativeLayout view;
	/**
	 * Adapter rows; entry i pairs with mCompleteList entry i, which holds the courseCompleteId
	 * needed for deletion.
	 */
	private ArrayList<CourseInfo> mListJson = new ArrayList<CourseInfo>();
	private ArrayList<CourseCompleteList> mCompleteList = new ArrayList<CourseCompleteList>();
	private KeChengAdapter adapter;
	private ListView listView;
	/**
	 * One-shot reload flag, static so it can be set from elsewhere without a reference to this
	 * fragment.
	 */
	public static boolean isRefreshTrain = false;
	private CourseCompleteListServiceImpl serviceImpl = CourseCompleteListServiceImpl.create();
	private ScrollView train_sl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG", "TrainFragment_onCreate");
		// Kept for dialogs, intents, the adapter and the HTTP callback builder.
		act = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("TAG", "TrainFragment_onResume");
		// Cleared before loading, so one set of the flag causes one reload.
		if (isRefreshTrain) {
			isRefreshTrain = false;
			loadDataCache();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("TAG", "TrainFragment_onCreateView");
		// Listeners are attached and data is loaded only when the view is first built; later calls
		// detach and return the cached view.
		if (view == null) {
			view = (RelativeLayout) inflater.inflate(R.layout.fragment_train_new, container, false);
			listView = (ListView) view.findViewById(R.id.train_listView);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// On confirm, the row at the long-pressed position is deleted using the
					// courseCompleteId from mCompleteList, because mListJson holds only
					// CourseInfo.
					final Dialog dialog = new Dialog(act, R.style.dialog_view);
					dialog.setContentView(R.layout.dialog_view);
					dialog.show();
					TextView textView = (TextView) dialog.findViewById(R.id.dialog_content);
					textView.setText("是否确定删除？");
					dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							CourseCompleteList courseCompleteList = mCompleteList.get(position);
							String courseCompleteId = courseCompleteList.courseCompleteId;
							deleteCourse(position, courseCompleteId);
						}
					});
					return true;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
					Intent intent = new Intent(act, CourseDetailNewActivity.class);
					// position indexes mListJson, the same list the adapter displays.
					String courseId = mListJson.get(position).courseId;
					intent.putExtra("courseId", courseId);
					intent.putExtra("fromtrain", true);
					startActivity(intent);
				}
			});
			train_sl = (ScrollView) view.findViewById(R.id.train_sl);
			view.findViewById(R.id.train_add).setOnClickListener(this);
			view.findViewById(R.id.train_more).setOnClickListener(this);
			loadDataCache();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}

	/**
	 * 加载课程数据：先从缓存中加载数据，然后在从服务器重新加载数据，根据数据量是否为空，决定缓存更新操作
	 */
	private void loadDataCache() {
		// 从缓存中查询显示
		ArrayList<CourseCompleteList> dbCache = serviceImpl.queryList(UserInfo.getUserInfo().getMemberId());
		// A null or empty cache leaves the screen as it is; the server request always follows, so
		// cached rows show only until the response arrives.
		if (dbCache != null && !dbCache.isEmpty()) {
			showDataUI(dbCache);
		}
		loadDataServer();
	}

	/**
	 * 从服务器加载数据
	 */
	private void loadDataServer() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			// The TypeToken keeps the generic type, so Gson can parse the body as a list of
			// CourseCompleteList inside TaskResult.
			Type returnType = new TypeToken<TaskResult<ArrayList<CourseCompleteList>>>() {
			}.getType();

			HttpUtil.postTaskJson(TAG_REFRESH_DATA, "http://api.example/app/restful/train/courseCompleteList", jsonObject, returnType,
					new DialogTaskHttpCallback.Build<TaskHttpCallBack<ArrayList<CourseCompleteList>>>(act)
							.showDialog()
							.callback(new TaskHttpCallBack<ArrayList<CourseCompleteList>>() {
								@Override
								public void success(int tag, TaskResult<ArrayList<CourseCompleteList>> json) {
									switch (tag) {
									case TAG_REFRESH_DATA:
										onServerResult(true, json);
										break;
									default:
										break;
									}
								}

								@Override
								public void error(int tag, String desc) {
									super.error(tag, desc);
									// onServerResult(false, null) changes nothing, so after an
									// error any cached rows stay on screen.
									onServerResult(false, null);
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理服务器的加载结果
	 * 
	 * @param serverResult
	 *            ：true----成功，从服务器加载数据成功
	 * @param json
	 */
	private void onServerResult(boolean serverResult, TaskResult<ArrayList<CourseCompleteList>> json) {
		if (serverResult) {
			// For a non-empty body, the member's old rows are deleted before the new ones are
			// inserted, so the cache mirrors the latest server list.
			if (null != json && null != json.body && !json.body.isEmpty()) {
				// 更新缓存
				serviceImpl.delete(UserInfo.getUserInfo().getMemberId());
				serviceImpl.insert(json.body);
				showDataUI(json.body);
			} else {
				// 清空缓存中的数据
				serviceImpl.delete(UserInfo.getUserInfo().getMemberId());
				showNoDataUI();
			}

		}
	}

	private void showNoDataUI() {
		RelativeLayout rl_train_nodata = (RelativeLayout) view.findViewById(R.id.rl_train_nodata);
		// The panel height is 25/60 of the screen width, multiplied first and then divided as
		// integers; a 1080-pixel width gives 1080 * 25 / 60 = 450.
		int width = ComUtils.getScree(act)[0];
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_train_nodata.getLayoutParams();
		params.height = width * 25 / 60;
		rl_train_nodata.setLayoutParams(params);
		rl_train_nodata.setVisibility(View.VISIBLE);

		// Only members whose isPro is 1 get the recommendation background on the add button; the
		// others keep the layout's background.
		if (UserInfo.getUserInfo().getIsPro() == 1) {
			((TextView) view.findViewById(R.id.train_add)).setBackgroundResource(R.drawable.btn_people_recommend);
		}
		// INVISIBLE keeps the scroll view's space in the layout, while the delete path uses GONE.
		train_sl.setVisibility(View.INVISIBLE);
	}

	/**
	 * @param list
	 */
	private void showDataUI(ArrayList<CourseCompleteList> list) {
		// Both lists are cleared and refilled together so their indices stay aligned.
		mListJson.clear();
		mCompleteList.clear();

		view.findViewById(R.id.rl_train_nodata).setVisibility(View.GONE);
		train_sl.setVisibility(View.VISIBLE);

		for (CourseCompleteList courseCompleteList : list) {
			CourseInfo tmpInfo = courseCompleteList.courseInfo;
			// Entries without courseInfo are left out of both lists; for example, three rows where
			// the second has none give two list rows, with positions 0 and 1 mapping to the first
			// and third rows.
			if (null != tmpInfo) {
				mListJson.add(tmpInfo);
				mCompleteList.add(courseCompleteList);
			}
		}
		// A new adapter over mListJson on each call; deleteCourse later removes from that same
		// list and notifies this adapter.
		adapter = new KeChengAdapter(act, mListJson);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除课程
	 */
	private void deleteCourse(final int position, final String courseCompleteId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("courseCompleteId", courseCompleteId);
			Type returnType = new TypeToken<TaskResult<Map<String, Object>>>() {
			}.getType();

			// Tag 4 is fixed here, and the success handler does not check it.
			HttpUtil.postTaskJson(4, "http://api.example/app/restful/train/deleteCourseComplete", jsonObject, returnType,
					new DialogTaskHttpCallback.Build<TaskHttpCallBack<Map<String, Object>>>(act).showDialog()
							.callback(new TaskHttpCallBack<Map<String, Object>>() {
								@Override
								public void success(int tag, TaskResult<Map<String, Object>> json) {
									// Rows are removed only when the server reports success, at
									// the position captured when the long press happened.
									if (json.isSuccess()) {
										// 移除已删除的课程并刷新列表
										mListJson.remove(position);
										mCompleteList.remove(position);
										adapter.notifyDataSetChanged();
										// Removing the last row shows the same no-data panel as
										// showNoDataUI, with the height taken from ScreenInfo and
										// the scroll view hidden with GONE.
										if (mListJson.size() < 1) {
											train_sl.setVisibility(View.GONE);
											RelativeLayout rl_train_nodata = (RelativeLayout) view.findViewById(R.id.rl_train_nodata);
											int width = new ScreenInfo(act).getWidth();
											RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_train_nodata.getLayoutParams();
											params.height = width * 25 / 60;
											rl_train_nodata.setLayoutParams(params);
											rl_train_nodata.setVisibility(View.VISIBLE);
											if (UserInfo.getUserInfo().getIsPro() == 1) {
												((TextView) view.findViewById(R.id.train_add))
														.setBackgroundResource(R.drawable.btn_people_recommend);
											}
										}
									} else {
										ToastTool.show(act, "失败", "删除失败！");
									}
								}
							}).build());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_add:
			// For the add button, members whose isPro is 1 go to course recommendations and all
			// others go to PeopleInfoActivity; train_more always opens the recommendations.
			if (UserInfo.getUserInfo().getIsPro() == 1) {
				startActivity(new Intent(act, CourseRecommendActivity.class));
			} else {
				Intent intent = new Intent(act, PeopleInfoActivity.class);
				act.startActivity(intent);
			}
			break;
		case R.id.train_more:
			startActivity(new Intent(act, CourseRecommendActivity.class));
			break;
		}
	}
}
