/*
 * Builds the training home tab, which holds a course list, a group list, a task summary with an
 * arc progress view and a customized-course banner. Course data is first shown from a local
 * database cache keyed by member id, then always refreshed from the server, and the server result
 * either replaces the cache or triggers a recommended-course load. Static flags let other screens
 * request a course or group reload on the next onResume, while EventBus push events and a
 * broadcast trigger partial refreshes. mDataCourse and mCompleteList are kept aligned by index, so
 * a long-pressed row position also picks the completion record to delete.
 */
package com.galtenor.student.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.act.ActAllGroupListActivity;
import com.galtenor.student.adapter.ActGroupListAdapter;
import com.galtenor.student.adapter.CourseListAdapterV2P3;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.customized.CustomizedActivity;
import com.galtenor.student.customized.CustomizedHistoryActivity;
import com.galtenor.student.customized.CustomizedStatusActivity;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.GroupDetailInfo;
import com.galtenor.student.entity.HomeGroupListJson;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.PushEventRes;
import com.galtenor.student.entity.TaskEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.TaskSituationEntity;
import com.galtenor.student.group.GroupActivity;
import com.galtenor.student.me.BrowserActivity;
import com.galtenor.student.me.TaskActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.network.TaskIHttpCallBack;
import com.galtenor.student.util.AQuery;
import com.galtenor.student.util.SharedPreferencesTool;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;
import com.galtenor.student.util.su.ViewShowUtils;
import com.galtenor.student.view.ArcProgress;
import com.galtenor.student.view.DialogConfirm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class TabTrainFragmentV2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	/**
	 * Four combinations of whether personal info (a non-empty BMI) is set and whether the member
	 * has joined courses; showUIWithState uses it to pick the course section title.
	 */
	enum STATE{
		NOSETNOJOIN,NOSETJOIN,SETNOJION,SETJOIN
	}

	public static final String REFRESH_GROUP = "REFRESH_GROUP";
	public static final String REFRESH_TASK = "REFRESH_TASK";
	public static final String REFRESH_COURSE="REFRESH_COURSE";
	/**
	 * These static flags are shared by every instance; onResume clears refreshCourse and
	 * refreshGroup and runs the matching reload.
	 */
	public static boolean refreshTask = true;
	public static boolean refreshCourse,refreshGroup;
	/**
	 * Filled by loadCustomizedFlag; when oder_unFinish_count is above zero, the banner and history
	 * clicks open the status page instead of the create or history page.
	 */
	public static int oder_count,oder_unFinish_count = 0;
	/**
	 * Tag for the course-list request; the success callback acts only when the returned tag equals
	 * it.
	 */
	private static final int TAG_REFRESH_DATA = 11;
	private ListView lvCourse, lvGroup;
	private View vHead,viewRootCourse,viewRootGroup;
	private AQuery aq;
	private TextView tvCourseTitle,tvGroupTitle,text_level,text_task_count,text_task_score;
	private CourseListAdapterV2P3 mAdapterCourse;
	private ActGroupListAdapter mAdapterGroup;
	protected Activity act;
	/**
	 * The two lists are filled together by showDataUI and shrunk together by deleteCourse, so
	 * index i in both refers to the same joined course.
	 */
	private ArrayList<CourseInfo> mDataCourse = new ArrayList<CourseInfo>();
	private ArrayList<CourseCompleteList> mCompleteList=new ArrayList<CourseCompleteList>();
	/**
	 * Local cache of completion records per member; it is read before the server call so the list
	 * shows at once.
	 */
	private CourseCompleteListServiceImpl serviceImpl=CourseCompleteListServiceImpl.create( );
	private ArrayList<GroupDetailInfo> mDatasGroup = new ArrayList<GroupDetailInfo>();
	private RelativeLayout rlayout_task_count,rlayout_exp_level,rlayout_task_score;
	private LinearLayout llayout_customized;
	private RelativeLayout rlayout_customized;
	private TextView tv_customized_count;
	/**
	 * Flipped on each click of the level cell to swap between the label and the "taskev/nextev"
	 * numbers.
	 */
	private boolean expanExp = false;
	private RelativeLayout view;
	private TaskSituationEntity taskSituation;
	private ArcProgress arc_progress;
	private SharedPreferences noviceTaskSP,customizedSP;	//新手引导， 是否展示过

	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;
	private ImageView civ_flag;
	// 删除
	private DialogConfirm mDialogDelete;
	/** 标识：用户id*/
	private String memberId;
	private ImageView iv_task_get_awards;

	/**
	 * EventBus and the broadcast receiver are registered here and released in onDestroy, so both
	 * live as long as the fragment; the novice-task check runs before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TEST", getClass().getSimpleName()+"onCreate");
		act = getActivity();
		EventBus.getDefault().register(this);
		customizedSP = SharedPreferencesTool.getInstance(act, "customized_course");
		initAction();
		loadDataNoviceTask();
	}

	/**
	 * 初始化广播
	 */
	private void initAction() {
		// The filter and receiver are built only once and reused if initAction runs again.
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.galtenor.student.home.refresh_customized");
		}
		if (mReceiver == null)
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if ("com.galtenor.student.home.refresh_customized".equals(action)) {
						loadCustomizedFlag();
					}
				}
			};
		// Registered on the activity, so onDestroy must unregister through the same act reference.
		act.registerReceiver(mReceiver, mIntentFilter);
	}

	/**
	 * Consumes the static refresh flags so each requested reload runs once, then always schedules
	 * the task summary load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(refreshCourse){
			refreshCourse=false;
			loadDataCourse();
		}
		if (refreshGroup) {
			refreshGroup = false;
			loadDataGroup();
		}
		if (refreshTask) {
			refreshTask = false;
		}
		// Message 0 reaches the handler after 500 ms, and the handler calls loadDataTask on the
		// main thread.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	@Override
	public void onStart() {
		 super.onStart();
		// Reapplies the last loaded task numbers when the fragment comes back, because the arc
		// view keeps no data of its own across restarts.
		if (taskSituation != null && arc_progress != null) {
			arc_progress.setMax(taskSituation.nextev);
			arc_progress.setProgress(taskSituation.taskev);
		}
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mReceiver != null) {
			act.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Handles pushed messages: the plain REFRESH_GROUP and REFRESH_TASK strings are checked first;
	 * otherwise the parsed PushEventRes mask picks a course reload, a completion-count update or a
	 * read-state update.
	 */
	public void onEvent(PushEvent event) {
		String msg = event.getMsg();
		PushEventRes res = PushEventRes.parse(msg);
		if (REFRESH_GROUP.equals(msg)) {
			loadDataGroup();
		}else if (REFRESH_TASK.equals(msg)) {
			refreshTask = true;
		}else if(res!=null){
			if(res.judge(PushEventRes.MASK_JOIN, 0)){
				loadDataCourse();
			} else if (res.judge(PushEventRes.MASK_COMPLETE, 0)) {//完成上课
				// The casts assume params holds a String courseId and an Integer completeCount;
				// unboxing a missing count would throw.
				String _courseId = (String) res.getParams().get("courseId");
				int _completeCount = (Integer) res.getParams().get("completeCount");
				// Only completion records are changed in place, so the adapter is told to redraw
				// without rebuilding the lists.
				if(mCompleteList!=null&&!mCompleteList.isEmpty()){
					for(CourseCompleteList t: mCompleteList){
						if(t.courseId.equals(_courseId))
							t.completeCount=_completeCount;
					}
					mAdapterCourse.notifyDataSetChanged();
				}
			} else if (res.judge(PushEventRes.MASK_READ, 0)) {//完成列表课程
				HashMap<String, Object> params = res.getParams();
				if(params != null) {
					String _courseId = (String) params.get("courseId");
					Integer _courseRead = (Integer) params.get("courseRead");
					// A missing id or read value ends handling before any list is touched.
					if(TextUtils.isEmpty(_courseId) || _courseRead == null) {
						return;
					}
					
					if (mDataCourse != null && !mDataCourse.isEmpty()) {
						for (CourseInfo t : mDataCourse) {
							// Only the first course with a matching id is updated, and the loop
							// stops there.
							if (t.courseId.equals(_courseId)) {
								t.courseRead = _courseRead;
								// 完成列表
								mAdapterCourse.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; a view can have only one parent, so
		// a reused one is detached from its old container first, and the initial data loads run
		// only on first inflation.
		if (view == null) {
			view = (RelativeLayout) inflater.inflate(R.layout.fragment_train_v2,
					container, false);
			init(view);
			loadDataCourse();
			loadDataGroup();
			loadCustomizedFlag();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_customized:// 定制
			// An unfinished group order takes priority, so the user sees its status rather than
			// starting a new customization.
			if (oder_unFinish_count > 0) {
				// 跳转到拼课状态页面
				Intent checkStatus = new Intent(act,
						CustomizedStatusActivity.class);
				startActivity(checkStatus);
			} else {
				Intent customIntent = new Intent(act,
						CustomizedActivity.class);
				startActivity(customIntent);
			}
			break;
		case R.id.llayout_customized:// 关闭
			// Stores the hidden state under "show" so init hides the banner on later launches too.
			SharedPreferences.Editor editor = customizedSP.edit();
			editor.putBoolean("show", false);
			editor.commit();
			rlayout_customized.setVisibility(View.GONE);
			break;
		case R.id.rlayout_customized_history:// 更多
			if (oder_unFinish_count > 0) {
				// 跳转到拼课状态页面
				Intent checkStatus = new Intent(act,
						CustomizedStatusActivity.class);
				startActivity(checkStatus);
			} else {
				Intent customIntent = new Intent(act,
						CustomizedHistoryActivity.class);
				startActivity(customIntent);
			}
			break;
		case R.id.rlayout_task_count://我完成的任务
			Intent intent = new Intent(act, TaskActivity.class);
			intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
			startActivity(intent);
			break;
		case R.id.rlayout_exp_level:// 等级
			if (taskSituation != null) {
				// For example, with taskev 120 and nextev 300, the first click shows "120/300" in
				// the highlight color and the next click restores the label.
				expanExp = !expanExp ? true : false;
				if (expanExp) {
					text_level.setTextColor(getResources().getColor(
							R.color.cd71e31));
					text_level.setText(taskSituation.taskev + "/"
							+ taskSituation.nextev);
				} else {
					text_level.setTextColor(getResources().getColor(
							R.color.c4d5366));
					text_level.setText("等级");
				}
			}

			break;
		case R.id.rlayout_task_score:// 积分
            Intent _intent = new Intent(act, BrowserActivity.class);
            startActivity(_intent);
			break;

		case R.id.tv_course://课程标题
			startActivity(new Intent(act,CourseTypeMainActivity.class));
			break;
			
		case R.id.tv_group://小组标题
			startActivity(new Intent(act,ActAllGroupListActivity.class));
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The long-click listener doubles as a mode marker: showDataUI sets it for joined courses,
		// while loadRecCourse and loadDataCourse clear it for recommendations, so only joined
		// courses open with "fromtrain" set.
		if (parent == lvCourse) {
			if(lvCourse.getOnItemLongClickListener()==null){
				//我的课程内容
				Intent intent = new Intent(act, CourseDetailNewActivity.class);
				intent.putExtra("courseId", mDataCourse.get(position).courseId);
				startActivity(intent);
			}else{
				Intent intent = new Intent(act, CourseDetailNewActivity.class);
				String courseId = mDataCourse.get(position).courseId;
				intent.putExtra("courseId", courseId);
				intent.putExtra("fromtrain", true);
				startActivity(intent);
			}
		} else if (parent == lvGroup) {
			// Group rows map straight to mDatasGroup by position.
			GroupDetailInfo group = mDatasGroup.get(position);
			Intent intent = new Intent(act, GroupActivity.class);
			intent.putExtra("teamId", group.teamId);
			startActivity(intent);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only the course list supports deletion; the dialog is created once and reused, but its
		// listener is replaced on each press so the right button deletes the row just pressed.
		if (parent == lvCourse) {
			// 删除课程
		    if (mDialogDelete == null) {
				mDialogDelete = DialogConfirm.create(act); 
		    }
			    mDialogDelete.setOnClickListener(new com.galtenor.student.view.DialogConfirm.DialogOnClickListener() {
				    @Override
				    public void right() {
				    	// The position indexes mCompleteList because showDataUI keeps it aligned
				    	// with the rows in mDataCourse.
				    	CourseCompleteList courseCompleteList=mCompleteList.get(position);
				    	final String courseCompleteId=courseCompleteList.courseCompleteId;
				    	deleteCourse(position,courseCompleteId);
				    }
				    @Override
				    public void left() {
				    }
			    });
		    mDialogDelete.show();
		    // Titles and button texts are set after show on the shared dialog instance.
		    mDialogDelete.resetTvValue("提示", "确定要删除此课程吗?", "再想想", "确定");
		    // Returning true consumes the press, so no item click fires after the long press.
		    return true;
		}
		return false;
	}

	/**
	 * Binds views and listeners once per inflated view; memberId is captured here and later used
	 * as the key for the cache and the course requests.
	 */
	private void init(View view) {
		aq = AQuery.get(view);
		aq.id(R.id.rlayout_customized_history).clicked(this);
		aq.id(R.id.tv_course).clicked(this);
		aq.id(R.id.tv_group).clicked(this);
		vHead = view.findViewById(R.id.head);
		viewRootCourse = view.findViewById(R.id.ll_course);
		viewRootGroup = view.findViewById(R.id.ll_group);
		tvCourseTitle=(TextView) view.findViewById(R.id.tv_course);
		tvGroupTitle=(TextView) view.findViewById(R.id.tv_group);
		lvCourse = (ListView) view.findViewById(R.id.lv_course);
		lvGroup = (ListView) view.findViewById(R.id.lv_group);
		rlayout_task_count = (RelativeLayout) view.findViewById(R.id.rlayout_task_count);
		rlayout_exp_level = (RelativeLayout) view.findViewById(R.id.rlayout_exp_level);
		rlayout_task_score = (RelativeLayout) view.findViewById(R.id.rlayout_task_score);
		civ_flag = (ImageView) view.findViewById(R.id.civ_flag);
		llayout_customized = (LinearLayout) view.findViewById(R.id.llayout_customized);
		tv_customized_count= (TextView) view.findViewById(R.id.tv_customized_count);
		rlayout_customized = (RelativeLayout) view.findViewById(R.id.rlayout_customized);
		arc_progress = (ArcProgress) view.findViewById(R.id.arc_progress);
		text_task_count = (TextView) view.findViewById(R.id.text_task_count);
		text_level = (TextView) view.findViewById(R.id.text_level);
		text_task_score = (TextView) view.findViewById(R.id.text_task_score);
		iv_task_get_awards = (ImageView) view.findViewById(R.id.iv_task_get_awards);
		// The banner shows by default until the close button stores false.
		boolean showCustomized = customizedSP.getBoolean("show", true);
		if(!showCustomized){
			rlayout_customized.setVisibility(View.GONE);
		}
		memberId=UserInfo.getUserInfo().getMemberId();
		mAdapterCourse = new CourseListAdapterV2P3(act, mDataCourse,ViewShowUtils.UITypeFrom.MyCourseList);
		lvCourse.setAdapter(mAdapterCourse);
		lvCourse.setOnItemClickListener(this);
		mAdapterGroup = new ActGroupListAdapter(act, mDatasGroup);
		lvGroup.setAdapter(mAdapterGroup);
		lvGroup.setOnItemClickListener(this);
		// 便捷任务页面
		rlayout_task_count.setOnClickListener(this);
		// 等级
		rlayout_exp_level.setOnClickListener(this);
		// 积分
		rlayout_task_score.setOnClickListener(this);
		llayout_customized.setOnClickListener(this);
		rlayout_customized.setOnClickListener(this);
	}



	/**
	 * Runs on the main thread: message 0 loads the task summary, and deleteCourse also posts a
	 * reload through this handler from a background thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadDataTask();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Long press is switched off first, so no row can be deleted while the lists are rebuilt; the
	 * cache is shown if present, and the server request always follows.
	 */
	private void loadDataCourse() {
		lvCourse.setOnItemLongClickListener(null);
		ArrayList<CourseCompleteList> dbCache = serviceImpl.queryList(memberId);

		// A non-empty BMI is taken to mean personal info is set; with an empty cache neither
		// branch changes the UI, and the title waits for the server result.
		boolean isSetPersonal = TextUtils.isEmpty(UserInfo.getUserInfo().getBmi()) ? false : true;
		boolean isCacheData = (dbCache != null && !dbCache.isEmpty()) ? true: false;
		
		if(!isSetPersonal) {
			if (isCacheData) {
				showUIWithState(STATE.NOSETJOIN);
				showDataUI(dbCache);
			} 
		} else {
			if (isCacheData) {
				showUIWithState(STATE.SETJOIN);
				showDataUI(dbCache);
			}
		}
		
		loadDataCourseServer();
	}
	
	/**
	 * Only NOSETNOJOIN sets the text and click handler for the personal-recommendation link, which
	 * opens PeopleInfoActivity; the other states change just the course title.
	 */
	private void showUIWithState(STATE state) {
		switch (state) {
		case NOSETNOJOIN:
			aq.id(R.id.tv_course).text("热门课程");
			aq.id(R.id.tv_custom_made).text("设置个人推荐");
			aq.id(R.id.tv_custom_made).clicked(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(act,PeopleInfoActivity.class));
                }
            });
			break;
		case NOSETJOIN:
			aq.id(R.id.tv_course).text("我的课程");
			break;
		case SETNOJION:
			aq.id(R.id.tv_course).text("推荐课程");
			break;
		case SETJOIN:
			aq.id(R.id.tv_course).text("我的课程");
			break;
		default:
			break;
		}
	}
	/**
	 * Exceptions while building or posting the request are only printed, leaving the cached list
	 * on screen.
	 */
	private void loadDataCourseServer() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", memberId);
			/*json任务请求*/
			HttpUtil.postTaskJson(TAG_REFRESH_DATA,
					"http://www.fitapp.example/app/restful/train/courseCompleteList", jsonObject, new TypeToken<TaskResult<ArrayList<CourseCompleteList>>>(){}.getType(),new DialogTaskHttpCallback.Build<ArrayList<CourseCompleteList>>(act)
					.callback(new TaskHttpCallBack<ArrayList<CourseCompleteList>>() {

						@Override
						public void error(int tag, String desc) {
							super.error(tag, desc);
							onServerResult(false,null);
						}

						@Override
						public void success(int tag, TaskResult<ArrayList<CourseCompleteList>> json) {
							switch (tag) {
							case TAG_REFRESH_DATA:
								onServerResult(true,json);
								break;
							}

						}
					})
					.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty body replaces this member's cache (delete then insert) and the list; an empty
	 * but successful body clears the cache and loads recommendations; an error or an unsuccessful
	 * reply changes nothing.
	 */
	private void onServerResult(boolean serverResult, TaskResult<ArrayList<CourseCompleteList>> json) {
		boolean isSetPersonal = TextUtils.isEmpty(UserInfo.getUserInfo().getBmi()) ? false : true;
		
		if (serverResult) {
			// 更新UI
			if (json != null && json.body != null && !json.body.isEmpty()) {
				serviceImpl.delete(memberId);
				serviceImpl.insert(json.body);
				
				showDataUI(json.body);
				if(!isSetPersonal) {
					showUIWithState(STATE.NOSETJOIN);
				} else {
					showUIWithState(STATE.SETJOIN);
				}			
			} else if (json != null && json.isSuccess()) {
				serviceImpl.delete(memberId);
				loadRecCourse();	// 请求推荐课程
				if(!isSetPersonal) {
					showUIWithState(STATE.NOSETNOJOIN);
				} else {
					showUIWithState(STATE.SETNOJION);
				}
			}
		}
	}
	

	/**
	 * Records with a null courseInfo are skipped in both lists together to keep them aligned; for
	 * example, 3 records with the second lacking info give 2 rows and 2 completion records, while
	 * the adapter still gets the full list of 3.
	 */
	private void showDataUI(ArrayList<CourseCompleteList> list) {
		mDataCourse.clear();
		mCompleteList.clear();
		for(CourseCompleteList courseCompleteList : list) {
			CourseInfo tmpInfo = courseCompleteList.courseInfo;
			if (tmpInfo != null) {
				mDataCourse.add(tmpInfo);
				mCompleteList.add(courseCompleteList);
			}
		}
		mAdapterCourse.setCompleteList(list);
		mAdapterCourse.notifyDataSetChanged();
		// Long press is re-enabled only after the lists hold joined courses.
		lvCourse.setOnItemLongClickListener(this);
	}

	/**
	 * 定制课程的标识
	 */
	public void loadCustomizedFlag(){
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			/* post json */
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/app/v2/lbsorder/home",
					params, new TypeToken<TaskResult<Map<String, Integer>>>() {}.getType(),
			new TaskHttpCallBack<Map<String, Integer>>() {
				@Override
				public void success(int tag,
						TaskResult<Map<String, Integer>> json) {
					if (json.isSuccess() && json.body != null) {
						// pcounts参与人数 unfinish未结束拼团
						oder_count = json.body.get("pcounts");// 参与人数
						oder_unFinish_count = json.body.get("unfinish");// 未完成
						tv_customized_count.setText(oder_count+ "人参加");
						if(oder_unFinish_count>0){
							civ_flag.setVisibility(View.VISIBLE);
						}else{
							civ_flag.setVisibility(View.GONE);
						}
					}
				}});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 默认推荐课程
	 */
	public void loadRecCourse(){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId",UserInfo.getUserInfo().getMemberId());
			jsonObject.put("type", "1");//推荐课程请求参数
			/*json任务请求*/
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/look/searchRecommends", jsonObject,
					new TypeToken<TaskResult<List<CourseInfo>>>(){}.getType(),
					new DialogTaskHttpCallback.Build<List<CourseInfo>>(act).callback(
							new TaskHttpCallBack<List<CourseInfo>>() {

								@Override
								public void success(int tag,
										TaskResult<List<CourseInfo>> json) {
									if (json.isSuccess() && json.body != null) {
										mCompleteList.clear();
										mDataCourse.clear();
										mDataCourse.addAll(json.body);
										mAdapterCourse.setCompleteList(null);
										mAdapterCourse.nofity(mDataCourse);
										lvCourse.setOnItemLongClickListener(null);
									}
								}

							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only while the "first" flag is true; the flag is cleared only after a non-empty task
	 * list arrives, so an empty or failed reply means it is tried again on the next creation.
	 */
	public void loadDataNoviceTask() {
		noviceTaskSP = SharedPreferencesTool.getInstance(act, "novice_task");
		boolean first = noviceTaskSP.getBoolean("first", true);
		if (!first)
			return;
		try {
			JSONObject object = new JSONObject();
			object.put("task",33);// 新手任务
			object.put("umid", UserInfo.getUserInfo().getMemberId());
			object.put("utype", 1);
			/** json任务请求 **/
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/api/tasks/gtask", object,
					new TypeToken<TaskResult<List<TaskEntity>>>(){}.getType(),
					new TaskIHttpCallBack<List<TaskEntity>>() {

						@Override
						public void start(int tag) {

						}

						@Override
						public void error(int tag, String desc) {

						}

						@Override
						public void end(int tag) {

						}

						@Override
						public void success(int tag,
								TaskResult<List<TaskEntity>> json) {
							if (json == null || json.body == null
									|| json.body.size() == 0)
								return;
							// The flag is written before the popup so the novice tasks appear once
							// even if the popup fails.
							SharedPreferences.Editor editor = noviceTaskSP.edit();
							editor.putBoolean("first", false);
							editor.commit();
							ArrayList<TaskEntity> subList = new ArrayList<>();
							subList.addAll(json.body);
							ToastTool.showSubTaskPop(act, view, subList);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 任务页面信息
	 */
	public void loadDataTask() {
		try {
			JSONObject object = new JSONObject();
			object.put("umid", UserInfo.getUserInfo().getMemberId());
			object.put("utype", 1);
			/** json任务请求 **/
			HttpUtil.postTaskJson(0, "http://www.fitapp.example/api/tasks/home", object,
					new TypeToken<TaskResult<TaskSituationEntity>>(){}.getType(),
					new TaskHttpCallBack<TaskSituationEntity>() {

						@Override
						public void success(int tag,
								TaskResult<TaskSituationEntity> json) {
							super.success(tag, json);
							if (json == null || json.body == null) {
								Log.d("TAG", "首页任务接口:" + (json == null ? null : json.desc));
								return;
							}
							// Kept in a field so onStart and the level toggle can reuse the
							// numbers without a new request.
							taskSituation = json.body;
							if (taskSituation != null) {
								text_task_count.setText(taskSituation.cctask+ "/"+ taskSituation.ctask);
								text_task_score.setText(taskSituation.score+ "");
                                // A positive isget shows the unclaimed-award marker; zero or less
                                // hides it.
                                if (taskSituation.isget > 0) {
                                    iv_task_get_awards.setVisibility(View.VISIBLE);
                                }else{
									iv_task_get_awards.setVisibility(View.GONE);
                                }
								arc_progress.setLevel(taskSituation.level);
								arc_progress.setMax(taskSituation.nextev);
								arc_progress.setProgress(taskSituation.taskev);
							}
						}

						@Override
						public void error(int tag, String desc) {
							super.error(tag, desc);
							Log.d("TAG", "首页任务接口:error " + desc);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title depends on teamType, with 0 showing the recommended heading; the list is replaced
	 * only when teamList is non-empty, so an empty reply leaves earlier groups in place.
	 */
	public void loadDataGroup() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("memberId", UserInfo.getUserInfo().getMemberId());
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app//v2/infor/memberTeam", jsonObject,
					new TypeToken<TaskResult<HomeGroupListJson>>(){}.getType(),
					new DialogTaskHttpCallback.Build<HomeGroupListJson>(act).callback(
							new TaskHttpCallBack<HomeGroupListJson>() {

								@Override
								public void success(int tag,
									TaskResult<HomeGroupListJson> json) {
									if (json.isSuccess() && json.body != null) {
										ArrayList<GroupDetailInfo> teamList = json.body.teamList;
										if(json.body.teamType==0){
											tvGroupTitle.setText("小组推荐");
										}else{
											tvGroupTitle.setText("我加入的小组");
										}
										if (teamList != null
												&& !teamList.isEmpty()) {
											mDatasGroup.clear();
											mDatasGroup.addAll(teamList);
											mAdapterGroup.notifyDataSetChanged();
										}
									}
								}

								@Override
								public void error(int tag, String desc) {
									// The codes "01" and "02" map to timeout and connection
									// messages; any other desc is shown as it is.
									if("01".equals(desc)){
										ToastTool.showShortMsg(act, "网络请求超时");
									}else if("02".equals(desc)){
										ToastTool.showShortMsg(act, "网络连接异常");
									}else{
										ToastTool.showShortMsg(act, ""+desc);
									}
								}

							}).build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除课程列表条目
	 */
	private void deleteCourse(final int position, final String courseCompleteId) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("courseCompleteId", courseCompleteId);
			/*json任务请求*/
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/app/restful/train/deleteCourseComplete", jsonObject,new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(), new DialogTaskHttpCallback.Build<Map<String, Object>>(act).showDialog().callback(new TaskHttpCallBack<Map<String, Object>>() {
				@Override
				public void success(int tag, TaskResult<Map<String, Object>> json) {
					if (json.isSuccess()) {
						mDataCourse.remove(position);
						mCompleteList.remove(position);
						mAdapterCourse.notifyDataSetChanged();
						
						AsyncTask.execute(new Runnable() {
							
							@Override
							public void run() {
								// The database delete runs on the AsyncTask pool to keep disk work
								// off the UI thread.
								serviceImpl.delete(memberId,courseCompleteId);
								// When the last row is gone, loadDataCourse is posted back to the
								// main thread so the cache and server path can choose the
								// empty-state title and recommendations.
								if(mDataCourse.size()<1){
									handler.post(new Runnable() {
										@Override
										public void run() {
											loadDataCourse();
										}
									});
								}
							}
						});
					} else {
						ToastTool.show(act, "失败", "删除失败！");
					}
				}
			}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
