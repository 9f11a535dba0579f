/*
 * Shows the user's training courses, or recommended courses and nearby coaches when there are
 * none. For pro users it shows any locally cached course-completion records at once, then asks the
 * server and replaces the cache with the reply. For non-pro users, or when the server returns no
 * courses, it hides the course list and loads both recommendation lists instead. Long-pressing an
 * own course deletes it on the server, then from memory and the local database. Resume-time
 * reloads are driven by the static isRefreshTrain flag and by an EventBus "attention" event.
 */
package com.galtenor.student.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.adapter.CourseListAdapter;
import com.galtenor.student.adapter.InitRecUserAdapter;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.inte.AdapterOnItemClickListener;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;
import com.galtenor.student.util.su.AttentionUtils;
import com.galtenor.student.util.su.UIUpdate;
import com.galtenor.student.view.DialogConfirm;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, list item clicks and long-presses, clicks on sub-views
 * inside the coach adapter's rows, and UIUpdate hook actions, so every handler dispatches on the
 * view id or on which list or adapter raised the event.
 */
public class TabTrainFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AdapterOnItemClickListener, UIUpdate.Hook {

	/**
	 * Tag of the course-list request; its success callback switches on this value, while the other
	 * requests here pass 4.
	 */
	private static final int TAG_REFRESH_DATA = 11;

	/**
	 * Static, so it is shared by every instance; when onResume finds it true, it resets it and
	 * reruns the whole cache-then-server load.
	 */
	public static boolean isRefreshTrain = false;
	protected Activity act;

	private View vHead;
	private RelativeLayout view, rlCustomMade;
	private ScrollView svCourseData, svRecCourse;
	private TextView tvAddMoreCourse, tvCustomMade, tvRefreshCourseRec, tvRefreshCoach;
	private ListView lvCourseMy, lvCourseRec, lvCoachRec;
	private CourseListAdapter adapter;
	private AQuery aq;

	/**
	 * Created on the first long-press and reused after that; its confirm callback reads
	 * deletePosition when clicked, so it always acts on the latest long-pressed row.
	 */
	private DialogConfirm mDialogDelete;
	// 当前长按待删除的课程位置
	private int deletePosition;

	/**
	 * Read once in init and used for the database cache and the course-list request, while the
	 * recommendation requests read the member id from UserInfo on each call.
	 */
	private String memberId;
	/**
	 * Kept index-aligned with mCompleteList: entry i is the courseInfo of mCompleteList.get(i),
	 * because both lists are filled together in showDataUI and removed from together in
	 * deleteCourse.
	 */
	private ArrayList<CourseInfo> mDataCourseMy = new ArrayList<CourseInfo>();

	private ArrayList<CourseCompleteList> mCompleteList = new ArrayList<CourseCompleteList>();
	private CourseCompleteListServiceImpl serviceImpl = CourseCompleteListServiceImpl.create();
	/**
	 * True from onStart until onStop; passed to each load request to decide whether it shows a
	 * progress dialog.
	 */
	private boolean showDialogOnload = true;

	private ArrayList<CourseInfo> mDataRecCourse = new ArrayList<CourseInfo>();// 推荐的所有课程
	private ArrayList<SuperMember> mDataRecCoach = new ArrayList<SuperMember>();// 推荐的所有教练

	private CourseListAdapter mAdapterRecCourse;// 推荐的所有课程
	private InitRecUserAdapter mAdapterRecCoach;// 推荐的所有教练

	/**
	 * Set by onEvent when an "attention" push arrives and consumed in onResume.
	 */
	private boolean refreshRecCoach = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TEST", getClass().getSimpleName() + "onCreate");
		act = getActivity();
		// Registered here and unregistered in onDestroy, so onEvent receives events for the whole
		// lifetime of the fragment, not only while it is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cache reload takes precedence; if it runs, refreshRecCoach stays set and is handled
		// on a later resume. The coach list is refetched only while the recommendation section is
		// visible.
		if (isRefreshTrain) {
			isRefreshTrain = false;
			loadDataCache();
		} else if (refreshRecCoach && svRecCourse.getVisibility() == View.VISIBLE) {
			loadRecCoach();
			refreshRecCoach = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		showDialogOnload = true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStop() {
		super.onStop();
		showDialogOnload = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		if ("attention".equals(msg)) {
			refreshRecCoach = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls, so init and the first load run only once; later
		// calls detach it from its old parent so it can be attached again.
		if (view == null) {
			view = (RelativeLayout) inflater.inflate(R.layout.fragment_train, container, false);
			init(view);
			loadDataCache();
		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The refresh icon and the refresh text both trigger the same reload.
		case R.id.tv_course_refresh_img:
		case R.id.tv_course_refresh:
			loadRecCourse();
			break;
		case R.id.headRight:// 推荐
			startActivity(new Intent(act, CourseRecommendActivity.class));
			break;
		case R.id.tv_add_more_course:// 添加课程
			startActivity(new Intent(act, CourseActivity2.class));
			break;
		case R.id.tv_custom_made:// 定制
			startActivity(new Intent(act, PeopleInfoActivity.class));
			break;
		case R.id.tv_coach_refresh_img:
		case R.id.tv_coach_refresh:
			loadRecCoach();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lvCourseMy) {
			Intent intent = new Intent(act, CourseDetailNewActivity.class);
			// The position indexes mDataCourseMy because lvCourseMy's adapter is built on that
			// list; only own courses pass "fromtrain".
			String courseId = mDataCourseMy.get(position).courseId;
			intent.putExtra("courseId", courseId);
			intent.putExtra("fromtrain", true);
			startActivity(intent);
		} else if (parent == lvCourseRec) {

			Intent intent = new Intent(act, CourseDetailNewActivity.class);
			intent.putExtra("courseId", mDataRecCourse.get(position).courseId);
			startActivity(intent);
		} else if (parent == lvCoachRec) {
			SuperMember item = mDataRecCoach.get(position);
			Member member = item.member;
			Intent intent;
			// userType 1 or 2 opens UserInfoActivity and any other type opens DynamicActivity;
			// numbers go in as strings, so userType 2 with isAttention 1 becomes "2" and "1".
			if (member.userType == 1 || member.userType == 2) {
				intent = new Intent(act, UserInfoActivity.class);
			} else {
				intent = new Intent(act, DynamicActivity.class);
			}
			intent.putExtra("memberId", member.memberId);
			intent.putExtra("userType", "" + member.userType);
			intent.putExtra("attention", "" + item.isAttention);
			act.startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// Only the own-course list handles long-presses; returning true consumes the gesture so no
		// item click follows it.
		if (parent == lvCourseMy) {
			deletePosition = position;
			if (mDialogDelete == null) {
				mDialogDelete = DialogConfirm.create(act);
				mDialogDelete.setOnClickListener(new DialogConfirm.DialogOnClickListener() {
					@Override
					public void right() {
						// Confirming looks up the completion id in mCompleteList at the same index
						// as the pressed row, relying on the two lists staying aligned; the left
						// button only closes the dialog.
						String courseCompleteId = mCompleteList.get(deletePosition).courseCompleteId;
						deleteCourse(deletePosition, courseCompleteId);
					}

					@Override
					public void left() {
					}
				});
			}
			mDialogDelete.show();
			// The texts are reset on every show, since the dialog instance is reused.
			mDialogDelete.resetTvValue("提示", "确定要删除此课程吗?", "再想想", "确定");
			return true;
		}
		return false;
	}

	@Override
	public void onAdapterItemClickListener(BaseAdapter adapter, View rootView, View view, int position, long id) {

		// Only clicks from the coach adapter are handled, and the id of the clicked child view
		// picks between following the coach and opening a chat.
		if (adapter != null) {
			if (adapter instanceof InitRecUserAdapter) {
				SuperMember item = (SuperMember) adapter.getItem(position);
				switch (view.getId()) {
				case R.id.tv_attention:
					attention(item, view);
					break;

				case R.id.tv_send_msg:
					Member itemMember = item.member;
					JSONObject obj;
					try {
						obj = new JSONObject();
						obj.put("nick", itemMember.nick);
						obj.put("memberId", itemMember.memberId);
						obj.put("userType", itemMember.userType);
						// The chat partner's avatar is stored in UserInfo before ChatActivity
						// starts.
						UserInfo.getUserInfo().setOtherHead(null);
						UserInfo.getUserInfo().setOtherHead(itemMember.head);

						Intent intent = new Intent(act, ChatActivity.class);
						// The partner's nick, memberId and userType travel as one JSON string
						// extra, with memberId and userType also passed separately.
						intent.putExtra("member", obj.toString());
						intent.putExtra("targetId", itemMember.memberId);
						intent.putExtra("userType", itemMember.userType);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public String[] onHookActions() {
		// Registered through UIUpdate in init; this single action name is the only one the
		// fragment subscribes to.
		return new String[] { "ACTION_REFRESH_TAB_HOME" };
	}

	@Override
	public void onHookUpdate(Bundle extra) {
	}

	/**
	 * 初始化
	 * 
	 * @param root
	 */
	private void init(View root) {
		// Looks up the views, wires every listener to this fragment and binds the adapters, then
		// registers with UIUpdate last.
		aq = AQuery.get(root);
		aq.id(R.id.headMiddle).text("我的课程").visible();
		aq.id(R.id.headRight).text("推荐").visible().clicked(this);
		aq.id(R.id.tv_course_refresh_img).clicked(this);
		aq.id(R.id.tv_coach_refresh_img).clicked(this);

		vHead = root.findViewById(R.id.head);
		svCourseData = (ScrollView) root.findViewById(R.id.sv_course_data);
		rlCustomMade = (RelativeLayout) root.findViewById(R.id.rl_custom_made);
		svRecCourse = (ScrollView) root.findViewById(R.id.sv_rec_course);

		tvAddMoreCourse = (TextView) root.findViewById(R.id.tv_add_more_course);
		tvCustomMade = (TextView) root.findViewById(R.id.tv_custom_made);
		tvRefreshCourseRec = (TextView) root.findViewById(R.id.tv_course_refresh);
		tvRefreshCoach = (TextView) root.findViewById(R.id.tv_coach_refresh);

		lvCourseMy = (ListView) root.findViewById(R.id.lv_course);
		lvCourseRec = (ListView) root.findViewById(R.id.lv_rec_course);
		lvCoachRec = (ListView) root.findViewById(R.id.lv_rec_coach);

		// 点击事件
		tvAddMoreCourse.setOnClickListener(this);
		tvCustomMade.setOnClickListener(this);
		tvRefreshCourseRec.setOnClickListener(this);
		tvRefreshCoach.setOnClickListener(this);
		lvCourseMy.setOnItemClickListener(this);
		lvCourseMy.setOnItemLongClickListener(this);
		lvCourseRec.setOnItemClickListener(this);
		lvCoachRec.setOnItemClickListener(this);

		memberId = UserInfo.getUserInfo().getMemberId();

		// Each adapter wraps the same list instance held in a field, so later loads change that
		// list in place and then notify the adapter.
		adapter = new CourseListAdapter(act, mDataCourseMy);
		lvCourseMy.setAdapter(adapter);

		mAdapterRecCourse = new CourseListAdapter(act, mDataRecCourse);
		mAdapterRecCoach = new InitRecUserAdapter(act, mDataRecCoach);

		lvCourseRec.setAdapter(mAdapterRecCourse);
		lvCoachRec.setAdapter(mAdapterRecCoach);

		mAdapterRecCoach.setOnItemClickListener(this);

		UIUpdate.getInstance().register(this);
	}

	/**
	 * 加载缓存数据
	 */
	private void loadDataCache() {
		// getIsPro other than 1 means non-pro: hot courses are shown and own courses are not
		// requested. Pro users see cached rows first, if any, and the server request runs even
		// when the cache is empty.
		if (UserInfo.getUserInfo().getIsPro() != 1) {
			aq.id(R.id.headRight).invisible();
			showCustomUI();
		} else {
			aq.id(R.id.headRight).visible();
			ArrayList<CourseCompleteList> dbCache = serviceImpl.queryList(memberId);
			if (dbCache != null && !dbCache.isEmpty()) {
				showDataUI(dbCache);
			}
			loadDataServer();
		}
	}

	/**
	 * 加载服务器数据
	 */
	private void loadDataServer() {
		// JSON building and request setup are wrapped together, and any failure is only logged.
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", memberId);
			HttpUtil.postTaskJson(TAG_REFRESH_DATA, "http://www.fitapp.example/fitapp/restful/train/courseCompleteList", jsonObject,
					new TypeToken<TaskResult<ArrayList<CourseCompleteList>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<ArrayList<CourseCompleteList>>(act).showDialog(showDialogOnload)
							.callback(new TaskHttpCallBack<ArrayList<CourseCompleteList>>() {
								@Override
								public void success(int tag, TaskResult<ArrayList<CourseCompleteList>> json) {
									// Only the course-list tag is handled; other tags are ignored.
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
									// Passes false, which onServerResult ignores, so whatever the
									// cache showed stays on screen after a network error.
									onServerResult(false, null);
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器返回数据
	 * 
	 * @param json
	 */
	private void onServerResult(boolean serverResult, TaskResult<ArrayList<CourseCompleteList>> json) {
		// A non-empty body replaces the member's cached rows and the list. A successful reply with
		// a null or empty body clears the cache and shows recommendations. An empty but
		// unsuccessful reply changes nothing. Example: three records, one with a null courseInfo,
		// stores three rows but lists two.
		if (serverResult) {
			if (json != null && json.body != null && !json.body.isEmpty()) {
				// Deleting before inserting leaves the database holding exactly the server's list
				// for this member.
				serviceImpl.delete(memberId);
				serviceImpl.insert(json.body);
				showDataUI(json.body);
			} else if (json != null && json.isSuccess()) {
				serviceImpl.delete(memberId);
				showNoDataUI();
			}

		}
	}

	/**
	 * 显示自定义页面
	 */
	private void showCustomUI() {
		// The recommendation section is titled "hot courses" here, while showNoDataUI titles it
		// "recommended courses".
		vHead.setVisibility(View.GONE);// 隐藏"我的课程"栏
		rlCustomMade.setVisibility(View.VISIBLE);// 显示"点击定制计划"栏
		svCourseData.setVisibility(View.GONE);// 隐藏加载到的课程列表
		svRecCourse.setVisibility(View.VISIBLE);
		aq.id(R.id.tv_tips_rec_course).text("热门课程");
		loadRecData();
	}

	/**
	 * 显示数据
	 * 
	 * @param list
	 */
	private void showDataUI(ArrayList<CourseCompleteList> list) {
		vHead.setVisibility(View.VISIBLE);// 显示"我的课程"栏
		rlCustomMade.setVisibility(View.GONE);// 隐藏"点击定制计划"栏
		svCourseData.setVisibility(View.VISIBLE);// 显示加载到的课程列表
		svRecCourse.setVisibility(View.GONE);

		// Both lists are cleared and refilled together, and records without courseInfo are skipped
		// in both, which keeps their indexes equal.
		mDataCourseMy.clear();
		mCompleteList.clear();
		for (CourseCompleteList courseCompleteList : list) {
			CourseInfo tmpInfo = courseCompleteList.courseInfo;
			if (tmpInfo != null) {
				mDataCourseMy.add(tmpInfo);
				mCompleteList.add(courseCompleteList);
			}
		}
		adapter.notifyDataSetChanged();
		svCourseData.setBackgroundColor(act.getResources().getColor(R.color.bg_mycourse));
	}

	/**
	 * 没有课程数据
	 */
	private void showNoDataUI() {
		// Pro user with no courses: the header stays visible and the custom-plan banner is hidden,
		// unlike showCustomUI.
		vHead.setVisibility(View.VISIBLE);
		rlCustomMade.setVisibility(View.GONE);
		svCourseData.setVisibility(View.GONE);
		svRecCourse.setVisibility(View.VISIBLE);
		aq.id(R.id.tv_tips_rec_course).text("推荐课程");
		loadRecData();
	}

	/**
	 * Sends two independent requests; each one applies the current showDialogOnload setting.
	 */
	private void loadRecData() {
		loadRecCourse();
		loadRecCoach();
	}

	/**
	 * 加载推荐课程
	 */
	public void loadRecCourse() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Type "1" is sent to ask for course recommendations.
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("type", "1");
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/fitapp/restful/look/searchRecommends", jsonObject,
					new TypeToken<TaskResult<List<CourseInfo>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<List<CourseInfo>>(act).showDialog(showDialogOnload)
							.callback(new TaskHttpCallBack<List<CourseInfo>>() {

								@Override
								public void success(int tag, TaskResult<List<CourseInfo>> json) {
									// The list is replaced only on success with a non-null body,
									// so a failed reply keeps the previous recommendations.
									if (json.isSuccess() && json.body != null) {
										mDataRecCourse.clear();
										mDataRecCourse.addAll(json.body);
										mAdapterRecCourse.nofity(mDataRecCourse);
									}
								}
							}).build());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 加载推荐教练
	 */
	public void loadRecCoach() {
		try {
			SharedPreferences mSharedPreferences;
			// Coordinates are stored as strings in the "location.db" preferences; a missing key
			// defaults to "0", giving 0.0, and a stored "31.2" becomes 31.2.
			mSharedPreferences = act.getSharedPreferences("location.db", Activity.MODE_PRIVATE);
			double lonB = Double.parseDouble(mSharedPreferences.getString("lon", "0"));
			double latB = Double.parseDouble(mSharedPreferences.getString("lat", "0"));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			jsonObject.put("latitude", latB);
			jsonObject.put("longitude", lonB);
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/fitapp/restful/look/nearbyCoach", jsonObject,
					new TypeToken<TaskResult<List<SuperMember>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<List<SuperMember>>(act).showDialog(showDialogOnload)
							.callback(new TaskHttpCallBack<List<SuperMember>>() {
								@Override
								public void success(int tag, TaskResult<List<SuperMember>> json) {
									// As with courses, the coach list is replaced only when the
									// reply succeeds and has a body.
									if (json.isSuccess() && json.body != null) {
										mDataRecCoach.clear();
										mDataRecCoach.addAll(json.body);
										mAdapterRecCoach.nofity(mDataRecCoach);
									}
								}
							}).build());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 删除此课程
	 * 
	 * @param position
	 * @param courseCompleteId
	 */
	private void deleteCourse(final int position, final String courseCompleteId) {
		// Always shows a progress dialog, unlike the load requests, and removes the row from
		// memory only after the server confirms the deletion.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("courseCompleteId", courseCompleteId);
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/fitapp/restful/train/deleteCourseComplete", jsonObject,
					new TypeToken<TaskResult<Map<String, Object>>>() {
					}.getType(),
					new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog()
							.callback(new TaskHttpCallBack<Map<String, Object>>() {
								@Override
								public void success(int tag, TaskResult<Map<String, Object>> json) {
									if (json.isSuccess()) {
										// The database delete runs on a background thread, while
										// the in-memory lists are updated on the callback right
										// away.
										AsyncTask.execute(new Runnable() {
											@Override
											public void run() {
												serviceImpl.delete(memberId, courseCompleteId);
											}
										});
										// The same position is removed from both lists, keeping
										// them aligned.
										mDataCourseMy.remove(position);
										mCompleteList.remove(position);
										adapter.notifyDataSetChanged();
										// Once the last course is removed, the screen falls back
										// to the same views loadDataCache would pick: custom UI
										// for non-pro users and recommendations for pro users.
										if (mDataCourseMy.size() < 1) {
											if (UserInfo.getUserInfo().getIsPro() != 1)
												showCustomUI();
											else
												showNoDataUI();
										}
									} else {
										// On failure the lists and cache stay unchanged.
										ToastTool.show(act, "失败", "删除失败！");
									}
								}
							}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注或取消操作
	 * 
	 * @param sMember
	 * @param view
	 */
	public void attention(final SuperMember sMember, View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("memberId", UserInfo.getUserInfo().getMemberId());
			obj.put("memberAttenId", sMember.member.memberId);
			// type carries the current state: 1 when already following, else 0. Example:
			// isAttention 1 sends type 1 and unfollows, and on success the flag becomes 0 and the
			// rows redraw.
			obj.put("type", (sMember.isAttention != 1 ? 0 : 1));
			obj.put("desc", "");
			if (sMember.isAttention == 1) {
				AttentionUtils.unAttention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if (json.isSuccess()) {
							sMember.isAttention = 0;
							mAdapterRecCoach.notifyDataSetChanged();
						} else {
							// The server's desc text is shown, and the follow flag stays
							// unchanged.
							ToastTool.showShortMsg(act, "" + json.desc);
						}
					}
				});
			} else {
				AttentionUtils.attention(act, view, obj, new TaskHttpCallBack<Map<String, Object>>() {
					@Override
					public void success(int tag, TaskResult<Map<String, Object>> json) {
						if (json.isSuccess()) {
							sMember.isAttention = 1;
							mAdapterRecCoach.notifyDataSetChanged();
						} else {
							ToastTool.showShortMsg(act, "" + json.desc);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
